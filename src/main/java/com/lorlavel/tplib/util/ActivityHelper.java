package com.lorlavel.tplib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Shared activity chores: the home intent and the title-bar setup of sub-screens. The old home tabs
 * are not part of this build, so home is the app's launch screen; the wanted tab travels as an
 * extra.
 */
public class ActivityHelper {

    public static final String EXTRA_HOME_TAB = "com.lorlavel.tplib.HOME_TAB";
    public static final String EXTRA_GO_TO_LATEST = "com.lorlavel.tplib.GO_TO_LATEST";
    public static final String EXTRA_CANADIAN = "com.lorlavel.tplib.CANADIAN";
    public static final String EXTRA_LOGGED_OUT = "com.lorlavel.tplib.LOGGED_OUT";

    /** The tabs of the home screen. */
    public enum HomeTabTag { CONVO_TAB, PEOPLE_TAB, COMMUNITY_TAB }

    private final Activity activity;

    protected ActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public static ActivityHelper createInstance(Activity activity) {
        return new ActivityHelper(activity);
    }

    public static Intent getHomeIntent(Context context, boolean loggedOut) {
        return getHomeIntent(context, HomeTabTag.CONVO_TAB, loggedOut, false);
    }

    public static Intent getHomeIntent(Context context, HomeTabTag tab) {
        return getHomeIntent(context, tab, false, false);
    }

    public static Intent getHomeIntent(Context context, HomeTabTag tab, boolean goToLatest) {
        return getHomeIntent(context, tab, false, false).putExtra(EXTRA_GO_TO_LATEST, goToLatest);
    }

    public static Intent getHomeIntent(Context context, HomeTabTag tab, boolean loggedOut, boolean canadian,
            boolean clearTop, boolean goToLatest) {
        return getHomeIntent(context, tab, loggedOut, clearTop).putExtra(EXTRA_CANADIAN, canadian)
                .putExtra(EXTRA_GO_TO_LATEST, goToLatest);
    }

    public static Intent getHomeIntent(Context context, HomeTabTag tab, boolean loggedOut, boolean clearTop) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
        }
        intent.putExtra(EXTRA_HOME_TAB, tab.name());
        intent.putExtra(EXTRA_LOGGED_OUT, loggedOut);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    public void onPostCreate(Bundle savedInstanceState) {
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /** The title bar's home item leaves the screen. */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }
        return false;
    }

    /** Shows the title in the action bar. */
    public void setupActionBar(CharSequence title, int color) {
        if (activity.getActionBar() != null) {
            activity.getActionBar().setTitle(title);
        }
    }

    /** A tab screen shows its title bar without the up arrow. */
    public void setupTabActivity() {
        if (activity.getActionBar() != null) {
            activity.getActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /** The menu item shows in the action bar when there is room. */
    public void setupMenuItemForActionBar(MenuItem item) {
        if (item != null) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    /** A sub-screen shows the up arrow in its title bar. */
    public void setupSubActivity() {
        if (activity.getActionBar() != null) {
            activity.getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
