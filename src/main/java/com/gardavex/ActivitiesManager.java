/*
 * Keeps a process-wide stack of activities, with the most recent last, behind a lazily created
 * single instance. pushActivity appends to the stack. popActivity() takes the top entry, removes
 * it and finishes it, while popActivity(activity) only removes the given reference.
 * currentActivity reads the top entry, and popAllActivity and startNextActivity both rely on it.
 */
package com.gardavex;

import android.app.Activity;
import android.content.Intent;

import com.gardavex.utils.L;

import java.util.Stack;

public class ActivitiesManager {

    private volatile static ActivitiesManager instance;
    private volatile Stack<Activity> activityStack = new Stack<Activity>();
    private final String tag = "MDPP_ActivitiesManager";

    private ActivitiesManager() {
    }

    public static ActivitiesManager getInstance() {
        if (instance == null)
            instance = new ActivitiesManager();
        return instance;
    }

    /**
     * Removes the first matching reference without finishing it. An activity that is not in the
     * stack is left alone.
     */
    public void popActivity(Activity activity) {
        if (activity != null) {
            L.d(tag, "popActivity: " + activity.getLocalClassName());
            activityStack.remove(activity);
        }
    }

    public Activity currentActivity() {
        Activity activity = null;
        if (!activityStack.empty())
            activity = activityStack.lastElement();
        return activity;
    }

    public void popActivity() {
        Activity activity = null;
        // For example, with [A, B] this takes B, removes it and finishes it, leaving [A].
        if (!activityStack.empty())// 判断是否为空，否则lastElement会有异常抛出
            activity = activityStack
                    .lastElement();
        if (activity != null) {
            L.d(tag, "popActivity: " + activity.getLocalClassName());
            activityStack.remove(activity);
            activity.finish();
        }
    }

    public void pushActivity(Activity activity) {
        L.d(tag, "pushActivity: " + activity.getLocalClassName());
        activityStack.add(activity);
    }

    /**
     * Finishes every activity whose class is not exactly cls, subclasses included, but leaves them
     * in the stack. The logged count therefore still includes them.
     */
    public void popOtherActivity(Class cls) {
        if (cls != null) {
            for (Activity activity : activityStack) {
                if (activity != null && !activity.getClass().equals(cls)) {
                    activity.finish();
                }
            }
            L.d(tag, "activity num is : " + activityStack.size());
        } else {
            L.e(tag, "cls is null");
        }
    }

    public void popAllActivity() {
        // Each pass removes the top entry, so the loop ends once the stack is empty.
        while (true) {
            Activity activity = currentActivity();
            if (activity == null) {
                break;
            }
            activity.finish();
            popActivity(activity);
        }
        L.d(tag, "activity num is : " + activityStack.size());
    }

    /**
     * Launches from the top activity, so the stack must be non-empty.
     */
    public void startNextActivity(Class<?> activity){
        Activity curActivity = currentActivity();
        Intent intent = new Intent(curActivity,activity);
        curActivity.startActivity(intent);
    }

    public int getActivityCount(){
    	return activityStack.size();
    }
}
