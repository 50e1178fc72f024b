/*
 * Shows the contact methods that are currently blocked and lets the user unblock one after a
 * confirmation dialog. In onCreate the fragment registers itself in the ContactBlockManager's
 * listener list, and onDestroy removes it. onCreateView restores any pending unblock address,
 * binds the views and calls refreshView, which rebuilds a sorted list from the manager's blocked
 * keys and hands it to the adapter. An unblock tap stores the address in unBlockedContactAddress,
 * shows the dialog and logs analytics. A positive answer asks the manager to unblock that address,
 * and the success callback refreshes the list. Each dialog outcome, success and onDestroy reset
 * the pending address to empty.
 */
package com.gartabex.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.BaseActivity;
import com.gartabex.android.adapter.BlockedContactsListAdapter;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Persona;
import com.gartabex.util.JidUtil;

import app.account.ContactBlockManager;
import app.contacts.ContactManager;
import app.session.SessionHolder;

import app.contacts.api.BlockListAdapterInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Implementaion of a screen which displays a list
 * of contact methods that are blocked
 */

public class BlockListFragment extends BaseBlockingFragment implements BlockListAdapterInterface {

    public static String TAG = BlockListFragment.class.getSimpleName();

    /**
     * Bundle key under which a pending unblock address is saved, so a confirmation that is still
     * open can act on the right address after the fragment is recreated.
     */
    private static final String ARG_UNBLOCK_CONTACT_METHOD_ADDRESS = "com.android.gartabex.ARG_UNBLOCK_CONTACT_METHOD_ADDRESS ";

    //UI elements
    private RecyclerView blockedContactListView;
    /**
     * Created once in onCreate and reattached to each new RecyclerView in bindUIElements, so it
     * outlives view recreation.
     */
    private BlockedContactsListAdapter blockedContactsListAdapter;
    private TextView blockedMethodContactsTitleTextView;

    // data
    private final List<ContactMethod> blockedContactMethodList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Address waiting for the user to confirm in the dialog; the empty string means nothing is
     * pending.
     */
    private String unBlockedContactAddress = "";


    /**
     * Creates an instance of BlockListFragment
     * @return A loaded BlockListFragment
     */
    public static BlockListFragment newInstance() {
        BlockListFragment blockListFragment = new BlockListFragment();

        // The arguments are empty; the fragment needs no input to build its list.
        Bundle arguments = new Bundle();
        blockListFragment.setArguments(arguments);

        return blockListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be both an AppCompatActivity and a BaseActivity, because setUpActionBar
        // casts to each.
        setUpActionBar((AppCompatActivity) getActivity());
        blockedContactsListAdapter = new BlockedContactsListAdapter(getActivity(), gartaBexAPI, this);
        ContactBlockManager contactBlockManager = (ContactBlockManager) gartaBexAPI.getContactBlockManager();
        // The contains check keeps the fragment from being registered twice, which would deliver
        // each manager event to it twice.
        if (!contactBlockManager.listeners.contains(this)) {
            contactBlockManager.listeners.add(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_block_list, container, false);
        // The pending address is restored before refreshView so it is in place before any dialog
        // callback can read it.
        restoreInstance(savedInstanceState);
        bindUIElements(view);
        refreshView();

        return view;
    }

    private void restoreInstance(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(ARG_UNBLOCK_CONTACT_METHOD_ADDRESS)) {
                unBlockedContactAddress = savedInstanceState.getString(ARG_UNBLOCK_CONTACT_METHOD_ADDRESS);
                // The key is removed once read, so the same bundle cannot restore the address a
                // second time.
                savedInstanceState.remove(ARG_UNBLOCK_CONTACT_METHOD_ADDRESS);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty address is written; with nothing pending the key is absent and
        // restoreInstance keeps the default empty string.
        if (!TextUtils.isEmpty(unBlockedContactAddress)) {
            outState.putString(ARG_UNBLOCK_CONTACT_METHOD_ADDRESS, unBlockedContactAddress);
        }
    }

    private void bindUIElements(View view) {
        blockedMethodContactsTitleTextView = (TextView)view.findViewById(R.id.blocked_contacts_title_textview);
        blockedContactListView = (RecyclerView)view.findViewById(R.id.blocked_contact_list);
        blockedContactListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        blockedContactListView.setAdapter(blockedContactsListAdapter);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        // A 1000 ms remove animation, so a row that leaves the list fades out slowly.
        itemAnimator.setRemoveDuration(1000);
        blockedContactListView.setItemAnimator(itemAnimator);
    }

    private void buildBlockingContactMethodList() {
        // Collections.synchronizedList locks on the wrapper itself, so holding this lock makes
        // clear, refill and sort one step for any code that also locks the list.
        synchronized (blockedContactMethodList) {
            blockedContactMethodList.clear();

            ContactBlockManager contactBlockManager = (ContactBlockManager) gartaBexAPI.getContactBlockManager();
            // The loop runs over a copy of the keys, taken under the manager's lock, so changes to
            // the map during the loop do not disturb the iteration.
            List<String> methodList;
            // The lock on the manager is held only while the keys are copied; the lookups below
            // run without it.
            synchronized (contactBlockManager) {
                methodList = new ArrayList<String>(contactBlockManager.blockedMethods.keySet());
            }
            // Each key is checked again with isAddressBlocked, so a key still in the map but no
            // longer blocked is left out. For example, three keys with one unblocked give two
            // rows.
            for (String otherJid: methodList) {
                if (((ContactBlockManager) gartaBexAPI.getContactBlockManager()).isAddressBlocked(otherJid)) {
                    // If this lookup yields null, the entry is still added, and the comparator
                    // sorts it after all non-null entries.
                    ContactMethod otherContactMethod = ((ContactManager) gartaBexAPI.getContactService()).getContactMethod(otherJid);
                    blockedContactMethodList.add(otherContactMethod);
                }
            }

            // Orders by display string, ignoring case, with null entries and null names last.
            Collections.sort(blockedContactMethodList, new ContactMethodComparator());
        }
    }

    private void refreshView() {
        buildBlockingContactMethodList();
        // The title format gets two numbers: the rows just built and the remote-config maximum,
        // for example 3 and 50.
        blockedMethodContactsTitleTextView.setText(getString(R.string.blocked_contacts_method_list_count_text, blockedContactMethodList.size(), gartaBexAPI.getRemoteConfigService().getMaxBlockedContactMethods()));
        // Each refresh passes the same list object, which the next rebuild clears and refills.
        blockedContactsListAdapter.swapBlockList(blockedContactMethodList);
    }

    private void setUpActionBar(AppCompatActivity activity) {
        // The screen has no options menu; navigation uses the custom back view set up below.
        setHasOptionsMenu(false);
        ((BaseActivity) activity).setHomeButtonVisibility(true, true);

        androidx.appcompat.app.ActionBar actionBar = activity.getSupportActionBar();
        // Wrap-content size, centred vertically and pinned to the right of the action bar.
        final androidx.appcompat.app.ActionBar.LayoutParams params =
                new androidx.appcompat.app.ActionBar.LayoutParams(androidx.appcompat.app.ActionBar.LayoutParams.WRAP_CONTENT, androidx.appcompat.app.ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // Inflated with no parent, so the params above decide how the view is laid out when it is
        // set as the custom view.
        final View customNav = getActivity().getLayoutInflater().inflate(R.layout.actionbar_custom, null);
        setActionBarTexts(customNav);
        actionBar.setCustomView(customNav, params);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setElevation(0);


        // Back goes up to the activity's declared parent and plays the closing slide animation.
        customNav.findViewById(R.id.action_bar_extended_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent upIntent = NavUtils.getParentActivityIntent(getActivity());
                NavUtils.navigateUpTo(getActivity(), upIntent);
                getActivity().overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
            }
        });
    }

    private void setActionBarTexts(final View customView) {
        // Returns early on a null view, so the title lookup below is not reached.
        if (customView == null) {
            return;
        }

        TextView actionBarTitle = (TextView) customView.findViewById(R.id.actionbar_title);
        actionBarTitle.setText(getResources().getString(R.string.blocked_contacts_text));
    }

    @Override
    public String getScreenName() {
        // Also sent as the "screenname" value in the unblock analytics event.
        return "BlockList";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ContactBlockManager contactBlockManager = (ContactBlockManager) gartaBexAPI.getContactBlockManager();
        if (contactBlockManager.listeners.contains(this)) {
            // Removed in onDestroy to match the registration in onCreate, so the manager stops
            // calling a destroyed fragment.
            contactBlockManager.listeners.remove(this);
        }
        unBlockedContactAddress = "";
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onUnBlockPressed(int position, ContactMethod contactMethod) {
        showBlockingDialog(TAG_DIALOG_UNBLOCKING_CONFIRMATION);
        // This address is the one onPositiveClicked later unblocks.
        unBlockedContactAddress = JidUtil.toJid(contactMethod);
        // do some analytics here
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("screenname", getScreenName());

        // The other party's address goes into the event only when getSmsDomainFlag returns 0;
        // otherwise only the screen name is sent.
        if (JidUtil.getSmsDomainFlag(unBlockedContactAddress) == 0) {
            data.put("otherjid", unBlockedContactAddress);
        }
        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent(UNBLOCK_TAPPED_EVENT_NAME, data);
    }

    @Override
    public void onPositiveClicked(BlockingCustomDialogFragment fragment, int dialogId) {
        // Unblocks by looking up the stored address, wrapping it in a one-item list and calling
        // setContactMethodsBlocked with false for the current persona. The list is not refreshed
        // here but in onUnblockingContactMethodSuccess.
        super.onPositiveClicked(fragment, dialogId);
        // unblock the unblockedContactAddress
        Persona activePersona = gartaBexAPI.getUserService().getUser().getCurrentPersona();
        ArrayList<ContactMethod> contactMethodList = new ArrayList<>();
        contactMethodList.add(((ContactManager) gartaBexAPI.getContactService()).getContactMethod(unBlockedContactAddress));
        ((ContactBlockManager) gartaBexAPI.getContactBlockManager()).setContactMethodsBlocked(contactMethodList, activePersona, false);
        unBlockedContactAddress = "";
    }

    @Override
    public void onNegativeClicked(BlockingCustomDialogFragment fragment, int dialogId) {
        // Cancelling the confirmation drops the pending address without any change to the block
        // list.
        super.onNegativeClicked(fragment, dialogId);
        unBlockedContactAddress = "";
    }

    @Override
    public void onUnblockingContactMethodSuccess() {
        super.onUnblockingContactMethodSuccess();
        unBlockedContactAddress = "";
        // Rebuilds the list from the manager, so the unblocked method drops out and the count in
        // the title goes down.
        refreshView();
    }
}
