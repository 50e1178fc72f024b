package com.gartabex.android.activity;

import com.gartabex.android.adapter.HomeActivityPagerAdapter;

import functions.Function;
import tasks.Task;
import tasks.TaskListener;

/**
 * One HomeActivity-bound object serves as both a Function and a TaskListener. apply expects a
 * HomeActivityPagerAdapter, and onComplete passes the finished task to showRateUsPrompt.
 */
public final class HomeActivityBinder implements Function, TaskListener {
    public final HomeActivity activity;

    public HomeActivityBinder(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final Object apply(Object obj) {
        return HomeActivity.getCommunicationTab(this.activity, (HomeActivityPagerAdapter) obj);
    }

    @Override
    public final void onComplete(Task task) {
        HomeActivity.showRateUsPrompt(this.activity, task);
    }
}
