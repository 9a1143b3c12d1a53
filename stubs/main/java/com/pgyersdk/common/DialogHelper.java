/* Stand-in for the update service SDK's result dialog (an update service is not rebuilt). */
package com.pgyersdk.common;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogHelper {

    private static AlertDialog dialog;

    /** Shows the result of an update check. */
    public static void show(Activity activity, String message) {
        dismiss(activity);
        dialog = new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public static void dismiss(Activity activity) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
