/*
 * Shows a dialog listing the members of a group conversation and can open a profile screen for one
 * member. The conversation comes from setConversation before the dialog is built. After the
 * fragment is recreated, it comes from the id that onSaveInstanceState stored, which
 * onCreateDialog looks up again. Members are resolved and sorted through the app's contact-method
 * helper and handed to GroupMembersListAdapter together with a ContactClickHandler built around
 * this fragment. EasyPermissions routes permission results to this fragment's callbacks, which
 * forward them to an optional externally assigned callback.
 */
package com.gartabex.android.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import helpers.ContactMethodHelper;
import app.conversations.ConversationController;
import app.services.AppServices;

import com.lorlavel.textplus.R;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.activity.ProfileActivity;
import com.gartabex.android.adapter.GroupMembersListAdapter;
import com.gartabex.android.util.PermissionsUtil;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class GroupMembersListFragment extends DialogFragment implements
        EasyPermissions.PermissionCallbacks {

    public static String TAG = "GroupMembersListFragment";
    /**
     * Bundle key for the conversation id; written by onSaveInstanceState and read by
     * restorePreviousLoadedConversation.
     */
    private static final String STATE_CONVERSATION_ID = "GroupMembersListFragment.STATE_CONVERSATION_ID";
    private static final int PERMISSION_REQUEST =1338;

    private Dialog dialog;
    private RecyclerView groupMembersList;
    private TextView dismissView;

    private AppServices gartaBexAPI;
    /**
     * Assigned from outside; while it is null, permission results reaching this fragment are
     * dropped.
     */
    public PermissionsUtil.ProfileContactMethodPermissionCallback profileContactMethodPermissionCallback;
    /**
     * Conversation whose members are listed, either supplied through setConversation or restored
     * from the saved id.
     */
    private Conversation conversation;

    /**
     * Picks exactly one extra for ProfileActivity, in order of precedence: the linked contact's
     * lookup key, otherwise the persona's JID address, otherwise the whole contact method. For
     * example, a member with both a contact and a persona gets only CONTACT_ID. A null argument
     * starts nothing.
     */
    public void navigatesToContactProfile(ContactMethod profileContactMethod) {
        if (profileContactMethod != null ) {
            // Uses the hosting activity's application context, so the fragment must still be
            // attached when this runs.
            Intent intent = new Intent(getActivity().getApplicationContext(), ProfileActivity.class);
            if (profileContactMethod.getContact() != null) {
                intent.putExtra(
                        "com.gartabex.android.CONTACT_ID",
                        profileContactMethod.getContact().getContactLookupKey());
            } else if (profileContactMethod.getPersona() != null) {
                intent.putExtra(
                        "com.gartabex.android.INTENT_EXTRA_PERSONA_KEY",
                        profileContactMethod.getPersona().getJidContactMethod().getAddress());
            } else {
                // Passing the object itself needs a putExtra overload that accepts it, so
                // ContactMethod must be Parcelable or Serializable.
                intent.putExtra("com.gartabex.android.INTENT_EXTRA_CONTACTMETHOD", profileContactMethod);
            }
            GroupMembersListFragment.this.startActivity(intent);
        }
    }

    /**
     * Runs only when no conversation was set directly, so a conversation passed through
     * setConversation wins over the saved id. Stays null if the id is missing or empty, or if
     * gartaBexAPI is not yet assigned.
     */
    private void restorePreviousLoadedConversation(Bundle savedInstanceState) {
        if (savedInstanceState != null && conversation == null) {
            if (savedInstanceState.containsKey(STATE_CONVERSATION_ID)) {
                String id = savedInstanceState.getString(STATE_CONVERSATION_ID);
                if (!TextUtils.isEmpty(id)) {
                    if (gartaBexAPI != null) {
                        conversation = ((ConversationController) gartaBexAPI.getConversationController()).findConversationById(id);
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Must run before restorePreviousLoadedConversation, which skips the lookup while
        // gartaBexAPI is null.
        gartaBexAPI = ((GartaBexApplication)getContext().getApplicationContext()).appComponents;

        restorePreviousLoadedConversation(savedInstanceState);
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_group_members);

        // These lookups search the dialog's content view, so they only work after setContentView
        // above.
        groupMembersList= dialog.findViewById(R.id.group_members_recycler_view);
        groupMembersList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Starts empty, so the adapter step below is skipped whenever any guard in the next check
        // fails.
        List<ContactMethod> localGroupMember = new ArrayList<>();
        // Members are resolved only when the API, user service, helper, conversation and a
        // non-empty contact-method list all exist. resolveMembers works from the user service and
        // the raw contact methods, and its result is passed through sortMembers.
        if (gartaBexAPI != null && gartaBexAPI.getUserService() != null && gartaBexAPI.getContactMethodHelper() != null
                && conversation != null && conversation.getContactMethods() != null && conversation.getContactMethods().size() > 0) {
            ContactMethodHelper contactMethodHelper = (ContactMethodHelper) gartaBexAPI.getContactMethodHelper();
            localGroupMember =
                    contactMethodHelper.sortMembers(contactMethodHelper.resolveMembers(gartaBexAPI.getUserService(), conversation.getContactMethods()));
        }

        // With no members, no adapter is attached and the list stays blank.
        if (gartaBexAPI != null && localGroupMember.size()>0) {
            GroupMembersListAdapter groupMembersListAdapter = new GroupMembersListAdapter(gartaBexAPI, getActivity(), localGroupMember, new ContactClickHandler(this));

            groupMembersList.setAdapter(groupMembersListAdapter);
        }


        dismissView= dialog.findViewById(R.id.dismiss_text_view);
        dismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return  dialog;
    }

    /**
     * Carries no arguments; the caller must supply the conversation through setConversation before
     * the dialog is created.
     */
    public static GroupMembersListFragment newInstance() {
        return new GroupMembersListFragment();
    }

    @Override
    public void onPermissionsDenied(final int requestCode, final List<String> perms) {
        if (profileContactMethodPermissionCallback != null) {
            profileContactMethodPermissionCallback.onPermissionsDenied(requestCode, perms);
        }
    }

    @Override
    public void onPermissionsGranted(final int requestCode, final List<String> perms) {
        if (profileContactMethodPermissionCallback != null) {
            profileContactMethodPermissionCallback.onPermissionsGranted(requestCode, perms);
        }
    }

    /**
     * Hands the system result to EasyPermissions, which calls back onPermissionsGranted or
     * onPermissionsDenied on this fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id is stored; when no conversation is set, nothing is saved and a later restore
        // leaves the conversation null.
        if (conversation != null) {
            outState.putString(STATE_CONVERSATION_ID, conversation.getId());
        }
    }

    public void setConversation(Conversation conversation)
    {
        // A null argument keeps whatever conversation was set earlier and is only logged.
        if (conversation != null) {
            this.conversation = conversation;
        } else {
            LogHelper.logDebug();
        }
    }
}
