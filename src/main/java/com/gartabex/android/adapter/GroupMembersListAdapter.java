/*
 * Displays a group's members in a RecyclerView, one row per ContactMethod, from a list the caller
 * supplies and this adapter keeps by reference. onBindViewHolder first sets a letter placeholder
 * avatar built from the member's persona, contact or address. It then asks the image loader for a
 * circular avatar with that placeholder, and sets the display name. A row click goes through the
 * listener, which must be a ContactClickHandler. If the calling permissions are granted, it opens
 * the member's profile through the handler's fragment. Otherwise it stores a permission callback
 * on that fragment and requests the permissions with request code 1338.
 */
package com.gartabex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlavel.textplus.R;
import app.ads4.KeyboardUtils;
import app.elretec.ImageLoaderWrapperImpl;
import app.services.AppServices;
import com.gartabex.android.fragment.ContactClickHandler;
import com.gartabex.android.fragment.GroupMembersListFragment;
import com.gartabex.android.util.PermissionsUtil;
import com.gartabex.android.view.CharacterDrawable;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Persona;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.util.LogHelper;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class GroupMembersListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Assigned directly from the constructor argument, so the caller's own list object is what
     * rows and getItemCount read.
     */
    private final List<ContactMethod> contactMethodList;
    private final AppServices gartaBexAPI;
    private final Context context;
    private static final String TAG = "GroupMembersListAdapter";
    /**
     * Must be a ContactClickHandler at runtime, because the row click casts it and reads its
     * fragment.
     */
    private final OnItemClickListener onItemClickListener;


    public GroupMembersListAdapter(AppServices gartabexApi, Context context,
                                   List<ContactMethod> contactMethodList,
                                   OnItemClickListener onItemClickListener) {
        this.gartaBexAPI = gartabexApi;
        this.context = context;
        this.contactMethodList = contactMethodList;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // A null entry is allowed; its row then gets no placeholder, name or click listener in
        // this bind.
        final ContactMethod contactMethod = contactMethodList.get(position);
        ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
        if (null != contactMethod) {
            CharacterDrawable placeholder = null;
            // For JID members the placeholder letters come from the persona; for other types they
            // come from the contact, falling back to the address when there is no contact.
            if(contactMethod.getContactMethodType() == ContactMethod.ContactMethodType.JID) {
                if(null != contactMethod.getPersona()) {
                    final Persona persona = contactMethod.getPersona();
                    // A blank display string, or one equal to the unknown-contact text ignoring
                    // case, both end up drawing the unknown-contact resource string; any other
                    // display string is drawn as is.
                    placeholder = KeyboardUtils.createCharacterDrawable(
                            (!TextUtils.isEmpty(persona.getDisplayString()
                            ) && !persona.getDisplayString().equalsIgnoreCase(context.getString(R.string.unknown_contact)) ?
                                    persona.getDisplayString() : context.getString(R.string.unknown_contact)), context, true);
                } else {
                    // With no persona the placeholder stays null, so setImageDrawable below clears
                    // the avatar and no image load is started further down.
                    LogHelper.logDebug();
                }
            } else {
                if(null != contactMethod.getContact()) {
                    final Persona contact = contactMethod.getContact();
                    placeholder = KeyboardUtils.createCharacterDrawable((!TextUtils.isEmpty(contact.getDisplayString()) && !contact.getDisplayString().equalsIgnoreCase(context.getString(R.string.unknown_contact)) ? contact.getDisplayString() : context.getString(R.string.unknown_contact)), context, true);
                } else {
                    // Takes at most the last four characters of the address, so "5551234567" gives
                    // "4567"; an address of four or fewer characters is used whole. The same text
                    // is passed to getColorForId for the placeholder color.
                    final String mainText = ((contactMethod.getAddress().length() > 4) ? contactMethod.getAddress().substring(contactMethod.getAddress().length() - 4) : contactMethod.getAddress());
                    placeholder = new CharacterDrawable(context, mainText, KeyboardUtils.getColorForId(context, mainText), true);
                }
            }
            // Set before any load so the row shows this member's placeholder at once instead of
            // the recycled row's previous image.
            contactViewHolder.avatarView.setImageDrawable(placeholder);

            // Same branch split as the placeholder: a load starts only when the persona (JID) or
            // contact (other types) exists, so address-only members keep the letter placeholder.
            if(contactMethod.getContactMethodType() == ContactMethod.ContactMethodType.JID) {
                if(null != contactMethod.getPersona()) {
                    ImageLoaderService imageLoaderService = gartaBexAPI.getImageLoaderService();
                    List<String> avatarUrls = KeyboardUtils.getAvatarUrls(contactMethod.getPersona());
                    // Width and height both come from the message_list_avatar dimension, truncated
                    // to whole pixels, so the avatar is requested square.
                    int width = (int) context.getResources().getDimension(R.dimen.message_list_avatar);
                    int height = (int) context.getResources().getDimension(R.dimen.message_list_avatar);
                    ((ImageLoaderWrapperImpl) imageLoaderService).loadCircleAvatar(avatarUrls, placeholder, contactViewHolder.avatarView, width, height);
                }
            } else {
                if(null != contactMethod.getContact()) {
                    ImageLoaderService imageLoaderService = gartaBexAPI.getImageLoaderService();
                    List<String> avatarUrls = KeyboardUtils.getAvatarUrls(contactMethod.getContact());
                    int width = (int) context.getResources().getDimension(R.dimen.message_list_avatar);
                    int height = (int) context.getResources().getDimension(R.dimen.message_list_avatar);
                    ((ImageLoaderWrapperImpl) imageLoaderService).loadCircleAvatar(avatarUrls, placeholder, contactViewHolder.avatarView, width, height);
                }
            }

            // The name comes from the ContactMethod itself, not from the persona or contact used
            // for the placeholder.
            contactViewHolder.displayNameView.setText(contactMethod.getDisplayString());

            contactViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any OnItemClickListener that is not a ContactClickHandler throws
                    // ClassCastException here on the first tap.
                    ContactClickHandler handler = (ContactClickHandler) onItemClickListener;
                    FragmentActivity activity = handler.fragment.getActivity();
                    String[] permissions = PermissionsUtil.CALLING_PERMISSIONS;
                    // Opening the profile needs every permission in CALLING_PERMISSIONS; a missing
                    // one leads to the request branch.
                    if (EasyPermissions.hasPermissions(activity, permissions)) {
                        handler.fragment.navigatesToContactProfile(contactMethod);
                    } else {
                        GroupMembersListFragment fragment = handler.fragment;
                        // The callback is stored on the fragment before the request, so it already
                        // holds this contact method when the permission result arrives; 1338 is
                        // the request code that identifies this request.
                        fragment.profileContactMethodPermissionCallback = new PermissionsUtil.ProfileContactMethodPermissionCallback(fragment.getActivity(),
                                contactMethod, false);
                        Fragment permissionFragment = handler.fragment;
                        EasyPermissions.requestPermissions(permissionFragment,
                                handler.fragment.getString(R.string.calling_audio_permission_dialog_message), 1338, permissions);
                    }
                }
            });
        }
    }


    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_members_list_item, null);
        return new ContactViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Counts null entries too; they bind as rows without name or listener changes.
        return contactMethodList.size();
    }

    /**
     * Has no methods. onBindViewHolder casts it to ContactClickHandler, which the members list
     * fragment passes.
     */
    public interface OnItemClickListener {
    }

    /**
     * Finds the avatar, name and root views once per inflated row so binds reuse them.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {

        private final ImageView avatarView;
        private final TextView displayNameView;
        private final View rootView;
        private List<String> avatarUrls;

        public ContactViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.contactAvatar);
            displayNameView = (TextView) itemView.findViewById(R.id.contactName);
            rootView = itemView.findViewById(R.id.root_layout);
        }
    }
}
