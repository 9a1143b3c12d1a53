/*
 * Posts and removes an ongoing notification saying the app is recording the user's movement;
 * tapping it opens HomeActivity. getInstance keeps one shared instance. show has to run before
 * cancel has any effect, because show is where the NotificationManager is fetched. Both calls use
 * the same id, so repeated show calls replace the single notification.
 */
package com.talmevan.xbird.app.widget;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.talmevan.xbird.R;
import com.talmevan.xbird.control.activity.HomeActivity;

public class RecordingNotifier {

    private int notificationId = 110;
    private Context context;
    private android.app.NotificationManager notificationManager;
    /**
     * Created on the first getInstance call with that call's context; contexts passed on later
     * calls are ignored.
     */
    private static RecordingNotifier instance;

    public RecordingNotifier(Context context) {
        this.context = context;
    }

    public static RecordingNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new RecordingNotifier(context);
        }
        return instance;
    }

    public void show() {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setContentTitle(context.getString(R.string.app_name));
        notificationBuilder.setContentText(context.getString(R.string.app_name) + context.getString(R.string.recording_you_movement));
        notificationBuilder.setSmallIcon(R.drawable.ic_logo);
        // Ongoing, so the user cannot swipe it away; it stays until cancel removes it.
        notificationBuilder.setOngoing(true);
        Intent clickIntent = new Intent(context, HomeActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and refreshes
        // its extras instead of creating another.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(clickIntent);

        notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    public void cancel() {
        // Does nothing if show was never called, since the manager is only obtained there.
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }
}
