/* Stand-in for the update service SDK's settings (an update service is not rebuilt). */
package com.pgyersdk.config;

public class ApiConfig {

    /** The app's key at the update service; none is set. */
    public static String appKey = "";
}
