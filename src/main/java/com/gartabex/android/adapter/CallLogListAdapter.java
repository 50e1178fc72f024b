/*
 * Binds a list of call log entries to RecyclerView rows. Each row is styled by call type and read
 * state, and shows the other party's name, avatar, presence and source label. Taps on a row start
 * a call or open a profile. Voicemail rows fetch their audio through the image loader service and
 * play it in a MediaProgressBar. The nested listener classes share the adapter's
 * previousVoiceMailPlayed and saved-seek fields, so starting one bar stops the one started before
 * it, and playback can resume after onSavedInstace and onRestoreInstance. Calls and profile
 * navigation first check calling permissions with EasyPermissions; when those are missing, a
 * permission callback is stored and the request goes through the hosting CallHistoryFragment.
 */
package com.gartabex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlavel.textplus.R;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.jakewharton.rxrelay2.PublishRelay;
import com.gartabex.android.activity.ProfileActivity;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.fragment.CallHistoryFragment;
import com.gartabex.android.util.PermissionsUtil;
import com.gartabex.android.view.CharacterDrawable;
import com.gartabex.android.view.FontableTextView;
import com.gartabex.android.view.MediaProgressBar;
import com.gartabex.data.CallLog;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Persona;
import com.gartabex.data.User;
import com.gartabex.data.VoiceMailCallLog;
import com.gartabex.util.CallerNameUtil;
import com.gartabex.util.LogHelper;
import com.gartabex.util.PhoneNumberHelper;
import com.gartabex.voice.CallingService;

import app.network.ServiceUrlBuilder;
import app.services.AppServices;
import app.account.ContactBlockManager;
import app.calls.CallManager;
import app.ads4.CallAddressHelper;
import app.ads4.DateFormatter;
import app.ads4.KeyboardUtils;
import app.ads4.MessageDisplayUtils;
import app.elretec.ImageLoaderWrapperImpl;
import io.reactivex.Observable;
import callbacks.AudioDownloadCallback;
import app.contacts.ContactManager;
import app.session.SessionHolder;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Declares the EasyPermissions callbacks. onPermissionsGranted and onPermissionsDenied forward the
 * result to whichever permission callback a tap stored before the request.
 */
public class CallLogListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        EasyPermissions.PermissionCallbacks  {

    /**
     * Used for the calling-permission check on the avatar tap and as the activity given to the
     * profile permission callback.
     */
    private final Activity activity;
    /**
     * Supplies strings, styles, theme attributes, fonts and toasts, and starts ProfileActivity.
     */
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Captured once in the constructor. The read-marking code asks the user service for the
     * logged-in user again each time instead of reading this field.
     */
    private final User loggedInUser;
    private final AppServices gartaBexAPI;
    private static final int AD_OFFSET = 0;
    /**
     * Request code for call attempts. onPermissionsGranted routes this code to
     * callingPermissionCallback and routes every other code to profileNavigationCallback.
     */
    private static final int PERMISSION_REQUEST = 1337;
    /**
     * Request code for avatar taps that need permissions before the profile screen opens.
     */
    private static final int PERMISSION_REQUEST_PROFILE = 1338;

    private static final String TAG = CallLogListAdapter.class.getSimpleName();

    /**
     * Null until swapCallLogs or setCallLogList runs. getItemCount reports zero rows while it is
     * null, so no row is bound before a list is supplied.
     */
    private List<CallLog> mergedList;

    private OnItemClickListener onClickListener;
    private OnItemLongClickListener onLongClickListener;

    /**
     * The voicemail most recently started from a play button. The next play tap uses it to stop
     * the earlier bar, and saving uses it to record the seek position. Completion, reset and error
     * set it back to null.
     */
    private PreviousVoiceMail previousVoiceMailPlayed = null;
    /**
     * Holds the address, address type and display string of a call that is waiting for a
     * permission grant.
     */
    private PermissionsUtil.CallingPermissionCallback callingPermissionCallback = null;
    /**
     * While true, rows show selection marks, and the avatar, call button and voicemail play button
     * do not react to taps.
     */
    public boolean isActionMode = false;
    /**
     * Replaced with an empty array each time setActionMode runs, so checked positions never carry
     * over between action-mode sessions.
     */
    private SparseBooleanArray checkedItems;

    /**
     * Emits a dialog tag to subscribers of getShowDialogObservable when a call attempt needs a
     * dialog instead of dialing.
     */
    private final PublishRelay<String> showDialogObservable = PublishRelay.create();

    /**
     * Together with the next two fields, this is recorded by makeCallWithPermissions when the
     * target is blocked, and replayed by makeCallAfterUnblocking.
     */
    private String blockedToAddress;
    private CallingService.CallAddressType blockedCallAddressType;
    /* This value is used to display the calling number if call initiation is blocked*/
    private String blockedDisplayString;

    /**
     * Drawable resource id read from the npOfflineBig theme attribute. It falls back to
     * ic_np_offline when the theme does not define the attribute.
     */
    public int offlineMark;
    /**
     * Drawable resource id read from the npOnlineBig theme attribute. It falls back to
     * ic_np_online when the attribute is missing.
     */
    public int onlineMark;

    /**
     * Drawable resource id read from the tap_overlay theme attribute. It is applied as the call
     * button holder's background when taps are enabled.
     */
    private int tapOverlayColor;

    private PermissionsUtil.ProfileContactMethodPermissionCallback profileNavigationCallback;

    /**
     * Bundle key for the media playback position of the voicemail that was playing. The simple
     * class name prefix keeps it apart from keys used by other adapters.
     */
    private final static String BUNDLE_SEEK = CallLogListAdapter.class.getSimpleName() + "SEEK";
    /**
     * Bundle key for the adapter row index of that voicemail.
     */
    private final static String BUNDLE_LAST_POSITION = CallLogListAdapter.class.getSimpleName() + "LAST_POSITION";

    /**
     * Set by onRestoreInstance when a seek value was saved. While it is set, the matching
     * voicemail row resumes from oldMediaPlayerPosition when its audio arrives.
     */
    private boolean isViewRestored = false;
    /**
     * Saved playback offset. The value -1 means there is nothing to resume.
     */
    private int oldMediaPlayerPosition = -1;
    /**
     * Row index whose voicemail should resume. The value -1 means no row.
     */
    private int oldVoiceMailPlayingPosition = -1;

    /**
     * Receives the permission requests and is told when a call target turns out to be blocked.
     */
    private final CallHistoryFragment callHistoryFragment;

    /**
     * getItemViewType returns VIEW_TYPE_CALL_LOG for every position, and onCreateViewHolder
     * inflates the same layout whatever type it receives.
     */
    private static final int VIEW_TYPE_AD = 0;
    private static final int VIEW_TYPE_CALL_LOG = 1;

    /**
     * Resolves the inflater and logged-in user right away and reads theme attributes through
     * setupTheme. The list stays null until one is supplied.
     */
    public CallLogListAdapter(Activity activity,
                              Context context,
                              AppServices gartaBexAPI,
                              CallHistoryFragment fragment) {
        super();
        this.activity = activity;
        this.context = context;
        // The inflater comes from the activity, so inflated rows follow the activity's theme.
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.gartaBexAPI = gartaBexAPI;
        this.callHistoryFragment = fragment;
        this.loggedInUser = gartaBexAPI.getUserService().getLoggedInUser();
        onClickListener = null;
        onLongClickListener = null;
        checkedItems = new SparseBooleanArray();

        setupTheme();
    }

    /**
     * Treats the uri as a plain file path and deletes the file only when it exists. A missing file
     * is ignored.
     */
    private void deleteFailedVoicemail(String identifier, String uri) {
        File file = new File(uri);
        if (file.exists()) {
            file.delete();
            LogHelper.logDebug();
        }
    }

    /**
     * Without calling permissions, the call details are parked in callingPermissionCallback and a
     * request is raised. With permissions, the address is checked against the block list, and then
     * the call either shows a dialog, is dialed, or is reported to the fragment as blocked.
     */
    private void makeCallWithPermissions(String destinationAddress, CallingService.CallAddressType callAddressType, String displayString, int position) {
        if (EasyPermissions.hasPermissions(context, PermissionsUtil.CALLING_PERMISSIONS)) {
            String tempAddress = destinationAddress;
            // The block list is looked up with a full address. A bare number such as 5551234
            // becomes 5551234@ followed by smsDomain. makeCall still receives the original
            // destinationAddress.
            if (!destinationAddress.contains("@")) {
                tempAddress = destinationAddress + "@" + ServiceUrlBuilder.smsDomain;
            }
            if (!((ContactBlockManager) gartaBexAPI.getContactBlockManager()).isAddressBlocked(tempAddress)) {
                // When needsTptn reports true, the dialog tag is emitted to subscribers and no
                // call is placed.
                if (CallAddressHelper.needsTptn(callAddressType, gartaBexAPI)) {
                    showDialogObservable.accept("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
                } else {
                    ((CallManager) gartaBexAPI.getCallingService()).makeCall(destinationAddress, displayString);
                }
            } else {
                // Stores the attempt so makeCallAfterUnblocking can repeat it once the fragment
                // has unblocked the contact at this row position.
                blockedToAddress = destinationAddress;
                blockedCallAddressType = callAddressType;
                blockedDisplayString = displayString;
                callHistoryFragment.onContactMethodBlocked(position);
            }
        } else {
            // The callback must be stored before the request, because onPermissionsGranted reads
            // it when the grant arrives.
            callingPermissionCallback =
                    new PermissionsUtil.CallingPermissionCallback(context, gartaBexAPI, destinationAddress, callAddressType, displayString);
            EasyPermissions.requestPermissions(callHistoryFragment,
                    context.getString(R.string.calling_audio_permission_dialog_message), PERMISSION_REQUEST, PermissionsUtil.CALLING_PERMISSIONS);
        }
    }

    /**
     * Navigates to contactprofile on call log avatar click
     * @param contactMethod ContactMethod for the profile
     */
    private void navigatesToContactProfile(ContactMethod contactMethod) {

        Intent intent = new Intent(context.getApplicationContext(), ProfileActivity.class);
        // Checked in priority order: a device contact passes its lookup key, otherwise a persona
        // passes its JID address. Only when neither exists is the whole ContactMethod put into the
        // intent as an extra.
        if (contactMethod.getContact() != null) {
            intent.putExtra("com.gartabex.android.CONTACT_ID", contactMethod.getContact().getContactLookupKey());
        } else if (contactMethod.getPersona() != null) {
            intent.putExtra("com.gartabex.android.INTENT_EXTRA_PERSONA_KEY", contactMethod.getPersona().getJidContactMethod().getAddress());
        } else {
            intent.putExtra("com.gartabex.android.INTENT_EXTRA_CONTACTMETHOD", contactMethod);
        }
        context.startActivity(intent);
    }

    /**
     * Caches the row's views once per inflation so binding does not look them up again.
     */
    public final class CallLogViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final ImageView contactAvatar;
        public final ImageView contactPresence;
        public final ImageView blockedContactIcon;
        public final FontableTextView contactName;
        public final FontableTextView callTypeText;
        public final ImageView callTypeIcon;
        public final FontableTextView timestampText;
        public final ImageView nonSelectedImage;
        public final ImageView selectedImage;
        public final RelativeLayout callHistoryButtonHolder;
        public final TextView durationText;
        public final TextView callSourceText;
        public final TextView firstSeparatorText;
        public final TextView secondSeparatorText;
        public final MediaProgressBar voicemailPlayBar;
        public final ProgressBar audioProgressBar;
        public final ImageButton audioPlayButton;
        public final ImageView voicemailErrorIcon;
        /**
         * The log most recently bound to this holder. Voicemail download callbacks compare it by
         * identity and drop results meant for a row the holder no longer shows.
         */
        private CallLog boundCallLog;

        public CallLogViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_view);
            contactAvatar = (ImageView) itemView.findViewById(R.id.contactAvatar);
            contactPresence = (ImageView) itemView.findViewById(R.id.contact_presence);
            blockedContactIcon = (ImageView) itemView.findViewById(R.id.blocked_contact);
            contactName = (FontableTextView) itemView.findViewById(R.id.contactName);
            callTypeText = (FontableTextView) itemView.findViewById(R.id.call_type);
            callTypeIcon = (ImageView) itemView.findViewById(R.id.call_type_icon);
            timestampText = (FontableTextView) itemView.findViewById(R.id.timestamp_textview);
            // This view and the placeholder below are looked up but kept only as locals.
            ImageView outgoingCallImage = (ImageView) itemView.findViewById(R.id.call_icon);
            nonSelectedImage = (ImageView) itemView.findViewById(R.id.non_selected_imageView);
            selectedImage = (ImageView) itemView.findViewById(R.id.selected_imageView);
            callHistoryButtonHolder = (RelativeLayout) itemView.findViewById(R.id.call_history_button_holder);
            LinearLayout calllogDetailsPlaceholder = (LinearLayout) itemView.findViewById(R.id.call_log_details_placeholder);
            durationText = (TextView) itemView.findViewById(R.id.call_duration_textview);
            callSourceText = (TextView) itemView.findViewById(R.id.call_source_textview);
            firstSeparatorText = (TextView) itemView.findViewById(R.id.call_description_first_separator);
            secondSeparatorText = (TextView) itemView.findViewById(R.id.call_description_second_separator);
            voicemailPlayBar = (MediaProgressBar) itemView.findViewById(R.id.voicemail_play_mediaSeekbar);
            audioProgressBar = (ProgressBar) itemView.findViewById(R.id.audio_progressBar);
            audioPlayButton = (ImageButton) itemView.findViewById(R.id.audio_media_player_imageView);
            voicemailErrorIcon = (ImageView) itemView.findViewById(R.id.voicemail_error);
        }
    }

    /**
     * Records which bar, button and row were active when a play tap started playback, for later
     * stop and save decisions.
     */
    public class PreviousVoiceMail implements Serializable {

        private final MediaProgressBar mediaProgressBar;

        private final ImageButton mediaImageButton;

        /**
         * Layout position at the moment of the tap. onSavedInstace writes it as the row to resume.
         */
        private int position;

        public PreviousVoiceMail(MediaProgressBar mediaProgressBar, ImageButton mediaImageButton, int position) {
            this.mediaProgressBar = mediaProgressBar;
            this.mediaImageButton = mediaImageButton;
            this.position = position;
        }

        public ImageButton getMediaImageButton() {
            return mediaImageButton;
        }

        public MediaProgressBar getMediaProgressBar() {
            return mediaProgressBar;
        }

        public int getPosition() {
            return position;
        }
    }

    /**
     * This class will be used for playing voicemail
     */
    public final class PlayButtonClickListener implements View.OnClickListener {

        private final CallLogViewHolder holder;
        private final CallLog callLog;

        public PlayButtonClickListener(CallLogViewHolder holder, CallLog callLog) {
            this.holder = holder;
            this.callLog = callLog;
        }

        @Override
        public void onClick(View v) {
            // Pausing keeps the bar's progress, so the next tap takes the else branch with a
            // nonzero progress and resumes without logging another play event.
            if (holder.voicemailPlayBar.isPlaying()) {
                holder.audioPlayButton.setImageResource(R.drawable.media_player_play);
                holder.voicemailPlayBar.pause();
            } else {
                // The earlier voicemail's bar is compared with this row's bar. When an earlier
                // voicemail on another bar was started, its button is reset and its bar stopped
                // before this one plays, while the same row resumes where it was paused.
                PreviousVoiceMail voiceMailPlayed = new PreviousVoiceMail(holder.voicemailPlayBar, holder.audioPlayButton, holder.getLayoutPosition());

                // Bars are compared by identity. Tapping play again on the same bar skips the stop
                // and continues from where it paused.
                if (previousVoiceMailPlayed != null && previousVoiceMailPlayed.getMediaProgressBar() != holder.voicemailPlayBar) {
                    previousVoiceMailPlayed.getMediaImageButton().setImageResource(R.drawable.media_player_play);
                    previousVoiceMailPlayed.getMediaProgressBar().stop();
                }
                holder.audioPlayButton.setImageResource(R.drawable.media_player_pause);
                // A progress of 0 means playback is starting from the beginning, so the play event
                // is tracked for fresh starts only.
                if (holder.voicemailPlayBar.getProgress() == 0) {
                    HashMap<String, String> parameters = new HashMap<>();
                    parameters.put("screenname", "CallHistory");
                    // The call id is attached only when it is a non-empty string. Otherwise the
                    // event carries just the screen name.
                    if (callLog != null && callLog.getCallId() != null && !TextUtils.isEmpty(callLog.getCallId())) {
                        parameters.put("callid", callLog.getCallId());
                    }
                    ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                            .trackEvent("voicemailPlayTap", parameters);

                }
                holder.voicemailPlayBar.play();
                // Stored only after play so that a later tap on a different row can stop this bar.
                previousVoiceMailPlayed = voiceMailPlayed;

                // Only the row's appearance switches to the read style here. The stored read state
                // changes in VoiceMailProgressListener.onCompleted.
                if (callLog != null && !callLog.isRead()) {
                    List<CallLog> reads = new ArrayList<>();
                    reads.add(callLog);
                    holder.contactName.setTextAppearance(context, R.style.calllog_title_read);
                    KeyboardUtils.setFont(holder.callTypeText, context, "Roboto-Light.ttf");
                    KeyboardUtils.setFont(holder.contactName, context, "Roboto-Light.ttf");
                }
            }
        }
    }

    /**
     * Receives playback events from a row's MediaProgressBar. It resets the shared playback fields
     * so a finished or reset voicemail is not stopped or resumed later.
     */
    public final class VoiceMailProgressListener implements MediaProgressBar.ProgressBarListener {

        private final CallLogViewHolder holder;
        private final CallLog callLog;

        public VoiceMailProgressListener(CallLogViewHolder holder, CallLog callLog) {
            this.holder = holder;
            this.callLog = callLog;
        }

        /**
         * Clears every shared resume field. After completion or reset, neither a new bind nor a
         * save can bring the old playback position back.
         */
        public void resetPlaybackState() {
            previousVoiceMailPlayed = null;
            oldMediaPlayerPosition = -1;
            oldVoiceMailPlayingPosition = -1;
            holder.audioPlayButton.setImageResource(R.drawable.media_player_play);
            holder.voicemailPlayBar.stop();
            isViewRestored = false;
        }

        @Override
        public void onCompleted() {
            // Marks an unread voicemail as read only after it has been played to the end. The
            // update goes through updateContactMethods with the user's current persona.
            resetPlaybackState();
            if (callLog != null && !callLog.isRead()) {
                List<CallLog> reads = new ArrayList<>();
                reads.add(callLog);
                ((CallManager) gartaBexAPI.getCallingService())
                        .updateContactMethods(reads, gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona());
            }
        }

        @Override
        public void onReset() {
            resetPlaybackState();
        }

        /**
         * Clears only previousVoiceMailPlayed and the button icon, then shows a generic error
         * toast. The resume fields are left as they were.
         */
        @Override
        public void onError(
        ) {
            previousVoiceMailPlayed = null;
            holder.audioPlayButton.setImageResource(R.drawable.media_player_play);
            Toast.makeText(context, R.string.error_voicemail_generic, Toast.LENGTH_SHORT).show();
            holder.audioPlayButton.setImageResource(R.drawable.media_player_play);
        }
    }

    /**
     * This class will be used for downloading voicemail
     */
    public final class VoiceMailPlaybackListener implements AudioDownloadCallback {

        private final CallLogViewHolder holder;
        private final CallLog callLog;
        /**
         * Adapter position at bind time, compared with oldVoiceMailPlayingPosition to decide
         * whether this row resumes.
         */
        private final int position;

        public VoiceMailPlaybackListener(
                CallLogViewHolder holder, CallLog callLog, int position) {
            this.holder = holder;
            this.callLog = callLog;
            this.position = position;
        }

        @Override
        public void onDownloaded(String identifier, String fileURI) {
            // A recycled holder now bound to another log ignores this result, so the wrong audio
            // never reaches the visible row.
            if (holder.boundCallLog != callLog) {
                return;
            }
            LogHelper.logDebug();

            LogHelper.logDebug();
            try {
                // The resume flag is true only for the restored row. If row 3 was saved at 42000
                // ms, a download for position 3 after a restore passes true and 42000, while
                // position 5 passes false.
                holder.voicemailPlayBar.setVoiceNoteUri(
                        fileURI,
                        isViewRestored && position == oldVoiceMailPlayingPosition
                        , oldMediaPlayerPosition);
                // The bar itself does not respond to touch, so playback is driven only by the play
                // button.
                holder.voicemailPlayBar.setEnabled(false);
                holder.voicemailPlayBar.setClickable(false);
                holder.audioProgressBar.setVisibility(View.GONE);
                holder.audioPlayButton.setVisibility(View.VISIBLE);

                // In action mode the button and bar get no listeners, so a tap neither plays nor
                // reports progress.
                if (!isActionMode) {
                    holder.audioPlayButton.setOnClickListener(new PlayButtonClickListener(holder, callLog));
                    holder.voicemailPlayBar.setMediaProgressBarListener(new VoiceMailProgressListener(holder, callLog));
                } else {
                    holder.audioPlayButton.setOnClickListener(null);
                    holder.voicemailPlayBar.setMediaProgressBarListener(null);
                }
                // Player is ready to playback
                LogHelper.logDebug();

            } catch (Exception e) {
                LogHelper.logError();
                // delete the corrupt file because it cannot be played
                deleteFailedVoicemail(identifier, fileURI);
                onFailure();
            }
        }

        @Override
        public void onFailure() {
            if (holder.boundCallLog != callLog) {
                return;
            }
            LogHelper.logDebug();
            holder.audioProgressBar.setVisibility(View.GONE);
            holder.voicemailErrorIcon.setVisibility(View.VISIBLE);
            holder.audioPlayButton.setVisibility(View.GONE);
        }
    }

    /**
     * Reads each attribute into its own TypedArray and recycles both, as TypedArray requires after
     * use.
     */
    private void setupOnlineStatusIconTheme() {
        int[] attr = {R.attr.npOfflineBig};
        int[] attr_online = {R.attr.npOnlineBig};

        TypedArray ta = context.obtainStyledAttributes(attr);
        TypedArray ta2 = context.obtainStyledAttributes(attr_online);
        offlineMark = ta.getResourceId(0, R.drawable.ic_np_offline);
        onlineMark = ta2.getResourceId(0, R.drawable.ic_np_online);
        ta.recycle();
        ta2.recycle();
    }

    /**
     * The fallback drawable is used when the theme has no tap_overlay attribute.
     */
    private void setupTapOverlayColorTheme() {
        int[] attr = {R.attr.tap_overlay};
        TypedArray ta = context.obtainStyledAttributes(attr);
        tapOverlayColor = ta.getResourceId(0, R.drawable.call_history_clock_background);
        ta.recycle();
    }

    /**
     * Called once from the constructor, so theme changes after construction are not picked up.
     */
    private void setupTheme() {
        setupTapOverlayColorTheme();
        setupOnlineStatusIconTheme();
    }

    /**
     * Get the item represented by this Holder's position.
     */
    public Object getItem(final int position) {

        if (!mergedList.isEmpty() && position >= 0 && position < mergedList.size()) {
            return mergedList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        viewType = VIEW_TYPE_CALL_LOG;
        return viewType;
    }

    /**
     * {@return The size of the log list, or {@code 0} if no list is set}
     */
    @Override
    public int getItemCount() {
        return (this.mergedList != null ? this.mergedList.size() : 0);
    }

    /**
     * Method to get the number of items that are selected.
     */
    public int getSelectedCount() {
        int count = 0;
        if (mergedList != null) {
            for (CallLog callLog : mergedList) {
                if (callLog != null && callLog.isSelected()) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.call_log_call_cell_list_item, parent,
                false);
        return new CallLogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CallLogViewHolder) {
            final CallLogViewHolder viewHolder = (CallLogViewHolder) holder;
            final CallLog callLog = mergedList.get(position);
            // Recorded before the voicemail download starts, so the callback can tell whether the
            // holder was rebound in the meantime.
            viewHolder.boundCallLog = callLog;
            CallLog.CallType callType = callLog.getCallType();
            // Only OUTGOING and INCOMING are matched. Any other call type, including null, is
            // styled as missed.
            if (callType == CallLog.CallType.OUTGOING) {
                viewHolder.callTypeIcon.setImageResource(R.drawable.outgoing_call);
                viewHolder.callTypeText.setText(context.getString(R.string.outgoing_call_text));
                // Outgoing rows always use the read title style, since there is nothing to mark
                // unread.
                viewHolder.contactName.setTextAppearance(context, R.style.calllog_title_read);
                viewHolder.callTypeText.setTextAppearance(context, R.style.cell_call_source_item_read);
                KeyboardUtils.setFont(viewHolder.callTypeText, context, "Roboto-Light.ttf");
                KeyboardUtils.setFont(viewHolder.contactName, context, "Roboto-Light.ttf");
                viewHolder.durationText.setVisibility(View.VISIBLE);
                viewHolder.durationText.setTextAppearance(context, R.style.calllog_normal_call_description);
                viewHolder.firstSeparatorText.setVisibility(View.VISIBLE);
                viewHolder.firstSeparatorText.setTextAppearance(context, R.style.calllog_normal_call_description);
                viewHolder.secondSeparatorText.setVisibility(View.VISIBLE);
                viewHolder.secondSeparatorText.setTextAppearance(context, R.style.calllog_normal_call_description);
                viewHolder.callSourceText.setTextAppearance(context, R.style.calllog_normal_call_description);
                viewHolder.timestampText.setTextAppearance(context, R.style.calllog_normal_call_description);
            } else if (callType == CallLog.CallType.INCOMING) {
                viewHolder.callTypeIcon.setImageResource(R.drawable.incoming_call);
                viewHolder.callTypeText.setText(context.getString(R.string.incoming_call_text));
                viewHolder.callTypeText.setTextAppearance(context, R.style.cell_call_source_item_read);
                KeyboardUtils.setFont(viewHolder.callTypeText, context, "Roboto-Light.ttf");
                KeyboardUtils.setFont(viewHolder.contactName, context, "Roboto-Light.ttf");
                viewHolder.durationText.setVisibility(View.VISIBLE);
                viewHolder.durationText.setTextAppearance(context, R.style.calllog_normal_call_description);
                viewHolder.firstSeparatorText.setVisibility(View.VISIBLE);
                viewHolder.firstSeparatorText.setTextAppearance(context, R.style.calllog_normal_call_description);
                viewHolder.secondSeparatorText.setVisibility(View.VISIBLE);
                viewHolder.secondSeparatorText.setTextAppearance(context, R.style.calllog_normal_call_description);
                viewHolder.callSourceText.setTextAppearance(context, R.style.calllog_normal_call_description);
                viewHolder.timestampText.setTextAppearance(context, R.style.calllog_normal_call_description);
            } else {
                //set the missed call icon
                viewHolder.callTypeIcon.setImageResource(R.drawable.missed_call);
                viewHolder.callTypeText.setText(context.getString(R.string.missed_call_text));
                viewHolder.callTypeText.setTextColor(context.getResources().getColor(R.color.missed_call_red));
                // Missed calls show bold fonts until read, and they hide the duration and its
                // separator.
                if (callLog.isRead()) {
                    viewHolder.contactName.setTextAppearance(context, R.style.calllog_title_read);
                    KeyboardUtils.setFont(viewHolder.callTypeText, context, "Roboto-Light.ttf");
                    KeyboardUtils.setFont(viewHolder.contactName, context, "Roboto-Light.ttf");
                } else {
                    viewHolder.contactName.setTextAppearance(context, R.style.calllog_title_unread);
                    KeyboardUtils.setFont(viewHolder.callTypeText, context, "Roboto-Medium.ttf");
                    KeyboardUtils.setFont(viewHolder.contactName, context, "Roboto-Bold.ttf");
                }
                viewHolder.durationText.setVisibility(View.GONE);
                viewHolder.firstSeparatorText.setVisibility(View.GONE);
                viewHolder.secondSeparatorText.setVisibility(View.VISIBLE);
                viewHolder.secondSeparatorText.setTextAppearance(context, R.style.calllog_missed_call_description);
                viewHolder.callSourceText.setTextAppearance(context, R.style.calllog_missed_call_description);
                viewHolder.timestampText.setTextAppearance(context, R.style.calllog_missed_call_description);
            }

            // A timestamp of zero or less leaves the timestamp text unchanged.
            if (callLog.getCallTimeStamp() > 0) {
                viewHolder.timestampText.setText(DateFormatter.formatTimestamp(context,
                        callLog.getCallTimeStamp()));
            }
            // Splits milliseconds into minutes and leftover seconds. For 125000 ms, toMinutes
            // gives 2 and toSeconds gives 125, minus 120 leaves 5, so the text reads 2:05.
            viewHolder.durationText.setText(String.format("%d:%02d", TimeUnit.MILLISECONDS.toMinutes(callLog.getDuration()),
                    TimeUnit.MILLISECONDS.toSeconds(callLog.getDuration()) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(callLog.getDuration()))));
            // A voicemail row replaces the call-type icon and text with the play controls and the
            // voicemail icon.
            if (callLog instanceof VoiceMailCallLog) {
                VoiceMailCallLog voiceMailCallLog = (VoiceMailCallLog) callLog;
                viewHolder.callTypeIcon.setImageResource(R.drawable.ic_voicemail_list_item);
                // The icon follows the bar's actual state, since a rebound holder may still be
                // playing.
                if (!viewHolder.voicemailPlayBar.isPlaying()) {
                    viewHolder.audioPlayButton.setImageResource(R.drawable.media_player_play);
                } else {
                    viewHolder.audioPlayButton.setImageResource(R.drawable.media_player_pause);
                }
                viewHolder.callSourceText.setTextAppearance(context, R.style.calllog_normal_call_description);
                viewHolder.timestampText.setTextAppearance(context, R.style.calllog_normal_call_description);
                viewHolder.firstSeparatorText.setVisibility(View.VISIBLE);
                viewHolder.firstSeparatorText.setTextAppearance(context, R.style.calllog_normal_call_description);
                viewHolder.secondSeparatorText.setVisibility(View.VISIBLE);
                viewHolder.secondSeparatorText.setTextAppearance(context, R.style.calllog_normal_call_description);
                viewHolder.callTypeText.setVisibility(View.GONE);
                // The spinner stays visible until the download callback swaps it for the play
                // button or the error icon.
                viewHolder.audioProgressBar.setVisibility(View.VISIBLE);
                viewHolder.voicemailPlayBar.setVisibility(View.VISIBLE);
                viewHolder.voicemailErrorIcon.setVisibility(View.GONE);

                // No new download is started while the bar is playing, so the active playback
                // source is not replaced.
                if (!viewHolder.voicemailPlayBar.isPlaying()) {
                    ((ImageLoaderWrapperImpl) gartaBexAPI.getImageLoaderService())
                            .loadVoicemail(voiceMailCallLog, new VoiceMailPlaybackListener(viewHolder, callLog, position));
                }
                // Unread voicemails use the bold title and medium call-type font, and read ones
                // use light fonts.
                if (voiceMailCallLog.isRead()) {
                    viewHolder.contactName.setTextAppearance(context, R.style.calllog_title_read);
                    KeyboardUtils.setFont(viewHolder.callTypeText, context, "Roboto-Light.ttf");
                    KeyboardUtils.setFont(viewHolder.contactName, context, "Roboto-Light.ttf");
                } else {
                    viewHolder.contactName.setTextAppearance(context, R.style.calllog_title_unread);
                    KeyboardUtils.setFont(viewHolder.callTypeText, context, "Roboto-Medium.ttf");
                    KeyboardUtils.setFont(viewHolder.contactName, context, "Roboto-Bold.ttf");
                }
                // Enabling follows action mode on every bind, so leaving action mode and rebinding
                // makes the button active again.
                if (isActionMode) {
                    viewHolder.audioPlayButton.setClickable(false);
                    viewHolder.audioPlayButton.setEnabled(false);
                } else {
                    viewHolder.audioPlayButton.setClickable(true);
                    viewHolder.audioPlayButton.setEnabled(true);
                }
            } else {
                // Non-voicemail rows hide every voicemail control a recycled holder may still
                // show.
                viewHolder.callTypeText.setVisibility(View.VISIBLE);
                viewHolder.audioProgressBar.setVisibility(View.GONE);
                viewHolder.voicemailPlayBar.setVisibility(View.GONE);
                viewHolder.audioPlayButton.setVisibility(View.GONE);
                viewHolder.voicemailErrorIcon.setVisibility(View.GONE);
            }

            // Name, avatar and source are filled only for a non-empty address. With an empty
            // address these views keep whatever the holder showed before.
            if (callLog.getOtherPartyAddress() != null && callLog.getOtherPartyAddress().length() > 0) {
                final ContactMethod otherPartyCM = callLog.getOtherPartyContactMethod();
                viewHolder.blockedContactIcon.setVisibility(View.INVISIBLE);
                if (otherPartyCM != null) {
                    final String displayString = otherPartyCM.getDisplayString();
                    // A name counts as unknown when it is null, empty, or equals the localized
                    // unknown-contact text ignoring case.
                    Boolean isUnknown = displayString == null ||
                            displayString.length() == 0 ||
                            displayString.equalsIgnoreCase(context.getString(R.string.unknown_contact));
                    Boolean isBlocked = ((ContactBlockManager) gartaBexAPI.getContactBlockManager()).isBlocked(otherPartyCM);
                    // The letter drawable is built from the display string and serves both as the
                    // immediate avatar and as the placeholder for the image load.
                    final CharacterDrawable characterDrawable = KeyboardUtils.createCharacterDrawable(displayString, context, true);
                    viewHolder.contactPresence.setVisibility(View.GONE);
                    // JID addresses with a persona show presence unless blocked and get the
                    // service label as their source. Without a persona only a debug log is
                    // written, and the source text is left as before.
                    if (otherPartyCM.getContactMethodType() == ContactMethod.ContactMethodType.JID) {
                        if (otherPartyCM.getPersona() != null) {
                            Persona persona = otherPartyCM.getPersona();
                            if (!isBlocked) {
                                viewHolder.contactPresence.setVisibility(View.VISIBLE);
                                viewHolder.contactPresence.setImageResource((((ContactManager) gartaBexAPI.getContactService())
                                        .isPersonaOnline(persona)) ? onlineMark : offlineMark);
                            }
                            viewHolder.callSourceText.setText(context.getString(R.string.label_contact_method_type_gartabex));
                        } else {
                            LogHelper.logDebug();
                        }
                    } else {
                        viewHolder.contactPresence.setVisibility(View.GONE);
                        if (otherPartyCM.getContact() != null) {
                            viewHolder.callSourceText.setText(MessageDisplayUtils.getContactMethodLabel(otherPartyCM, context));
                        } else {
                            // An unsaved phone number is labelled with its country. It is
                            // converted to E.164, parsed with libphonenumber to a region code, and
                            // that code is looked up in the parallel country_codes and
                            // country_names arrays. If parsing fails, the lookup key stays empty.
                            // An invalid phone string shows empty text.
                            String countryName = "";
                            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                            if (PhoneNumberHelper.isValidPhoneString(otherPartyCM.getAddress())) {
                                try {
                                    countryName = phoneNumberUtil.getRegionCodeForNumber(phoneNumberUtil.parse(PhoneNumberHelper.toE164(otherPartyCM.getAddress()), null));
                                } catch (NumberParseException e) {
                                    e.printStackTrace();
                                }
                                countryName = PhoneNumberHelper.findValueByKey(context.getResources().getStringArray(R.array.country_codes),
                                        context.getResources().getStringArray(R.array.country_names), countryName);
                            }
                            viewHolder.callSourceText.setText(countryName);
                        }
                    }
                    if (isUnknown) {
                        viewHolder.contactName.setText(context.getString(R.string.unknown_contact));
                        final String unknownString = context.getString(R.string.unknown_contact);
                    } else {
                        viewHolder.contactName.setText(displayString);
                    }
                    // Every path sets the blocked icon, so a recycled holder never keeps another
                    // row's icon.
                    if (isBlocked) {
                        viewHolder.blockedContactIcon.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.blockedContactIcon.setVisibility(View.INVISIBLE);
                    }
                    viewHolder.contactAvatar.setImageDrawable(characterDrawable);

                    // Blocked parties keep the letter drawable. Remote avatars load only for a
                    // persona or a device contact of unblocked parties.
                    if (!((ContactBlockManager) gartaBexAPI.getContactBlockManager()).isBlocked(otherPartyCM)) {
                        if (otherPartyCM.getContactMethodType() == ContactMethod.ContactMethodType.JID) {
                            if (otherPartyCM.getPersona() != null) {
                                ((ImageLoaderWrapperImpl) gartaBexAPI.getImageLoaderService()).loadCircleAvatar(
                                        KeyboardUtils.getAvatarUrls(otherPartyCM.getPersona()),
                                        characterDrawable,
                                        viewHolder.contactAvatar,
                                        (int) context.getResources().getDimension(R.dimen.message_list_avatar),
                                        (int) context.getResources().getDimension(R.dimen.message_list_avatar));
                            }
                        } else {
                            if (otherPartyCM.getContact() != null) {
                                ((ImageLoaderWrapperImpl) gartaBexAPI.getImageLoaderService()).loadCircleAvatar(
                                        KeyboardUtils.getAvatarUrls(otherPartyCM.getContact()),
                                        characterDrawable,
                                        viewHolder.contactAvatar,
                                        (int) context.getResources().getDimension(R.dimen.message_list_avatar),
                                        (int) context.getResources().getDimension(R.dimen.message_list_avatar));
                            }
                        }
                    }
                } else if (!TextUtils.isEmpty(callLog.getOtherPartyAddress())) {
                    if (callLog.getOtherPartyAddress().contains("@")) {
                        String callId = callLog.getOtherPartyAddress().split("@")[0];
                        if (CallerNameUtil.isRestrictedNumber(callId)) {
                            callId = context.getResources().getString(R.string.restricted_caller);
                        }
                        viewHolder.contactName.setText(callId);
                        CharacterDrawable characterDrawable = KeyboardUtils.createCharacterDrawable(callId, context, true);
                        viewHolder.contactAvatar.setImageDrawable(characterDrawable);
                    }
                }
            }

            // In action mode, avatar and call taps are disabled and the tap background is removed,
            // so row taps go only to the root view for selection.
            if (isActionMode) {
                viewHolder.contactAvatar.setClickable(false);
                viewHolder.callHistoryButtonHolder.setClickable(false);
                viewHolder.callHistoryButtonHolder.setBackgroundDrawable(null);
            } else {
                // Navigate to profile screen on click
                if (callLog.getOtherPartyAddress() != null && callLog.getOtherPartyAddress().length() > 0) {
                    viewHolder.contactAvatar.setClickable(true);
                    viewHolder.callHistoryButtonHolder.setClickable(true);
                    viewHolder.callHistoryButtonHolder.setBackgroundResource(tapOverlayColor);

                    /**
                     * Listener on the profile avatar
                     */
                    viewHolder.contactAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogHelper.logDebug();

                            if (callLog.getOtherPartyContactMethod() != null) {
                                if (EasyPermissions.hasPermissions(activity, PermissionsUtil.CALLING_PERMISSIONS)) {
                                    navigatesToContactProfile(callLog.getOtherPartyContactMethod());
                                } else {
                                    profileNavigationCallback = new PermissionsUtil.ProfileContactMethodPermissionCallback(activity,
                                            callLog.getOtherPartyContactMethod(), false);

                                    EasyPermissions.requestPermissions(callHistoryFragment, null,
                                            PERMISSION_REQUEST_PROFILE, PermissionsUtil.CALLING_PERMISSIONS);
                                }
                            }
                        }
                    });


                    /**
                     * This button will initiate call from CallHistoryFragment item
                     */
                    viewHolder.callHistoryButtonHolder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashMap<String, String> parameters = new HashMap<>();
                            parameters.put("screenname", "CallHistory");
                            if (callLog != null && callLog.getCallId() != null && !TextUtils.isEmpty(callLog.getCallId())) {
                                parameters.put("callid", callLog.getCallId());
                            }
                            if (callLog instanceof VoiceMailCallLog) {
                                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                                        .trackEvent("voicemailCallBackTap", parameters);
                            } else {
                                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                                        .trackEvent("callFromCallLog", parameters);
                            }
                            if (callLog.getOtherPartyAddress() != null && callLog.getOtherPartyAddress().length() > 0) {
                                if (callLog.getOtherPartyContactMethod() != null &&
                                        callLog.getOtherPartyContactMethod().getContactMethodType() != null) {
                                    // call identity = persona
                                    if (callLog.getOtherPartyContactMethod().getContactMethodType() == ContactMethod.ContactMethodType.JID) {
                                        // JID calls keep the full address, because the block check
                                        // and dialing both expect the domain.
                                        makeCallWithPermissions(callLog.getOtherPartyAddress(), CallingService.CallAddressType.JID,
                                                callLog.getOtherPartyContactMethod().getDisplayString(), position);
                                    } else {
                                        // For phone numbers, get rid of the
                                        // appending domain
                                        LogHelper.logDebug();
                                        // Keeps the part before @. For example, 5551234@domain
                                        // dials 5551234, and an address without @ is used whole.
                                        String[] subStrings = callLog.getOtherPartyAddress().split("@");
                                        makeCallWithPermissions(subStrings[0], CallingService.CallAddressType.PSTN,
                                                callLog.getOtherPartyContactMethod().getDisplayString(), position);
                                    }

                                    // Mark the call as read
                                    if (!callLog.isRead()) {
                                        List<CallLog> callLogList = new ArrayList<CallLog>();
                                        callLogList.add(callLog);
                                        ((CallManager) gartaBexAPI.getCallingService())
                                                .updateContactMethods(callLogList, gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona());
                                        notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    });
                }
            }

            // Outside action mode both selection marks are hidden. Inside it, exactly one is
            // shown, according to the log's isSelected flag.
            if (!isActionMode) {
                viewHolder.selectedImage.setVisibility(View.GONE);
                viewHolder.nonSelectedImage.setVisibility(View.GONE);
            } else {
                if (callLog.isSelected()) {
                    viewHolder.selectedImage.setVisibility(View.VISIBLE);
                    viewHolder.nonSelectedImage.setVisibility(View.GONE);
                } else {
                    viewHolder.selectedImage.setVisibility(View.GONE);
                    viewHolder.nonSelectedImage.setVisibility(View.VISIBLE);
                }
            }
            // The bind-time position is passed to the listener. Both listeners must be set before
            // rows are tapped, since the handlers call them directly.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogHelper.logDebug();
                    onClickListener.onClick(position);
                }
            });
            viewHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onLongClickListener.onLongClick(position);
                    return true;
                }
            });
        }

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (profileNavigationCallback != null) {
            profileNavigationCallback.onPermissionsDenied(requestCode, perms);
        }

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == PERMISSION_REQUEST) {
            if (callingPermissionCallback != null) {
                callingPermissionCallback.onPermissionsGranted(requestCode, perms);
            }
        } else {
            if (profileNavigationCallback != null) {
                profileNavigationCallback.onPermissionsGranted(requestCode, perms);
            }
        }
    }

    // Handle the result of the completed requests
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                    @NonNull int[] grantResults) {
        // Raw results are handed to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied. This forwarding happens only once a permission request has created
        // callingPermissionCallback or profileNavigationCallback.
        if (callingPermissionCallback != null || profileNavigationCallback != null) {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, callHistoryFragment);
        }
    }

    /**
     * Restore state is armed only when a seek value was saved. A missing row index reads as -1,
     * which never matches a real row, so nothing resumes. Restoring should happen before voicemail
     * rows bind, because the download callbacks read these fields.
     */
    public void onRestoreInstance(Bundle bundle) {
        if (bundle != null) {
            LogHelper.logDebug();
            if (bundle.containsKey(BUNDLE_SEEK)) {
                oldMediaPlayerPosition = bundle.getInt(BUNDLE_SEEK, -1);
                oldVoiceMailPlayingPosition = bundle.getInt(BUNDLE_LAST_POSITION, -1);
                isViewRestored = true;
            }
        }
    }

    /**
     * For a voicemail playing at row 2, 15000 ms in, this writes SEEK 15000 and LAST_POSITION 2.
     * With nothing playing but an earlier restore of 8000 ms at row 4, it writes SEEK 8000 and
     * LAST_POSITION 4.
     */
    public Bundle onSavedInstace() {
        Bundle bundle = new Bundle();
        if (previousVoiceMailPlayed != null && previousVoiceMailPlayed.getMediaProgressBar().isPlaying()) {
            bundle.putInt(BUNDLE_SEEK, previousVoiceMailPlayed.getMediaProgressBar().getPosition());
            bundle.putInt(BUNDLE_LAST_POSITION, previousVoiceMailPlayed.getPosition());
        } else if (oldMediaPlayerPosition > 0) {
            bundle.putInt(BUNDLE_SEEK, oldMediaPlayerPosition);
        }

        // When a row index from an earlier restore is still set, it is saved only if no index was
        // written above for the currently playing voicemail.
        if (oldVoiceMailPlayingPosition != -1 && !bundle.containsKey(BUNDLE_LAST_POSITION)) {
            bundle.putInt(BUNDLE_LAST_POSITION, oldVoiceMailPlayingPosition);
        }
        // Clearing the flag stops rows bound after a save from resuming. Only a following
        // onRestoreInstance sets it again.
        isViewRestored = false;
        return bundle;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof CallLogViewHolder) {
            CallLogViewHolder callLogViewHolder = (CallLogViewHolder) holder;
            callLogViewHolder.voicemailPlayBar.reset();
        }

    }

    /**
     * Set the value for {@see isActionMode}.
     */
    public void setActionMode(boolean isActionModeSelected) {
        isActionMode = isActionModeSelected;
        checkedItems = new SparseBooleanArray();
    }

    /**
     * Copies the entries into a new list, so later changes to the caller's list do not change the
     * adapter. Then every row is rebound.
     */
    public void swapCallLogs(List<CallLog> callLogs) {
        mergedList = new ArrayList<>();
        mergedList.addAll(callLogs);
        notifyDataSetChanged();
    }

    /**
     * Method to unselect all elements of the adapter.
     */
    public void unSelectElements() {
        if (mergedList != null) {
            for (CallLog callLog : mergedList) {
                if (callLog != null) {
                    callLog.setSelected(false);
                }
            }
        }
    }

    /**
     * Get the list of positions for the selected item.
     */
    public SparseBooleanArray getCheckedItemPositions() {
        // Returns the live array, which setActionMode replaces rather than clears.
        return checkedItems;
    }

    /**
     * Exposed as an Observable, so subscribers can listen but cannot emit dialog tags.
     */
    public Observable<String> getShowDialogObservable() {
        return showDialogObservable;
    }

    /**
     * Method used to complete the blocked make call operation after unblocking the call address.
     */
    public void makeCallAfterUnblocking() {
        makeCallWithPermissions(blockedToAddress, blockedCallAddressType, blockedDisplayString, 0);
    }

    /**
     * setter for call log list
     *
     * @param mergedList: List of call logs.
     */
    public void setCallLogList(List<CallLog> mergedList) {
        this.mergedList = mergedList;
    }

    /**
     * Setter for the item click listener for the call log items
     */
    public void setOnClickListener(OnItemClickListener listener) {
        onClickListener = listener;
    }

    /**
     * Setter for the checked item position.
     */
    public void setItemChecked(int position, boolean isChecked) {
        // SparseBooleanArray.append is cheapest when positions arrive in ascending order, and
        // otherwise inserts like put.
        checkedItems.append(position, isChecked);
    }

    /**
     * Setter for the item long click listener for the call log items
     */
    public void setOnLongClickListener(OnItemLongClickListener listener) {
        onLongClickListener = listener;
    }

    /**
     * Receives the adapter position that was captured when the row was bound.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }

    /**
     * Receives the bound position of a long-pressed row. The adapter always reports the long press
     * as handled.
     */
    public interface OnItemLongClickListener {
        void onLongClick(int position);
    }
}
