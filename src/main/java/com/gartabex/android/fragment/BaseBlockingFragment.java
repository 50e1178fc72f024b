/*
 * Runs the block and unblock confirmation dialogs for a fragment and reacts to the contact block
 * manager's callbacks. The fragment registers itself as a listener with the block manager in
 * onCreate and removes itself in onDestroy. blockUser compares the blocked count with the remote
 * config limit and shows either a confirmation or a max-reached dialog through showBlockingDialog,
 * which builds the dialog with onCreateBlockingDialog. Button clicks come back through
 * BlockingDialogListener with the dialog's id; depending on the id they show a progress dialog,
 * log analytics or open the block list. The success and failure callbacks dismiss that progress
 * dialog.
 */
package com.gartabex.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.account.ContactBlockManager;
import app.analytics.AnalyticsTracker;
import app.auth.BlockingDialogListener;
import app.contacts.api.BlockingContactMethodListener;
import app.session.SessionHolder;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.BlockListActivity;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.util.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keep blocking dialogs stuff separated
 */
public class BaseBlockingFragment extends BaseFragment implements BlockingContactMethodListener,
        BlockingDialogListener
{


    // --------------- Dialogs TAGS --------------- //

    private static final String TAG = "BaseBlockingFragment";

    /**
     * Each dialog carries one of these ids, and the click callbacks return it, where it picks the
     * branch in onPositiveClicked and onNeutralClicked; the ids must stay distinct from one
     * another.
     */
    private static final int ID_DIALOG_BLOCKING_CONFIRMATION = 1000;
    private static final int ID_DIALOG_BLOCKING_MAX_REACHED = 1001;
    private static final int ID_DIALOG_UNBLOCKING_CONFIRMATION = 1002;
    private static final int ID_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_SOLO = 1003;
    private static final int ID_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_GROUP = 1004;

    /**
     * The tags name the dialogs in the child fragment manager; showBlockingDialog and
     * dismissBlockingDialog look dialogs up by these strings, and onCreateBlockingDialog maps each
     * tag to the id of the same name.
     */
    public static String TAG_DIALOG_BLOCKING_CONFIRMATION = "BaseFragmentTAG_DIALOG_BLOCKING_CONFIRMATION";
    public static String TAG_DIALOG_BLOCKING_MAX_REACHED = "BaseFragmentTAG_DIALOG_BLOCKING_MAX_REACHED";
    public static String TAG_DIALOG_UNBLOCKING_CONFIRMATION = "BaseFragmentTAG_DIALOG_UNBLOCKING_CONFIRMATION";
    public static String TAG_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_SOLO = "BaseFragmentTAG_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_SOLO";
    public static String TAG_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_GROUP = "BaseFragmentTAG_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_GROUP";

    // Analytics
    public static String BLOCK_TAPPED_EVENT_NAME = "blockTapped";
    public static String UNBLOCK_TAPPED_EVENT_NAME = "unblockTapped";
    public static String BLOCK_CONFIRMED_TAPPED_EVENT_NAME = "blockConfirmTapped";
    public static String UNBLOCK_CONFIRMED_TAPPED_EVENT_NAME = "unblockConfirmTapped";
    public static String VIEW_BLOCK_LIST_TAPPED_EVENT_NAME = "viewBlockListTapped";

    // -------------------- Analytics  ---------------- //
    private HashMap<String, String> getAnalyticsHashMap() {
        // A new map is built for each event and holds only the screen name under the key
        // screenname, so every event tracked here reports which screen sent it.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("screenname", getScreenName());
        return map;
    }

    // ---------------------- Methods Callbacks ----------------//


    @Override
    public void onBlockingContactMethodSuccess()
    {
        // Success only clears the progress dialog that onPositiveClicked showed when the user
        // confirmed.
        dismissProgressDialog();
    }

    @Override
    public void onUnblockingContactMethodSuccess()
    {
        dismissProgressDialog();
    }

    @Override
    public void onBlockingContactMethodFailed(final int errorCode, final int responseCode)
    {
        // Every failure shows the same generic toast, whatever the error and response codes are.
        dismissProgressDialog();

        Toast.makeText(getActivity(), R.string.error_message_general, Toast.LENGTH_SHORT).show();
    }

    public void onBlockingListRefreshed() {
    }

    // ---------------- Helper Methods ------------------ //

    /*
     * Method used to know how many contact methods are blocked
     */
    private int getBlockedContactListSize() {

        // Counts only the keys whose address the manager still reports as blocked, so an entry
        // left in blockedMethods but no longer blocked is skipped; with keys a, b and c, where
        // only a and c are blocked, the result is 2.
        int sizeCounter = 0;
        ContactBlockManager contactsBlockManager = (ContactBlockManager) gartaBexAPI.getContactBlockManager();
        // The keys are copied into a list first, so the loop walks that list rather than the live
        // key set.
        for(String address : new ArrayList<>(contactsBlockManager.blockedMethods.keySet())) {
            if (((ContactBlockManager) gartaBexAPI.getContactBlockManager()).isAddressBlocked(address)) {
                ++sizeCounter;
            }
        }
        LogHelper.logDebug();

        return sizeCounter;
    }


    // ------------ Blocking Dialog Section  ---------------//

    public void blockUser() {

        // At or above the remote limit, the max-reached dialog replaces the confirmation; with a
        // limit of 50, a count of 50 shows max-reached and 49 shows the confirmation.
        if (getBlockedContactListSize() >= gartaBexAPI.getRemoteConfigService().getMaxBlockedContactMethods())
        {
            showBlockingDialog(TAG_DIALOG_BLOCKING_MAX_REACHED);
        }

        else
        {
            showBlockingDialog(TAG_DIALOG_BLOCKING_CONFIRMATION);
        }
    }

    public void dismissBlockingDialog(String tag)
    {
        // Does nothing when the fragment is detached or the tag is null, since
        // getChildFragmentManager cannot be used on a fragment that is not attached.
        if ((getActivity() != null) && isAdded() && getChildFragmentManager() != null && tag != null)
        {
            Fragment dialogToDismiss = getChildFragmentManager().findFragmentByTag(tag);
            if (dialogToDismiss != null)
            {
                // The cast assumes the fragment under this tag is a DialogFragment, which holds
                // because showBlockingDialog adds only DialogFragments; dismissAllowingStateLoss
                // lets the dismissal go through even after the host state has been saved.
                DialogFragment blockingDialog = (DialogFragment) dialogToDismiss;
                blockingDialog.dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ContactBlockManager contactsBlockManager = (ContactBlockManager) gartaBexAPI.getContactBlockManager();
        // The contains check keeps the fragment from being registered twice, so each callback
        // reaches it once; onDestroy removes it again.
        if (!contactsBlockManager.listeners.contains(this)) {
            contactsBlockManager.listeners.add(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ContactBlockManager contactsBlockManager = (ContactBlockManager) gartaBexAPI.getContactBlockManager();
        // Unregistering here stops the callbacks once the fragment is destroyed and pairs with the
        // registration in onCreate.
        if (contactsBlockManager.listeners.contains(this)) {
            contactsBlockManager.listeners.remove(this);
        }
    }


    @Override
    public void onCancel(BlockingCustomDialogFragment blockingCustomDialogFragment, int id) {

    }

    @Override
    public void onNeutralClicked(BlockingCustomDialogFragment blockingCustomDialogFragment, int id) {
        dismissProgressDialog();

        // Of the dialogs built in onCreateBlockingDialog, only the two compose unblock dialogs get
        // neutral button text, so only their ids act here: the button opens the block list and
        // logs viewBlockListTapped.
        if (id == ID_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_SOLO || id == ID_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_GROUP){

            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), BlockListActivity.class);
                getActivity().startActivity(intent);
            }

            // Analytics
            AnalyticsTracker callBackAnalytics = ((SessionHolder) gartaBexAPI.getSessionHolder()).callback;
            String eventName = VIEW_BLOCK_LIST_TAPPED_EVENT_NAME;
            HashMap<String, String> map = getAnalyticsHashMap();
            ((NPAnalyticsWrapperImpl) callBackAnalytics).trackEvent(eventName, map);
        }

    }

    @Override
    public void onNegativeClicked(BlockingCustomDialogFragment blockingCustomDialogFragment, int id) {
    }

    @Override
    public void onPositiveClicked(BlockingCustomDialogFragment dialog, int id)
    {

        // The id is the one onCreateBlockingDialog gave the dialog. The analytics locals are
        // declared in the first case and, because the whole switch shares one scope, the later
        // cases reuse them by assignment.
        switch(id)
        {
            // Confirming a block shows a progress dialog that stays until
            // onBlockingContactMethodSuccess or onBlockingContactMethodFailed dismisses it.
            case ID_DIALOG_BLOCKING_CONFIRMATION:

                // show progress dialog
                showProgressDialog(null);

                // Analytics
                AnalyticsTracker callBackAnalytics = ((SessionHolder) gartaBexAPI.getSessionHolder()).callback;
                String eventName = BLOCK_CONFIRMED_TAPPED_EVENT_NAME;
                HashMap<String, String> map = getAnalyticsHashMap();
                ((NPAnalyticsWrapperImpl) callBackAnalytics).trackEvent(eventName, map);

                break;

            // The positive button of the max-reached dialog leads to the block list and finishes
            // the current activity, so going back does not return to it.
            case ID_DIALOG_BLOCKING_MAX_REACHED:
                if (getActivity() != null)
                {
                    Intent intent = new Intent(getActivity(), BlockListActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }

                // Analytics
                callBackAnalytics = ((SessionHolder) gartaBexAPI.getSessionHolder()).callback;
                eventName = VIEW_BLOCK_LIST_TAPPED_EVENT_NAME;
                map = getAnalyticsHashMap();
                ((NPAnalyticsWrapperImpl) callBackAnalytics).trackEvent(eventName, map);

                break;

            // All three unblock confirmations share one path: show progress and log
            // unblockConfirmTapped.
            case ID_DIALOG_UNBLOCKING_CONFIRMATION:
            case ID_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_SOLO:
            case ID_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_GROUP:

                // show progress dialog
                showProgressDialog(null);

                // Analytics
                callBackAnalytics = ((SessionHolder) gartaBexAPI.getSessionHolder()).callback;
                eventName = UNBLOCK_CONFIRMED_TAPPED_EVENT_NAME;
                map = getAnalyticsHashMap();
                ((NPAnalyticsWrapperImpl) callBackAnalytics).trackEvent(eventName, map);

                break;

            default:
                break;
        }
    }

    /**
     * The old dialog with this tag is looked up in the child manager, and the new one is added
     * to the child manager.
     */
    public void showBlockingDialog(String dialogTag)
    {
        try
        {
            // getChildFragmentManager throws IllegalStateException when the fragment is not
            // attached, and the catch below logs that instead of crashing.
            FragmentManager fragmentManager = getChildFragmentManager();
            if (fragmentManager != null)
            {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                Fragment prevFragment = null;

                FragmentManager topFragmentManager = fragmentManager;

                // Removing the previous dialog with this tag in the same transaction as the add
                // keeps at most one dialog per tag on screen.
                if (topFragmentManager != null && topFragmentManager.findFragmentByTag(dialogTag) != null)
                {
                    prevFragment = topFragmentManager.findFragmentByTag(dialogTag);
                }
                if (prevFragment != null)
                {
                    ft.remove(prevFragment);
                }

                // Create and show the dialog.
                DialogFragment newFragment = onCreateBlockingDialog(dialogTag);

                // An unknown tag makes onCreateBlockingDialog return null, and the transaction
                // then only removes the old dialog.
                if (newFragment != null)
                {
                    ft.add(newFragment, dialogTag);
                }

                ft.commitAllowingStateLoss();
                // Running the transaction at once means that a findFragmentByTag right after this
                // call, as in dismissBlockingDialog, already finds the new dialog.
                fragmentManager.executePendingTransactions();
            }
        } catch (IllegalStateException e)
        {
            LogHelper.logError();
        }
    }

    public DialogFragment onCreateBlockingDialog(String dialogTag)
    {
        DialogFragment dialog = null;
        // Because equals is called on the constant, a null tag falls through every branch and
        // returns null instead of throwing.
        if (TAG_DIALOG_BLOCKING_CONFIRMATION.equals(dialogTag))
        {
            dialog = BlockingCustomDialogFragment.newInstance(ID_DIALOG_BLOCKING_CONFIRMATION,
                    getString(R.string.dialog_blocking_confirmation_title),
                    getString(R.string.dialog_blocking_confirmation_message),
                    getString(R.string.dialog_blocking_confirmation_positive_button_text),
                    getString(R.string.dialog_blocking_confirmation_negative_button_text), false);

        }
        else if (TAG_DIALOG_BLOCKING_MAX_REACHED.equals(dialogTag)){
            dialog = BlockingCustomDialogFragment.newInstance(ID_DIALOG_BLOCKING_MAX_REACHED,
                    getString(R.string.dialog_blocking_max_contact_methods_reached_title),
                    getString(R.string.dialog_blocking_max_contact_methods_reached_message),
                    getString(R.string.dialog_blocking_max_contact_methods_positive_button_text),
                    getString(R.string.dialog_blocking_max_contact_methods_negative_button_text), false);
        }
        else if (TAG_DIALOG_UNBLOCKING_CONFIRMATION.equals(dialogTag))
        {
            dialog = BlockingCustomDialogFragment.newInstance(ID_DIALOG_UNBLOCKING_CONFIRMATION,
                    getString(R.string.dialog_unblocking_confirmation_title),
                    getString(R.string.dialog_unblocking_confirmation_message),
                    getString(R.string.dialog_unblocking_confirmation_positive_button_text),
                    getString(R.string.dialog_unblocking_confirmation_negative_button_text), false);
        }

        else if (TAG_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_SOLO.equals(dialogTag)){

            // The compose variants pass one more string, the neutral button text, which gives them
            // the third button handled in onNeutralClicked.
            dialog = BlockingCustomDialogFragment.newInstance(ID_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_SOLO,
                    getString(R.string.dialog_unblocking_compose_confirmation_title),
                    getString(R.string.dialog_unblocking_compose_confirmation_solo_message),
                    getString(R.string.dialog_unblocking_compose_confirmation_positive_button_text),
                    getString(R.string.dialog_unblocking_compose_confirmation_negative_button_text),
                    getString(R.string.dialog_unblocking_compose_confirmation_neutral_button_text), false);
        }

        else if (TAG_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_GROUP.equals(dialogTag)) {

            dialog = BlockingCustomDialogFragment.newInstance(ID_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_GROUP,
                    getString(R.string.dialog_unblocking_compose_confirmation_title),
                    getString(R.string.dialog_unblocking_compose_confirmation_group_message),
                    getString(R.string.dialog_unblocking_compose_confirmation_positive_button_text),
                    getString(R.string.dialog_unblocking_compose_confirmation_negative_button_text),
                    getString(R.string.dialog_unblocking_compose_confirmation_neutral_button_text), false);

        }
        return dialog;
    }

}
