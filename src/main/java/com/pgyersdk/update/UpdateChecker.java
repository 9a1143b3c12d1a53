/*
 * Starts update checks and keeps their state in static fields, so only one check task exists per
 * process. check starts startCheck with the default base URL, no callback and messages on.
 * startCheck stores the activity weakly, then init, task start and analytics run in order.
 * executeTask reuses an unfinished task by reattaching it; otherwise it builds a dialog task or a
 * callback task. reset cancels and releases the task, dismisses any dialog and clears the listener
 * and activity.
 */
package com.pgyersdk.update;

import android.app.Activity;
import android.os.AsyncTask;

import com.pgyersdk.analytics.Analytics;
import com.pgyersdk.config.ApiConfig;
import com.pgyersdk.common.DialogHelper;
import com.pgyersdk.common.SdkInit;
import com.pgyersdk.task.UpdateDialogTask;
import com.pgyersdk.task.UpdateTask;
import com.pgyersdk.prefs.TaskRunner;

import java.lang.ref.WeakReference;

public class UpdateChecker {
	
    private static UpdateTask task;

    private static UpdateCallback listener;
    
    private static WeakReference<Activity> activityRef;
    
    protected static boolean inProgress = false;
    
    /**
    * Checks for an update and shows the result in a dialog.
    *
    * @param activity
    */
    public static void check(Activity activity) {
       startCheck(activity, "https://www.pgyer.com/", null,true);
    }
    
    /**
     * Any exception from init, task start or analytics is caught and dropped, so callers see no
     * failure here.
     */
    private static void startCheck(Activity activity,String baseUrl,UpdateCallback callback,boolean showCheckMsg) {
    	activityRef = new WeakReference<Activity>(activity);
        try{
            SdkInit.init(activity);
            listener = callback;
            executeTask(activity, baseUrl, ApiConfig.appKey, callback, showCheckMsg);
            Analytics.record(activity);
        }catch (Exception e){
        }
    }

    /**
     * Reset any resources in use.
     */
    public static void reset() {
        if (task != null) {
            task.cancel(true);
            task.release();
            task = null;
        }
        if(activityRef!= null && activityRef.get()!= null){
        	DialogHelper.dismiss(activityRef.get());
        }
        listener=null;
        activityRef=null;
    }

    private static void executeTask(Activity activity,String baseUrl,String appKey,UpdateCallback callback,boolean showCheckMsg) {
        // A task that is pending or running is reattached to the new activity rather than
        // replaced.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.attach(activity);
        } else {
        	// With no callback the dialog task shows the result itself; check always takes this
        	// branch.
        	if(callback == null){
        		task = new UpdateDialogTask(activity, baseUrl, appKey,callback,showCheckMsg);
        	}else{
        		task = new UpdateTask(activity, baseUrl, appKey,callback);
        	}
           TaskRunner.execute(task);
        }
    }

    /**
     * @return true if update task is running
     */
    public static boolean isRunning() {
        // Returns the shared protected flag, which other code in this package or subclasses may
        // set.
        return inProgress;
    }
    
}
