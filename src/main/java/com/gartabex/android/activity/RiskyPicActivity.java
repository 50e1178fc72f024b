/*
 * Runs a full-screen picture game inside a conversation. The player spins a strip of images to
 * pick one, and that pick is sent as an invite or an acceptance. Afterwards the player views the
 * two exchanged pictures, each revealed by taps from coarse pixel blocks up to full resolution.
 * onCreate chooses a Mode from the intent's game message and inflates the player scene, waiting
 * for storage permission if needed, and for an existing game also the viewer scene.
 * setupPlayerView builds the floating fake chat and the spinner, and a finished spin calls
 * makeMove. The activity then either closes or switches to viewing through setupViewerView,
 * showScaledBitmaps, setImageIndex and finishViewingPic. Those steps share the bitmaps ladder,
 * currentBitmapIndex, showReceivedMessage, progressAnimator, mode and gameMessage, and they always
 * show the player's own picture before the other party's.
 */
package com.gartabex.android.activity;

import app.ads4.KeyboardUtils;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorlavel.textplus.R;
import app.conversations.ConversationController;
import app.elretec.ImageLoaderWrapperImpl;
import app.notification.NotificationHelper;
import app.session.SessionHolder;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.util.ConversationUtils;
import com.gartabex.android.util.MatrixAnimation;
import com.gartabex.android.util.PermissionsUtil;
import com.gartabex.android.util.UIUtils;
import com.gartabex.android.view.CharacterDrawable;
import com.gartabex.android.view.LockableScrollView;
import com.gartabex.android.view.RiskyPicImageList;
import com.gartabex.android.view.RiskyPicOptions;
import com.gartabex.android.view.RiskyPicSpinnerView;
import com.gartabex.android.view.RiskyPicThumbnailHelper;
import com.gartabex.android.view.StrokeTextView;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.GameMessage;
import com.gartabex.data.Message;
import com.gartabex.data.Persona;
import com.gartabex.data.impl.GameMessageImpl;
import com.gartabex.data.impl.PendingMultiMediaMessage;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.util.Logger;

import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks because building the player scene needs the storage
 * permission: a grant re-runs setupPlayerView with the launch intent, and a denial closes the
 * screen.
 */
public class RiskyPicActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private static final String TAG = RiskyPicActivity.class.getSimpleName();

    public static final boolean ROTATE_LANDSCAPE_PHOTOS = true;
    public static final boolean TEST_SPINNER_ONLY = false;

    public static final String CONVERSATION_ID = "com.gartabex.android.CONVERSATION_ID";
    public static final String GAME_MESSAGE_ID = "com.gartabex.android.GAME_MESSAGE_ID";
    /**
     * These three keys describe the earlier chat bubbles and are read with an index appended, for
     * example PREV_MESSAGE_WIDTH_ID + 0, + 1 and so on, until a width or height is missing or not
     * positive.
     */
    public static final String PREV_MESSAGE_WIDTH_ID = "com.gartabex.android.PREV_MESSAGE_WIDTH_ID";
    public static final String PREV_MESSAGE_HEIGHT_ID = "com.gartabex.android.PREV_MESSAGE_HEIGHT_ID";
    public static final String PREV_MESSAGE_IS_AUTHOR_ID = "com.gartabex.android.PREV_MESSAGE_IS_AUTHOR_ID";
    public static final String IS_REPEAT_VIEW = "com.gartabex.android.IS_REPEAT_VIEW";

    /**
     * onCreate chooses PLAY_NEW_GAME when there is no game message, PLAY_FROM_INVITE for an invite
     * or nudge from the other party, and VIEW_FROM_ACCEPT otherwise; VIEW_FROM_INVITE is set only
     * after the player makes a move from an invite.
     */
    private enum Mode {
        PLAY_NEW_GAME,
        PLAY_FROM_INVITE,
        VIEW_FROM_INVITE,
        VIEW_FROM_ACCEPT
    }

    /**
     * Length of the countdown that follows a full reveal; startCountdownTimer turns 3 into 3000
     * ms, and setProgress uses it to show whole seconds left.
     */
    private static final float COUNTDOWN_DURATION = 3; // seconds
    /**
     * After 4000 ms the preload loading message is replaced by the spinner even if too few images
     * have been preloaded.
     */
    private static final int PRELOAD_TIMEOUT_MS = 4000;

    /**
     * Multiplied by each factor below, this gives the short side of each pixelated step: 8, 16, 32
     * and 48 pixels.
     */
    public static final int PIXELATED_BITMAP_SIZE = 8;
    private static final int[] PIXELATED_SIZE_FACTORS = {1, 2, 4, 6};
    /**
     * Upper bound on how many preloaded images shouldShowLoadingScreen asks for; a smaller image
     * list lowers the bound to its size.
     */
    private static final int PRELOAD_COUNT = 40;
    /**
     * The number of images the spinner shows at once; it is passed to the spinner and also counted
     * as already covered in shouldShowLoadingScreen.
     */
    private static final int NUM_IMAGES_IN_SPINNER = 8;

    private ViewGroup container;
    private Conversation conversation;
    private GameMessage gameMessage;
    private boolean isRepeatView;
    private ViewGroup playerSceneViewGroup;
    private ViewGroup viewerSceneViewGroup;
    private StrokeTextView descriptionTextView;
    private TextView instructionsTextView;
    private ProgressBar progressBar;
    private TextView progressCounter;
    private Button viewerContinueButton;
    private View instructionsBackgroundView;
    private ImageView photoView;
    private ImageView twoPanelPhoto1;
    private ImageView twoPanelPhoto2;
    private TextView twoPanelDescription;
    private RiskyPicSpinnerView spinnerView;
    private View sendingMessageView;

    /**
     * Not final after onCreate: a successful move from an invite changes it to VIEW_FROM_INVITE,
     * which lets setupViewerView start loading pictures.
     */
    private Mode mode;
    /**
     * Ensures the entrance animation runs at most once, whichever of onResume (below Lollipop) or
     * onEnterAnimationComplete reaches it first; setupPlayerView also reads it to skip the staged
     * entrance when the flag is already set.
     */
    private boolean hasShownInitAnimation = false;
    /**
     * Built by setupPlayerView only when fancy animations are on and the entrance has not played
     * yet; showInitAnimation runs it once and then drops it.
     */
    private Runnable initAnimation;

    //true if we have completed this game (both sent and received bitmaps)
    private boolean gameComplete;

    /**
     * Reveal ladder: index 0 is the coarsest pixelated copy, each higher index is finer, and the
     * last slot holds the full picture, giving five slots for the four size factors.
     */
    private final Bitmap[] bitmaps = new Bitmap[PIXELATED_SIZE_FACTORS.length + 1];
    private int currentBitmapIndex = 0;
    /**
     * Non-null only while the countdown runs; the Continue button and the animator's end listener
     * both test and clear it, so only one of them goes on to finishViewingPic.
     */
    private ValueAnimator progressAnimator;
    /**
     * False while the player's own picture is shown and true for the other party's;
     * finishViewingPic flips it once, between the two pictures.
     */
    private boolean showReceivedMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate so that phones start in portrait; tablets
        // keep free rotation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            //force the phone to always be in portrait. The tablet can do landscape orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.risky_pic_enter, R.anim.risky_pic_exit);

        // The overlay action bar feature is requested before setContentView, because Android
        // rejects window features once content is set.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        View decorView = getWindow().getDecorView();
        // From KitKat on, the layout extends under the system bars while keeping stable insets;
        // older versions only dim the bars with low-profile mode.
        int uiOptions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                : View.SYSTEM_UI_FLAG_LOW_PROFILE
                ;
        decorView.setSystemUiVisibility(uiOptions);

        String conversationId = null;
        String gameMessageId = null;
        Intent i = getIntent();
        if (i != null) {
            conversationId = i.getStringExtra(CONVERSATION_ID);
            gameMessageId = i.getStringExtra(GAME_MESSAGE_ID);
            isRepeatView = i.getBooleanExtra(IS_REPEAT_VIEW, false);
        }
        // The id may be null here when there is no intent; the lookup result is checked on the
        // next step.
        conversation = ((ConversationController) gartaBexAPI.getConversationController()).findConversationById(conversationId);

        // Stops before any view is built, because everything after this point uses the
        // conversation.
        if (i == null || conversation == null) {
            Logger.error(TAG, "No conversation for id: " + conversationId);
            finish();
            return;
        }

        // A message that loads but is not a GameMessage is ignored, so the screen behaves as a new
        // game.
        if (gameMessageId != null) {
            Message message = ((ConversationController) gartaBexAPI.getConversationController()).loadMessage(gameMessageId);
            if (message instanceof GameMessage) {
                gameMessage = (GameMessage) message;
            }
        }

        setContentView(R.layout.activity_risky_pic);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        container = (ViewGroup) findViewById(R.id.container);

        // Example: an invite sent by the other party gives PLAY_FROM_INVITE; the same invite
        // opened by its author, or any accept message, gives VIEW_FROM_ACCEPT. Authorship is
        // decided by persona identity (==), not equality.
        if (gameMessage == null) {
            mode = Mode.PLAY_NEW_GAME;
        } else {
            Persona persona = gameMessage.getAuthor().getPersona();
            boolean isSentFromMe = gartaBexAPI.getUserService().isLoggedIn()
                    && persona == gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona();
            if (!isSentFromMe &&
                    (gameMessage.getAction() == GameMessage.Action.INVITE
                            || gameMessage.getAction() == GameMessage.Action.NUDGE)) {
                mode = Mode.PLAY_FROM_INVITE;
            } else {
                mode = Mode.VIEW_FROM_ACCEPT;
            }
        }

        // Because inflate is given a parent, the layout is attached and the parent is returned, so
        // this field refers to the container itself and its lookups search every scene added to
        // it.
        playerSceneViewGroup = (ViewGroup) getLayoutInflater()
                .inflate(R.layout.risky_pic_player, container);
        // Without the permission the player scene stays empty until onPermissionsGranted builds
        // it; a denial finishes the activity.
        if (EasyPermissions.hasPermissions(this, PermissionsUtil.SIMPLE_STORAGE)) {
            setupPlayerView(i);
        } else {
            EasyPermissions.requestPermissions(this, null, PERMISSIONS_REQUEST,
                    PermissionsUtil.SIMPLE_STORAGE);
        }

        // Any existing game also gets the viewer overlay, which stays hidden until a picture loads
        // or loading fails.
        if (mode != Mode.PLAY_NEW_GAME) {
            viewerSceneViewGroup = (ViewGroup) getLayoutInflater()
                    .inflate(R.layout.risky_pic_viewer, container, true);
            photoView = (ImageView) viewerSceneViewGroup.findViewById(R.id.risky_pic_photo);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                photoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            descriptionTextView = (StrokeTextView) viewerSceneViewGroup.findViewById(R.id.risky_pic_viewer_description);
            instructionsTextView = (TextView) viewerSceneViewGroup.findViewById(R.id.risky_pic_viewer_instructions);
            instructionsBackgroundView = viewerSceneViewGroup.findViewById(R.id.risky_pic_instructions_background);
            progressBar = (ProgressBar) viewerSceneViewGroup.findViewById(R.id.risky_pic_progress);
            progressCounter = (TextView) viewerSceneViewGroup.findViewById(R.id.risky_pic_progress_counter);
            viewerContinueButton = (Button) viewerSceneViewGroup.findViewById(R.id.risky_pic_continue_button);
            // The Continue button stays hidden and inert until the last reveal step, when a tap on
            // the full photo enables it.
            viewerContinueButton.setVisibility(View.INVISIBLE);
            viewerContinueButton.setClickable(false);
            viewerContinueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts only while the countdown runs. The field is cleared before cancel()
                    // because cancel triggers the end listener, which then sees null and does not
                    // call finishViewingPic a second time.
                    if (progressAnimator != null) {
                        ValueAnimator animator = progressAnimator;
                        progressAnimator = null;
                        animator.cancel();
                        finishViewingPic();
                    }
                }
            });
            // Thumbnails for both panels are requested except when answering an invite, where the
            // player has no picture of their own yet.
            if (mode != Mode.PLAY_FROM_INVITE) {
                RiskyPicThumbnailHelper.getInstance().getThumbnailForView(this, gartaBexAPI, gameMessage, false, twoPanelPhoto1);
                RiskyPicThumbnailHelper.getInstance().getThumbnailForView(this, gartaBexAPI, gameMessage, true, twoPanelPhoto2);
            }
            setupViewerView();
        }
        // Records a screen-view analytics event under a fixed screen name.
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("screenname", "RiskyPixTwilightRealm");
        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("screenView", eventMap);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onEnterAnimationComplete is a Lollipop callback, so older devices start the entrance 500
        // ms after the first resume instead.
        if (!hasShownInitAnimation && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            hasShownInitAnimation = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInitAnimation();
                }
            }, 500);
        }
    }

    @Override
    public void onEnterAnimationComplete() {
        if (!hasShownInitAnimation) {
            hasShownInitAnimation = true;
            showInitAnimation();
        }
    }

    /**
     * Sets the same custom transition on every finish, including the ones from the dialog, the
     * timer and permission denial.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.risky_pic_enter, R.anim.risky_pic_exit);
    }

    @Override
    public void onBackPressed() {
        // On a first view, or once the received picture has been fully revealed, back closes the
        // screen normally with the custom transition.
        if (isRepeatView && !gameComplete) {
            // only prompt on a repeated view before the game is complete
            showQuitWarningDialog();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.risky_pic_enter, R.anim.risky_pic_exit);
        }
    }

    /**
     * Does nothing when no entrance was staged; clearing the field keeps a second call from
     * replaying it.
     */
    private void showInitAnimation() {
        if (initAnimation != null) {
            initAnimation.run();
            initAnimation = null;
        }
    }

    /**
     * The positive button, labeled as cancel, only dismisses the dialog; quitting is on the
     * negative button.
     */
    private void showQuitWarningDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.risky_pic_repeat_view_confirm_quit);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.risky_pic_repeat_view_cancel, null);
        builder.setNegativeButton(R.string.risky_pic_repeat_view_quit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        builder.show();
    }

    /**
     * Wraps the chosen local image as a pending JPEG game attachment. Without a game message it
     * starts a game with an invite; otherwise it answers that message with an acceptance.
     */
    private void makeMove(String localImageUrl) {
        PendingMultiMediaMessage pendingMultiMediaMessage = new PendingMultiMediaMessage(
                localImageUrl, ImageLoaderService.MultiMediaAssetType.Game, "image/jpeg");
        if (gameMessage == null) {
            ((ConversationController) gartaBexAPI.getConversationController()).sendGameInvite(conversation, pendingMultiMediaMessage);
        } else {
            ((ConversationController) gartaBexAPI.getConversationController()).sendGameAcceptance(conversation, gameMessage,
                    pendingMultiMediaMessage);
        }
    }

    /**
     * Sets the flag that stops the back-press warning. A repeat view does not send the completion
     * message again.
     */
    private void markGameComplete() {
        gameComplete = true;
        if (!isRepeatView) {
            ((ConversationController) gartaBexAPI.getConversationController()).sendGameComplete(conversation, gameMessage);
        }
    }

    /**
     * Runs from onCreate when storage permission is already held, or later from
     * onPermissionsGranted. It builds the fake chat, the logo and the main bubble, and then either
     * a two-panel result view (viewing modes) or the spinner (playing modes).
     */
    private void setupPlayerView(@NonNull final Intent intent) {
        final boolean isViewing = mode == Mode.VIEW_FROM_ACCEPT || mode == Mode.VIEW_FROM_INVITE;
        final LockableScrollView bubbleArea = (LockableScrollView) playerSceneViewGroup
                .findViewById(R.id.risky_pic_bubble_area);
        bubbleArea.setScrollEnabled(false);

        // Only playing modes need images; an empty list replaces the chat area with an error
        // message and stops here.
        final RiskyPicImageList imageList = isViewing ? null : new RiskyPicImageList(this);
        if (imageList != null && imageList.isEmpty()) {
            playerSceneViewGroup.findViewById(R.id.risky_pic_error_message).setVisibility(View.VISIBLE);
            bubbleArea.setVisibility(View.GONE);
            return;
        }

        // Float the messages in the chat area
        int idx = 0;
        int width;
        int height;
        float[] offsets = new float[4];
        offsets[0] = UIUtils.convertDpToPixel(7, this);
        offsets[1] = -UIUtils.convertDpToPixel(7, this);
        offsets[2] = UIUtils.convertDpToPixel(5, this);
        offsets[3] = -UIUtils.convertDpToPixel(5, this);
        boolean showAvatar = true;
        boolean isMyself;
        boolean lastWasMyself = false;
        final LinearLayout bubbleContent = (LinearLayout) playerSceneViewGroup.findViewById(R.id.risky_pic_bubble_content);
        // Each earlier bubble is inserted at index 0, so every later entry sits above the ones
        // before it. Offsets cycle by index: 7dp, -7dp, 5dp, -5dp, then 7dp again. Avatars appear
        // on the first bubble and wherever the author changes; for authors me, me, other, bubbles
        // 0 and 2 get avatars.
        for (;;) {
            width = intent.getIntExtra(PREV_MESSAGE_WIDTH_ID + idx, 0);
            height = intent.getIntExtra(PREV_MESSAGE_HEIGHT_ID + idx, 0);
            isMyself = intent.getBooleanExtra(PREV_MESSAGE_IS_AUTHOR_ID + idx, false);
            if (width <= 0 || height <= 0) break;

            if (lastWasMyself != isMyself) {
                showAvatar = true;
            }

            View bubbleView = createFakeChatBubble(bubbleContent, conversation,
                    width, height, isMyself, showAvatar);
            bubbleContent.addView(bubbleView, 0);

            float offset = offsets[idx % offsets.length];
            doFloatAnimation(bubbleView, offset);

            idx++;
            lastWasMyself = isMyself;
            showAvatar = false;
        }

        // The main bubble is the player's own outgoing bubble in the game color, and it always
        // floats with the first offset.
        int color = getResources().getColor(R.color.risky_pic_game_bubble_background);
        final View mainChatBubbleContainer = playerSceneViewGroup.findViewById(R.id.risky_pic_main_bubble_container);
        View mainChatBubbleView = playerSceneViewGroup.findViewById(R.id.risky_pic_main_bubble_view);
        mainChatBubbleView.setBackgroundDrawable(UIUtils.createTintedDrawable(this,
                R.drawable.message_bubble_outgoing_carrot, color));
        doFloatAnimation(mainChatBubbleContainer, offsets[0]);

        ImageView avatar = (ImageView) mainChatBubbleContainer.findViewById(R.id.risky_pic_fake_bubble_avatar_right);
        showAvatar(conversation, avatar, true, 1.0f);

        // Answering an invite uses different wording and a taller bubble; this height also sets
        // the spinner's top padding and how far the chat starts pushed down for the entrance.
        final int instructionsText;
        final int instructionsHeight;
        if (mode == Mode.PLAY_FROM_INVITE) {
            instructionsText = R.string.risky_pic_spin_instructions_from_invite;
            instructionsHeight = getResources().getDimensionPixelSize(R.dimen.risky_pic_spinner_height_with_extra);
        } else {
            instructionsText = R.string.risky_pic_spin_instructions;
            instructionsHeight = getResources().getDimensionPixelSize(R.dimen.risky_pic_spinner_height);
        }
        LinearLayout.LayoutParams mainParams = (LinearLayout.LayoutParams) mainChatBubbleContainer.getLayoutParams();
        mainParams.height = instructionsHeight;

        final View logo = playerSceneViewGroup.findViewById(R.id.risky_pic_logo);
        // The logo continues the offset cycle after the last earlier bubble; with two earlier
        // bubbles, idx is 2 and the offset is 5dp.
        if (RiskyPicOptions.shouldDoFancyAnimations(this)) {
            final float floatOffset = offsets[idx % offsets.length];
            // When the entrance has already played (for example, permission granted after it ran)
            // or the screen only views an acceptance, the logo just floats.
            if (hasShownInitAnimation || mode == Mode.VIEW_FROM_ACCEPT) {
                doFloatAnimation(logo, floatOffset);
            } else {
                //set up this animation and show it after the onResume() which starts things up
                float scaledTextHeight = -UIUtils.convertDpToPixel(140, this);
                logo.setTranslationY(scaledTextHeight);
                bubbleContent.setTranslationY(instructionsHeight);
                mainChatBubbleContainer.setAlpha(0f);
                initAnimation = new Runnable() {
                    @Override
                    public void run() {
                        ObjectAnimator anim = ObjectAnimator.ofFloat(logo, "translationY", 0f);
                        anim.setDuration(600);
                        anim.setStartDelay(100);
                        anim.setInterpolator(new DecelerateInterpolator(1.5f));
                        anim.start();
                        // The logo only begins floating once its slide-in has ended, so the two
                        // translations do not run at once.
                        anim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                logo.clearAnimation();
                                doFloatAnimation(logo, floatOffset);
                            }
                        });
    
                        ObjectAnimator bubbleAnim = ObjectAnimator.ofFloat(bubbleContent, "translationY", 0f);
                        bubbleAnim.setDuration(600);
                        bubbleAnim.setStartDelay(100);
                        bubbleAnim.setInterpolator(new DecelerateInterpolator(1.5f));
                        bubbleAnim.start();
    
                        mainChatBubbleContainer.animate().alpha(1.0f).setDuration(400).start();

                        // spinnerView is assigned further down in this method; the runnable reads
                        // it only when it later runs, and it stays null in viewing modes.
                        if (spinnerView != null) {
                            spinnerView.showInitAnimation();
                        }
                    }
                };
            }
        }

        // The placeholder in the main bubble becomes either the two-panel result layout or the
        // spinner layout.
        ViewStub stub = (ViewStub) playerSceneViewGroup.findViewById(R.id.risky_pic_main_bubble_content);
        if (isViewing) {
            stub.setLayoutResource(R.layout.risky_pic_bubble_content_two_panel);
            View viewerLayout = stub.inflate();
            //for now... we don't need to set a title.
            viewerLayout.findViewById(R.id.risky_pic_title).setVisibility(View.INVISIBLE);
            twoPanelDescription = (TextView) viewerLayout.findViewById(R.id.risky_pic_description);
            twoPanelPhoto1 = (ImageView) viewerLayout.findViewById(R.id.risky_pic_photo_1);
            twoPanelPhoto2 = (ImageView) viewerLayout.findViewById(R.id.risky_pic_photo_2);
        } else {
            stub.setLayoutResource(R.layout.risky_pic_bubble_content_spinner);
            final View spinnerViewContainer = stub.inflate();

            // Add the instructions to the sent message bubble
            final TextView instructionsView = (TextView)
                    playerSceneViewGroup.findViewById(R.id.risky_pic_instructions);
            instructionsView.setText(instructionsText);

            // Show the loading message in the chat bubble until the initial set of images are preloaded
            final boolean showLoadingMessage = shouldShowLoadingScreen(imageList);
            final View loadingMessageContainer = playerSceneViewGroup.findViewById(R.id.risky_pic_main_bubble_content_loading);
            if (showLoadingMessage) {
                spinnerViewContainer.setVisibility(View.GONE);
                loadingMessageContainer.setVisibility(View.VISIBLE);
                imageList.setOnPreloadedCountChangedListener(new RiskyPicImageList.OnPreloadedCountChangedListener() {
                    @Override
                    public void onPreloadedCountChanged(RiskyPicImageList list) {
                        hideLoadingScreenIfReady(list, loadingMessageContainer, spinnerViewContainer, false);
                    }
                });
                final RiskyPicImageList fList = imageList;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingScreenIfReady(fList, loadingMessageContainer, spinnerViewContainer, true);
                    }
                }, PRELOAD_TIMEOUT_MS);
            } else {
                spinnerViewContainer.setVisibility(View.VISIBLE);
                loadingMessageContainer.setVisibility(View.GONE);
            }

            final int spinnerHeight = getResources().getDimensionPixelSize(
                    R.dimen.risky_pic_spinner_height);
            final TextView shortInstructionsView = (TextView)
                    playerSceneViewGroup.findViewById(R.id.risky_pic_instructions_short);

            sendingMessageView = playerSceneViewGroup.findViewById(R.id.risky_pic_sent_message);

            // Set up the spinner view
            spinnerView = (RiskyPicSpinnerView) playerSceneViewGroup
                    .findViewById(R.id.risky_pic_spinner_view);
            // Adds the gap between the bubble height and the normal spinner height to the top
            // padding; that gap is zero except when answering an invite, which uses the taller
            // bubble.
            spinnerView.setPadding(spinnerView.getPaddingLeft(),
                    spinnerView.getPaddingTop() + instructionsHeight - spinnerHeight,
                    spinnerView.getPaddingRight(), spinnerView.getPaddingBottom());
            spinnerView.setup(bubbleContent, NUM_IMAGES_IN_SPINNER, imageList);

            spinnerView.addListener(new RiskyPicSpinnerView.RiskyPicSpinnerListener() {
                // Fades the text in when it is hidden or has changed. When it is already showing
                // the same text, it can instead shake: 50px right over 50 ms, then back over 300
                // ms.
                public void updateInstructions(TextView view, @StringRes int textId,
                                               boolean shouldDoSpinHintAnimation) {
                    boolean hasDifferentText = setText(view, textId);
                    if (view.getAlpha() < 1 || hasDifferentText) {
                        view.animate().alpha(1.0f).setDuration(250).start();
                    } else if (shouldDoSpinHintAnimation) {
                        // Provide a little shake
                        ObjectAnimator animUp = ObjectAnimator
                                .ofFloat(view, "translationX", 50).setDuration(50);
                        ObjectAnimator animDown = ObjectAnimator
                                .ofFloat(view, "translationX", 0)
                                .setDuration(300);
                        AnimatorSet set = new AnimatorSet();
                        set.playSequentially(animUp, animDown);
                        set.start();
                    }
                }

                @Override
                public void onSpinStartFailure() {
                    updateInstructions(instructionsView, instructionsText, false);
                    updateInstructions(shortInstructionsView, R.string.risky_pic_spin_instructions_short, true);
                    sendingMessageView.setVisibility(View.GONE);
                }

                @Override
                public void onSpinStartNotFastEnough() {
                    updateInstructions(instructionsView, R.string.risky_pic_spin_faster_instructions, true);
                    shortInstructionsView.animate().alpha(0).setDuration(250).start();
                    sendingMessageView.setVisibility(View.GONE);
                }

                @Override
                public void onSpinStart() {
                    instructionsView.animate().alpha(0f).setDuration(250).start();
                    shortInstructionsView.animate().alpha(0f).setDuration(250).start();
                    sendingMessageView.setVisibility(View.GONE);
                }

                @Override
                public void onSpinLockedIn() {
                    instructionsView.animate().alpha(0f).setDuration(250).start();
                    shortInstructionsView.animate().alpha(0f).setDuration(250).start();
                    sendingMessageView.setVisibility(View.GONE);
                }

                @Override
                public void onSpinComplete(final String selectedImageUrl,
                                           final View selectedView,
                                           final Matrix selectedViewTransform,
                                           final Bitmap selectedBitmapThumbnail,
                                           long remainingAnimDur) {
                    // A null or empty URL sends nothing and schedules nothing, though the sending
                    // notice is still faded in.
                    boolean validMove = !TextUtils.isEmpty(selectedImageUrl);

                    instructionsView.animate().alpha(0f).setDuration(250).start();
                    shortInstructionsView.animate().alpha(0f).setDuration(250).start();
                    sendingMessageView.setVisibility(View.VISIBLE);
                    sendingMessageView.setAlpha(0);
                    // The notice fades in starting halfway through the spinner's remaining
                    // animation time.
                    sendingMessageView.animate()
                            .alpha(1f)
                            .setDuration(250)
                            .setStartDelay(remainingAnimDur / 2)
                            .start();

                    if (validMove) {
                        makeMove(selectedImageUrl);

                        // For a new game the screen closes after the move. Otherwise gameMessage
                        // is replaced by a local ACCEPT with the same id and conversation,
                        // authored by the player and holding the selected image, mode becomes
                        // VIEW_FROM_INVITE, the thumbnails reload, and setupViewerView starts the
                        // viewing phase with the player's own picture.
                        final Runnable selectFinishRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (gameMessage == null) {
                                    finish();
                                } else {
                                    mode = Mode.VIEW_FROM_INVITE;

                                    ContactMethod contactMethod =
                                            gartaBexAPI.getUserService().getLoggedInUser()
                                                    .getCurrentPersona().getJidContactMethod();
                                    // Replace the current game message with a local accept message
                                    // holding the selected image.
                                    gameMessage = new GameMessageImpl(
                                            GameMessage.Action.ACCEPT,
                                            gameMessage.getId(),
                                            gameMessage.getConversationId(),
                                            contactMethod,
                                            "",
                                            true,
                                            gameMessage,
                                            selectedImageUrl,
                                            null,
                                            null,
                                            null);

                                    if (twoPanelPhoto1 != null && twoPanelPhoto2 != null) {
                                        // The first panel is cleared before its thumbnail reloads,
                                        // so the invite-era image does not linger while the new
                                        // one loads.
                                        twoPanelPhoto1.setImageBitmap(null);
                                        RiskyPicThumbnailHelper.getInstance().getThumbnailForView(
                                                RiskyPicActivity.this, gartaBexAPI, gameMessage,
                                                false, twoPanelPhoto1);
                                        RiskyPicThumbnailHelper.getInstance().getThumbnailForView(
                                                RiskyPicActivity.this, gartaBexAPI, gameMessage,
                                                true, twoPanelPhoto2);
                                    }

                                    setupViewerView();
                                }
                            }
                        };
                        // With no view to fly, finishing waits 750 ms past the spinner's remaining
                        // time; otherwise the fly-in starts 500 ms past it, and finishing follows
                        // 500 ms after that.
                        if (selectedView == null) {
                            spinnerView.postDelayed(selectFinishRunnable, 750 + remainingAnimDur);
                        } else {
                            spinnerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Context context = RiskyPicActivity.this;
                                    // This local container is the main bubble view and shadows the
                                    // activity's root container field.
                                    final ViewGroup container = (ViewGroup) findViewById(R.id.risky_pic_main_bubble_view);
                                    ViewGroup twoPanelView = (ViewGroup) LayoutInflater.from(context)
                                            .inflate(R.layout.risky_pic_bubble_content_two_panel, container, false);
                                    //for now... we don't need to set up title.
                                    twoPanelView.findViewById(R.id.risky_pic_title).setVisibility(View.INVISIBLE);

                                    CardView photo1Card = (CardView) twoPanelView.findViewById(R.id.risky_pic_photo_1_card);
                                    twoPanelPhoto1 = (ImageView) twoPanelView.findViewById(R.id.risky_pic_photo_1);
                                    twoPanelPhoto2 = (ImageView) twoPanelView.findViewById(R.id.risky_pic_photo_2);
                                    // A new game has no opponent picture yet, so the first panel
                                    // shows a flat placeholder without card elevation or corner
                                    // radius.
                                    if (mode == Mode.PLAY_NEW_GAME) {
                                        photo1Card.setCardElevation(0f);
                                        photo1Card.setRadius(0f);
                                        twoPanelPhoto1.setImageResource(R.drawable.risky_pic_unsent);
                                    } else {
                                        RiskyPicThumbnailHelper.getInstance().getThumbnailForView(
                                                context, gartaBexAPI, gameMessage, false, twoPanelPhoto1);
                                    }
                                    // The second panel shows the thumbnail handed over by the
                                    // spinner right away, before the flying view arrives.
                                    twoPanelPhoto2.setImageBitmap(selectedBitmapThumbnail);

                                    twoPanelDescription = (TextView) twoPanelView.findViewById(
                                            R.id.risky_pic_description);
                                    twoPanelDescription.setText("");

                                    container.addView(twoPanelView, 0);
                                    // Posted so the newly added panel has been laid out before its
                                    // window position and size are read.
                                    container.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            int[] loc1 = new int[2], loc2 = new int[2];
                                            selectedView.getLocationInWindow(loc1);
                                            twoPanelPhoto2.getLocationInWindow(loc2);

                                            // Example: selected view at (40, 900) and 100 px wide,
                                            // target panel at (240, 300) and 200 px wide gives dx
                                            // 200, dy -600, scaleX 2.0. A view with zero size
                                            // keeps scale 1 to avoid dividing by zero.
                                            int dx = loc2[0] - loc1[0];
                                            int dy = loc2[1] - loc1[1];

                                            float scaleX = 1.0f;
                                            float scaleY = 1.0f;
                                            if (selectedView.getWidth() > 0 && selectedView.getHeight() > 0) {
                                                scaleX = twoPanelPhoto2.getWidth() / (float) selectedView.getWidth();
                                                scaleY = twoPanelPhoto2.getHeight() / (float) selectedView.getHeight();
                                            }
                                            // Eases the spinner's transform on the selected view
                                            // back to identity over the same 300 ms as the move;
                                            // fill-after keeps the end state.
                                            Animation anim = new MatrixAnimation(selectedViewTransform, new Matrix());
                                            anim.setDuration(300);
                                            anim.setFillAfter(true);
                                            anim.setInterpolator(new DecelerateInterpolator());
                                            selectedView.startAnimation(anim);

                                            selectedView.animate().translationX(dx).translationY(dy)
                                                    .scaleX(scaleX).scaleY(scaleY)
                                                    .setDuration(300)
                                                    .start();
                                            // Fade out the selected view
                                            selectedView.animate().alpha(0).setDuration(100)
                                                    .setStartDelay(200)
                                                    .start();
                                            container.postDelayed(selectFinishRunnable, 500);
                                        }
                                    });
                                }
                            }, 500 + remainingAnimDur);
                        }
                    }
                }
            });
        }
    }

    private boolean shouldShowLoadingScreen(RiskyPicImageList imageList) {
        // Example: with 100 images and 20 preloaded, 20 + 8 = 28 < min(40, 100) = 40, so loading
        // shows; at 32 preloaded, 40 < 40 is false. A list of 5 images never shows loading,
        // because 8 < 5 is false even with none preloaded.
        return imageList.getPreloadedImagesCount() + NUM_IMAGES_IN_SPINNER
                < Math.min(PRELOAD_COUNT, imageList.size());
    }

    /**
     * Idempotent between its two triggers: whichever reveals the spinner first does the 250 ms
     * fade-in, and any later call only unregisters the listener. A listener call with too few
     * images preloaded changes nothing and keeps listening.
     */
    private void hideLoadingScreenIfReady(RiskyPicImageList imageList,
                                          View loadingMessageContainer,
                                          View spinnerViewContainer,
                                          boolean preloadTimerExpired) {
        boolean shouldUnregisterListener = false;
        if (spinnerViewContainer.getVisibility() == View.VISIBLE) {
            shouldUnregisterListener = true;
        } else if (preloadTimerExpired || !shouldShowLoadingScreen(imageList)) {
            shouldUnregisterListener = true;
            int duration = 250;
            spinnerViewContainer.setVisibility(View.VISIBLE);
            loadingMessageContainer.setVisibility(View.GONE);
            spinnerViewContainer.setAlpha(0);
            spinnerViewContainer.animate().alpha(1.0f).setDuration(duration).start();
        }
        if (shouldUnregisterListener) {
            imageList.setOnPreloadedCountChangedListener(null);
        }
    }

    private void doFloatAnimation(View view, float floatOffset) {
        RiskyPicOptions.doFloatAnimation(this, view, floatOffset);
    }

    /**
     * Returns true and sets the text only when the resource text differs from what the view shows,
     * so callers can tell a new message from a repeated one.
     */
    private boolean setText(TextView tv, @StringRes int textId) {
        CharSequence text = getResources().getText(textId);
        boolean hasDifferentText;
        if (!text.equals(tv.getText())) {
            hasDifferentText = true;
            tv.setText(text);
        } else {
            hasDifferentText = false;
        }
        return hasDifferentText;
    }

    /**
     * The bubble alpha comes from the color's top byte; for example, alpha 0x80 gives 128 / 255 ≈
     * 0.5. Only the first bubble of a run by one author (isFirst) gets the tail drawable and an
     * avatar. The background is sized to the given width and height and pinned bottom-right for
     * the player or bottom-left for the other party.
     */
    private View createFakeChatBubble(ViewGroup parent, Conversation conversation, int width, int height, boolean isMyself, boolean isFirst) {
        int color = getResources().getColor(R.color.risky_pic_fake_bubble_background);
        float alpha = (color >>> 24) / 255f;

        View root = getLayoutInflater().inflate(R.layout.conversation_risky_pic_fake, parent, false);

        View background = root.findViewById(R.id.risky_pic_fake_bubble_background);
        ImageView avatar = (ImageView) root.findViewById(R.id.risky_pic_fake_bubble_avatar_left);
        final ImageView avatarOther = (ImageView) root.findViewById(R.id.risky_pic_fake_bubble_avatar_right);
        avatar.setVisibility(isMyself ? View.GONE : View.VISIBLE);
        avatarOther.setVisibility(isMyself ? View.VISIBLE : View.GONE);

        int backgroundResId;
        ImageView showAvatar;
        if (isMyself) {
            showAvatar = avatarOther;
            if (isFirst) {
                backgroundResId = R.drawable.message_bubble_outgoing_carrot;
            } else {
                backgroundResId = R.drawable.message_bubble_outgoing;
            }
        } else {
            showAvatar = avatar;
            if (isFirst) {
                backgroundResId = R.drawable.message_bubble_incoming_carrot;
            } else {
                backgroundResId = R.drawable.message_bubble_incoming;
            }
        }

        if (isFirst) {
            showAvatar(conversation, showAvatar, isMyself, alpha);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = (isMyself ? Gravity.RIGHT : Gravity.LEFT) | Gravity.BOTTOM;
        background.setBackgroundDrawable(UIUtils.createTintedDrawable(this, backgroundResId, color));
        background.setLayoutParams(params);
        return root;
    }

    /**
     * Picks the player's own contact method, or the conversation's other party. It shows a
     * placeholder drawn from that method's persona and then loads a round avatar over it,
     * preferring the matched contact's avatar URLs. Nothing is shown when there is no contact
     * method or it has no persona.
     */
    private void showAvatar(Conversation conversation, ImageView showAvatar, boolean isMyself, float alpha) {
        Persona loggedInPersona = gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona();
        ContactMethod other;
        if (isMyself) {
            other = loggedInPersona.getJidContactMethod();
        } else {
            other = ConversationUtils.findOtherParty(conversation, loggedInPersona);
        }
        if (other != null && other.getPersona() != null) {

            // If we have a matching contact use the avatars from that
            Persona persona = other.getContact() != null ?
                    other.getContact() : other.getPersona();

            CharacterDrawable drawable = KeyboardUtils.createAvatarDrawable(other.getPersona(), this, true);
            showAvatar.setImageDrawable(drawable);
            showAvatar.setAlpha(alpha);

            ((ImageLoaderWrapperImpl) gartaBexAPI.getImageLoaderService()).loadCircleAvatar(KeyboardUtils.getAvatarUrls(persona), drawable,
                    showAvatar,
                    (int)getResources().getDimension(R.dimen.conversation_avatar_width),
                    (int)getResources().getDimension(R.dimen.conversation_avatar_height));
        }
    }

    /**
     * Resets the viewer for one picture; it runs once for the player's own picture and again, with
     * showReceivedMessage set, for the other party's. The ladder is cleared, every control hidden,
     * and the photo left without a tap handler until a new bitmap arrives.
     */
    private void setupViewerView() {
        photoView.setImageDrawable(null);
        photoView.setOnClickListener(null);
        photoView.setVisibility(View.INVISIBLE);
        for (int i = 0; i < bitmaps.length; i++) {
            bitmaps[i] = null;
        }
        viewerSceneViewGroup.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        progressCounter.setVisibility(View.INVISIBLE);
        descriptionTextView.setVisibility(View.INVISIBLE);
        instructionsTextView.setVisibility(View.INVISIBLE);
        viewerContinueButton.setClickable(false);
        // A visible Continue button (second picture) fades out together with its backdrop;
        // otherwise the backdrop is hidden right away.
        if (viewerContinueButton.getVisibility() == View.VISIBLE) {
            doFadeAnimation(viewerContinueButton, 0f, 350);
            doFadeAnimation(instructionsBackgroundView, 0f, 350);
        } else {
            instructionsBackgroundView.setVisibility(View.INVISIBLE);
        }

        // While answering an invite there is nothing to view yet; loading starts only after the
        // move changes the mode.
        if (mode != Mode.PLAY_FROM_INVITE) {
            String imageUrl;
            String imageKey;
            // The helper chooses between the message's receiver URL and key and its image URL and
            // media key, told by !showReceivedMessage which picture is wanted.
            if (RiskyPicThumbnailHelper.getInstance().shouldUseReceiverUrl(gartaBexAPI, gameMessage, !showReceivedMessage)) {
                imageUrl = gameMessage.getReceiverUrl();
                imageKey = gameMessage.getReceiverKey();
            } else {
                imageUrl = gameMessage.getImageUrl();
                imageKey = gameMessage.getMediaKey();
            }
            final long startLoadTime = System.currentTimeMillis();
            ((ImageLoaderWrapperImpl) gartaBexAPI.getImageLoaderService()).getImageBitmapForNotification(imageUrl, imageKey, new NotificationHelper.BitmapCallback() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap) {
                    // An empty or zero-sized bitmap takes the same path as a failed load.
                    if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                        long additionalDelay = 0;
                        if (twoPanelDescription != null) {
                            twoPanelDescription.setText(showReceivedMessage
                                    ? R.string.risky_pic_their_pic_very_long
                                    : R.string.risky_pic_your_pic_very_long);
                        }
                        // When the sending notice is still on screen it is hidden, and the reveal
                        // waits 500 ms longer.
                        if (sendingMessageView != null && sendingMessageView.getVisibility() != View.GONE) {
                            sendingMessageView.setVisibility(View.GONE);
                            additionalDelay += 500;
                        }
                        // Keeps about one second between starting the load and showing the
                        // picture: a 300 ms load waits 700 ms, and a 1500 ms load gives -500,
                        // clamped to 1 ms. A hidden sending notice adds 500, for 1200 ms or 501
                        // ms.
                        long elapsedTime = System.currentTimeMillis() - startLoadTime;
                        long delay = 1000 - elapsedTime;
                        delay = Math.max(Math.min(delay, 1000), 1);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showScaledBitmaps(bitmap, 600);
                                viewerSceneViewGroup.setVisibility(View.VISIBLE);
                                photoView.setVisibility(View.VISIBLE);
                                // The large photo grows out of the thumbnail of the picture being
                                // shown: the first panel for the other party's picture, the second
                                // for the player's.
                                RiskyPicActivity.doScaleAnimation((showReceivedMessage
                                        ? twoPanelPhoto1
                                        : twoPanelPhoto2),
                                        photoView, false, 600);
                            }
                        }, delay + additionalDelay);
                    } else {
                        onFailure();
                    }
                }

                @Override
                public void onFailure() {
                    // The viewer then stays on this message: the photo has no tap handler and
                    // Continue stays unclickable, so leaving is by back press.
                    viewerSceneViewGroup.setVisibility(View.VISIBLE);
                    instructionsTextView.setText("Couldn't load!");
                    instructionsTextView.setVisibility(View.VISIBLE);
                    instructionsTextView.setAlpha(1f);
                    instructionsBackgroundView.setVisibility(View.VISIBLE);
                    instructionsBackgroundView.setAlpha(1f);
                }
            });
        }
    }

    /**
     * countdownProgress runs from 1 down to 0. Example: at 0.5 the secondary progress is 100 - 50
     * = 50 and the counter shows ceil(1.5) = 2; at 1 it is 0 and 3, and at 0 it is 100 and 0.
     */
    private void setProgress(float countdownProgress) {
        // Show the pie of the remaining time as secondary progress
        progressBar.setSecondaryProgress(
                100 - Math.round(100f * countdownProgress));
        int seconds = (int) Math.ceil(countdownProgress * COUNTDOWN_DURATION);
        // Show the number of remaining seconds
        progressCounter.setText(Integer.toString(seconds));
    }

    private void startCountdownTimer() {
        doFadeAnimation(progressBar, 1f, 300);
        doFadeAnimation(progressCounter, 1f, 300);

        setProgress(1f);

        // Animates linearly from 1 to 0 over COUNTDOWN_DURATION seconds, updating the pie and
        // counter on every frame.
        progressAnimator = ValueAnimator.ofFloat(1, 0);
        progressAnimator.setDuration((long) (COUNTDOWN_DURATION * 1000));
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                setProgress(value);
            }
        });
        // The end callback also fires on cancel, but the Continue button clears the field before
        // canceling, so this branch runs only when the timer runs out.
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // might be null if the user pressed continue before completing the timer
                if (progressAnimator != null) {
                    progressAnimator = null;
                    setProgress(0);
                    finishViewingPic();
                }
            }
        });
        progressAnimator.start();
    }

    /**
     * Fades out every viewer control, shrinks the photo back into its thumbnail, and dims that
     * thumbnail to the seen alpha. After 750 ms the player's own picture hands over to the other
     * party's through setupViewerView; after the second picture, 500 ms later, the screen closes.
     */
    private void finishViewingPic() {
        doFadeAnimation(descriptionTextView, 0f, 250);
        doFadeAnimation(instructionsTextView, 0f, 250);
        doFadeAnimation(instructionsBackgroundView, 0f, 250);
        doFadeAnimation(progressBar, 0f, 250);
        doFadeAnimation(progressCounter, 0f, 250);
        doFadeAnimation(viewerContinueButton, 0f, 250);
        doScaleAnimation(
                (showReceivedMessage
                        ? twoPanelPhoto1
                        : twoPanelPhoto2),
                photoView, true, 250);

        // Only the alpha byte of this color resource is used; for example, 0x66 gives 102 / 255 =
        // 0.4.
        int seenPhotoAlpha = getResources().getColor(R.color.risky_pic_seen_photo_alpha);
        float photoAlpha = (seenPhotoAlpha >>> 24) / 255f;
        if (showReceivedMessage) {
            if (twoPanelPhoto1 != null) {
                twoPanelPhoto1.setAlpha(photoAlpha);
            }
        } else if (twoPanelPhoto2 != null) {
            twoPanelPhoto2.setAlpha(photoAlpha);
        }

        photoView.setOnClickListener(null);
        if (twoPanelDescription != null) {
            twoPanelDescription.setText("");
        }

        // shorter delay when finishing the received pic
        long animationTime = showReceivedMessage ? 500 : 750;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!showReceivedMessage) {
                    showReceivedMessage = true;
                    setupViewerView();
                } else {
                    finish();
                }
            }
        }, animationTime);
    }

    /**
     * Landscape pictures are turned 90 degrees so they fill the portrait viewer.
     */
    private void showScaledBitmaps(Bitmap bitmap, long duration) {
        if (RiskyPicThumbnailHelper.getInstance().isLandscape(bitmap)) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Each lower step is scaled down from the step above it, with its short side set to 8 ×
        // factor. Example, 600×800: 48×64, then 32×42 (800 × 32 / 600 truncated), then 16×21, then
        // 8×10. width and height stay those of the full picture, so the aspect ratio never drifts.
        int idx = bitmaps.length - 1;
        bitmaps[idx] = bitmap;
        while (--idx >= 0) {
            int scaledWidth, scaledHeight;
            if (width < height) {
                scaledWidth = PIXELATED_BITMAP_SIZE * PIXELATED_SIZE_FACTORS[idx];
                scaledHeight = (height * scaledWidth) / width;
            } else {
                scaledHeight = PIXELATED_BITMAP_SIZE * PIXELATED_SIZE_FACTORS[idx];
                scaledWidth = (width * scaledHeight) / height;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            bitmaps[idx] = bitmap;
        }

        // The caption, its stroke color and the Continue text color differ between the player's
        // picture and the other party's.
        doFadeAnimation(descriptionTextView, 1f, duration);
        descriptionTextView.setText(showReceivedMessage
                ? R.string.risky_pic_their_pic_long
                : R.string.risky_pic_your_pic_long);
        descriptionTextView.setStrokeColor(getResources().getColor(showReceivedMessage
                ? R.color.risky_pic_red_violet
                : R.color.risky_pic_orange));
        viewerContinueButton.setTextColor(descriptionTextView.getStrokeColor());

        doFadeAnimation(instructionsTextView, 1f, duration);
        instructionsTextView.setText(R.string.risky_pic_tap_to_reveal);
        doFadeAnimation(instructionsBackgroundView, 1f, duration);

        // Taps step one rung toward full resolution. The step that reaches the full picture hides
        // the hints and starts the countdown; a tap on the full picture brings up Continue.
        setImageIndex(0);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentBitmapIndex == bitmaps.length - 1) {
                    viewerContinueButton.setClickable(true);
                    doFadeAnimation(viewerContinueButton, 1f, 150);
                    doFadeAnimation(instructionsBackgroundView, 1f, 150);
                } else {
                    setImageIndex(currentBitmapIndex + 1);

                    if (currentBitmapIndex == bitmaps.length - 1) {
                        instructionsTextView.animate().alpha(0).setDuration(50).start();
                        instructionsBackgroundView.animate().alpha(0).setDuration(50).start();
                        descriptionTextView.animate().alpha(0).setDuration(50).start();
                        startCountdownTimer();
                    }
                }
            }
        });
    }

    /**
     * An index outside the ladder only updates currentBitmapIndex and leaves the photo unchanged.
     */
    private void setImageIndex(int index) {
        currentBitmapIndex = index;

        if (currentBitmapIndex >= 0 && currentBitmapIndex < bitmaps.length) {
            BitmapDrawable drawable = new BitmapDrawable(getResources(),
                    bitmaps[currentBitmapIndex]);
            boolean renderPixelated = currentBitmapIndex < (bitmaps.length - 1);
            // Pixelated steps are drawn without filtering or anti-aliasing, so when the small
            // bitmap is stretched its pixels show as sharp blocks; only the full picture is
            // smoothed.
            drawable.setAntiAlias(!renderPixelated);
            drawable.setFilterBitmap(!renderPixelated ? true : false);

            // mark the game complete once the received pic is fully revealed
            if (!renderPixelated && showReceivedMessage) {
                markGameComplete();
            }

            photoView.setImageDrawable(drawable);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The results are passed to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Builds the player scene that onCreate skipped while the permission was missing.
        setupPlayerView(getIntent());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        finish();
    }

    private static final int PERMISSIONS_REQUEST = 1338;

    /**
     * An INVISIBLE view is first made visible at alpha 0 so that a fade-in starts from
     * transparent. A fade to 0 leaves the view VISIBLE but transparent, and a GONE view stays
     * gone.
     */
    private static void doFadeAnimation(View target, float alpha, long duration) {
        if (target.getVisibility() == View.INVISIBLE) {
            target.setVisibility(View.VISIBLE);
            target.setAlpha(0);
        }
        target.animate().alpha(alpha).setDuration(duration).start();
    }

    /**
     * Moves and scales img2 (the large photo) between its own frame and img (a thumbnail); reverse
     * shrinks it into the thumbnail, and forward grows it out of it. A photo not yet laid out is
     * left unchanged.
     */
    private static void doScaleAnimation(final View img, final View img2, boolean reverse, long duration) {
        // Without a thumbnail to scale from or to, the view is just shown or hidden.
        if (img == null) {
            img2.setAlpha(reverse ? 0f : 1f);
            return;
        }
        int width1 = img.getWidth();
        int height1 = img.getHeight();
        int width2 = img2.getWidth();
        int height2 = img2.getHeight();
        if (width2 <= 0 || height2 <= 0) {
            return;
        }

        int[] l1 = new int[2];
        int[] l2 = new int[2];
        img2.getLocationInWindow(l1);
        img.getLocationInWindow(l2);

        // Translation is measured from center to center, because scaling pivots on the view's
        // center. Example: thumbnail 200×200 at (100, 500) and photo 1000×1000 at (0, 0) give dx
        // -300, dy 100 and scale 0.2, putting the photo's center on the thumbnail's center.
        int dx = l2[0] - l1[0] + width1 / 2 - width2 / 2;
        int dy = l2[1] - l1[1] + height1 / 2 - height2 / 2;

        float scaleX = (float) width1 / width2;
        float scaleY = (float) height1 / height2;

        // After shrinking, the end listener restores identity transforms with alpha 0, so the next
        // forward run starts from the photo's real frame. A separate fade covers the last 100 ms
        // of the move.
        if (reverse) {
            // slide 2nd view back to the position of the 1st view
            img2.animate().translationX(dx).translationY(dy).scaleX(scaleX).scaleY(scaleY).setDuration(duration)
                    .setInterpolator(new DecelerateInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            img2.setTranslationX(0);
                            img2.setTranslationY(0);
                            img2.setScaleX(1);
                            img2.setScaleY(1);
                            img2.setAlpha(0);
                        }
                    });
            img2.setAlpha(1);

            // fade out
            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(img2, "alpha", 0f).setDuration(100);
            fadeAnim.setStartDelay(duration - 100);
            fadeAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    img2.setAlpha(0);
                }
            });
            fadeAnim.start();
        } else {
            // slide 2nd view in from the position of the 1st view
            img2.setTranslationX(dx);
            img2.setTranslationY(dy);
            img2.setScaleX(scaleX);
            img2.setScaleY(scaleY);

            img2.animate().translationX(0).translationY(0).scaleX(1).scaleY(1).setDuration(duration)
                    .setInterpolator(new OvershootInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        // This empty listener replaces the reset listener left by a reverse run,
                        // since the view's property animator keeps its listener from run to run.
                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }
                    });

            img2.setAlpha(0);
            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(img2, "alpha", 1f).setDuration(50);
            fadeAnim.start();
        }
    }
}
