/*
 * Shows the connected Bluetooth device and three rows that open the trace list, the device
 * settings and the user info page. onCreateView only builds and wires the views. The device data
 * comes from refreshDeviceInfo, which reads the device and battery level from SunnyService and
 * caches the device for the user-info click, so that click does nothing until refresh has run.
 */
package com.talmevan.xbird.control.devices;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talmevan.xbird.R;
import com.talmevan.xbird.app.base.BaseFragment;
import com.talmevan.xbird.app.base.BaseTextView;
import com.talmevan.xbird.app.base.DebouncedClickListener;
import com.talmevan.xbird.app.util.AnalyticsHelper;
import com.talmevan.xbird.control.activity.DeviceSettingActivity;
import com.talmevan.xbird.control.activity.HomeActivity;
import com.talmevan.xbird.control.activity.TraceListActivity;
import com.talmevan.xbird.control.activity.UserImformationActivity;
import com.talmevan.xbird.control.service.SunnyService;

public class MineFragment extends BaseFragment {

    private HomeActivity homeActivity;

    private BaseTextView deviceNameView, deviceAddressView;

    private RelativeLayout traceLayout, capacityLayout, mineInfoLayout;

    /**
     * Cached by refreshDeviceInfo; null before the first refresh or while no device is connected.
     */
    private BluetoothDevice bluetoothDevice;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HomeActivity) {
            homeActivity = (HomeActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(
            R.layout.fragment_mine, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        deviceNameView = view.findViewById(R.id.device_name);
        deviceAddressView = view.findViewById(R.id.device_address);
        traceLayout = view.findViewById(R.id.trace_layout);
        capacityLayout = view.findViewById(R.id.capacity_layout);
        mineInfoLayout = view.findViewById(R.id.mine_info_layout);
        traceLayout.setOnClickListener(clickListener);
        capacityLayout.setOnClickListener(clickListener);
        mineInfoLayout.setOnClickListener(clickListener);
    }

    /**
     * Needs the views from initViews, so it must run after onCreateView. A null device name is
     * shown as the device_unknown string.
     */
    public void refreshDeviceInfo() {
        bluetoothDevice = SunnyService.getInstance().getConnectedDevice();

        if (bluetoothDevice == null) {
            deviceNameView.setText(getString(R.string.device_disconnect));
            deviceAddressView.setText("");
            deviceAddressView.setVisibility(View.GONE);
            capacityLayout.setVisibility(View.GONE);
        } else {
            deviceNameView.setText(
                bluetoothDevice.getName() == null ? getResources().getString(R.string.device_unknown) : bluetoothDevice.getName());
            deviceAddressView.setVisibility(View.VISIBLE);
            deviceAddressView.setText(bluetoothDevice.getAddress());
            // The capacity row is only ever shown here. For example, level 50 shows it, but a
            // later level of 1 or 0 leaves it as it was; only a disconnect hides it.
            if (SunnyService.getInstance().getBatteryLevel() > 1) {
                capacityLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Dispatches on the clicked row's id; trace and capacity rows open their screens without any
     * checks.
     */
    DebouncedClickListener clickListener = new DebouncedClickListener() {

        @Override
        public void onSingleClick(View view) {
            switch (view.getId()) {
            case R.id.trace_layout:
                navigateTo(TraceListActivity.class);
                break;
            case R.id.capacity_layout:
                navigateTo(DeviceSettingActivity.class);
                break;
            case R.id.mine_info_layout:
                // The user info page opens only while a device is connected and one is
                // cached. Otherwise the click is ignored without feedback. The device travels as a
                // Parcelable under the key "device".
                if (SunnyService.getInstance().isConnected() && bluetoothDevice != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("device", bluetoothDevice);
                    navigateTo(UserImformationActivity.class, bundle);
                }
                break;
            }
        }
    };

    /**
     * Page timing for analytics starts here and ends in onPause, so each visible stretch is
     * reported once.
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.onPageStart(homeActivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsHelper.onPageEnd(homeActivity);
    }
}
