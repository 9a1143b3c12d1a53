/* Stand-in for the update service SDK's check with a result dialog (an update service is not rebuilt). */
package com.pgyersdk.task;

import android.app.Activity;

import com.pgyersdk.common.DialogHelper;
import com.pgyersdk.update.UpdateCallback;

public class UpdateDialogTask extends UpdateTask {

    private final boolean showCheckMessage;

    public UpdateDialogTask(Activity activity, String baseUrl, String appKey, UpdateCallback callback,
                            boolean showCheckMessage) {
        super(activity, baseUrl, appKey, callback);
        this.showCheckMessage = showCheckMessage;
    }

    @Override
    protected void onPostExecute(String version) {
        super.onPostExecute(version);
        if (activity == null) {
            return;
        }
        if (version != null) {
            DialogHelper.show(activity, "A new version is available: " + version);
        } else if (showCheckMessage) {
            DialogHelper.show(activity, "No new version");
        }
    }
}
