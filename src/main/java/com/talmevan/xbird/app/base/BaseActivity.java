/*
 * Base screen: onCreate runs the three abstract setup hooks in order, then registers the activity
 * with ActivityStack, and onDestroy undoes that registration. Navigation builds explicit Intents
 * from this activity and pairs each start with a left-push transition. A back press is paired with
 * a right-push transition.
 */
package com.talmevan.xbird.app.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.talmevan.xbird.R;
import com.talmevan.xbird.app.util.ActivityStack;

/**
 * Subclasses get views, then data, then listeners, and are registered with ActivityStack.
 */
public abstract class BaseActivity extends FragmentActivity {

    protected Context activity;

    public abstract void initViews();
    public abstract void initData();
    public abstract void initListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // initData sets the content and finds the views that initListeners then uses.
        initViews();
        initData();
        initListeners();

        // Registration comes after the hooks, so an exception thrown by any of them leaves the
        // activity out of ActivityStack.
        ActivityStack.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    // activity跳转
    public void navigateTo(Class clazz) {
        startActivity(new Intent(activity, clazz));
        // The transition override must directly follow startActivity to apply to the launch just
        // requested.
        playForwardAnimation();
    }

    public void navigateTo(Class clazz, Bundle bundle) {
        startActivity(new Intent(activity, clazz).putExtras(bundle));
        playForwardAnimation();
    }

    public void navigateForResult(Class clazz, Bundle bundle, int requestCode) {
        startActivityForResult(new Intent(activity, clazz).putExtras(bundle), requestCode);
        playForwardAnimation();
    }

    // 启动动画
    public void playForwardAnimation() {
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    // 结束动画
    public void playBackAnimation() {
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super, which finishes the activity on a plain back press, so the right-push
        // transition applies to that exit.
        playBackAnimation();
    }
}
