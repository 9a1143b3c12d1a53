/*
 * Stand-in for the analytics SDK's agent (an analytics service is not rebuilt): it only keeps,
 * in order, the calls the app makes to it.
 */
package com.umeng.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class d {

    private static final d instance = new d();

    /** The calls made so far, such as "pageStart:MainScreen" or "resume". */
    public final List<String> events = new ArrayList<>();

    public static d a() {
        return instance;
    }

    /** Sets the scenario type. */
    public void a(Context context, c.a_2 scenario) {
        events.add("scenario:" + scenario.a());
    }

    /** A page is shown. */
    public void a(String pageName) {
        events.add("pageStart:" + pageName);
    }

    /** A page is left. */
    public void b(String pageName) {
        events.add("pageEnd:" + pageName);
    }

    /** A screen resumed. */
    public void a(Context context) {
        events.add("resume");
    }

    /** A screen paused. */
    public void b(Context context) {
        events.add("pause");
    }
}
