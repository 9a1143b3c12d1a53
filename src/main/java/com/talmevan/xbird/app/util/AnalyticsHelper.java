package com.talmevan.xbird.app.util;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

/**
 * 友盟统计工具库
 */
public class AnalyticsHelper {
  public static void init(Context context) {
    // Runs before UMConfigure.init with the same context.
    com.umeng.a.c.a(context, com.umeng.a.c.a_2.E_UM_NORMAL);
    UMConfigure.init(context, 1, null);
  }

  public static void onResume(Context context) {
    com.umeng.a.c.b(context);
  }

  public static void onPause(Context context) {
    com.umeng.a.c.a(context);
  }

  /**
   * The page name is always "MainScreen"; context is not used.
   */
  public static void onPageStart(Context context) {
    com.umeng.a.c.a("MainScreen");
  }

  public static void onPageEnd(Context context) {
    com.umeng.a.c.b("MainScreen");
  }
}
