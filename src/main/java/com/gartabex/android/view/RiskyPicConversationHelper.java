/*
 * Builds and binds the chat-bubble and popup views for a two-player picture game message, and
 * handles what the user can do from them. Callers create a ViewHolder once per item view, then
 * call setupView for each message. setupView picks a layout from the message action, the sender
 * and the stored game state, and wires the buttons to ConversationInterface callbacks. Thumbnails
 * load asynchronously and are applied only if the holder is still bound to the same message. Nudge
 * throttling and the cached corner bitmaps are static, so every holder and dialog in the process
 * shares them; buying repeat views goes through a small pack dialog that hands the chosen product
 * to the billing manager.
 */
package com.gartabex.android.view;

import app.session.SessionHolder;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartabex.android.GartaBexApplication;
import com.lorlavel.textplus.R;
import com.gartabex.android.interfaces.ConversationInterface;
import app.notification.NotificationHelper;
import com.gartabex.android.util.ConversationUtils;
import com.gartabex.billing.Product;
import com.gartabex.billing.impl.ProductImpl;
import com.gartabex.data.Balance;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.GameMessage;
import com.gartabex.data.Message;
import com.gartabex.data.Persona;
import com.gartabex.messaging.GameService;
import app.services.AppServices;
import app.conversations.ConversationController;
import com.gartabex.billing.impl.BillingProductManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;

public class RiskyPicConversationHelper {

    /**
     * Request code passed with consumable purchases.
     */
    public static final int REQUEST_CODE_PURCHASE = 100001;

    /**
     * Maximum number of packs offered in the RiskyPic purchase dialog.
     */
    private static final int MAX_PURCHASABLE_ITEMS = 3;

    private static final boolean TEST_ALLOW_USER_TO_SEE_THE_PICS_AGAIN = false;
    /**
     * Balance units charged for one repeat view. Both the count of affordable repeat views and the
     * number of views shown for each pack are a quantity divided by this value, so with 1.0 a
     * balance of 4 gives 4 views.
     */
    private static final BigDecimal COST_PER_REPLAY = new BigDecimal( "1.0" );

    /**
     * Minimum gap between two nudges for the same game session; a second nudge for that session
     * within 10 000 ms of the last one is refused.
     */
    private static final long NUDGE_THROTTLE_TIMEOUT_MS = 10000;

    /**
     * Time and session of the most recent successful nudge. They are static, so all views share
     * them, and only one session is remembered: nudging a different session replaces the record
     * and lifts the throttle for the earlier one.
     */
    private static long lastNudgeTime = 0;
    private static String lastNudgeSessionId = null;

    /**
     * Reads the bubble background colour resource on every call; nothing is cached.
     */
    @ColorInt
    public static int getBubbleTintColor(Context context) {
        return context.getResources().getColor( R.color.risky_pic_chat_bubble_background );
    }

    /**
     * Holds the views of one game item so repeated binds skip findViewById. It also keeps the
     * state needed between binds: the bound message, the original card shape and whether confetti
     * must be rebuilt. The constructor is private, so createViewHolder is the only way to build
     * one.
     */
    public static class ViewHolder {
        View itemView;
        View onePanelContainer;
        View twoPanelContainer;
        /**
         * Message the holder is currently bound to. Asynchronous thumbnail callbacks compare
         * against it and drop their bitmap if the holder has since been bound to another message.
         */
        GameMessage message;

        // one panel
        final ImageView[] corners = new ImageView[2];
        ImageView logoView;
        ImageView imageView;
        TextView description1View;

        // two panel
        View imageContainer;
        TextView titleView;
        TextView descriptionView;
        TextView player1TitleView;
        TextView player2TitleView;
        ImageView player1ImageView;
        ImageView player2ImageView;
        CardView player1ImageCardView;
        CardView player2ImageCardView;
        /**
         * Original card corner radius and elevation, captured at creation. The unsent placeholder
         * zeroes them, and getPixelatedThumbnail puts these values back before loading a real
         * image.
         */
        float cardRadius;
        float cardElevation;

        // shared
        final ImageView[] confettiViews = new ImageView[7];
        /**
         * Set at creation and whenever the holder switches to a different message. setupConfetti
         * clears it, so later binds of the same message leave the existing confetti alone.
         */
        boolean confettiNeedsUpdate;

        /**
         * Each setup method shows at most one button arrangement and hides the rest: the
         * full-width defaultButton, the left and right pair, or otherButton.
         */
        Button otherButton;
        Button defaultButton;
        Button leftDefaultButton;
        Button rightDefaultButton;

        private ViewHolder() {}
    }

    /**
     * Looks up every view once and returns the filled holder. The one-panel views are searched
     * inside onePanelContainer and the rest inside the whole item view, so the layout must contain
     * every listed id; otherwise the later calls on the returned null view throw.
     */
    public static ViewHolder createViewHolder(View itemView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.itemView = itemView;
        viewHolder.onePanelContainer = itemView.findViewById( R.id.risky_pic_container_one_panel );
        viewHolder.twoPanelContainer = itemView.findViewById( R.id.risky_pic_container_two_panel );

        viewHolder.corners[0] =  (ImageView)itemView.findViewById( R.id.risky_pic_corner_0 );
        viewHolder.corners[1] =  (ImageView)itemView.findViewById( R.id.risky_pic_corner_1 );

        // Overlays 0 and 1 come from the static cache in getChatBubbleCornerOverlay, so every
        // holder shows the same two Bitmap objects.
        viewHolder.corners[0].setImageBitmap( getChatBubbleCornerOverlay( itemView.getContext(), 0 ) );
        viewHolder.corners[1].setImageBitmap( getChatBubbleCornerOverlay( itemView.getContext(), 1 ) );

        viewHolder.logoView = (ImageView) viewHolder.onePanelContainer.findViewById( R.id.risky_pic_logo );
        viewHolder.imageView = (ImageView) viewHolder.onePanelContainer.findViewById( R.id.risky_pic_photo );
        viewHolder.description1View = (TextView) viewHolder.onePanelContainer.findViewById( R.id.risky_pic_description_1 );

        viewHolder.imageContainer = itemView.findViewById( R.id.risky_pic_image_container );
        viewHolder.titleView = (TextView) itemView.findViewById( R.id.risky_pic_title );
        viewHolder.descriptionView = (TextView) itemView.findViewById( R.id.risky_pic_description );
        viewHolder.player1TitleView = (TextView) itemView.findViewById( R.id.risky_pic_player_1_title );
        viewHolder.player2TitleView = (TextView) itemView.findViewById( R.id.risky_pic_player_2_title );
        viewHolder.player1ImageView = (ImageView) itemView.findViewById( R.id.risky_pic_photo_1 );
        viewHolder.player2ImageView = (ImageView) itemView.findViewById( R.id.risky_pic_photo_2 );
        viewHolder.player1ImageCardView = (CardView) itemView.findViewById( R.id.risky_pic_photo_1_card );
        viewHolder.player2ImageCardView = (CardView) itemView.findViewById( R.id.risky_pic_photo_2_card );

        viewHolder.otherButton = (Button) itemView.findViewById( R.id.risky_pic_other_button );
        viewHolder.defaultButton = (Button) itemView.findViewById( R.id.risky_pic_default_button );
        viewHolder.leftDefaultButton = (Button) itemView.findViewById( R.id.risky_pic_left_default_button );
        viewHolder.rightDefaultButton = (Button) itemView.findViewById( R.id.risky_pic_right_default_button );

        // Save off the card properties in their original state so they can be
        // restored after being cleared for the unsent placeholder.
        viewHolder.cardRadius = viewHolder.player1ImageCardView.getRadius();
        // Only player1's card is sampled; getPixelatedThumbnail later applies the same radius and
        // elevation to both cards.
        viewHolder.cardElevation = viewHolder.player1ImageCardView.getCardElevation();

        viewHolder.confettiViews[0] = (ImageView) itemView.findViewById( R.id.risky_pic_confetti_0 );
        viewHolder.confettiViews[1] = (ImageView) itemView.findViewById( R.id.risky_pic_confetti_1 );
        viewHolder.confettiViews[2] = (ImageView) itemView.findViewById( R.id.risky_pic_confetti_2 );
        viewHolder.confettiViews[3] = (ImageView) itemView.findViewById( R.id.risky_pic_confetti_3 );
        viewHolder.confettiViews[4] = (ImageView) itemView.findViewById( R.id.risky_pic_confetti_4 );
        viewHolder.confettiViews[5] = (ImageView) itemView.findViewById( R.id.risky_pic_confetti_5 );
        viewHolder.confettiViews[6] = (ImageView) itemView.findViewById( R.id.risky_pic_confetti_6 );

        // True so that the first bind of any message builds its confetti.
        viewHolder.confettiNeedsUpdate = true;
        return viewHolder;
    }

    /**
     * Shows a game message in a cancelable popup instead of the chat list. The holder is bound
     * with the dialog, so each button dismisses it before acting, and a tap on the content outside
     * the buttons cancels it.
     */
    public static void showDialogForGame( final Activity activity, final AppServices gartaBexApi, final ConversationInterface conversationInterface, final GameMessage message ) {

        View customView = activity.getLayoutInflater().inflate( R.layout.risky_pic_msg_popup, null );
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( activity );
        dialogBuilder.setView( customView );
        dialogBuilder.setCancelable( true );
        final AlertDialog dialog = dialogBuilder.create();

        ViewHolder viewHolder = createViewHolder( customView );
        // Binding happens before show, so the dialog appears already filled. Passing the dialog
        // also makes setupView hide the bubble corners and switch the default button background.
        setupView( activity, dialog, gartaBexApi, conversationInterface, viewHolder, message );

        // cancel dialog when the content view is tapped
        customView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                dialog.cancel();
            }
        } );

        dialog.show();
        // After show, the window background is replaced with a fully transparent colour, so only
        // the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable( new ColorDrawable(0) );
    }

    /**
     * Binds a holder shown inline in the chat, with no dialog. viewHolderObj must be a ViewHolder
     * from createViewHolder, because it is cast without a check.
     */
    public static void setupView( Activity activity, AppServices gartaBexApi, final ConversationInterface conversationInterface, Object viewHolderObj, GameMessage message ) {
        setupView( activity, null, gartaBexApi, conversationInterface, viewHolderObj, message );
    }

    /**
     * Chooses the layout for a message. An invite or nudge from the current persona shows the
     * matching sent view; one from the other side shows the received view. An accept shows the
     * concluded view once the stored game state is CONCLUDED, and the accept view before that. A
     * completed message hides all content.
     */
    private static void setupView( final Activity activity, final AlertDialog dialog, AppServices gartaBexApi, final ConversationInterface conversationInterface, Object viewHolderObj, final GameMessage message ) {

        final ViewHolder viewHolder = (ViewHolder) viewHolderObj;

        Persona sender = message.getAuthor().getPersona();
        // True only when a user is logged in and the author's persona is the same object as the
        // user's current persona; the comparison is by reference, not equals.
        boolean sentFromMe = gartaBexApi.getUserService().isLoggedIn() &&
                sender == gartaBexApi.getUserService().getLoggedInUser().getCurrentPersona();

        // A null previous message means a fresh holder, so nothing is cleared. Rebinding an equal
        // message keeps its images and confetti as they are.
        if ( viewHolder.message != null && !viewHolder.message.equals( message ) ) {
            // the view holder is getting re-used for another message. we need to strip off
            // the bitmaps so the reveal will work correctly
            viewHolder.player1ImageView.setImageBitmap( null );
            viewHolder.player2ImageView.setImageBitmap( null );
            viewHolder.imageView.setImageBitmap( null );
            viewHolder.confettiNeedsUpdate = true;
        }

        // Stored before any thumbnail request, so the callbacks treat this message as current.
        viewHolder.message = message;

        switch( message.getAction() ) {
            case INVITE:
                if ( sentFromMe ) {
                    setupInviteSentView( activity, dialog, gartaBexApi, conversationInterface, viewHolder, message );
                } else {
                    setupInviteReceivedView( activity, dialog, gartaBexApi, conversationInterface, viewHolder, message );
                }
                break;
            // A received nudge reuses the invite received view, which switches its text and button
            // label on the NUDGE action.
            case NUDGE:
                if ( sentFromMe ) {
                    setupNudgeSentView( activity, dialog, gartaBexApi, conversationInterface, viewHolder, message );
                } else {
                    setupInviteReceivedView( activity, dialog, gartaBexApi, conversationInterface, viewHolder, message );
                }
                break;
            case ACCEPT:
                // Only ACCEPT consults the game service here. A null state, or any state other
                // than CONCLUDED, shows the accept view.
                GameService.GameState currentState = gartaBexApi.getGameService().getGameState(
                        message.getGameId(),
                        message.getSessionId()
                );
                if ( currentState == GameService.GameState.CONCLUDED ) {
                    setupConcludedView( activity, dialog, gartaBexApi, conversationInterface, viewHolder, message );
                } else {
                    setupAcceptReceivedView( activity, dialog, gartaBexApi, conversationInterface, viewHolder, message );
                }
                break;
            // Every panel, button and confetti view is hidden, but the holder still keeps this
            // message bound.
            case COMPLETED:
                for ( ImageView confetti : viewHolder.confettiViews ) {
                    confetti.clearAnimation();
                    confetti.setVisibility( View.GONE );
                }
                viewHolder.onePanelContainer.setVisibility( View.GONE );
                viewHolder.twoPanelContainer.setVisibility( View.GONE );
                viewHolder.otherButton.setVisibility( View.GONE );
                viewHolder.defaultButton.setVisibility( View.GONE );
                viewHolder.leftDefaultButton.setVisibility( View.GONE );
                viewHolder.rightDefaultButton.setVisibility( View.GONE );
                break;
        }

        if ( dialog != null ) {
            // in a dialog: hide the bubble corners and use the dialog button background
            viewHolder.corners[0].setVisibility( View.GONE );
            viewHolder.corners[1].setVisibility( View.GONE );
            viewHolder.defaultButton.setBackgroundResource( R.drawable.risky_pic_btn_large_dialog_background );
        }
    }

    /**
     * Sends an analytics event tagged with the game session, the game name and the conversation
     * id; the note is added only when it is not null. The session holder's callback is cast to
     * NPAnalyticsWrapperImpl, so a callback of another type throws ClassCastException.
     */
    private static void buildLogEvent( AppServices gartaBexApi, GameMessage message, String eventName, String note ) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put( "game_sessionid", message.getSessionId() );
        properties.put( "gameid", GameService.Game.RISKYPIC.toString() );
        properties.put( "threadid", message.getConversationId() );
        if ( note != null ) {
            properties.put( "note", note );
        }
        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexApi.getSessionHolder()).callback).trackEvent( eventName, properties );
    }

    /**
     * Counts the whole repeat views the in-app action balance can pay for. The division keeps the
     * balance's scale and rounds down, and floor drops any remaining fraction: a balance of 7.5
     * gives 7.5 / 1.0 = 7.5, then 7. A zero or negative balance yields zero or less, which
     * setupConcludedView treats as no credit.
     */
    private static int getAllowedRepeatViewCount( AppServices gartaBexApi ) {
        BigDecimal balance = new BigDecimal( gartaBexApi.getUserService().getLoggedInUser().getBalanceForType( Balance.BalanceType.IN_APP_ACTION ) );
        BigDecimal numReplays = balance.divide( COST_PER_REPLAY, RoundingMode.DOWN );
        return (int) Math.floor( numReplays.doubleValue() );
    }

    /**
     * Two-panel view for an invite the current user sent. The other player's slot shows the unsent
     * placeholder, the user's own slot shows their thumbnail, and one button nudges the receiver.
     */
    private static void setupInviteSentView( final Context context,
                                             final AlertDialog dialog,
                                             final AppServices gartaBexApi,
                                             final ConversationInterface conversationInterface,
                                             ViewHolder viewHolder,
                                             final GameMessage message ) {
        // The one-panel container is hidden because the holder may have shown a received invite
        // before.
        viewHolder.onePanelContainer.setVisibility( View.GONE );
        viewHolder.twoPanelContainer.setVisibility( View.VISIBLE );
        viewHolder.imageContainer.setVisibility( View.VISIBLE );
        setupConfetti( context, viewHolder, message );

        String friendName = getReceiverName( context, gartaBexApi, message );

        viewHolder.titleView.setVisibility( View.VISIBLE );
        viewHolder.titleView.setText( R.string.risky_pic_invite_sent_title );
        viewHolder.descriptionView.setText( context.getResources().getString( R.string.risky_pic_invite_sent_description, friendName ) );
        viewHolder.player1TitleView.setText( R.string.risky_pic_their_pic );
        viewHolder.player2TitleView.setText( R.string.risky_pic_your_pic );

        // their pic is shown as the unsent placeholder
        viewHolder.player1ImageView.setImageResource( R.drawable.risky_pic_unsent );
        // The placeholder card is drawn flat. Its radius and elevation stay zero until a later
        // bind passes this card to getPixelatedThumbnail, which restores the saved values.
        viewHolder.player1ImageCardView.setRadius( 0 );
        viewHolder.player1ImageCardView.setCardElevation( 0 );

        // Alphas are reset to fully opaque because the concluded view dims these same views, and a
        // reused holder may have shown that view.
        viewHolder.player1ImageView.setAlpha( 1.0f );
        viewHolder.player1ImageCardView.setAlpha( 1.0f );
        viewHolder.player2ImageView.setAlpha( 1.0f );
        viewHolder.player2ImageCardView.setAlpha( 1.0f );

        // myImage is true, so this requests the current user's own picture; player1ImageView is
        // not requested and keeps the placeholder.
        getPixelatedThumbnail(
                context,
                gartaBexApi,
                viewHolder,
                message,
                true,
                viewHolder.player2ImageView,
                viewHolder.player2ImageCardView,
                viewHolder.itemView
        );

        viewHolder.defaultButton.setVisibility( View.GONE );
        viewHolder.leftDefaultButton.setVisibility( View.GONE );
        viewHolder.rightDefaultButton.setVisibility( View.GONE );
        viewHolder.otherButton.setVisibility( View.VISIBLE );

        viewHolder.otherButton.setText( R.string.risky_pic_button_nudge );
        viewHolder.otherButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // dialog is null for inline binds, so only the popup gets dismissed here.
                if ( dialog != null ) {
                    dialog.dismiss();
                }

                doNudge( context, gartaBexApi, conversationInterface, message );
            }
        } );
    }

    /**
     * One-panel view for an invite or nudge from the other player: a logo, a text naming the
     * sender and a pixelated thumbnail of their picture, with one button to start playing.
     */
    private static void setupInviteReceivedView( final Context context,
                                                 final AlertDialog dialog,
                                                 final AppServices gartaBexApi,
                                                 final ConversationInterface conversationInterface,
                                                 ViewHolder viewHolder,
                                                 final GameMessage message ) {
        viewHolder.onePanelContainer.setVisibility( View.VISIBLE );
        viewHolder.twoPanelContainer.setVisibility( View.GONE );

        setupConfetti( context, viewHolder, message );
        boolean isNudge = message.getAction() == GameMessage.Action.NUDGE;

        viewHolder.logoView.setImageResource( R.drawable.risky_pic_logo_simple );
        viewHolder.description1View.setText(
                context.getResources().getString(
                        isNudge ? R.string.risky_pic_nudge_received_description : R.string.risky_pic_invite_received_description,
                        message.getAuthor().getDisplayString()
                )
        );

        // The sender's picture is requested with myImage false and no card, so no card shape is
        // restored for the one-panel image.
        getPixelatedThumbnail(
                context,
                gartaBexApi,
                viewHolder,
                message,
                false,
                viewHolder.imageView,
                null,
                viewHolder.itemView
        );

        viewHolder.otherButton.setVisibility( View.GONE );
        viewHolder.leftDefaultButton.setVisibility( View.GONE );
        viewHolder.rightDefaultButton.setVisibility( View.GONE );
        viewHolder.defaultButton.setVisibility( View.VISIBLE );

        viewHolder.defaultButton.setText( isNudge ? R.string.risky_pic_button_play_from_nudge : R.string.risky_pic_button_play_from_invite );
        viewHolder.defaultButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                if ( dialog != null ) {
                    dialog.dismiss();
                }

                // An offline tap shows a no-connection alert and changes nothing. Online, the
                // invite is accepted only while the stored game state still allows ACCEPT;
                // otherwise an already-played error offers to play again.
                boolean isConnectedToInternet = isNetworkAvailable( context );

                if( isConnectedToInternet == true ) {
                    if ( canMakeAction( gartaBexApi, message, GameMessage.Action.ACCEPT ) ) {
                        conversationInterface.onAcceptGameInvite( message );
                    } else {
                        showErrorMessage( context, conversationInterface, message, R.string.risky_pic_error_already_played );
                    }
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder( context );
                    alert.setMessage( R.string.imoji_no_internet_message );
                    alert.setCancelable( true );
                    alert.setPositiveButton(
                            android.R.string.ok,
                            null
                    );
                    alert.show();

                }
            }
        } );
    }

    /**
     * Text-only view for a nudge the current user sent: the image area and confetti are hidden and
     * the button nudges again. setupConfetti is not called, so confettiNeedsUpdate keeps its value
     * for the next bind.
     */
    private static void setupNudgeSentView( final Context context,
                                            final AlertDialog dialog,
                                            final AppServices gartaBexApi,
                                            final ConversationInterface conversationInterface,
                                            ViewHolder viewHolder,
                                            final GameMessage message ) {
        viewHolder.onePanelContainer.setVisibility( View.GONE );
        viewHolder.twoPanelContainer.setVisibility( View.VISIBLE );
        viewHolder.imageContainer.setVisibility( View.GONE );

        // Animations are cleared before hiding, so confetti started by an earlier bind of this
        // holder stops.
        for ( ImageView confetti : viewHolder.confettiViews ) {
            confetti.clearAnimation();
            confetti.setVisibility( View.GONE );
        }

        String friendName = getReceiverName( context, gartaBexApi, message );

        viewHolder.titleView.setVisibility( View.GONE );
        viewHolder.descriptionView.setText( context.getResources().getString( R.string.risky_pic_nudge_sent_description, friendName ) );

        viewHolder.defaultButton.setVisibility( View.GONE );
        viewHolder.leftDefaultButton.setVisibility( View.GONE );
        viewHolder.rightDefaultButton.setVisibility( View.GONE );
        viewHolder.otherButton.setVisibility( View.VISIBLE );

        viewHolder.otherButton.setText( R.string.risky_pic_button_nudge_again );
        viewHolder.otherButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                if ( dialog != null ) {
                    dialog.dismiss();
                }

                doNudge( context, gartaBexApi, conversationInterface, message );
            }
        } );
    }

    /**
     * Two-panel view for an accept whose game state is CONCLUDED, with both thumbnails dimmed.
     * With credit or packs to buy, the left button replays or buys and the right one starts a new
     * game; with neither, only a full-width play-again button shows.
     */
    private static void setupConcludedView( final Activity activity,
                                            final AlertDialog dialog,
                                            final AppServices gartaBexApi,
                                            final ConversationInterface conversationInterface,
                                            final ViewHolder viewHolder,
                                            final GameMessage message ) {
        viewHolder.onePanelContainer.setVisibility( View.GONE );
        viewHolder.twoPanelContainer.setVisibility( View.VISIBLE );
        viewHolder.imageContainer.setVisibility( View.VISIBLE );
        setupConfetti( activity, viewHolder, message );

        viewHolder.titleView.setVisibility( View.VISIBLE );
        viewHolder.titleView.setText( R.string.risky_pic_accept_sent_title );
        viewHolder.descriptionView.setText( R.string.risky_pic_accept_sent_description );
        viewHolder.player1TitleView.setText( R.string.risky_pic_their_pic );
        viewHolder.player2TitleView.setText( R.string.risky_pic_your_pic );

        // The dim level comes from the alpha byte of a colour resource, scaled to 0..1: an alpha
        // byte of 0x80 gives 128 / 255, about 0.5. The unsigned shift keeps colours with alpha
        // above 0x7F from turning negative.
        float alpha = (float)( activity.getResources().getColor( R.color.risky_pic_seen_photo_alpha ) >>> 24 ) / 255.0f;
        viewHolder.player1ImageView.setAlpha( alpha );
        viewHolder.player1ImageCardView.setAlpha( alpha );
        viewHolder.player2ImageView.setAlpha( alpha );
        viewHolder.player2ImageCardView.setAlpha( alpha );

        getPixelatedThumbnail(
                activity,
                gartaBexApi,
                viewHolder,
                message,
                false,
                viewHolder.player1ImageView,
                viewHolder.player1ImageCardView,
                viewHolder.itemView
        );

        getPixelatedThumbnail(
                activity,
                gartaBexApi,
                viewHolder,
                message,
                true,
                viewHolder.player2ImageView,
                viewHolder.player2ImageCardView,
                viewHolder.itemView
        );

        viewHolder.otherButton.setVisibility( View.GONE );

        // Both values are read once at bind time and captured by the listeners, so a balance
        // change after binding shows only on the next bind.
        final int numRepeatViews = getAllowedRepeatViewCount( gartaBexApi );
        final List<Product> repeatViewPacks = getPurchasableItems( gartaBexApi );

        // A null or empty pack list counts as nothing to buy.
        boolean canBuyRepeatViews = ( repeatViewPacks != null && !repeatViewPacks.isEmpty() );

        if ( numRepeatViews > 0 || canBuyRepeatViews ) {
            // repeat views are available or can be bought

            viewHolder.defaultButton.setVisibility( View.GONE );
            viewHolder.leftDefaultButton.setVisibility( View.VISIBLE );
            viewHolder.rightDefaultButton.setVisibility( View.VISIBLE );

            // The right button always restarts the game through onReplayGame, whichever left
            // button is shown.
            viewHolder.rightDefaultButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    if ( dialog != null ) {
                        dialog.dismiss();
                    }
                    conversationInterface.onReplayGame( message );
                }
            } );

            if ( numRepeatViews > 0 ) {
                // Uses the singular string for exactly one view; the count is also the format
                // argument, so 3 views formats the plural string with 3.
                int stringId = numRepeatViews == 1 ? R.string.risky_pic_repeat_view_button_singular : R.string.risky_pic_repeat_view_button;
                viewHolder.leftDefaultButton.setText( activity.getString( stringId, numRepeatViews ) );
                viewHolder.leftDefaultButton.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View view ) {
                        if ( dialog != null ) {
                            dialog.dismiss();
                        }

                        buildLogEvent( gartaBexApi, message, "riskyPixViewAgainTap", Integer.toString( numRepeatViews ) );
                        // The repeat view is spent through replayGame, which disables this button
                        // until the game service answers.
                        replayGame( activity, viewHolder.leftDefaultButton, gartaBexApi, conversationInterface, message );
                    }
                } );
            } else {
                // No credit, but packs exist, so the left button opens the pack dialog. The source
                // dialog is not dismissed; the pack dialog opens on top of it.
                viewHolder.leftDefaultButton.setText( R.string.risky_pic_view_pic_again );
                viewHolder.leftDefaultButton.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View view ) {
                        buildLogEvent( gartaBexApi, message, "riskyPixViewAgainNoCreditTap", null );
                        startPurchaseFlow( repeatViewPacks, activity, dialog, gartaBexApi, conversationInterface, viewHolder, message );
                    }
                } );
            }

        } else {
            // no repeat views available: only offer to play again

            viewHolder.leftDefaultButton.setVisibility( View.GONE );
            viewHolder.rightDefaultButton.setVisibility( View.GONE );
            // With no credit and nothing to buy, the full-width button starts a new game.
            viewHolder.defaultButton.setVisibility( View.VISIBLE );

            viewHolder.defaultButton.setText( R.string.risky_pic_button_play_again );
            viewHolder.defaultButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    if ( dialog != null ) {
                        dialog.dismiss();
                    }
                    conversationInterface.onReplayGame( message );
                }
            } );
        }
    }

    /**
     * Spends one repeat view for this game session. The blocking replayGameSync call goes to
     * gartaBexApi.execute, and the result comes back through a Handler created here, so the caller
     * must be on a thread with a Looper. On success it calls onViewGame with true, where the
     * accept view passes false, then refreshes the balance; on failure it shows an alert.
     */
    private static void replayGame( final Context context,
                                    final Button button,
                                    final AppServices gartaBexApi,
                                    final ConversationInterface conversationInterface,
                                    final GameMessage message ) {
        final Handler handler = new Handler();
        // Disabled so a second tap can't start another request while this one runs; it is
        // re-enabled on either outcome.
        button.setEnabled( false );

        gartaBexApi.execute( new Runnable() {
            @Override
            public void run() {
                // success is whatever replayGameSync reports for this game id and session id.
                final boolean success = gartaBexApi.getGameService().replayGameSync( message.getGameId(), message.getSessionId() );

                handler.post( new Runnable() {
                    @Override
                    public void run() {
                        button.setEnabled( true );
                        if ( success ) {
                            conversationInterface.onViewGame( message, true );
                            gartaBexApi.getUserService().refreshUserBalance();
                        } else {
                            AlertDialog.Builder alert = new AlertDialog.Builder( context );
                            alert.setMessage( R.string.risky_pic_repeat_view_fail );
                            alert.setCancelable( true );
                            alert.setPositiveButton(
                                    android.R.string.ok,
                                    null
                            );
                            alert.show();
                        }
                    }
                } );
            }
        } );
    }

    /**
     * Two-panel view for an accept message whose game is not yet concluded. Both thumbnails show
     * at full opacity, and one button opens the result.
     */
    private static void setupAcceptReceivedView( final Context context,
                                                 final AlertDialog dialog,
                                                 final AppServices gartaBexApi,
                                                 final ConversationInterface conversationInterface,
                                                 ViewHolder viewHolder,
                                                 final GameMessage message ) {
        viewHolder.onePanelContainer.setVisibility( View.GONE );
        viewHolder.twoPanelContainer.setVisibility( View.VISIBLE );
        viewHolder.imageContainer.setVisibility( View.VISIBLE );
        setupConfetti( context, viewHolder, message );

        viewHolder.titleView.setVisibility( View.VISIBLE );
        viewHolder.titleView.setText( R.string.risky_pic_accept_received_title );
        viewHolder.descriptionView.setText(
                context.getResources().getString(
                        R.string.risky_pic_accept_received_description,
                        message.getAuthor().getDisplayString()
                )
        );
        viewHolder.player1TitleView.setText( R.string.risky_pic_their_pic );
        viewHolder.player2TitleView.setText( R.string.risky_pic_your_pic );

        viewHolder.player1ImageView.setAlpha( 1.0f );
        viewHolder.player1ImageCardView.setAlpha( 1.0f );
        viewHolder.player2ImageView.setAlpha( 1.0f );
        viewHolder.player2ImageCardView.setAlpha( 1.0f );

        getPixelatedThumbnail(
                context,
                gartaBexApi,
                viewHolder,
                message,
                false,
                viewHolder.player1ImageView,
                viewHolder.player1ImageCardView,
                viewHolder.itemView
        );

        getPixelatedThumbnail(
                context,
                gartaBexApi,
                viewHolder,
                message,
                true,
                viewHolder.player2ImageView,
                viewHolder.player2ImageCardView,
                viewHolder.itemView
        );

        viewHolder.otherButton.setVisibility( View.GONE );
        viewHolder.leftDefaultButton.setVisibility( View.GONE );
        viewHolder.rightDefaultButton.setVisibility( View.GONE );
        viewHolder.defaultButton.setVisibility( View.VISIBLE );

        viewHolder.defaultButton.setText( R.string.risky_pic_button_view );
        viewHolder.defaultButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                if ( dialog != null ) {
                    dialog.dismiss();
                }

                // Same checks as the invite button, but against COMPLETED: viewing is refused only
                // once the stored state is CONCLUDED, with an already-viewed error that offers a
                // new game.
                boolean isConnectedToInternet = isNetworkAvailable( context );

                if( isConnectedToInternet == true ) {
                    if ( canMakeAction( gartaBexApi, message, GameMessage.Action.COMPLETED ) ) {
                        conversationInterface.onViewGame( message, false );
                    } else {
                        showErrorMessage( context, conversationInterface, message, R.string.risky_pic_error_already_viewed );
                    }
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder( context );
                    alert.setMessage( R.string.imoji_no_internet_message );
                    alert.setCancelable( true );
                    alert.setPositiveButton(
                            android.R.string.ok,
                            null
                    );
                    alert.show();

                }
            }
        } );
    }

    /**
     * Sends a nudge for the message's game and returns whether it was sent. The game state must
     * allow NUDGE, the message status must be one of the listed codes, the same session must not
     * have been nudged within the last 10 000 ms, and the image URL must not be local. Every
     * refusal except the state check shows the same timeout alert.
     */
    public static boolean doNudge( Context context, AppServices gartaBexAPI, final ConversationInterface conversationInterface, final GameMessage message ) {
        if ( canMakeAction( gartaBexAPI, message, GameMessage.Action.NUDGE ) ) {
            int status = message.getMessageStatus();

            boolean canNudge = ( status == 1 ||
                    status == 4 ||
                    status == 5 ||
                    status == 8 ||
                    status == 6 );

            // Example: a nudge for session S at time T, then another for S at T + 4000 ms, is
            // refused because T + 4000 < T + 10000; from T + 10000 it is allowed again.
            if ( canNudge && lastNudgeSessionId != null && lastNudgeSessionId.equals( message.getSessionId() ) ) {
                if ( System.currentTimeMillis() < lastNudgeTime + NUDGE_THROTTLE_TIMEOUT_MS ) {
                    canNudge = false;
                }
            }

            // The application context must be a GartaBexApplication, because it is cast without a
            // check.
            GartaBexApplication app = (GartaBexApplication) context.getApplicationContext();

            if ( app.appComponents.urlHelper.isLocalUri( message.getImageUrl() ) ) {
                // no nudge while the image url is still local
                canNudge = false;
            }

            if ( !canNudge ) {
                AlertDialog.Builder alert = new AlertDialog.Builder( context );
                alert.setMessage( R.string.risky_pic_nudge_timeout );
                alert.setCancelable( true );
                alert.setPositiveButton(
                        android.R.string.ok,
                        null
                );
                alert.show();
                return false;
            }

            // The nudge goes through the conversation found by id; the controller is cast to
            // ConversationController without a check.
            Conversation conversation = ((ConversationController) gartaBexAPI.getConversationController()).findConversationById( message.getConversationId() );
            ((ConversationController) gartaBexAPI.getConversationController()).sendGameNudge( conversation, message );
            // The throttle record is updated only after sendGameNudge returns, so a refused nudge
            // never restarts the wait.
            lastNudgeTime = System.currentTimeMillis();
            lastNudgeSessionId = message.getSessionId();
        } else {
            showErrorMessage( context, conversationInterface, message, R.string.risky_pic_error_already_played );
            return false;
        }

        return true;
    }

    /**
     * Builds confetti at most once per bound message, passing the message and the seven confetti
     * views to RiskyPicOptions.
     */
    private static void setupConfetti( Context context, ViewHolder viewHolder, GameMessage message ) {
        if ( viewHolder.confettiNeedsUpdate ) {
            viewHolder.confettiNeedsUpdate = false;
            RiskyPicOptions.setupConfetti( context, message, viewHolder.confettiViews );
        }
    }

    /**
     * Decides from the stored game state whether an action is still allowed. With no message, only
     * INVITE passes; with no stored state, every action passes. Otherwise INVITE is refused, NUDGE
     * and ACCEPT pass only while INVITED or AWAITING_ACCEPTANCE, COMPLETED passes unless
     * CONCLUDED, and any other action is refused.
     */
    public static boolean canMakeAction( AppServices gartaBexAPI, GameMessage message, GameMessage.Action action ) {

        if ( message == null ) {
            // without a message only an invite is allowed
            return action == GameMessage.Action.INVITE;
        }

        GameService.GameState currentState = gartaBexAPI.getGameService().getGameState(
                message.getGameId(),
                message.getSessionId()
        );

        if ( currentState == null ) {
            // no known game state: any action is allowed
            return true;
        }

        // Starts true, so the switch only has to mark refusals.
        boolean result = true;

        switch ( action ) {
            case INVITE:
                result = false;
                break;
            case NUDGE:
                switch ( currentState ) {
                    case INVITED:
                    case AWAITING_ACCEPTANCE:
                        break;
                    default:
                        result = false;
                        break;
                }
                break;
            case ACCEPT:
                switch ( currentState ) {
                    case INVITED:
                    case AWAITING_ACCEPTANCE:
                        break;
                    default:
                        result = false;
                        break;
                }
                break;
            case COMPLETED:
                if ( currentState == GameService.GameState.CONCLUDED ) {
                    result = false;
                }
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    /**
     * Shows an alert with the given text, a cancel button that only closes it, and a play-again
     * button that calls onReplayGame for the message.
     */
    public static void showErrorMessage( Context context, final ConversationInterface conversationInterface, final GameMessage message, @StringRes int messageId ) {
        AlertDialog.Builder alert = new AlertDialog.Builder( context );
        alert.setMessage( messageId );
        alert.setCancelable( true );
        alert.setNegativeButton(
                R.string.risky_pic_button_cancel,
                null
        );
        alert.setPositiveButton(
                R.string.risky_pic_button_play_again,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        conversationInterface.onReplayGame( message );
                    }
                }
        );
        alert.show();
    }

    /**
     * Picks a name for the other party in the message's conversation: the contact's first name,
     * else the persona's first name, else the contact method's display string. The generic friend
     * string is used when all of these are empty or no other party is found.
     */
    public static String getReceiverName( Context context, AppServices gartaBexAPI, Message message ) {
        String friendName = null;

        Conversation conversation = ((ConversationController) gartaBexAPI.getConversationController()).findConversationById( message.getConversationId() );
        ContactMethod contactMethod = ConversationUtils.findOtherParty( conversation, message.getAuthor().getPersona() );

        if ( contactMethod != null ) {
            if ( contactMethod.getContact() != null ) {
                friendName = contactMethod.getContact().getFirstName();
            }
            if ( TextUtils.isEmpty( friendName ) && contactMethod.getPersona() != null ) {
                friendName = contactMethod.getPersona().getFirstName();
            }
            if ( TextUtils.isEmpty( friendName ) ) {
                friendName = contactMethod.getDisplayString();
            }
        }
        if ( TextUtils.isEmpty( friendName ) ) {
            friendName = context.getResources().getString( R.string.risky_pic_your_friend );
        }
        return friendName;
    }

    /**
     * Restores the card's saved shape, then requests either the user's own picture (myImage true)
     * or the other player's. When the result arrives, it is dropped if the holder has been rebound
     * to a different message; otherwise a loaded bitmap is scaled to parentView, and a failure
     * clears the image.
     */
    private static void getPixelatedThumbnail( final Context context,
                                               AppServices gartaBexApi,
                                               final ViewHolder viewHolder,
                                               final GameMessage message,
                                               final boolean myImage,
                                               final ImageView imageView,
                                               CardView cardView,
                                               final View parentView ) {
        if ( cardView != null ){
            cardView.setRadius( viewHolder.cardRadius );
            cardView.setCardElevation( viewHolder.cardElevation );
        }

        RiskyPicThumbnailHelper.getInstance().getThumbnail(
                context,
                gartaBexApi,
                message,
                myImage,
                new NotificationHelper.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap ) {
                        // Uses equals rather than identity, so an equal message object rebound to
                        // the holder still receives the image.
                        if ( message.equals( viewHolder.message ) ) {
                            bitmap = RiskyPicThumbnailHelper.getInstance().scaleThumbnailForView( context, bitmap, parentView );
                            imageView.setImageBitmap( bitmap );
                        }
                    }

                    @Override
                    public void onFailure() {
                        if ( message.equals( viewHolder.message ) ) {
                            imageView.setImageBitmap( null );
                        }
                    }
                }
        );
    }

    /**
     * Cache of the four corner overlays, indexed by position and shared across all contexts; each
     * is built on first use and never cleared.
     */
    private static final Bitmap[] corners = new Bitmap[4];

    /**
     * Draws a size × size white square and erases a circle of radius size centred on one of its
     * corners, leaving a white mask outside a rounded corner. Position 0 centres the circle at
     * (size, size) and keeps the top-left; 1 at (0, size) keeps the top-right; 2 at (0, 0) keeps
     * the bottom-right; 3 at (size, 0) keeps the bottom-left. Positions outside 0 to 3 throw
     * ArrayIndexOutOfBoundsException.
     */
    @SuppressWarnings( "SuspiciousNameCombination" )
    public static Bitmap getChatBubbleCornerOverlay( Context context, int position ) {
        if ( corners[position] == null ) {
            int size = context.getResources().getDimensionPixelSize( R.dimen.chat_bubbles_corner_radius );
            int x = 0;
            int y = 0;

            if ( position == 0 || position == 3 ) {
                x = size; // top left or bottom left -- circle is to the right
            }

            if ( position == 0 || position == 1 ) {
                y = size; // top left or top right -- circle is below
            }

            // ARGB_8888 has an alpha channel, which the erased circle needs in order to become
            // transparent.
            Bitmap corner = Bitmap.createBitmap( size, size, Bitmap.Config.ARGB_8888 );
            Canvas cornerCanvas = new Canvas( corner );
            Paint paint = new Paint();
            paint.setColor( Color.WHITE );
            cornerCanvas.drawRect( 0, 0, size, size, paint );

            // CLEAR makes the circle erase pixels to transparent instead of painting, and
            // anti-aliasing softens its edge.
            paint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.CLEAR ) );
            paint.setAntiAlias( true );
            cornerCanvas.drawCircle( x, y, size, paint );

            corners[position] = corner;
        }
        return corners[position];
    }

    /**
     * Returns the quantity of the first in-app action feature that has one, else 3. Both the pack
     * sort order and each pack's view count use this value.
     */
    private static BigDecimal getGemQuantityForProduct( Product product ) {

        if ( product.getProductFeatures() != null ) {
            for ( ProductImpl.ProductFeature feature : product.getProductFeatures() ) {
                if ( Balance.BalanceType.IN_APP_ACTION.equals( feature.getBalanceType() ) ) {
                    if ( feature.getQuantity() != null ) {
                        return feature.getQuantity();
                    }
                }
            }
        }

        // default when the product has no in-app action quantity
        return new BigDecimal( 3 );
    }

    /**
     * Fetches the in-app action products. Collections.sort reorders the list returned by the
     * billing manager in place.
     */
    private static List<Product> getPurchasableItems( AppServices gartaBexAPI ) {
        List<Product> result = ((BillingProductManager) gartaBexAPI.getBillingService()).getProductsByBalanceType( Balance.BalanceType.IN_APP_ACTION );

        // sort by quantity, largest first; keep at most MAX_PURCHASABLE_ITEMS from the end.
        Collections.sort( result, new Comparator<Product>() {
            // The arguments to compareTo are swapped, which gives descending order by quantity.
            @Override
            public int compare( Product product0, Product product1 ) {
                return getGemQuantityForProduct( product1 ).compareTo( getGemQuantityForProduct( product0 ) );
            }
        } );

        // Example: quantities 10, 5, 3 and 1 sort to 10, 5, 3, 1, and the subList from index 1 to
        // 4 keeps 5, 3, 1.
        if ( result.size() > MAX_PURCHASABLE_ITEMS ) {
            result = result.subList( result.size() - MAX_PURCHASABLE_ITEMS, result.size() );
        }

        return result;
    }

    /**
     * Shows a dialog with up to three pack buttons, each labelled with its view count and
     * localised price. The first tap on any pack or the cancel button wins, and the dialog closes
     * 250 ms later. A pack tap also starts a consumable purchase on the activity with
     * REQUEST_CODE_PURCHASE.
     */
    private static void startPurchaseFlow( final List<Product> products,
                                           final Activity activity,
                                           final AlertDialog srcDialog,
                                           final AppServices gartaBexAPI,
                                           final ConversationInterface conversationInterface,
                                           final ViewHolder viewHolder,
                                           final GameMessage message ) {

        // One label per product, in the order from getPurchasableItems.
        String[] displayOptions = new String[products.size()];

        for ( int i = 0; i < products.size(); i++ ) {
            Product product = products.get( i );
            String displayPrice;
            try {
                // Formats the price in the product's currency using the default locale. Any
                // failure, such as an unknown currency code, falls back to the raw display price
                // followed by the currency code.
                Currency currency = Currency.getInstance( product.getCurrency() );
                NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
                currencyFormat.setCurrency( currency );
                displayPrice = currencyFormat.format( product.getDisplayPriceAsBigDecimal().doubleValue() );
            } catch ( Exception ex ) {
                displayPrice = product.getDisplayPrice() + " " + product.getCurrency();
            }

            BigDecimal gems = getGemQuantityForProduct( product );
            // Legacy rounding mode 1 (ROUND_DOWN) keeps the gem quantity's scale, and intValue
            // then drops any fraction, so 5 gems make 5 views.
            BigDecimal views = gems.divide( COST_PER_REPLAY, 1 );
            displayOptions[i] = activity.getString( R.string.risky_pic_repeat_view_pack_buy, views.intValue(), displayPrice );
        }

        View customView = LayoutInflater.from( activity ).inflate( R.layout.dialog_risky_pic_repeat_view_purchase, null );
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( activity );
        dialogBuilder.setView( customView );
        dialogBuilder.setCancelable( true );
        final AlertDialog dialog = dialogBuilder.create();

        // A one-element array, so the anonymous listeners can share and change the flag. The first
        // tap on any pack or cancel button sets it, and every later tap then does nothing.
        final boolean[] dismissed = new boolean[]{ false };

        // Exactly three button ids, matching MAX_PURCHASABLE_ITEMS; a product past the third would
        // get no button.
        int[] optionButtonIds = new int[] { R.id.button_0, R.id.button_1, R.id.button_2 };

        for ( int i = 0; i < optionButtonIds.length; i++ ) {
            Button button = (Button) customView.findViewById( optionButtonIds[i] );
            // Buttons beyond the number of packs are hidden: with two packs, button_2 is gone.
            if ( displayOptions.length <= i ) {
                button.setVisibility( View.GONE );
            } else {
                button.setText( displayOptions[i] );
                final Product product = products.get( i );
                button.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        if ( !dismissed[0] ) {
                            dismissed[0] = true;

                            buildLogEvent( gartaBexAPI, message, "riskyPixViewAgainPurchase", null );

                            final Handler handler = new Handler();
                            Runnable go = new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    ((BillingProductManager) gartaBexAPI.getBillingService()).makeConsumablePurchase(
                                            activity,
                                            product,
                                            REQUEST_CODE_PURCHASE
                                    );
                                }
                            };
                            // The dismiss and the purchase run 250 ms after the tap rather than at
                            // once.
                            handler.postDelayed( go, 250 );
                        }
                    }
                } );
            }
        }

        ( customView.findViewById( R.id.cancel_button ) ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if ( !dismissed[0] ) {
                    dismissed[0] = true;

                    // Cancel logs its own event before closing; the dismissed flag makes this
                    // happen at most once per dialog.
                    buildLogEvent( gartaBexAPI, message, "riskyPixViewAgainCancelPurchase", null );

                    final Handler handler = new Handler();
                    Runnable go = new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    };
                    handler.postDelayed( go, 250 );
                }
            }
        } );

        dialog.show();
    }

    /**
     * Returns true whenever the connectivity service reports an active network; it does not check
     * whether that network is connected.
     */
    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null;
    }
}
