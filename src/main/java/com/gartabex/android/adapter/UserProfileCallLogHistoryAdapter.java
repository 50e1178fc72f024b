/*
 * Shows one user's call history in a RecyclerView. Each row gets an icon, a label, a duration and
 * a formatted timestamp for outgoing, incoming or missed calls. Voicemail rows also request their
 * audio through the image loader service, and a download callback then sets up a play button and a
 * progress bar. The list is supplied either by swapCallLogs, which refreshes, or by
 * setCallLogList, which does not. One field, previousVoiceMail, is shared by all rows, so starting
 * one voicemail stops another. Download callbacks first check that the holder still shows the same
 * call log before changing any views.
 */
package com.gartabex.android.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlavel.textplus.R;
import com.gartabex.android.view.MediaProgressBar;
import com.gartabex.data.CallLog;
import com.gartabex.data.VoiceMailCallLog;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.services.AppServices;
import callbacks.AudioDownloadCallback;
import app.ads4.DateFormatter;
import app.elretec.ImageLoaderWrapperImpl;

public class UserProfileCallLogHistoryAdapter extends RecyclerView.Adapter<UserProfileCallLogHistoryAdapter.CallLogViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    private final AppServices gartaBexAPI;
    /**
     * This stays null until one of the setters runs. getItemCount handles null, but
     * getSelectedCount, getItem and onBindViewHolder would throw NullPointerException.
     */
    private List<CallLog> callLogsList;
    /**
     * Holds the voicemail most recently started with a play button. It is used to stop that
     * voicemail when a different one starts.
     */
    private VoicemailPlayerState previousVoiceMail = null;

    public UserProfileCallLogHistoryAdapter(Context context, AppServices gartaBexAPI) {
        this.context = context;
        this.gartaBexAPI = gartaBexAPI;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the number of rows in the adapter.
     *
     * @return item count, or 0 if no call logs have been set
     */
    @Override
    public int getItemCount() {
        if( callLogsList != null )
            return callLogsList.size();
        return 0;
    }

    /**
     * Returns the number of rows that have been selected in this adapter.
     *
     * @return count of selected rows.
     */
    public int getSelectedCount() {
        // Counts entries whose isSelected() is true; iterating a list that was never set throws
        // NullPointerException.
        int count = 0;
        for( CallLog callLog : callLogsList ){
            if( callLog.isSelected() ) {
                count++;
            }
        }
        return count;
    }

    /**
     * Replaces the call logs backing this adapter and refreshes the list.
     *
     * @param calllogs the new call logs.
     */
    public void swapCallLogs( List<CallLog> calllogs ){
        // Unlike setCallLogList, this calls notifyDataSetChanged, so visible rows are rebound with
        // the new entries.
        this.callLogsList = calllogs;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CallLogViewHolder callLogViewHolder, int position) {

        int primaryTextColor;

        // Resolves the theme attribute inboxTitleRead for the normal label color, falling back to
        // next_plus_text_color when the theme does not define it. The array is recycled at the end
        // of this method.
        TypedArray themeTypedArray = context.obtainStyledAttributes(new int[] {R.attr.inboxTitleRead});
        primaryTextColor = themeTypedArray.getColor(0, context.getResources().getColor(R.color.next_plus_text_color));

        CallLog callLog = callLogsList.get(position);
        // The holder records its current call log so that VoicemailNoteCallback can tell whether
        // the row was reused before its download finished.
        callLogViewHolder.boundCallLog = callLog;

        CallLog.CallType calltype = callLog.getCallType();
        long duration = callLog.getDuration();

        // Only OUTGOING and INCOMING get the normal style. Every other call type falls into the
        // last branch as a missed call: red label, with the separator and duration hidden.
        if( calltype == CallLog.CallType.OUTGOING ){
            callLogViewHolder.callTypeIcon.setImageResource(R.drawable.outgoing_call);
            callLogViewHolder.callDetailsTextView.setText(context.getString(R.string.outgoing_call_text));
            callLogViewHolder.callDetailsTextView.setTextColor(primaryTextColor);

            callLogViewHolder.callDescriptionFirstSeparator.setVisibility(View.VISIBLE);
            callLogViewHolder.callDescriptionFirstSeparator.setTextAppearance(context, R.style.calllog_normal_call_description);
            callLogViewHolder.callDurationTextView.setVisibility(View.VISIBLE);
            callLogViewHolder.callDurationTextView.setTextAppearance(context, R.style.calllog_normal_call_description);
            callLogViewHolder.timeStampTextView.setTextAppearance(context, R.style.calllog_normal_call_description);
        } else if( calltype == CallLog.CallType.INCOMING ){
            callLogViewHolder.callTypeIcon.setImageResource(R.drawable.incoming_call);
            callLogViewHolder.callDetailsTextView.setText(context.getString(R.string.incoming_call_text));
            callLogViewHolder.callDetailsTextView.setTextColor(primaryTextColor);

            callLogViewHolder.callDescriptionFirstSeparator.setVisibility(View.VISIBLE);
            callLogViewHolder.callDescriptionFirstSeparator.setTextAppearance(context, R.style.calllog_normal_call_description);
            callLogViewHolder.callDurationTextView.setVisibility(View.VISIBLE);
            callLogViewHolder.callDurationTextView.setTextAppearance(context, R.style.calllog_normal_call_description);
            callLogViewHolder.timeStampTextView.setTextAppearance(context, R.style.calllog_normal_call_description);
        } else {
            callLogViewHolder.callTypeIcon.setImageResource(R.drawable.missed_call);
            callLogViewHolder.callDetailsTextView.setText(context.getString(R.string.missed_call_text));
            callLogViewHolder.callDetailsTextView.setTextColor(Color.parseColor("#DD0E0E"));

            callLogViewHolder.callDescriptionFirstSeparator.setVisibility(View.GONE);
            callLogViewHolder.timeStampTextView.setTextAppearance(context,
                    R.style.calllog_missed_call_description);
            callLogViewHolder.callDurationTextView.setVisibility(View.GONE);
            callLogViewHolder.timeStampTextView.setTextAppearance(context,
                    R.style.calllog_missed_call_description);
        }

        // Voicemail rows replace the call type icon chosen above. The play button is not made
        // visible here; only a successful download does that.
        if( callLog instanceof VoiceMailCallLog ) {
            VoiceMailCallLog voiceMailCallLog = (VoiceMailCallLog) callLog;

            callLogViewHolder.callTypeIcon.setImageResource(R.drawable.ic_voicemail_list_item);

            // The icon follows the seek bar's actual state, because a reused holder may still be
            // playing.
            if( callLogViewHolder.voicemailSeekBar.isPlaying() ){
                callLogViewHolder.voicemailPlayButton.setImageResource(R.drawable.media_player_pause_green);
            } else {
                callLogViewHolder.voicemailPlayButton.setImageResource(R.drawable.media_player_play_green);
            }

            // Keep the seek bar non-interactive while the voicemail loads
            callLogViewHolder.voicemailSeekBar.setClickable(false);
            callLogViewHolder.voicemailSeekBar.setOnTouchListener(null);
            callLogViewHolder.voicemailSeekBar.setTouchDelegate(null);
            // The details text is swapped for the seek bar. The voicemail audio is then requested
            // with a callback that remembers the call log now bound to this holder.
            callLogViewHolder.callDetailsTextView.setVisibility(View.GONE);
            callLogViewHolder.voicemailSeekBar.setVisibility(View.VISIBLE);

            ((ImageLoaderWrapperImpl) gartaBexAPI.getImageLoaderService())
                    .loadVoicemail(voiceMailCallLog,
                            new VoicemailNoteCallback(callLogViewHolder));
        } else {
            // Undoes any voicemail layout left on a recycled holder: the label comes back, the
            // seek bar and play button are hidden, and the button image is cleared.
            callLogViewHolder.callDetailsTextView.setVisibility(View.VISIBLE);
            callLogViewHolder.voicemailSeekBar.setVisibility(View.GONE);
            callLogViewHolder.voicemailPlayButton.setVisibility(View.GONE);
            callLogViewHolder.voicemailPlayButton.setImageDrawable(null);
        }

        // The timestamp goes through DateFormatter with the context for its formatting.
        String when = DateFormatter.formatTimestamp(context, callLog.getCallTimeStamp());
        callLogViewHolder.timeStampTextView.setText(when);

        // Formats milliseconds as m:ss, using whole minutes and then the seconds left over. For
        // example, 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, shown as "2:05". Minutes
        // do not wrap, so 3600000 ms shows as "60:00".
        callLogViewHolder.callDurationTextView.setText(
                String.format("%d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(duration),
                        TimeUnit.MILLISECONDS.toSeconds(duration) -
                                TimeUnit.MINUTES.toSeconds(
                                        TimeUnit.MILLISECONDS.toMinutes(duration)
                                )));

        // Recycling returns the TypedArray to the framework. It must come after the last getColor
        // call.
        themeTypedArray.recycle();
    }

    @Override
    public CallLogViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Uses the inflater taken from the constructor's context. Passing false lets RecyclerView
        // attach the view itself.
        View view = inflater.inflate(R.layout.user_profile_call_history_call_list_item, viewGroup, false);
        return new CallLogViewHolder(view);
    }

    public Object getItem(int position) {
        return callLogsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids follow positions, not particular call logs.
        return position;
    }

    /**
     * Nothing is notified here, so the caller must refresh the adapter after replacing the list.
     */
    public void setCallLogList(List<CallLog> callLogList) {
        this.callLogsList = callLogList;
    }

    public static class CallLogViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private final ImageView callTypeIcon;
        private final TextView callDetailsTextView;
        private final TextView callDescriptionFirstSeparator;
        private final TextView callDurationTextView;
        private final TextView timeStampTextView;
        private final MediaProgressBar voicemailSeekBar;
        private final ImageButton voicemailPlayButton;
        /**
         * Set on every bind and read by VoicemailNoteCallback to drop results for a call log the
         * row no longer shows.
         */
        private CallLog boundCallLog;

        public CallLogViewHolder(View view) {
            super(view);
            rootView = view.findViewById(R.id.root_view);
            callDetailsTextView = view.findViewById(R.id.call_details);
            callTypeIcon = view.findViewById(R.id.call_type_icon);
            timeStampTextView = view.findViewById(R.id.timestamp_textview);
            callDescriptionFirstSeparator = view.findViewById(R.id.call_description_first_separator);
            callDurationTextView = view.findViewById(R.id.call_duration_textview);

            voicemailSeekBar = (MediaProgressBar) view.findViewById(R.id.voicemail_play_mediaSeekbar);
            voicemailPlayButton = (ImageButton) view.findViewById(R.id.audio_media_player_imageView);
        }
    }

    /**
     * Simple internal class to cache the state of a play button and a media progress seekbar.
     */
    public final class VoicemailPlayerState {

        /**
         * The seek bar and button are kept together so a later click can stop this voicemail and
         * reset its icon.
         */
        public final MediaProgressBar seekBar;
        public final ImageButton playButton;

        public VoicemailPlayerState(MediaProgressBar seekBar, ImageButton playButton) {
            this.seekBar = seekBar;
            this.playButton = playButton;
        }

        /**
         * Two states are equal when the other state's seek bar and button are both non-null and
         * equal, by their own equals methods, to this state's.
         */
        @Override
        public final boolean equals(Object o) {
            if ( o == null ) {
                return false;
            }

            if ( !(o instanceof VoicemailPlayerState) ) {
                return false;
            }

            VoicemailPlayerState state = (VoicemailPlayerState) o;

            return state.playButton != null && state.seekBar != null
                    && state.seekBar.equals(seekBar)
                    && state.playButton.equals(playButton);
        }
    }

    /**
     * Voicemail play listener that toggles play/pause and stops any previously playing voicemail.
     */
    public final class PlayButtonClickListener implements View.OnClickListener {

        public final CallLogViewHolder holder;

        public PlayButtonClickListener(CallLogViewHolder currentCellConstruct) {
            this.holder = currentCellConstruct;
        }

        @Override
        public final void onClick(View view) {
            // Pausing leaves previousVoiceMail as it is, so resuming the same row is recognized as
            // the same voicemail.
            if ( holder.voicemailSeekBar.isPlaying() ) {
                holder.voicemailPlayButton.setImageResource(R.drawable.media_player_play_green);
                holder.voicemailSeekBar.pause();

            } else {
                VoicemailPlayerState currentPlayerState = new VoicemailPlayerState(
                        holder.voicemailSeekBar, holder.voicemailPlayButton);

                // If a different voicemail was the last one started, its icon is reset and its bar
                // stopped. If it is the same one, the stored seek bar's progress is copied back
                // before playing.
                if ( previousVoiceMail != null && !previousVoiceMail.equals(currentPlayerState) ) {
                    previousVoiceMail.playButton.setImageResource(R.drawable.media_player_play_green);
                    previousVoiceMail.seekBar.stop();

                } else if ( previousVoiceMail != null && previousVoiceMail.equals(currentPlayerState) ) {
                    holder.voicemailSeekBar.setProgress(previousVoiceMail.seekBar.getProgress());
                }

                holder.voicemailPlayButton.setImageResource(R.drawable.media_player_pause_green);
                holder.voicemailSeekBar.play();
                // Stored after play starts, so the next click on any row can compare against this
                // one.
                previousVoiceMail = currentPlayerState;
            }
        }
    }

    public final class VoicemailProgressListener implements MediaProgressBar.ProgressBarListener {

        public final CallLogViewHolder holder;

        public VoicemailProgressListener(CallLogViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public final void onError() {
            // Playback errors show a short toast and put the play icon back so the user can try
            // again.
            Toast.makeText(context, "There was an issue playing this voicemail",
                    Toast.LENGTH_SHORT).show();

            holder.voicemailPlayButton.setImageResource(R.drawable.media_player_play_green);
        }

        @Override
        public final void onCompleted() {
            // The icon returns to play both when playback completes and when it is reset.
            holder.voicemailPlayButton.setImageResource(R.drawable.media_player_play_green);
        }

        @Override
        public final void onReset() {
            holder.voicemailPlayButton.setImageResource(R.drawable.media_player_play_green);
        }
    }

    /**
     * Loads the mediaProgressBar for a voicemail and sets the play button to visible
     *
     */
    public final class VoicemailNoteCallback implements AudioDownloadCallback {

        public final CallLogViewHolder holder;

        private final CallLog callLog;

        public VoicemailNoteCallback(CallLogViewHolder holder) {
            this.holder = holder;
            // Captures the call log bound at request time for the comparison in both callbacks.
            this.callLog = holder.boundCallLog;
        }

        @Override
        public final void onDownloaded(String URI, String filePath) {
            // This is a reference comparison. If the holder was rebound to another call log before
            // the download ended, the result is ignored.
            if ( holder.boundCallLog != callLog ) {
                return;
            }
            // The seek bar gets the downloaded file path and stays disabled and unclickable, so
            // only the play button, wired here, controls playback.
            holder.voicemailSeekBar.setVoiceNoteUri(filePath, false, 0);
            holder.voicemailSeekBar.setEnabled(false);
            holder.voicemailSeekBar.setClickable(false);
            holder.voicemailPlayButton.setVisibility(View.VISIBLE);
            holder.voicemailPlayButton.setOnClickListener(new PlayButtonClickListener(holder));
            holder.voicemailSeekBar.setMediaProgressBarListener(new VoicemailProgressListener(holder));
        }

        @Override
        public final void onFailure() {
            if ( holder.boundCallLog != callLog ) {
                return;
            }
            // When the download fails for the row still shown, both voicemail controls are hidden.
            holder.voicemailSeekBar.setVisibility(View.GONE);
            holder.voicemailPlayButton.setVisibility(View.GONE);
        }
    }
}
