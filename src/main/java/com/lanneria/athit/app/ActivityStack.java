/*
 * Lazily created singleton that keeps opened activities in push order, so the most recent one can
 * be fetched or finished. The stack is a static field that the constructor replaces, and push
 * recreates it if it is null.
 */
package com.lanneria.athit.app;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {

    private static ActivityStack instance;

    private static Stack<Activity> activities;

    /**
     * 获得单例对象
     */
    public static ActivityStack getInstance() {
        // Double-checked locking: the lock is taken only while no instance exists yet.
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    /**
     * 将ActivityStack设计成单例对象
     */
    private ActivityStack() {
        activities = new Stack<Activity>();
    }

    /**
     * 压入Activity
     */
    public void push(Activity activity) {
        if (activities == null) {
            activities = new Stack<Activity>();
        }
        activities.add(activity);
    }

    /**
     * 获取最上面的Activity
     */
    public   Activity getTopActivity() {
        // Returns the most recently pushed activity, or null when none is held.
        return (activities == null || activities.isEmpty()) ? null : activities.lastElement();
    }

    /**
     * 将最上面的Activity移除队列并结束
     */
    public   void finishTopActivity() {
        if (activities == null || activities.isEmpty()) {
            throw new RuntimeException("activity stack can't be null or empty");
        }
        finishActivity(activities.lastElement());
    }

    /**
     * 将指定的Activity移除队列并结束
     */
    public   void finishActivity(Activity activity) {
        // Throws when the stack is empty, even if the given activity was never pushed. An activity
        // that is already finishing is neither removed nor finished again, so it stays in the
        // stack.
        if (activities == null || activities.isEmpty()) {
            throw new RuntimeException("activity stack can't be null or empty");
        }
        if (activity != null && !activity.isFinishing()) {
            activities.remove(activity);
            activity.finish();
        }
    }
}
