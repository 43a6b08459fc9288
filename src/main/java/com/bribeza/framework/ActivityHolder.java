/*
 * Base for helpers that work on a FragmentActivity's views. findView looks up a view by id in the
 * held activity and returns null when no activity was given.
 */
package com.bribeza.framework;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Activity 持有基类
 *
 */
public abstract class ActivityHolder {

    protected FragmentActivity activity;

    public ActivityHolder(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * 获取指定的View
     */
    public final View findView(int id) {
        return (activity == null) ? null : activity.findViewById(id);
    }
}
