/*
 * Splash screen that fades in its title and content, then after two seconds checks permissions and
 * GPS before going on to HomeActivity. If every permission is already held, the delayed task goes
 * straight to the GPS check. Otherwise the flow goes on in onRequestPermissionsResult for request
 * code 1, which logs any denials and runs the GPS check anyway. With GPS off, a dialog can open
 * the location settings screen (request code 0), and onActivityResult moves on to HomeActivity
 * when that screen returns result code 0.
 */
package com.talmevan.xbird.control.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

import com.talmevan.xbird.R;
import com.talmevan.xbird.app.base.BaseActivity;
import com.talmevan.xbird.app.base.BaseTextView;
import com.talmevan.xbird.app.util.AnalyticsHelper;
import com.talmevan.xbird.app.util.DialogUtils;
import com.talmevan.xbird.app.util.Logger;
import com.talmevan.xbird.app.util.PermissionUtils;
import com.talmevan.xbird.control.listener.TaskCallback;

import java.util.ArrayList;
import java.util.List;

/**
 *功能：启动页
 */
public class BootPageActivity extends BaseActivity {

    /**
     * Posts the delayed permission check on the thread that created the activity.
     */
    Handler handler = new Handler();

    @Override
    public void initListeners() {


    }

    /**
     * A window feature must be requested before the content view is set, and that happens in
     * initData, so this needs to run first.
     */
    @Override
    public void initViews() {
        // 取消标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 取消状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_boot_page);

        BaseTextView titleTx = (BaseTextView) findViewById(R.id.title_tx);
        BaseTextView contentTx = (BaseTextView) findViewById(R.id.content_tx);
        BaseTextView version = (BaseTextView) findViewById(R.id.version_tx);
        // The one animation object drives both views, so title and content fade from transparent
        // to opaque together over 2000 ms.
        AlphaAnimation animation1 = new AlphaAnimation(0.0f, 1.0f);
        animation1.setDuration(2000);
        titleTx.startAnimation(animation1);
        contentTx.startAnimation(animation1);
        Runnable checkTask = new Runnable() {
            @Override
            public void run() {
                // An empty list means nothing is missing. When the list isn't empty this task
                // stops, and going on is left to onRequestPermissionsResult with request code 1.
                List<String> deniedPermissions= PermissionUtils.checkPermissions(BootPageActivity.this, 1);
                if (deniedPermissions.size()==0){
                    checkLocationAndProceed();
                }
            }
        };
        // The 2000 ms delay matches the fade length, so the check starts once the text is fully
        // shown.
        handler.postDelayed(checkTask,2000);
        version.setText("Version:1.1.1");
    }
    private void onAllPermissionsGranted(){

    }
    /**
     * 检查GPS是否打开，未打开时提示去设置，否则进入主页
     */
    private void checkLocationAndProceed(){
        LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so network-based location alone counts as off.
        boolean ok = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if(!ok){
            //没有打开GPS
            DialogUtils.showMessageDialog(BootPageActivity.this,getResources().getString(R.string.open_gps_title), new TaskCallback() {
                @Override
                public void onStart() {
                    Intent intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Request code 0 here is not checked in onActivityResult, which acts on the
                    // result code alone.
                    startActivityForResult(intent,0);
                }

                @Override
                public void onSuccess() {
                    navigateTo(HomeActivity.class);
                    finish();
                }

                @Override
                public void onFailure() {

                }
            });
        }else {
            //打开了GPS
            navigateTo(HomeActivity.class);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 equals Activity.RESULT_CANCELED. Any other result code leaves the user on
        // this screen.
        if(resultCode==0){
            navigateTo(HomeActivity.class);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (1==requestCode){
            List<String> deniedPermissions=new ArrayList<>();
            for (int i=0;i<grantResults.length;i++){
                if (grantResults[i]!= PackageManager.PERMISSION_GRANTED){
                    deniedPermissions.add(permissions[i]);
                }
            }
            if (deniedPermissions.size()>0){
                 logDeniedPermissions(deniedPermissions);
            }else {
                onAllPermissionsGranted();
            }
            // The GPS check follows whether or not permissions were granted, so a denial only ends
            // up in the log.
            checkLocationAndProceed();
        }
    }
    /**
     * Only the two location and two storage permissions are logged, and any other denied
     * permission is passed over silently. Denying both location permissions logs the same message
     * twice.
     */
    private void logDeniedPermissions(List<String> deniedPermissions){
        for (String i:deniedPermissions){
            switch (i){
                case Manifest.permission.ACCESS_FINE_LOCATION:
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    Logger.errorWithTag("PermissionUtils","定位权限申请失败");
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    Logger.errorWithTag("PermissionUtils","sdCard读写权限申请失败");
                    break;
            }
         }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.onPause(this);
    }

}
