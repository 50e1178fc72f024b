package com.gartabex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.graphics.drawable.Shorthands;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.QuickReplyFragment;
import com.gartabex.android.view.CirclePageIndicator;
import com.gartabex.data.Conversation;
import com.gartabex.data.Persona;
import com.gartabex.data.QuickReply;
import com.gartabex.util.LogHelper;

import app.conversations.ConversationController;
import app.notification.NotificationHelper;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Shows one quick-reply page per conversation; a single page is just the
 * {@link QuickReplyFragment}, so n conversations can be shown in this activity.
 */
public class QuickReplyViewPagerActivity extends BaseActivity {

    /**
     * Not read by any code in this class; logging goes through LogHelper.logDebug without a tag.
     */
    private static final String TAG = "QuickReplyViewPagerActivity";

    // Views

    private EditText inputMessage;
    private ImageButton sendButton;

    private Persona persona;
    private String conversationId;
    private String messageId;
    private String conversationTitleText;
    private String conversationMessageText;
    private long messageTimeStamp;
    /**
     * The conversation of the page in view, and the one the send button acts on. It is set from
     * the intent in onCreate and onNewIntent, and updated in onPageSelected.
     */
    private String currentConversationId;
    private ViewPager viewPager;
    private QuickReplyPagerAdapter quickReplyPagerAdapter;
    private View mCirclePageIndicatorViewholder;
    private CirclePageIndicator mIndicator;

    /**
     * Find all required views using their respective ids
     */
    private void bindUIElements() {
        viewPager = findViewById(R.id.layout_quick_reply_viewpager);

        // Input fields
        inputMessage = findViewById(R.id.messageInput);

        // Buttons
        sendButton = findViewById(R.id.sendButton);
        mCirclePageIndicatorViewholder = findViewById(R.id.dots_container);
        mIndicator = findViewById(R.id.indicator);
    }

    /**
     * Set up the {@link ViewPager} with the sections adapter.
     */
    private void setUpViewPager() {
        // The adapter must exist before buildQuickReplyFragment runs, because pages are added
        // straight into its quickReplies list.
        quickReplyPagerAdapter = new QuickReplyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(quickReplyPagerAdapter);
        mIndicator.setViewPager(viewPager);
    }

    /**
     * Bind the click listeners for widget
     */
    private void setListeners() {

        // Text Watcher interface of inputMessage EditText widget, enables/disables sendButton based on
        // whether the input text is empty or not
        inputMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A length is never negative, so this branch is the empty case. Only the enabled
                // state differs; both branches set the same image.
                if (s.length() <= 0) {
                    sendButton.setImageResource(R.drawable.send_button);
                    sendButton.setEnabled(false);
                } else {
                    sendButton.setImageResource(R.drawable.send_button);
                    sendButton.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mIndicator.setOnPageChangeListener(mPageChangeListener);

        // Listener for sendButton widget, on clicking we start sending the
        // text message and also reset views accordingly
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.logDebug();

                // Gets the current loaded conversationId and looks up the Conversation model for it
                Conversation conversation = null;
                // Without a selected conversation there is nothing to look up, so nothing is sent
                // or marked read.
                if (currentConversationId != null && !TextUtils.isEmpty(currentConversationId)) {
                    conversation = ((ConversationController) gartaBexAPI.getConversationController()).findConversationById(currentConversationId);
                }

                // Sends the text message
                if (null != conversation) {
                    ((ConversationController) gartaBexAPI.getConversationController()).sendTextMessage(conversation, inputMessage.getText().toString());

                    // mark entire conversation as read
                    markConversationAsRead(conversation);
                }
                /**
                 * Remove the quick reply model from the array list according to currentConversationId
                 */
                if (currentConversationId != null && !TextUtils.isEmpty(currentConversationId)) {
                    if (quickReplyPagerAdapter.quickReplies != null && quickReplyPagerAdapter.quickReplies.size() > 0) {
                        // Iterator.remove is used so the list can shrink during the loop without a
                        // ConcurrentModificationException. Every entry of the conversation goes,
                        // and ids that differ only in case count as the same conversation.
                        Iterator<QuickReply> iterator = quickReplyPagerAdapter.quickReplies.iterator();
                        while (iterator.hasNext()) {
                            QuickReply quickReply = iterator.next();
                            if (quickReply != null && currentConversationId.equalsIgnoreCase(quickReply.getConversationId())) {
                                LogHelper.logDebug();
                                iterator.remove();
                            }
                        }
                        // currentConversationId is moved to the page left in view, since
                        // onPageSelected may not fire when the index stays the same.
                        quickReplyPagerAdapter.notifyDataSetChanged();
                        final int remaining = quickReplyPagerAdapter.quickReplies.size();
                        if (remaining > 0) {
                            final QuickReply shown = quickReplyPagerAdapter.quickReplies.get(Math.min(viewPager.getCurrentItem(), remaining - 1));
                            if (shown != null) {
                                currentConversationId = shown.getConversationId();
                            }
                        }
                    }
                }

                // Reset the text input
                inputMessage.setText("");

                // Shows/hides circle page indicator
                toggleCirclePageIndicatorVisibility();

                // If no quick reply models left then finish the activity
                if (quickReplyPagerAdapter.getCount() <= 0) {
                    // The last remaining page was just answered, so the activity closes instead of
                    // showing an empty pager.
                    LogHelper.logDebug();
                    finish();

                }
            }
        });
    }

    /**
     * {@link ViewPager.OnPageChangeListener} that keeps track of the conversation of the selected page
     */
    private final ViewPager.OnPageChangeListener mPageChangeListener
            = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(final int position, final float positionOffset,
                                   final int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(final int position) {
            // Every getItem call builds a new QuickReplyFragment and overwrites the fragments
            // entry at this position, so this check creates two throwaway fragments.
            if (quickReplyPagerAdapter != null && quickReplyPagerAdapter.getItem(position) != null &&
                    quickReplyPagerAdapter.quickReplies != null && quickReplyPagerAdapter.quickReplies.get(position) != null &&
                    quickReplyPagerAdapter.getItem(position) instanceof QuickReplyFragment) {

                // Set the current value of currentConversationId
                final QuickReply quickReply = quickReplyPagerAdapter.quickReplies.get(position);
                if (quickReply != null && quickReply.getConversationId() != null && !TextUtils.isEmpty(quickReply.getConversationId())) {
                    // A reply without a conversation id leaves the previous selection in place.
                    currentConversationId = quickReply.getConversationId();
                    LogHelper.logDebug();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(final int state) {
        }
    };

    /**
     * Toggles the visibility of CirclePageIndicator
     */
    private void toggleCirclePageIndicatorVisibility() {
        // Hide the circlePageIndicator if only one quick reply model is left in quickReplies
        if (quickReplyPagerAdapter != null && (quickReplyPagerAdapter.quickReplies != null) && (quickReplyPagerAdapter.quickReplies.size() <= 1)) {
            // Zero or one page hides the dots. The else branch also runs when the adapter is still
            // null.
            mCirclePageIndicatorViewholder.setVisibility(View.GONE);
        } else {
            mCirclePageIndicatorViewholder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle parent) {
        super.onCreate(parent);

        LogHelper.logDebug();

       if (getSupportActionBar() != null) {
           getSupportActionBar().hide();
        }
        // The keyboard stays hidden when the activity opens, even with the input field on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_quick_reply_viewpager);

        // The extras are read before the pager is built, and the first page is added only after
        // the adapter exists. onPageSelected may not fire for the first page, so
        // currentConversationId is set by hand after the build.
        getIntentData(getIntent());

        bindUIElements();
        setUpViewPager();
        setListeners();

        // Add the quick reply fragment to be viewed to array list
        buildQuickReplyFragment();

        // Initially the value of currentConversationId will always be same as conversationId-intent  data
        currentConversationId = conversationId;
        LogHelper.logDebug();

        // Shows/hides circle page indicator
        toggleCirclePageIndicatorVisibility();
    }

    /**
     * Add the quick reply fragment to be viewed to array list
     */
    private void buildQuickReplyFragment() {
        // Every extra must be present and non-empty and the timestamp must be above 0. If any
        // check fails, the intent adds no page; an absent timestamp extra defaults to 0 and fails
        // the check.
        if (conversationId != null && !TextUtils.isEmpty(conversationId) && persona != null && conversationTitleText != null &&
                !TextUtils.isEmpty(conversationTitleText) && conversationMessageText != null && !TextUtils.isEmpty(conversationMessageText) &&
                messageTimeStamp > 0 && messageId != null && !TextUtils.isEmpty(messageId)) {

            LogHelper.logDebug();

            if (quickReplyPagerAdapter.quickReplies != null) {
                // Drop any older quick reply of the same conversation
                if (quickReplyPagerAdapter.quickReplies.size() > 0) {
                    // Keeps one page per conversation: an older reply of the same conversation
                    // (compared ignoring case) is dropped before the new one goes in.
                    Iterator<QuickReply> iterator = quickReplyPagerAdapter.quickReplies.iterator();
                    while (iterator.hasNext()) {
                        QuickReply quickReply = iterator.next();
                        if (quickReply != null && conversationId.equalsIgnoreCase(quickReply.getConversationId())) {
                            LogHelper.logDebug();
                            iterator.remove();
                        }
                    }
                }
                LogHelper.logDebug();
                // Inserted at index 0, so the newest notification becomes the first page.
                quickReplyPagerAdapter.quickReplies.add(0, new QuickReply(conversationId, messageId, conversationTitleText,
                        conversationMessageText, messageTimeStamp, persona));
                quickReplyPagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(0);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clear the Quick reply list to free memory
        if (quickReplyPagerAdapter != null && quickReplyPagerAdapter.quickReplies != null) {
            // Clearing runs after super.onDestroy; the adapter field itself is not reset.
            quickReplyPagerAdapter.quickReplies.clear();
        }
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        LogHelper.logDebug();

        getIntentData(intent);

        // Update the currentConversationId when there is a new intent for QuickReplyViewPagerActivity
        currentConversationId = conversationId;
        LogHelper.logDebug();

        // Update new quick reply for new intent
        buildQuickReplyFragment();

        // Shows/hides circle page indicator
        toggleCirclePageIndicatorVisibility();
    }

    // Reads the intent extras data, called in onCreate and onNewIntent
    private void getIntentData(final Intent intent) {
        persona = (Persona) intent.getSerializableExtra(NotificationHelper.EXTRA_PERSONA);
        // This key is a literal string, unlike the NotificationHelper constants used for the other
        // extras.
        conversationId = intent.getStringExtra("CONVERSATION_ID");
        messageId = intent.getStringExtra(NotificationHelper.EXTRA_MESSAGE_ID);

        conversationTitleText = intent.getStringExtra(NotificationHelper.EXTRA_CONVERSATION_TITLE);
        final String messageText = intent.getStringExtra(NotificationHelper.EXTRA_MESSAGE_TEXT);
        // Keeps the text after the first colon. For example, "Ann: see you: soon" becomes " see
        // you: soon", with the leading space kept. Text without a colon leaves
        // conversationMessageText unchanged.
        if (messageText != null && !TextUtils.isEmpty(messageText) && messageText.contains(":")) {
            conversationMessageText = messageText.substring(messageText.indexOf(":") + 1);

        }
        messageTimeStamp = intent.getLongExtra(NotificationHelper.EXTRA_MESSAGE_TIMESTAMP, 0);
    }

    private void markConversationAsRead(final Conversation conversation) {

        if (conversation != null) {
            // syncConversations takes a list, so the single conversation is wrapped in one.
            final ArrayList<Conversation> conversations = new ArrayList<>();
            conversations.add(conversation);

            LogHelper.logDebug();
            ((ConversationController) gartaBexAPI.getConversationController()).refreshConversations(conversations, Shorthands.currentPersona(gartaBexAPI), true);
        }
    }

    /**
     * Position-based pager adapter over quickReplies. Callers must call notifyDataSetChanged after
     * every change to the list.
     */
    public final class QuickReplyPagerAdapter extends FragmentStatePagerAdapter {
        // Stores list of all quick reply models
        public final ArrayList<QuickReply> quickReplies = new ArrayList<>();
        /**
         * Keyed by position and written by getItem; entries are overwritten, not removed, when
         * pages go away.
         */
        public final SparseArray<Fragment> fragments = new SparseArray<>();
        public QuickReplyPagerAdapter(FragmentManager quickReplyViewPagerActivityFragmentManager) {
            super(quickReplyViewPagerActivityFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            final QuickReplyFragment quickReplyFragment = QuickReplyFragment.newInstance(quickReplies.get(position));
            fragments.put(position, quickReplyFragment);
            return quickReplyFragment;
        }

        @Override
        public int getItemPosition(final Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged.
            // Inserts at 0 and removals shift positions, so reusing existing fragments would show
            // the wrong reply on a page.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return quickReplies.size();
        }
    }
}
