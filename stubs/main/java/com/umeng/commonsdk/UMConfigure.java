/* Stand-in for the analytics SDK's set-up (an analytics service is not rebuilt): it does nothing. */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
