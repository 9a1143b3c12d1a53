/*
 * Fragment base that captures its host activity in onCreate and starts other activities from it
 * with the left-push transition. When the host is a BaseActivity, it delegates the start to that
 * activity.
 */
package com.talmevan.xbird.app.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.talmevan.xbird.R;

public class BaseFragment extends Fragment {

    public Activity activity;
    public BaseActivity baseActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Null when the host is not a BaseActivity, which sends navigateTo to its fallback branch.
        baseActivity = activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }


    // activity跳转
    public void navigateTo(Class clazz) {
        // An empty Bundle lets this overload reuse the two-argument path.
        Bundle bundle = new Bundle();
        navigateTo(clazz, bundle);
    }

    public void navigateTo(Class clazz, Bundle bundle) {
        // Does nothing while activity is null, such as before onCreate has run.
        if (baseActivity != null && activity != null) {
            baseActivity.startActivity(new Intent(activity, clazz).putExtras(bundle));
            baseActivity.playForwardAnimation();
        } else if (activity != null) {
            startActivity(new Intent(activity, clazz).putExtras(bundle));
            playForwardAnimation(activity);
        }
    }

    // 启动动画
    public void playForwardAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

}
