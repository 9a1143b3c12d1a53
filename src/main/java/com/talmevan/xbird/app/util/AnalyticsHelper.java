/*
 * Thin static wrappers over the Umeng analytics SDK: init configures it, and the other methods
 * report session and page lifecycle events.
 */
package com.talmevan.xbird.app.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

/**
 * 友盟统计工具库
 */
public class AnalyticsHelper {
  public static void init(Context context) {
    MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
    UMConfigure.init(context, 1, null);
  }

  public static void onResume(Context context) {
    MobclickAgent.onResume(context);
  }

  public static void onPause(Context context) {
    MobclickAgent.onPause(context);
  }

  public static void onPageStart(Context context) {
    // The page name is fixed and the context is unused, so every page start and end is recorded as
    // the same page.
    MobclickAgent.onPageStart("MainScreen");
  }

  public static void onPageEnd(Context context) {
    MobclickAgent.onPageEnd("MainScreen");
  }
}
