package com.umeng.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.commonsdk.statistics.common.MLog;

public class MobclickAgent {
    /**
     * 设置场景，人群类型
     */
    public static void setScenarioType(Context context, EScenarioType sceneType) {
        InternalAgent.get().setScenarioType(context, sceneType);
    }

    /**
     * 页面统计开始
     */
    public static void onPageStart(String pageName) {
        // A null or empty page name is only logged and never forwarded.
        if (!TextUtils.isEmpty(pageName))
            InternalAgent.get().onPageStart(pageName);
        else
            MLog.e("pageName is null or empty");
    }

    /**
     * 页面统计结束
     */
    public static void onPageEnd(String pageName) {
        if (!TextUtils.isEmpty(pageName))
            InternalAgent.get().onPageEnd(pageName);
        else
            MLog.e("pageName is null or empty");
    }

    public static void onPause(Context context) {
        InternalAgent.get().onPause(context);
    }

    public static void onResume(Context context) {
        // A null context is logged and ignored. onPause passes its context on without this check.
        if (context == null) {
            MLog.e("unexpected null context in onResume");
            return;
        }
        InternalAgent.get().onResume(context);
    }

    public enum EScenarioType {
        /**
         * The codes are given explicitly and read through toValue(), so reordering the constants does
         * not change them. ordinal() would change.
         */
        E_UM_NORMAL(0), E_UM_GAME(1), E_DUM_NORMAL(160), E_DUM_GAME(161);
        private int value;

        EScenarioType(int value) {
            this.value = value;
        }

        public int toValue() {
            return value;
        }
    }
}
