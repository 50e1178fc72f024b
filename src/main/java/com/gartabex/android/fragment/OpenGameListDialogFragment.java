/*
 * Shows a title-less dialog listing the open Risky Pic game messages of one conversation, which
 * are fetched once from the game service when the view is built. Each row shows the message date,
 * a title, and either a play/view button or a nudge button, chosen by the game state the service
 * reports for that game and session. Tapping a row button dismisses the dialog. When a parent
 * fragment tag was given and that fragment is found, the tap also hands the parent the message,
 * game and session ids through onActivityResult. Cancel only dismisses and records an analytics
 * event with the conversation id.
 */
package com.gartabex.android.fragment;

import app.session.SessionHolder;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.gartabex.android.GartaBexApplication;
import com.lorlavel.textplus.R;
import com.gartabex.android.util.DateUtil;
import com.gartabex.android.view.RiskyPicConversationHelper;
import com.gartabex.data.GameMessage;
import com.gartabex.messaging.GameService;
import app.services.AppServices;

import java.util.HashMap;
import java.util.List;

/**
 * Displays active outstanding with the Risky Pic game
 */
public class OpenGameListDialogFragment extends DialogFragment {
    /**
     * The parent receives this value as the request code in onActivityResult, so it can tell this
     * dialog's result apart from others.
     */
    public static final int REQUEST_CODE = 387373450;
    /**
     * These are the extra keys of the result Intent, and each holds one value copied from the
     * tapped GameMessage.
     */
    public static final String RESULT_MESSAGE_ID = "com.gartabex.android.fragment.MESSAGE_ID";
    public static final String RESULT_GAME_ID = "com.gartabex.android.fragment.GAME_ID";
    public static final String RESULT_SESSION_ID = "com.gartabex.android.fragment.SESSION_ID";

    /**
     * These argument keys are written by newInstance. onCreateView reads the conversation id, and
     * the row click handler reads the parent tag.
     */
    private static final String ARG_CONVERSATION_ID = "com.gartabex.android.fragment.CONVERSATION_ID";
    private static final String ARG_PARENT_FRAGMENT_TAG = "com.gartabex.android.fragment.PARENT_FRAGMENT_TAG";

    /**
     * This is assigned in onCreateView, and both the cancel handler and the adapter's
     * receiver-name lookups rely on it, so neither works before that call.
     */
    private AppServices gartaBexAPI;

    /**
     * Instances must be built here, because getArguments() is dereferenced without a null check
     * later. A null parentFragmentTag is allowed: row taps then only dismiss.
     */
    public static OpenGameListDialogFragment newInstance(String conversationId,
                                                         String parentFragmentTag) {
        OpenGameListDialogFragment fragment = new OpenGameListDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CONVERSATION_ID, conversationId);
        args.putString(ARG_PARENT_FRAGMENT_TAG, parentFragmentTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final String conversationId = getArguments().getString(ARG_CONVERSATION_ID);

        gartaBexAPI = ((GartaBexApplication) getActivity().getApplication()).appComponents;
        GameService gameService = gartaBexAPI.getGameService();
        // The list is read once and is not refreshed while the dialog is shown. Its size drives
        // both the description text and the adapter's item count.
        List<GameMessage> openGames =
                gameService.getOpenGames(GameService.Game.RISKYPIC.toString(), conversationId);

        View view = inflater.inflate(R.layout.fragment_open_game_list_dialog, container);
        TextView descriptionLabel = (TextView) view.findViewById(R.id.open_games_description);
        // The open game count fills the string's format argument; for example, three open games
        // puts 3 into the description.
        descriptionLabel.setText(getString(R.string.risky_pic_open_games_description, openGames.size()));
        Button cancelButton = (Button) view.findViewById(R.id.open_games_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // conversationId is final, so this listener can capture it as the "threadid"
                // analytics parameter after dismissing.
                dismiss();
                HashMap<String, String> dismissParams = new HashMap<>();
                {
                    dismissParams.put("threadid", conversationId);
                }
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("riskyPixIndicatorCancelTap", dismissParams);
            }
        });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.open_games_list);
        // The adapter's list never changes after this point, so the RecyclerView's size does not
        // need to be recalculated for content changes.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        GameItemAdapter adapter = new GameItemAdapter(gameService, openGames);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // This is the default dialog with its title bar removed; requestWindowFeature has to run
        // before content is attached, which is why it happens here.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, hence the guard. In
        // onStart the window exists, so it can be stretched to full width with its height wrapping
        // the content.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Holds the four child views of one row, so binding does not repeat findViewById.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleLabel;
        public final TextView dateLabel;
        public final Button playButton;
        public final Button nudgeButton;

        public ViewHolder(View itemView) {
            super(itemView);
            titleLabel = (TextView) itemView.findViewById(R.id.open_game_title);
            dateLabel = (TextView) itemView.findViewById(R.id.open_game_date);
            playButton = (Button) itemView.findViewById(R.id.open_game_play_button);
            nudgeButton = (Button) itemView.findViewById(R.id.open_game_nudge_button);
        }

    }

    /**
     * This is an inner class because it calls the fragment's getContext, dismiss and getArguments
     * and reads gartaBexAPI.
     */
    private class GameItemAdapter extends RecyclerView.Adapter<ViewHolder> {
        private final GameService gameService;
        private final List<GameMessage> games;

        public GameItemAdapter(GameService gameService, List<GameMessage> games) {
            this.gameService = gameService;
            this.games = games;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.open_game_list_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return games.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Rows are recycled, so each state branch below sets the visibility of both buttons
            // again to clear values left over from the previous row bound to this holder.
            final GameMessage gameMessage = games.get(position);
            holder.dateLabel.setText(DateUtil.getChatHistoryDate(getContext(), gameMessage.getTimestamp()));

            // The state is looked up on every bind from the message's game id and session id, not
            // stored with the row.
            GameService.GameState gameState = gameService.getGameState(gameMessage.getGameId(),
                    gameMessage.getSessionId());
            // INVITED shows "received" with a play button. IN_PLAY shows "accepted" with a view
            // button. AWAITING_ACCEPTANCE shows "sent" with only the nudge button. Any other
            // state, including null, shows an empty title and no buttons.
            if (gameState == GameService.GameState.INVITED) {
                holder.titleLabel.setText(getContext().getString(R.string.risky_pic_open_game_received,
                        RiskyPicConversationHelper.getReceiverName(getContext(), gartaBexAPI, gameMessage)));
                holder.nudgeButton.setVisibility(View.INVISIBLE);
                holder.playButton.setVisibility(View.VISIBLE);
                holder.playButton.setText(R.string.risky_pic_play);
            } else if (gameState == GameService.GameState.IN_PLAY) {
                holder.titleLabel.setText(getContext().getString(R.string.risky_pic_open_game_accepted,
                        RiskyPicConversationHelper.getReceiverName(getContext(), gartaBexAPI, gameMessage)));
                holder.nudgeButton.setVisibility(View.INVISIBLE);
                holder.playButton.setVisibility(View.VISIBLE);
                holder.playButton.setText(R.string.risky_pic_view);
            } else if (gameState == GameService.GameState.AWAITING_ACCEPTANCE) {
                holder.titleLabel.setText(getContext().getString(R.string.risky_pic_open_game_sent,
                        RiskyPicConversationHelper.getReceiverName(getContext(), gartaBexAPI, gameMessage)));
                holder.nudgeButton.setVisibility(View.VISIBLE);
                holder.playButton.setVisibility(View.INVISIBLE);
            } else {
                holder.titleLabel.setText("");
                holder.nudgeButton.setVisibility(View.INVISIBLE);
                holder.playButton.setVisibility(View.INVISIBLE);
            }

            // Both buttons share this listener, so the result carries only the message's ids and
            // not which button was tapped.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    String parentFragmentTag = getArguments().getString(ARG_PARENT_FRAGMENT_TAG);
                    if (parentFragmentTag != null) {
                        // The parent is looked up by tag in this fragment's manager. If it is not
                        // found, the tap only closes the dialog.
                        Fragment fragment = getFragmentManager().findFragmentByTag(parentFragmentTag);
                        if (fragment != null) {
                            Intent data = new Intent();
                            data.putExtra(RESULT_MESSAGE_ID, gameMessage.getId());
                            data.putExtra(RESULT_GAME_ID, gameMessage.getGameId());
                            data.putExtra(RESULT_SESSION_ID, gameMessage.getSessionId());
                            // The result is delivered by calling onActivityResult directly, with
                            // REQUEST_CODE and RESULT_OK.
                            fragment.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, data);
                        }
                    }
                }
            };
            holder.nudgeButton.setOnClickListener(clickListener);
            holder.playButton.setOnClickListener(clickListener);
        }
    }
}
