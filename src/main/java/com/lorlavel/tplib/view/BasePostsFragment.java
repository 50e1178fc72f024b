package com.lorlavel.tplib.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlavel.textplus.R;
import com.lorlavel.textplus.view.BaseFragment;
import com.lorlavel.textplus.view.RefreshManager;
import com.lorlavel.tplib.analytics.Analytics;
import com.lorlavel.tplib.provider.ChatLog;

/**
 * The posts screen of one conversation. A subclass reads its conversation from the arguments in
 * init (a screen without one closes) and names its kind, page size and analytics events; the
 * refresh manager brings the title up to date while the screen is shown.
 */
public abstract class BasePostsFragment extends BaseFragment implements RefreshManager.RefreshListener {

    protected String convoId;
    protected RefreshManager refreshManager;

    /** Reads the conversation from the arguments; false when they name none. */
    protected abstract boolean init(Bundle args);

    protected abstract boolean isCommunity();

    protected abstract ChatLog.ConvoType getConvoType();

    protected abstract int getPageSize();

    protected abstract void updateTitle();

    protected abstract Analytics.AnalyticsEvent getTextfieldSelectedAnalyticsEvent();

    protected abstract Analytics.AnalyticsEvent getUserCreatesVoiceNote1();

    protected abstract Analytics.AnalyticsEvent getUserCreatesVoiceNote2();

    protected abstract Analytics.AnalyticsEvent getSendMessageButtonPressedAnalyticsEvent();

    protected abstract Analytics.AnalyticsEvent getSendMessageButtonPressedWithAudioAnalyticsEvent();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = getArguments();
        if (args == null || !init(args)) {
            getActivity().finish();
        }
        refreshManager = new RefreshManager(app, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.posts, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshManager.start();
    }

    @Override
    public void onPause() {
        refreshManager.stop();
        super.onPause();
    }

    @Override
    public void refresh() {
        updateTitle();
    }

    public String getConvoId() {
        return convoId;
    }

    /** The posts shown come from the pushes' cache here, so this is a refresh. */
    public void refreshFromCache() {
        refresh();
    }
}
