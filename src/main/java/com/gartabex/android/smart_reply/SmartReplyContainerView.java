package com.gartabex.android.smart_reply;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.gartabex.android.databinding.ViewSmartReplyContainerBinding;
import com.google.mlkit.nl.smartreply.SmartReplySuggestionResult;
import com.google.mlkit.nl.smartreply.TextMessage;
import com.jakewharton.rxrelay2.PublishRelay;

import java.util.ArrayList;
import java.util.List;

import app.smartreply.HideOnAnimationEndListener;
import io.reactivex.Observable;

/**
 * Shows the smart replies suggested for the conversation's newest incoming message. The
 * conversation fills messageHistory; a tapped reply is emitted on replySelectedObservable and the
 * row slides away.
 */
public class SmartReplyContainerView extends FrameLayout {

    public static int viewState;

    public final List<TextMessage> messageHistory = new ArrayList<>();
    public String userJid;

    private final PublishRelay<String> replySelected = PublishRelay.create();
    public final Observable<String> replySelectedObservable = replySelected.doOnNext(reply -> hide());
    private final SmartReplyAdapter adapter = new SmartReplyAdapter(replySelected);
    private final Animation showAnimation = new AlphaAnimation(0f, 1f);
    private final Animation hideAnimation = new AlphaAnimation(1f, 0f);

    public SmartReplyContainerView(Context context) {
        this(context, null);
    }

    public SmartReplyContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewSmartReplyContainerBinding binding = ViewSmartReplyContainerBinding.inflate(LayoutInflater.from(context), this, true);
        binding.smartReplyContainerRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        binding.smartReplyContainerRecycler.setAdapter(adapter);
        showAnimation.setDuration(200);
        hideAnimation.setDuration(200);
        hideAnimation.setAnimationListener(new HideOnAnimationEndListener(this));
        setVisibility(View.GONE);
    }

    /**
     * Shows the replies of a successful suggestion; any other status leaves the view as it is.
     */
    public void showReplies(SmartReplySuggestionResult result) {
        if (result.getStatus() == SmartReplySuggestionResult.STATUS_SUCCESS) {
            adapter.setFirebaseTextReplies(new ArrayList<>(result.getSuggestions()));
            setVisibility(View.VISIBLE);
            hideAnimation.cancel();
            hideAnimation.reset();
            startAnimation(showAnimation);
        }
    }

    public void hide() {
        if (getVisibility() == View.VISIBLE) {
            startAnimation(hideAnimation);
        }
    }

    public SmartReplyAdapter getAdapter() {
        return adapter;
    }
}
