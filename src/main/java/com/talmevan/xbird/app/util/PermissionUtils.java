/*
 * Finds which of six required permissions are not granted and asks for them in one request when
 * the context is a BaseActivity.
 */
package com.talmevan.xbird.app.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.talmevan.xbird.app.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    private final static String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_SETTINGS,
            Manifest.permission.CHANGE_CONFIGURATION,
    };


    public static List<String> checkPermissions(Context context, int requestCode) {
        List<String> permissions = new ArrayList<>();
        // Before Android 6.0 permissions are granted at install, so the list is empty and nothing
        // is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return permissions;
        }

        for (String permissionId : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permissionId) != PackageManager.PERMISSION_GRANTED)
            {
                permissions.add(permissionId);
            }
        }

        // Returns the missing permissions whether or not a request went out; the outcome arrives
        // later through the activity's permission result callback with requestCode.
        if (permissions.size() > 0) {
            requestPermissions(context, permissions, requestCode);
        }
        return permissions;
    }


    @TargetApi(Build.VERSION_CODES.M)
    private static void requestPermissions(Context context, List<String> permissions, int requestCode)
    {
        // Other contexts are passed over, so the caller still gets the missing list but no prompt
        // is shown.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).requestPermissions(permissions.toArray(new String[permissions.size()]), requestCode);
        }
    }
}
