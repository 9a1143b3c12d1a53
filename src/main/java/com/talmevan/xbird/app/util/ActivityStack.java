/*
 * Keeps a process-wide list of activities: addActivity appends, duplicates included, and
 * removeActivity drops the first equal entry.
 */
package com.talmevan.xbird.app.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

public class ActivityStack {

    public static List<Activity> activities = new LinkedList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        // The loop ends right after the removal, so the for-each iterator is never advanced over a
        // list it has just changed.
        for (Activity activity1 : activities) {
            if (activity1.equals(activity)) {
                activities.remove(activity1);
                break;
            }
        }
    }

}
