/* Stand-in for the update service SDK's task runner (an update service is not rebuilt). */
package com.pgyersdk.prefs;

import android.os.AsyncTask;

public class TaskRunner {

    public static void execute(AsyncTask<Void, Void, String> task) {
        task.execute();
    }
}
