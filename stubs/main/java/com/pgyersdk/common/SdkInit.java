/* Stand-in for the update service SDK's set-up (an update service is not rebuilt): it does nothing. */
package com.pgyersdk.common;

import android.app.Activity;

public class SdkInit {

    public static void init(Activity activity) {
    }
}
