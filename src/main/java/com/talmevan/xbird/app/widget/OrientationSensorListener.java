/*
 * Turns accelerometer and magnetometer readings into a compass heading and turns an ImageView
 * against it. start() and stop() register and unregister both sensors. onSensorChanged keeps the
 * latest reading of each, and once both exist it calls updateRotation. That method adds the
 * screen-rotation offset, wraps the result into about -180..180 degrees, and publishes it to the
 * listener and the view. It publishes only when the heading moved at least 15 degrees from the
 * last published value and at least 100 ms passed since then.
 */
package com.talmevan.xbird.app.widget;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.ImageView;

public class OrientationSensorListener implements SensorEventListener {
    private final ImageView rotatedView;
    private Display display = null;
    private Context context;
    private final SensorManager sensorManager;
    private final Sensor accelSensor;
    private final Sensor magnetSensor;
    /**
     * Last published heading in degrees. It starts at 0, so a first heading within 15 degrees of 0
     * is not published.
     */
    private float rotationDegrees;
    private float[] accelValues;
    private float[] magnetValues;
    private long lastUpdateTime;
    /**
     * Throttle window in milliseconds, measured from the last published change.
     */
    private final int minIntervalMs = 100;
    private OnRotationChangedListener rotationListener;

    public OrientationSensorListener(Context context, ImageView rotatedView) {
        this.context = context;
        this.rotatedView = rotatedView;

        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.display = mWindowManager.getDefaultDisplay();

        this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        this.accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.magnetSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void start() {
        sensorManager.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, magnetSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop() {
        sensorManager.unregisterListener(this, magnetSensor);
        sensorManager.unregisterListener(this, accelSensor);
    }

    public void setRotationListener(OnRotationChangedListener listener) {
        this.rotationListener = listener;
    }

    public interface OnRotationChangedListener {
        void onRotationChanged(float rotation);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                this.accelValues = event.values;
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                this.magnetValues = event.values;
                break;
        }
        // getRotationMatrix needs both a gravity and a geomagnetic reading, so nothing is computed
        // until each sensor has reported once.
        if ((accelValues != null) && (magnetValues != null)) {
            updateRotation();
        }
    }

    private void updateRotation() {
        long currentTime = System.currentTimeMillis();
        // lastUpdateTime is set only after a change is published, so a reading rejected by the
        // 15-degree check does not restart this window. Its initial 0 lets the first reading
        // through.
        if (currentTime - lastUpdateTime < minIntervalMs) {
            return;
        }

        float[] orientation = new float[3];
        float[] rotationMatrix = new float[9];
        // The inclination matrix is not needed, so null is passed for it.
        SensorManager.getRotationMatrix(rotationMatrix, null, accelValues, magnetValues);
        SensorManager.getOrientation(rotationMatrix, orientation);

        // orientation[0] is the azimuth in radians (-π..π). With an offset of -90..180, the sum
        // spans about -270..360 degrees.
        float newRotation = (float) Math.toDegrees(orientation[0]) + getDisplayOffset();
        // Java's % keeps the sign of the dividend. Example: azimuth 170 with ROTATION_180 gives
        // 350, which stays 350 here and becomes -10 below.
        newRotation = newRotation % 360.0f;

        if (newRotation > 180.0f) {
            newRotation -= 360;
        } else if (newRotation < -180.0f) {
            newRotation += 360;
        }

        // The difference is not wrapped, so a move from 179 to -179 counts as 358 degrees and is
        // published. A NaN heading fails this test and falls through.
        if (Math.abs(rotationDegrees - newRotation) < 15) {
            return;
        }

        // A NaN heading from degenerate sensor data is stored as 0 instead.
        rotationDegrees = Float.isNaN(newRotation) ? 0 : newRotation;

        if (rotationListener != null) {
            rotationListener.onRotationChanged(rotationDegrees);
        }
        if (rotatedView != null) {
            // The view turns opposite to the heading. Example: heading 30 gives setRotation(330),
            // which is 30 degrees counter-clockwise.
            rotatedView.setRotation(360 - rotationDegrees);
        }

        lastUpdateTime = System.currentTimeMillis();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // 精度变化回调（可选实现）
    }

    /**
     * Maps the display rotation to degrees added to the azimuth. ROTATION_270 gives -90, which is
     * the same angle as 270 after wrapping. An unknown value gives 0.
     */
    public int getDisplayOffset() {
        int displayOffsets = 0;
        switch (display.getRotation()) {
            case Surface.ROTATION_0 -> displayOffsets = 0;
            case Surface.ROTATION_90 -> displayOffsets = 90;
            case Surface.ROTATION_180 -> displayOffsets = 180;
            case Surface.ROTATION_270 -> displayOffsets = -90;
        }
        return displayOffsets;
    }
}
