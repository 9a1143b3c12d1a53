/* Stand-in for the update service SDK's usage report (an update service is not rebuilt): it sends nothing. */
package com.pgyersdk.analytics;

import android.app.Activity;

public class Analytics {

    public static void record(Activity activity) {
    }
}
