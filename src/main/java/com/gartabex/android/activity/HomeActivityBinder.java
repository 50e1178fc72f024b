package com.gartabex.android.activity;

import com.gartabex.android.adapter.HomeActivityPagerAdapter;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import io.reactivex.functions.Function;

/**
 * One HomeActivity-bound object serves as both a Function and a TaskListener. apply expects a
 * HomeActivityPagerAdapter and returns its communications tab, and onComplete starts the ads once
 * the review flow has finished.
 */
public final class HomeActivityBinder implements Function, OnCompleteListener<Void> {
    public final HomeActivity activity;

    public HomeActivityBinder(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final Object apply(Object obj) {
        return ((HomeActivityPagerAdapter) obj).getRegisteredFragment(HomeActivity.TAB_COMMUNICATIONS);
    }

    @Override
    public final void onComplete(Task task) {
        this.activity.getRateUsUtil().initAds(this.activity.gartaBexAPI);
    }
}
