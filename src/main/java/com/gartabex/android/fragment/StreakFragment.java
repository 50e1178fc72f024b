/*
 * Shows a streak screen: the count comes from the "BUNDLE_STREAK_KEY" argument and is first shown
 * in the old-count view. CountRunnable and BodyRunnable are posted on a main-thread handler to run
 * after one and two seconds, and onDestroy clears that handler so neither runs after the fragment
 * is destroyed. A count of zero selects the single-streak texts; any other count selects the multi
 * texts and a random body message. The static getters give access to the count views and the count
 * to code that holds only the fragment.
 */
package com.gartabex.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorlavel.textplus.R;

import app.common.util.text.Logger;
import app.core.mobile.fragment.BodyRunnable;
import app.core.mobile.fragment.CloseClickListener;
import app.core.mobile.fragment.CountRunnable;

import java.util.Random;

public class StreakFragment extends BaseAuthenticationFragment {

    public TextView oldStreakCountView;
    public TextView newStreakCountView;
    public TextView titleView;
    public TextView subtitleView;
    public TextView bodyView;
    public ImageButton closeButton;

    /**
     * Stays 0 when the argument is missing, which selects the single-streak texts.
     */
    public int streakCount;

    /**
     * Bound to the main looper so the posted runnables run on the UI thread.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper());
    public Random random = new Random();

    public static TextView getOldStreakCountView(StreakFragment fragment) {
        return fragment.oldStreakCountView;
    }

    public static TextView getNewStreakCountView(StreakFragment fragment) {
        return fragment.newStreakCountView;
    }

    public static int getStreakCount(StreakFragment fragment) {
        return fragment.streakCount;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_streak, container, false);
        oldStreakCountView = (TextView) view.findViewById(R.id.old_streak_count_textView);
        newStreakCountView = (TextView) view.findViewById(R.id.new_streak_count_textView);
        titleView = (TextView) view.findViewById(R.id.title_streak_textView);
        subtitleView = (TextView) view.findViewById(R.id.subtitle_streak_textView);
        bodyView = (TextView) view.findViewById(R.id.body_streak_textView);
        closeButton = (ImageButton) view.findViewById(R.id.close_button);

        if (getArguments() != null && getArguments().containsKey("BUNDLE_STREAK_KEY")) {
            streakCount = getArguments().getInt("BUNDLE_STREAK_KEY");
        }

        oldStreakCountView.setText(String.valueOf(streakCount));
        // Delays are in milliseconds: the count runnable fires at 1 s and the body runnable at 2
        // s.
        uiHandler.postDelayed(new CountRunnable(this), 1000);
        uiHandler.postDelayed(new BodyRunnable(this), 2000);

        // Only exactly zero counts as single; every other value, including a negative one, uses
        // the multi texts.
        if (streakCount == 0) {
            Logger.setTextResource(this, R.string.topup_streak_title_single, titleView);
            Logger.setTextResource(this, R.string.topup_streak_qualifier_single, subtitleView);
            Logger.setTextResource(this, R.string.topup_streak_quip_single, bodyView);
        } else {
            Logger.setTextResource(this, R.string.topup_streak_title_multi, titleView);
            subtitleView.setText(getResources().getString(R.string.topup_streak_qualifier_multi));
            String body = getRandomMultiMessage();
            bodyView.setText(body);
        }

        closeButton.setOnClickListener(new CloseClickListener(this));

        return view;
    }

    public String getRandomMultiMessage() {
        final String[] labels = getResources().getStringArray(R.array.streak_multi_message);
        // nextInt(length) returns an index from 0 to length - 1, so with 3 messages it picks index
        // 0, 1 or 2; an empty array makes nextInt throw IllegalArgumentException.
        return labels[random.nextInt(labels.length)];
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on this handler, including both
        // delayed runnables.
        uiHandler.removeCallbacksAndMessages(null);
    }
}
