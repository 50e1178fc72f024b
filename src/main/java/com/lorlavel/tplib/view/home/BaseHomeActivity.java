package com.lorlavel.tplib.view.home;

import android.content.Context;
import android.content.Intent;

import com.lorlavel.tplib.util.ActivityHelper;

/**
 * The old app's home screen side of the tablets' layout: a screen opened inside home travels as
 * home's extra. The home screen itself is the app's start.
 */
public abstract class BaseHomeActivity extends com.lorlavel.tplib.view.BaseActivity {

    public static final String EXTRA_NEXT_INTENT = "nextIntent";

    public static Intent getIntent(Context context, Intent next) {
        return ActivityHelper.getHomeIntent(context, false).putExtra(EXTRA_NEXT_INTENT, next);
    }
}
