/*
 * Stand-in for the analytics SDK's agent (an analytics service is not rebuilt): it only keeps,
 * in order, the calls the app makes to it.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class InternalAgent {

    private static final InternalAgent instance = new InternalAgent();

    /** The calls made so far, such as "pageStart:MainScreen" or "resume". */
    public final List<String> events = new ArrayList<>();

    public static InternalAgent get() {
        return instance;
    }

    /** Sets the scenario type. */
    public void setScenarioType(Context context, MobclickAgent.EScenarioType scenario) {
        events.add("scenario:" + scenario.toValue());
    }

    /** A page is shown. */
    public void onPageStart(String pageName) {
        events.add("pageStart:" + pageName);
    }

    /** A page is left. */
    public void onPageEnd(String pageName) {
        events.add("pageEnd:" + pageName);
    }

    /** A screen resumed. */
    public void onResume(Context context) {
        events.add("resume");
    }

    /** A screen paused. */
    public void onPause(Context context) {
        events.add("pause");
    }
}
