/*
 * Routes an incoming deep link to a screen, an external view, a dialog or an earning flow, and
 * then closes itself. It reads the link from the launching intent's URI: the authority, the path
 * segments and the query. onCreate registers an earning listener and a number-allocation listener
 * with services from gartaBexAPI, and onDestroy removes them. Those callbacks close the activity
 * when a rewarded video or offer wall is dismissed, or open the number screen once allocation
 * succeeds. Most links choose one navigateIntent, which is launched above its declared parent
 * activities through a TaskStackBuilder, while a few start screens directly and return early.
 * Dialogs are built by id in getDialogById and shown under tags from getFragmentDialogTag, and
 * their button events come back through the NextPlusDialogListener methods.
 */
package com.gartabex.android.activity;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.ads3.AdComponent;
import app.ads4.AppInfo;
import app.ads4.EmptyEarningListener;
import com.fyber.requesters.RequestError;
import com.lorlavel.textplus.R;
import com.gartabex.ads.EarningServiceListener;
import com.gartabex.android.fragment.EarnCreditsDialogFragment;
import com.gartabex.android.fragment.GartaBexCustomDialogFragment;
import com.gartabex.android.fragment.RecaptchaFragmentDialog;
import com.gartabex.data.Message;
import com.gartabex.util.LogHelper;
import com.gartabex.util.StringUtils;
import app.conversations.ConversationController;
import app.ads.EarningCallbackListener;
import app.ads.TapjoyOfferWall;

import app.locale.LocaleFetchListener;

import offerwall.OfferwallCallback;
import offerwall.OfferwallRequest;
import offerwall.OfferwallRequestBuilder;

import app.contacts.api.BlockingContactCallbacks;
import callbacks.NextPlusDialogListener;

import rewards.earning.EarningServiceImpl;

import tptn.TptnManager;

import java.util.HashMap;
import java.util.List;

public class GartaBexLinks extends BaseActivity implements BlockingContactCallbacks,
        NextPlusDialogListener {
    private static final String TAG = GartaBexLinks.class.getSimpleName();
    /**
     * Keywords compared with the link authority in checkIntent. Some checks use equals and are
     * case-sensitive, others use equalsIgnoreCase. So "Contacts" does not match the contacts link,
     * but "MyNumber" does match mynumber.
     */
    private static final String NP_LINK_OPEN = "open";
    private static final String NP_LINK_MORE = "more";
    private static final String NP_LINK_FAVORITES = "favorites";
    private static final String NP_LINK_CONVERSATION = "conversation";
    private static final String NP_LINK_MSG = "message";
    private static final String NP_LINK_CONTACT = "contacts";
    private static final String NP_LINK_COMPOSE = "compose";
    private static final String NP_LINK_SETTINGS = "settings";
    private static final String NP_LINK_PROFILE = "profile";
    private static final String NP_LINK_BUY_CREDITS = "buycredits";
    private static final String NP_LINK_DIAL = "dial";
    private static final String NP_LINK_MAKEITFREE = "makeitfree";
    private static final String NP_LINK_SUBSCRIBE = "subscribe";
    private static final String NP_LINK_NAVIGATE = "navigate";
    private static final String NP_LINK_MY_NUMBER = "mynumber";
    private static final String NP_LINK_NPGO_APN_CONFIG = "npgoapnconfig";
    private static final String NP_LINK_NPGO_MENU = "npgomenu";
    private static final String NP_LINK_APP_STORE = "appstore";
    private static final String NP_LINK_REMOVE_ADS = "removeads";
    private static final String NP_LINK_SUBSCRIBE_SHEET = "subscribesheet";
    private static final String NP_LINK_CREDIT_SHEET = "creditsheet";
    private static final String NP_LINK_HOW_IT_WORK = "howitworks";
    private static final String NP_LINK_MAKE_PURCHASE= "purchase";
    private static final String NP_LINK_INVITE = "invite";
    private static final String NP_LINK_OFFERWALL = "offerwall";
    private static final String NP_LINK_EARN_CREDITS_PAGE = "earnpage";
    private static final String NP_LINK_WATCH = "watch";
    private static final String NP_LINK_GROUP_COMPOSE = "groupcompose";
    private static final String NP_LINK_THEMES = "themes";
    private static final String NP_LINK_CREDIT_SWAP = "creditswap";
    private static final String NP_LINK_GIFT_CARD_EXCHANGE = "giftcardexchange";
    private static final String NP_LINK_DELETE_ACCOUNT = "delete";
    private static final String NP_LINK_SUPPORT = "support";
    private static final String NP_LINK_ACTIVATE = "activateservice";
    private static final String NP_LINK_SKU_GROUP = "skugroup";
    private static final String NP_LINK_SOCIAL_MIGRATION = "social";
    private static final String NP_LINK_CREATE_CUTOUT = "cutouts";

    /**
     * Request code checked in onActivityResult. A matching result always finishes this activity,
     * whatever the result code.
     */
    private static final int REQUEST_ACTIVATE_SIM_CARD = 1337;
    /**
     * Dialog ids passed to showFragmentDialog: getDialogById builds the fragment for an id and
     * getFragmentDialogTag gives its tag. ID_DIALOG_ERROR_403 has neither a dialog nor a tag here,
     * so showing it by id does nothing; it is only recognised in onPositiveOrNeutralClicked.
     */
    private static final int ID_DIALOG_PROGRESS = 2;
    public static final int ID_DIALOG_EARNING_NO_INVENTORY = 3;
    public static final int ID_DIALOG_EARNING_ERROR = 4;
    public static final int ID_DIALOG_RECAPTCHA = 5;
    public static final int ID_DIALOG_TPTN_LOADING = 6;
    public static final int ID_DIALOG_EARN = 1;
    public static final int ID_DIALOG_ERROR_403 = 7;
    /**
     * Each tag is the simple class name plus its own suffix, so the tags stay distinct from each
     * other. dismissDialog finds fragments by these same strings.
     */
    public static final String TAG_DIALOG_EARN = GartaBexLinks.class.getSimpleName() + "TAG_DIALOG_EARN";
    public static final String TAG_DIALOG_PROGRESS = GartaBexLinks.class.getSimpleName() + "TAG_DIALOG_PROGRESS";
    public static final String TAG_DIALOG_EARNING_NO_INVENTORY = GartaBexLinks.class.getSimpleName() + "TAG_DIALOG_EARNING_NO_INVENTORY";
    public static final String TAG_DIALOG_EARNING_ERROR = GartaBexLinks.class.getSimpleName() + "TAG_DIALOG_EARNING_ERROR";
    public static final String TAG_DIALOG_RECAPTCHA = GartaBexLinks.class.getSimpleName() + "TAG_DIALOG_RECAPTCHA";
    public static final String TAG_DIALOG_TPTN_LOADING = GartaBexLinks.class.getSimpleName() + "TAG_DIALOG_TPTN_LOADING";
    public static final String TAG_DIALOG_ERROR_403 = GartaBexLinks.class.getSimpleName() + "TAG_DIALOG_ERROR_403";

    /**
     * Holds the dialog most recently built by getDialogById. Each call overwrites it, including
     * with null for an unknown id.
     */
    private GartaBexCustomDialogFragment errorDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppTheme();
        ((EarningServiceImpl) gartaBexAPI.getEarningService()).addListener(earningServiceListener);
        ((TptnManager) gartaBexAPI.getTptnManager()).addListener(tptnListeners);

        // The listeners are registered before the link is handled, so earning or number events
        // started by the handling already reach this activity.
        Intent intent = getIntent();
        checkIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        setVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        ((EarningServiceImpl) gartaBexAPI.getEarningService()).removeListener(earningServiceListener);
        TptnManager tptnManager = (TptnManager) gartaBexAPI.getTptnManager();
        synchronized (tptnManager.listeners) {
            tptnManager.listeners.remove(tptnListeners);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.logDebug();
        // Only the activation request is handled here. On RESULT_OK the APN settings screen opens,
        // and in every case this activity finishes and returns without calling super; other
        // request codes go to the base class.
        if (requestCode == REQUEST_ACTIVATE_SIM_CARD) {
            if (resultCode == RESULT_OK) {
                LogHelper.logDebug();
                startActivity(new Intent(GartaBexLinks.this, ApnSettingsActivity.class));
            }
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Number-allocation callbacks. Only recaptcha-required and allocation-succeeded do anything;
     * the locale and by-locale callbacks are empty.
     */
    public LocaleFetchListener tptnListeners = new LocaleFetchListener() {
        @Override
        public void onFetchAvailableLocaleSuccess(HashMap<String, List<String>> availableLocale,
                                                  HashMap<String, String> localeIdToName) {

        }

        @Override
        public void onRecaptchaValidationRequired(String captchaId) {
            // The positive button of this dialog reaches onPositiveOrNeutralClicked, which shows
            // the loading dialog.
            showFragmentDialog(ID_DIALOG_RECAPTCHA);
        }

        @Override
        public void onTptnAllocationSucceeded(String tptnNumber, String tptnTimeout) {
            LogHelper.logDebug();
            // Closes the loading dialog shown after the recaptcha step. It then opens the number
            // screen above its declared parent activities and ends this link activity.
            dismissDialog(TAG_DIALOG_TPTN_LOADING);

            Intent myNumberIntent = new Intent(getBaseContext(), MyNumberActivity.class);
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(GartaBexLinks.this);
            taskStackBuilder.addNextIntentWithParentStack(myNumberIntent);
            myNumberIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            taskStackBuilder.startActivities();
            finish();
        }

        @Override
        public void onFetchAvailableLocaleFailure(Object error) {

        }

        @Override
        public void onFetchAvailableLocaleFinish() {

        }

        @Override
        public void onGetNewTptnByLocaleSuccess(String number) {

        }

        @Override
        public void onGetNewTptnByLocaleFailure(Object error, String numberType) {

        }

        @Override
        public void onGetNewTptnByLocaleIdFinish() {

        }

    };
    /**
     * Extends an empty listener, so only the four overridden events are handled. Dismissing either
     * a rewarded video or the offer wall ends this activity.
     */
    private final EarningServiceListener earningServiceListener = new EmptyEarningListener() {

        @Override
        public void onRewardedVideoDismissed() {
            LogHelper.logDebug();
            finish();
        }

        @Override
        public void onOfferWallDismissed() {
            LogHelper.logDebug();
            finish();
        }

        @Override
        public void onRewardedVideoShowFailed(EarningServiceListener.EarningErrorCode errorCode) {
            LogHelper.logDebug();

            // NO_VIDEO shows the no-inventory dialog. Every other code shows the generic error
            // dialog, and FAILED also restarts earning with a new callback before that dialog
            // appears.
            if (errorCode == EarningServiceListener.EarningErrorCode.NO_VIDEO) {
                LogHelper.logDebug();
                showFragmentDialog(ID_DIALOG_EARNING_NO_INVENTORY);
            } else {
                if (errorCode == EarningServiceListener.EarningErrorCode.FAILED) {
                    ((EarningServiceImpl) gartaBexAPI.getEarningService()).startEarning(new EarningCallbackListener(getApplicationContext(), GartaBexLinks.this));
                }

                LogHelper.logDebug();
                showFragmentDialog(ID_DIALOG_EARNING_ERROR);
            }
        }

        @Override
        public void onOfferWallFailed(EarningServiceListener.EarningErrorCode errorCode) {
            LogHelper.logDebug();

            // NO_OFFER_WALL maps to the no-inventory dialog; every other code maps to the generic
            // error dialog.
            if (errorCode == EarningServiceListener.EarningErrorCode.NO_OFFER_WALL) {
                LogHelper.logDebug();
                showFragmentDialog(ID_DIALOG_EARNING_NO_INVENTORY);
            } else {
                LogHelper.logDebug();
                showFragmentDialog(ID_DIALOG_EARNING_ERROR);
            }
        }

    };

    /**
     * Handles the link in stages. The app-store link is served first and needs no login, and every
     * other authority requires a logged-in user. A group of early branches starts its screens
     * directly, and the rest choose one navigateIntent that is launched at the end. Every path
     * calls finish except the app-store link when getPackageName is empty.
     */
    private void checkIntent(Intent intent) {

        AppInfo.describeIntent(intent);
        LogHelper.logDebug();

        Uri data = intent.getData();
        if (data != null) {
            // The authority is the keyword. For a link with authority dial and path /123,
            // linkToHandle is dial, pathSegments is [123] and query is null.
            String linkToHandle = data.getAuthority();
            String query = data.getQuery();

            List<String> pathSegments = data.getPathSegments();

            LogHelper.logDebug();
            LogHelper.logDebug();
            LogHelper.logDebug();

            if (TextUtils.isEmpty(linkToHandle)) {
                // no authority
                finish();
                return;
            }


            // Matched before the login check, so this link works when signed out. It opens the
            // market details page for this package, and a missing store app is only logged. If the
            // package name is empty, the method returns without finishing.
            if (linkToHandle.equalsIgnoreCase(NP_LINK_APP_STORE)) {
                String packageName = getPackageName();
                if (!TextUtils.isEmpty(packageName)) {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    viewIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
                    try {
                        startActivity(viewIntent);
                    } catch (android.content.ActivityNotFoundException notFound) {
                        LogHelper.logError();
                    }
                    finish();
                }
                return;
            } else if (gartaBexAPI.getUserService().getLoggedInUser() == null) {
                //send user to landing page when not logged in
                Intent landingPageIntent = new Intent(getApplicationContext(), LandingPageActivity.class);
                startActivity(landingPageIntent);
                finish();
                return;
            }



            //user is logged in by now
            //GartaBex-link://contacts
            if (linkToHandle.equals(NP_LINK_CONTACT)) {
                // This branch does not return, and neither do the favorites, compose and gift-card
                // branches. Control runs on through the later checks, where no other keyword
                // matches, so navigateIntent stays null and the final finish runs again.
                Intent contactsIntent = new Intent(this, HomeActivity.class);
                contactsIntent.putExtra("com.android.gartabex.NAVIGATE", HomeActivity.TAB_CONTACTS);
                // NO_HISTORY keeps the launched home screen out of the back stack once the user
                // leaves it.
                contactsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(contactsIntent);
                finish();
            }

            if (linkToHandle.equalsIgnoreCase(NP_LINK_FAVORITES)) {
                Intent favoritesIntent = new Intent(this, HomeActivity.class);
                favoritesIntent.putExtra("com.android.gartabex.NAVIGATE", HomeActivity.TAB_CONTACTS);
                // Same contacts tab as above; this extra switches it to favorites.
                favoritesIntent.putExtra(HomeActivity.GARTABEX_IS_FAVORITES, true);
                favoritesIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                favoritesIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(favoritesIntent);
                finish();
            }

            if (linkToHandle.equals(NP_LINK_COMPOSE)) {
                Intent conversationChooserIntent = new Intent(this, HomeActivity.class);
                conversationChooserIntent.putExtra("com.android.gartabex.NAVIGATE", HomeActivity.TAB_CONVERSATIONS);
                // CLEAR_TOP removes activities above an existing home activity. The extra asks it
                // to open the conversation chooser on the conversations tab.
                conversationChooserIntent.putExtra("com.android.gartabex.NEXPLUS_SHOW_CONVERSATION_CHOOSER", true);
                conversationChooserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(conversationChooserIntent);
                finish();
            }

            // watch and earnpage both open the home screen on the top-up tab and return, skipping
            // the stack handling below.
            if (linkToHandle.equals(NP_LINK_WATCH) || linkToHandle.equals(NP_LINK_EARN_CREDITS_PAGE)) {
                startActivity(buildMainActivityTopUpIntent());
                finish();
                return;
            }

            if (linkToHandle.equals(NP_LINK_GIFT_CARD_EXCHANGE)) {

                Intent giftCardIntent = new Intent(this, PayGardenInfoActivity.class);

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

                // Builds a two-entry stack, top-up home and then gift-card info, so Back from the
                // gift-card screen returns to top-up. The PendingIntent is one-shot and immutable,
                // and a cancelled send is only logged.
                PendingIntent pendingIntent = stackBuilder
                        .addNextIntent(buildMainActivityTopUpIntent())
                        .addNextIntent(giftCardIntent)
                        .getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    LogHelper.logInfo();
                }
                finish();
            }

            if (linkToHandle.equals(NP_LINK_OFFERWALL)) {
                Intent offerWallIntent = buildMainActivityTopUpIntent();
                // The home screen receives the offer-wall extra and opens the wall itself. This
                // activity returns before the general stack handling.
                offerWallIntent.putExtra("com.android.gartabex.LAUNCH_OFFERWALL", true);
                startActivity(offerWallIntent);
                finish();
                return;
            }

            // From here each keyword either sets navigateIntent, which is launched after the chain
            // with its parent stack, or acts directly and leaves it null.
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
            Intent navigateIntent = null;
            if (linkToHandle.equals(NP_LINK_OPEN)) {
                navigateIntent = new Intent(getApplicationContext(), HomeActivity.class);
            } else if (linkToHandle.equals(NP_LINK_MORE)) {
                //Go to More Tab
                navigateIntent = new Intent(getBaseContext(), MoreActivity.class);
            } else if (linkToHandle.equals(NP_LINK_SETTINGS)) {
                navigateIntent = new Intent(getBaseContext(), SettingsActivity.class);
            } else if (linkToHandle.equals(NP_LINK_PROFILE)) {
                navigateIntent = new Intent(getBaseContext(), UserProfileActivity.class);
            } else if (linkToHandle.equals(NP_LINK_DIAL)) {
                navigateIntent = new Intent(getBaseContext(), DialerActivity.class);
                // The first path segment, if there is one, becomes the PHONE_NUMBER extra;
                // otherwise the dialer opens empty.
                if (pathSegments != null && pathSegments.size() > 0) {
                    navigateIntent.putExtra("PHONE_NUMBER", pathSegments.get(0));
                }
            } else if (linkToHandle.equals(NP_LINK_BUY_CREDITS)) {
                navigateIntent = new Intent(getBaseContext(), StoreActivity.class);
                // Store navigation value passed as a string: buycredits "0", subscribe "1",
                // makeitfree "2".
                navigateIntent.putExtra("com.android.gartabex.store.NAVIGATE", "0");
            } else if (linkToHandle.equals(NP_LINK_SUBSCRIBE)) {
                navigateIntent = new Intent(getBaseContext(), StoreActivity.class);
                navigateIntent.putExtra("com.android.gartabex.store.NAVIGATE", "1");

            } else if (linkToHandle.equals(NP_LINK_INVITE) && gartaBexAPI.getRemoteConfigService().isInviteEnabled()) {
                // The invite keyword is handled only when remote config enables invites. Otherwise
                // it drops into the later chain, matches nothing there and just finishes.
                navigateIntent = new Intent(getBaseContext(), InviteFriendsActivity.class);
                navigateIntent.putExtra("com.gartabex.android.INCENTIVIZE", false);
                navigateIntent.putExtra("com.gartabex.android.INVITATION_TYPE", "deeplink");
            } else if (linkToHandle.equals(NP_LINK_OFFERWALL)) {
                showFragmentDialog(ID_DIALOG_PROGRESS);
                launchOfferwall();
            } else if (linkToHandle.equals(NP_LINK_EARN_CREDITS_PAGE)) {
                showFragmentDialog(ID_DIALOG_EARN);
            } else if (linkToHandle.equals(NP_LINK_MAKEITFREE)) {
                navigateIntent = new Intent(getBaseContext(), StoreActivity.class);
                navigateIntent.putExtra("com.android.gartabex.store.NAVIGATE", "2");

            } else if (linkToHandle.equals(NP_LINK_NAVIGATE)) {
                if (pathSegments != null && pathSegments.size() > 0) {
                    String urlToOpen = pathSegments.get(0);
                    LogHelper.logDebug();


                    String urlScheme = "http://";
                    if (!pathSegments.get(0).startsWith("http")) {
                        urlScheme = "http://";
                    }
                    else {
                        urlScheme = pathSegments.get(0) + "//";
                        pathSegments = pathSegments.subList(1, pathSegments.size());
                    }

                    if (pathSegments.size() > 0) {
                        for (String p : pathSegments) {
                            LogHelper.logDebug();
                            urlScheme += (urlScheme.endsWith("//") ? "" : "/") + p;
                        }
                    }
                    if (!StringUtils.isEmpty(query)) {
                        urlScheme += "?" + query;
                    }
                    LogHelper.logDebug();
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(urlScheme));
                    // A missing browser handler is only logged; the activity finishes either way.
                    try {
                        startActivity(browserIntent);
                    } catch (android.content.ActivityNotFoundException notFound) {
                        LogHelper.logError();
                    }
                    finish();
                }
            } else if (linkToHandle.equals(NP_LINK_NPGO_APN_CONFIG)) {
                navigateIntent = new Intent(getBaseContext(), ApnSettingsActivity.class);
            } else if (linkToHandle.equalsIgnoreCase(NP_LINK_MY_NUMBER)) {
                // Opens the number screen only when the current persona already has a tptn.
                // Otherwise the customize-number flow starts directly and navigateIntent stays
                // null.
                if (gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona().hasTptn()) {
                    navigateIntent = new Intent(getBaseContext(), MyNumberActivity.class);
                } else {
                    CustomizeNumberActivity.startActivity(this);
                }

            } else if (!linkToHandle.equalsIgnoreCase(NP_LINK_HOW_IT_WORK)) {
                // howitworks skips this whole block, so navigateIntent stays null and the activity
                // just finishes. Every keyword below is matched case-insensitively.
                if (linkToHandle.equalsIgnoreCase(NP_LINK_REMOVE_ADS)) {
                    navigateIntent = new Intent(getBaseContext(), RemoveAdsActivity.class);
                } else if (linkToHandle.equalsIgnoreCase(NP_LINK_MAKE_PURCHASE)) {
                    // With a sku segment, the store opens with that sku for immediate purchase and
                    // the navigation value 1, passed here as an int. Without a segment, the store
                    // opens with no extras.
                    if (pathSegments != null && pathSegments.size() > 0) {
                        String sku = pathSegments.get(0);
                        LogHelper.logDebug();
                        navigateIntent = new Intent(getBaseContext(), StoreActivity.class);
                        navigateIntent.putExtra("com.android.gartabex.store.PURCHASE_INMEDIATELY", sku);
                        navigateIntent.putExtra("com.android.gartabex.store.NAVIGATE", 1);

                    } else {
                        navigateIntent = new Intent(getBaseContext(), StoreActivity.class);
                    }
                } else if (linkToHandle.equalsIgnoreCase(NP_LINK_MSG)) {
                    // The message id is resolved through the conversation controller. An empty or
                    // unknown id leaves navigateIntent null. A link with no segment finishes here
                    // and again after the chain.
                    if (pathSegments != null  && pathSegments.size() > 0) {
                        //incoming link has a message id.
                        String messageId = pathSegments.get(0);
                        if (!TextUtils.isEmpty(messageId)) {
                            Message msg = ((ConversationController) gartaBexAPI.getConversationController()).loadMessage(messageId);
                            if (msg != null) {
                                navigateIntent = new Intent(getBaseContext(), ConversationActivity.class);

                                navigateIntent.putExtra("com.gartabex.android.activity.BUNDLE_CONVERSATION_ID", msg.getConversationId());
                                navigateIntent.putExtra("com.gartabex.android.activity.BUNDLE_IS_TYPING", false);
                                navigateIntent.putExtra("com.gartabex.android.activity.BUNDLE_NAVIGATE_MESSAGE_ID", messageId);
                            }
                        }
                    }
                    else {
                        finish();
                    }

                } else if (linkToHandle.equalsIgnoreCase(NP_LINK_CONVERSATION)) {
                    //gartabex-link://conversation/uuid
                    if (pathSegments != null  && pathSegments.size() > 0) {
                        // The segment is passed on as the conversation id without checking that
                        // such a conversation exists.
                        String convoId = pathSegments.get(0);
                        //create android ConversationActivity intent and pass in conversation id
                        navigateIntent = new Intent(getBaseContext(), ConversationActivity.class);
                        navigateIntent.putExtra("com.gartabex.android.activity.BUNDLE_CONVERSATION_ID", convoId);
                        navigateIntent.putExtra("com.gartabex.android.activity.BUNDLE_IS_TYPING", false);
                    }
                    else {
                        finish();
                    }
                } else if (linkToHandle.equalsIgnoreCase(NP_LINK_SUPPORT)) {
                    // Opens a chooser for a mail app addressed to support. navigateIntent stays
                    // null, so nothing is pushed through the task stack.
                    Intent supportIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "help@support.example", null));
                    startActivity(Intent.createChooser(supportIntent, getString(R.string.calling_error_support_button)));
                } else if (linkToHandle.equalsIgnoreCase(NP_LINK_GROUP_COMPOSE)) {
                    //launch group compose activity.
                    navigateIntent = new Intent(getBaseContext(), GroupComposeActivity.class);
                } else if (linkToHandle.equalsIgnoreCase(NP_LINK_THEMES)) {
                    navigateIntent = new Intent(getBaseContext(), ThemePickerActivity.class);
                } else if (linkToHandle.equalsIgnoreCase(NP_LINK_CREDIT_SWAP)) {
                    navigateIntent = new Intent(getBaseContext(), CreditSwapActivity.class);
                } else if (linkToHandle.equalsIgnoreCase(NP_LINK_DELETE_ACCOUNT)) {
                    navigateIntent = new Intent(getBaseContext(), AccountSettingsActivity.class);
                } else if (linkToHandle.equalsIgnoreCase(NP_LINK_SOCIAL_MIGRATION)) {
                    navigateIntent = new Intent(getBaseContext(), SocialMigrationActivity.class);

                } else if (linkToHandle.equalsIgnoreCase(NP_LINK_SKU_GROUP)) {
                    // Resolves a concrete sku from the group named in the first segment. US and CA
                    // users, in any case, look it up by their own country code, and every other
                    // non-empty country uses "row". For country gb the call is
                    // getSkuForGroup(group, "row"). An empty group or an empty looked-up sku
                    // finishes and returns. So do an empty country and a missing remote config,
                    // since both leave sku as "".
                    String sku = "";

                    if (gartaBexAPI != null && gartaBexAPI.getUserService() != null &&
                            gartaBexAPI.getUserService().isLoggedIn()) {
                        if (pathSegments != null && pathSegments.size() > 0) {
                            if (pathSegments.size() > 0) {
                                String skuGroup = pathSegments.get(0);
                                LogHelper.logDebug();
                                if (TextUtils.isEmpty(skuGroup)) {
                                    finish();
                                    return;
                                }
                                if (gartaBexAPI != null && gartaBexAPI.getUserService() != null &&
                                        gartaBexAPI.getUserService().isLoggedIn()
                                        && gartaBexAPI.getUserService().getLoggedInUser() != null) {
                                    // Get the {sku} from {skugroup} for the user's country.
                                    String countryCode = gartaBexAPI.getUserService().getLoggedInUser().getCountry();

                                    if (!TextUtils.isEmpty(countryCode)) {

                                        // For US/CA, look the sku up by the country code.
                                        if (countryCode.equalsIgnoreCase("US") || countryCode.equalsIgnoreCase("CA")) {
                                            if (gartaBexAPI.getRemoteConfigService() != null) {
                                                sku = gartaBexAPI.getRemoteConfigService().getSkuForGroup(skuGroup, countryCode);
                                            }
                                        }
                                        else {
                                            // For other locales, look the sku up by "row".
                                            if (gartaBexAPI.getRemoteConfigService() != null) {
                                                sku = gartaBexAPI.getRemoteConfigService().getSkuForGroup(skuGroup, "row");
                                            }
                                        }
                                    }
                                }
                                LogHelper.logDebug();
                                if (TextUtils.isEmpty(sku)) {
                                    finish();
                                    return;
                                }
                                navigateIntent = new Intent(getBaseContext(), StoreActivity.class);
                                navigateIntent.putExtra("com.android.gartabex.store.PURCHASE_INMEDIATELY", sku);
                            }
                        } else {
                            finish();
                            return;
                        }

                    } else {
                        finish();
                        return;
                    }
                }
            }

            LogHelper.logDebug();

            // The chosen screen is launched above the parent activities declared for it. A null
            // intent skips this, and finish runs in every case.
            if (navigateIntent != null) {
                taskStackBuilder.addNextIntentWithParentStack(navigateIntent);
                navigateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                taskStackBuilder.startActivities();
            }
            finish();
        } else {
            finish();
            return;
        }

    }

    /**
     * Home screen on the top-up tab with CLEAR_TOP. It is shared by the watch, earnpage, offerwall
     * and gift-card links; the offerwall caller adds its own extra to the returned intent.
     */
    private Intent buildMainActivityTopUpIntent() {
        Intent packagedIntent = new Intent(this, HomeActivity.class);
        packagedIntent.putExtra("com.android.gartabex.NAVIGATE", HomeActivity.TAB_TOP_UP);
        packagedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return packagedIntent;
    }

    /**
     * Maps dialog ids to fragment tags. Unknown ids, ID_DIALOG_ERROR_403 among them, give an empty
     * string.
     */
    private static String getFragmentDialogTag(int id) {
        switch (id) {
            case ID_DIALOG_PROGRESS:
                return TAG_DIALOG_PROGRESS;
            case ID_DIALOG_EARNING_NO_INVENTORY:
                return TAG_DIALOG_EARNING_NO_INVENTORY;
            case ID_DIALOG_EARNING_ERROR:
                return TAG_DIALOG_EARNING_ERROR;
            case ID_DIALOG_EARN:
                return TAG_DIALOG_EARN;
            case ID_DIALOG_RECAPTCHA:
                return TAG_DIALOG_RECAPTCHA;
            case ID_DIALOG_TPTN_LOADING:
                return TAG_DIALOG_TPTN_LOADING;
        }

        return "";
    }

    /**
     * Builds a fresh dialog on each call and stores it in errorDialog before returning it. Unknown
     * ids return null, which showFragmentDialog skips without showing anything.
     */
    @Override
    public GartaBexCustomDialogFragment getDialogById(int id) {

        switch (id) {
            case ID_DIALOG_PROGRESS:
                String message = "";
                boolean isCancelable = false;
                boolean showCloseButton = true;
                errorDialog = GartaBexCustomDialogFragment.newInstance(id, message, isCancelable, showCloseButton);
                break;
            case ID_DIALOG_EARNING_NO_INVENTORY:
                errorDialog = GartaBexCustomDialogFragment.newInstance(id,
                        getString(R.string.earning_no_inventory_message),
                        getString(R.string.earning_error_dialog_title_text), getString(R.string.btn_ok), false);
                break;

            case ID_DIALOG_EARNING_ERROR:
                errorDialog = GartaBexCustomDialogFragment.newInstance(id,
                        getString(R.string.earning_error_message),
                        getString(R.string.earning_error_dialog_title_text), getString(R.string.btn_ok), false);
                break;

            case ID_DIALOG_EARN: {
                // The earn dialog is built from string resources; its buttons call back into
                // onWatchVideo, onCompleteOffers and the other listener methods below.
                EarnCreditsDialogFragment dialogEarnCredits = EarnCreditsDialogFragment.newInstance();
                dialogEarnCredits.setDialogTitle(getString(R.string.more_menu_earn_credit).toUpperCase());
                dialogEarnCredits.setDialogBody(getString(R.string.tips_earn_credit_body));
                dialogEarnCredits.setDialogOptions(false, false, false, true, true, false);
                dialogEarnCredits.setScreenName("EarnCredits");
                errorDialog = dialogEarnCredits;
            }
                break;

            case ID_DIALOG_RECAPTCHA:
                errorDialog = RecaptchaFragmentDialog.newInstance();
                break;

            case ID_DIALOG_TPTN_LOADING:
                // Same empty-message, non-cancelable, close-button form as the progress dialog.
                errorDialog = GartaBexCustomDialogFragment.newInstance(id, "", false, true);
                break;
            default:
                errorDialog = null;
                break;
        }

        return errorDialog;
    }

    @Override
    public void showFragmentDialog(int id) {
        showFragmentDialog(getDialogById(id), id);
    }

    /**
     * Shows the dialog under its tag. An IllegalStateException, which FragmentManager throws once
     * state has been saved, is logged instead of crashing.
     */
    private void showFragmentDialog(final GartaBexCustomDialogFragment dialog, int id) {
        if (dialog != null) {
            String tag = getFragmentDialogTag(id);
            try {
                dialog.show(getSupportFragmentManager(), tag);
            } catch (IllegalStateException ex) {
                LogHelper.logError();
            }
        }
    }

    /**
     * Dismisses with state loss allowed, so it also works after state is saved; a missing fragment
     * is ignored. The cast expects every fragment under these tags to be a DialogFragment.
     */
    private void dismissDialog(String tag) {
        if (getSupportFragmentManager() == null || tag == null) return;
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(tag);
        if (dialog != null) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }

    @Override
    public void onNegativeClicked(GartaBexCustomDialogFragment dialog, int id) {
        // The negative button only closes that dialog; the activity stays open.
        dismissDialog(getFragmentDialogTag(id));
    }

    @Override
    public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment dialog, int id, String caretaking) {
        // Confirming the recaptcha dialog shows the loading dialog, which stays until
        // onTptnAllocationSucceeded dismisses it. For ID_DIALOG_ERROR_403, a support mail chooser
        // opens and the activity finishes. Any other id does nothing.
        if (dialog instanceof RecaptchaFragmentDialog) {
            showFragmentDialog(ID_DIALOG_TPTN_LOADING);
        } else if (id == ID_DIALOG_ERROR_403) {
            Intent supportIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "help@support.example", null));
            startActivity(Intent.createChooser(supportIntent, getString(R.string.calling_error_support_button)));
            finish();
        }
    }

    @Override
    public void onDialogCancelled() {
        // Cancelling the earn dialog closes it and ends the activity.
        dismissDialog(TAG_DIALOG_EARN);
        finish();
    }

    @Override
    public void onWatchVideo() {
        // Shows progress, then asks the earning service to check video availability. The earning
        // listener later either finishes on dismissal or shows an error dialog.
        showFragmentDialog(ID_DIALOG_PROGRESS);

        AdComponent adComponent = gartaBexAPI.getEarningService();
        EarningCallbackListener callback = new EarningCallbackListener(getApplicationContext(), this);
        String placementId = getString(R.string.rewarded_video_placement_string);
        ((EarningServiceImpl) adComponent).checkAvailability(callback);
    }

    @Override
    public void onCompleteOffers() {

        // Same path as the offerwall keyword branch: the progress dialog first, then the
        // offer-wall request.
        showFragmentDialog(ID_DIALOG_PROGRESS);
        launchOfferwall();
    }

    @Override
    public void onInviteUser() {

    }

    public void onEarnCredits() {

    }

    @Override
    public void onMakeCall() {

    }

    @Override
    public void onBuyCredits() {

    }

    private void launchOfferwall() {
        // Remote config chooses the offer-wall source. When enabled, the SDK request uses
        // placement CAD_OFFERWALL for users whose country is CA in any case, and Default
        // otherwise. A ready wall is started as an activity, and a request error dismisses the
        // progress dialog and finishes.
        if (gartaBexAPI.getRemoteConfigService().isFyberOfferwallEnabled()) {
            String placement;
            if (gartaBexAPI.getUserService().getLoggedInUser().getCountry().equalsIgnoreCase("CA")) {
                placement = "CAD_OFFERWALL";
            }
            else {
                placement = "Default";
            }

            OfferwallRequest offerwallRequest = new OfferwallRequestBuilder(new OfferwallCallback() {
                @Override
                public void onOfferwallReady(Intent intent) {
                    startActivity(intent);
                }

                @Override
                public void onRequestError(RequestError errorMessage) {
                    dismissDialog(TAG_DIALOG_PROGRESS);
                    finish();
                }
            });
            // Sets CLOSE_ON_REDIRECT to true in the request parameters, together with the chosen
            // placement.
            offerwallRequest.parameters.put("CLOSE_ON_REDIRECT", Boolean.TRUE);
            offerwallRequest.parameters.placementId = placement;
            offerwallRequest.request(this);
        }
        else {
            // Without the SDK wall, the earning service's interstitial adapter is cast to the
            // offer-wall type and requests its own wall, using a placement string from resources.
            AdComponent adComponent = gartaBexAPI.getEarningService();
            EarningCallbackListener callback = new EarningCallbackListener(getApplicationContext(), this);
            String placementId = getString(R.string.tapjoy_offerwall_placement_string);
            ((TapjoyOfferWall) ((EarningServiceImpl) adComponent).getInterstitialAdapter()).requestOfferWall(callback, placementId);
        }
    }
}
