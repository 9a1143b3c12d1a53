/*
 * Stand-in for the update service SDK's check (an update service is not rebuilt): it makes no
 * network call and answers "no new version", unless a test sets latestVersion.
 */
package com.pgyersdk.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.pgyersdk.update.UpdateCallback;

public class UpdateTask extends AsyncTask<Void, Void, String> {

    /** The newest version the service offers; null means none newer than the app. */
    public static String latestVersion;

    protected Activity activity;
    private final UpdateCallback callback;

    public UpdateTask(Activity activity, String baseUrl, String appKey, UpdateCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void release() {
        activity = null;
    }

    @Override
    protected String doInBackground(Void... params) {
        return latestVersion;
    }

    @Override
    protected void onPostExecute(String version) {
        if (callback != null) {
            callback.onComplete();
        }
    }
}
