/*
 * Binds a filterable list of contacts into a RecyclerView, one row per contact with an avatar, a
 * name and a nested container with one sub-row for each contact method that can be favorited.
 * Three mode flags, set after construction, decide what tapping a sub-row does: toggle the
 * favorite, open the invite screen through the parent fragment, or place a call once calling
 * permissions are held. ContactFilter matches display names against listData and publishes into
 * filteredData, which is what the rows show, and updateContacts re-applies the last constraint.
 * Hosts subscribe to getShowDialogObservable for dialog requests and must forward permission
 * results to onRequestPermissionsResult.
 */
package com.gartabex.android.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlavel.textplus.R;
import com.jakewharton.rxrelay2.PublishRelay;
import com.gartabex.android.interfaces.OpenRiskyPixInterface;
import com.gartabex.android.fragment.ContactsFragment;
import com.gartabex.android.fragment.ContactsFragment.ContactsFragmentClickHandler;
import com.gartabex.android.util.PermissionsUtil;
import com.gartabex.android.view.CharacterDrawable;
import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Persona;
import com.gartabex.data.impl.ContactMethodImpl;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.util.PhoneNumberHelper;
import com.gartabex.util.StringUtils;
import com.gartabex.voice.CallingService;

import app.ads4.CallAddressHelper;
import app.ads4.KeyboardUtils;
import app.ads4.MessageDisplayUtils;
import app.calls.CallManager;
import app.contacts.ContactManager;
import app.contacts.FavoriteToggleTask;
import app.elretec.ImageLoaderWrapperImpl;
import app.services.AppServices;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ContactListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable, EasyPermissions.PermissionCallbacks {

    private static final String TAG = "ContactListAdapter";
    /**
     * Used for inflating, resources, themed attributes, permission checks and as the context for
     * starting calls.
     */
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Layout inflated for every contact row; it must hold the view ids that ContactViewHolder
     * looks up.
     */
    private final int listItemResource;
    /**
     * Full unfiltered list; getContacts returns it and ContactFilter always filters from it.
     */
    private List<Contact> listData;
    /**
     * Rows actually shown, so all positions index into this list; with no filter it is the same
     * list object as listData.
     */
    private List<Contact> filteredData;

    private boolean showContactCount = true;
    /**
     * The three mode flags are independent, and handleClick tests each one separately, so two true
     * flags run both actions on one tap.
     */
    private boolean isAddFavoriteScreen = false;
    private boolean isCallContactsScreen= false;
    private boolean isInviteToRiskyPixScreen = false;

    /**
     * Last constraint published by ContactFilter, null until the first filter result;
     * updateContacts re-runs the filter with it.
     */
    private String filterConstraint;
    private static final int CONTACT_VIEW_TYPE = 0;
    private final AppServices gartaBexApi;
    private OnContactClickListener onContactClickListener;
    /**
     * Emits dialog tags for the host to show; a relay never terminates, so one subscription lasts
     * for the adapter's lifetime.
     */
    private final PublishRelay<String> showDialogObservable = PublishRelay.create();
    /**
     * Holds the call waiting for a permission grant; each new request replaces the previous one.
     */
    private PermissionsUtil.CallingPermissionCallback callingPermissionCallback = null;

    /**
     * Leaves parentFragment null, so the invite action in handleClick is skipped because the
     * instanceof test fails on null.
     */
    public ContactListAdapter(Context context, AppServices gartaBexApi) {
        this(context, gartaBexApi, R.layout.contact_list_item);
    }
    /**
     * Receives invite requests and is the object that asks for calling permissions and receives
     * their results.
     */
    private Fragment parentFragment;
    public ContactListAdapter(Context context, AppServices gartaBexApi, int listItemResource, Fragment parentFragment) {
        this.context = context;
        this.gartaBexApi = gartaBexApi;
        this.listItemResource = listItemResource;
        this.parentFragment = parentFragment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listData = new ArrayList<>();
        filteredData = new ArrayList<>();
    }

    /**
     * The mode setters should run before rows are bound, since onBindViewHolder reads the flags to
     * pick sub-row layouts and click behaviour.
     */
    public void setAdapterAsAddFavoritesScreen(boolean addFavoritesScreen) {
        isAddFavoriteScreen = addFavoritesScreen;
    }

    public void setAdapterAsInviteToRiskyPixScreen(boolean inviteToRiskyPixScreen) {
        isInviteToRiskyPixScreen = inviteToRiskyPixScreen;
    }

    public  void setAdapterAsCallContactsScreen(boolean toCallContactsScreen) {
        isCallContactsScreen = toCallContactsScreen;
    }

    public ContactListAdapter(Context context, AppServices gartaBexApi, int listItemResource){
        this.context = context;
        this.gartaBexApi = gartaBexApi;
        this.listItemResource = listItemResource;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listData = new ArrayList<>();
        filteredData = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up here after the next
     * notify.
     */
    public ContactListAdapter(List<Contact> contactList, Context context, AppServices gartaBexApi, int listItemResource){
        this(context, gartaBexApi, listItemResource);
        listData = contactList;
        filteredData = listData;
    }

    /**
     * Returns the full list, not the filtered subset on screen.
     */
    public List<Contact> getContacts(){
        return listData;
    }

    @Override
    public int getItemViewType(int position) {
        return CONTACT_VIEW_TYPE;
    }

    @Override
    public int getItemCount() {
        return filteredData.size();
    }

    @Override
    public Filter getFilter() {
        // A new filter per call; its only state lives in the adapter fields it writes.
        return new ContactFilter();
    }

    public Contact getItem(int position) {
        return filteredData.get(position);
    }

    public long getItemId(int position) {
        // Ids follow position, so a contact's id changes whenever filtering shifts it.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only a null holder comes back for an unknown view type, which cannot happen while
        // getItemViewType always returns CONTACT_VIEW_TYPE.
        RecyclerView.ViewHolder holder = null;
        if (viewType == CONTACT_VIEW_TYPE) {
            View view = inflater.inflate(listItemResource, parent, false);
            holder = new ContactViewHolder (view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ContactViewHolder){
            ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
            final Contact contact = filteredData.get(position);

            // A null entry is skipped, so a recycled holder keeps whatever it showed before.
            if (contact != null) {
                contactViewHolder.displayNameView.setText(contact.getDisplayString());
                final List<String> avatarUrls = KeyboardUtils.getAvatarUrls(contact);

                // Reloads the avatar only when the URL list differs from the one the holder last
                // loaded, so rebinding the same contact keeps its image without restarting the
                // load.
                if (contactViewHolder.avatarUrls == null || !contactViewHolder.avatarUrls.equals(avatarUrls)) {
                    contactViewHolder.avatarUrls = avatarUrls;
                    // The letter drawable is shown at once and also handed to loadCircleAvatar,
                    // with the avatar dimension used for both width and height.
                    CharacterDrawable characterDrawable = KeyboardUtils.createAvatarDrawable(contact, context, true);
                    contactViewHolder.avatarView.setImageDrawable(characterDrawable);
                    ImageLoaderService imageLoader = gartaBexApi.getImageLoaderService();
                    ((ImageLoaderWrapperImpl) imageLoader).loadCircleAvatar(avatarUrls , characterDrawable, contactViewHolder.avatarView,  (int) context.getResources().getDimension(R.dimen.contacts_list_avatar_size), (int) context.getResources().getDimension(R.dimen.contacts_list_avatar_size));
                }

                if (onContactClickListener != null) {
                    contactViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // the listener is always the contacts screen's handler; act on its fragment
                                ContactsFragmentClickHandler clickHandler = (ContactsFragmentClickHandler) onContactClickListener;
                                // The position is read at click time because the bound position
                                // goes stale after filtering or updates; NO_POSITION during a
                                // pending layout change means the tap is ignored.
                                int bindingAdapterPosition = holder.getBindingAdapterPosition();
                                if (bindingAdapterPosition == RecyclerView.NO_POSITION) {
                                    return;
                                }
                                ContactsFragment contactsFragment = clickHandler.fragment;
                                // The contact is looked up through the fragment's own adapter, not
                                // through this one.
                                Contact item = contactsFragment.contactsAdapter.getItem(bindingAdapterPosition);
                                if (item != null) {
                                    FragmentActivity activity = contactsFragment.getActivity();
                                    if (EasyPermissions.hasPermissions(activity, PermissionsUtil.CALLING_PERMISSIONS)) {
                                        contactsFragment.navigateToContact(item);
                                    } else {
                                        // The contact is stored on the fragment so it can navigate
                                        // once permission arrives; this request uses code 1339,
                                        // unlike PERMISSIONS_REQUEST used for calls.
                                        contactsFragment.contactNavigateTo = item;
                                        EasyPermissions.requestPermissions(contactsFragment,
                                                contactsFragment.getString(R.string.calling_audio_permission_dialog_message), 1339,
                                                PermissionsUtil.CALLING_PERMISSIONS);
                                    }
                                } else {
                                    Toast.makeText(contactsFragment.getActivity(),
                                            contactsFragment.getResources().getString(R.string.invalid_contact_selected), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                }

                // The method container is optional in the row layout; without it, only avatar and
                // name are shown.
                if (contactViewHolder.contactMethodContainer != null){
                    int showUpto = 0;
                    ArrayList<ContactMethod> contactMethods = new ArrayList<>();
                    int jidCount = 0;
                    // Keeps only methods that can be favorited and counts JID methods, because the
                    // label logic below adds detail only when a contact has more than one JID.
                    for (final ContactMethod contactMethod : contact.getContactMethods()) {
                        if (contactMethod.canAddToFavorites()) {
                            if(contactMethod.getContactMethodType() == ContactMethod.ContactMethodType.JID){
                                jidCount++;
                            }
                            contactMethods.add(contactMethod);
                        }
                    }
                    StringUtils.sortList(contactMethods);
                    for(final ContactMethod contactMethod : contactMethods){
                        View view;

                        // Child views are reused by index, and new ones are inflated only past the
                        // existing count; for example, 3 existing children and 2 methods reuse
                        // children 0 and 1 and remove child 2 below.
                        if (showUpto < contactViewHolder.contactMethodContainer.getChildCount()){
                            view = contactViewHolder.contactMethodContainer.getChildAt(showUpto);
                        }else{
                            int layoutId = isCallContactsScreen ? R.layout.contact_method_for_call : R.layout.contact_method_for_favorites;
                            // Inflated with no parent and then added, so the new view is appended
                            // after the reused ones.
                            view = inflater.inflate(layoutId, null, false);
                            contactViewHolder.contactMethodContainer.addView(view);
                        }
                        // add padding to the last item of the list
                        int bottomPadding = (showUpto == contactMethods.size() - 1) ? KeyboardUtils.dpToPx(10.0F, context) : 0;

                        // Every row gets its bottom padding reset, so a reused view that used to
                        // be last loses the extra space when it no longer is.
                        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottomPadding);

                        final TextView tv = view.findViewById(R.id.contact_method_textView);
                        final ImageView favIcon = view.findViewById(R.id.contact_method_fav);
                        final ImageView callIcon = view.findViewById(R.id.contact_method_call);

                        // Captures this iteration's icons and method, so each sub-row acts on its
                        // own method.
                        final View.OnClickListener handleClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                handleClick(favIcon,
                                        callIcon, contactMethod);
                            }
                        };

                        // Sub-rows get a click action only in one of the three modes; otherwise
                        // this code attaches none.
                        if(isAddFavoriteScreen || isCallContactsScreen || isInviteToRiskyPixScreen) {
                            view.setOnClickListener(handleClickListener);
                        } else if(isAddFavoriteScreen && showUpto==0){
                            contactViewHolder.rootView.setOnClickListener(handleClickListener);
                        }

                        String methodTypeString = MessageDisplayUtils.getContactMethodLabel(contactMethod, context);

                        // Resolves the themed subtitle color, falling back to the color resource;
                        // the TypedArray must be recycled after use.
                        TypedArray ta = context.obtainStyledAttributes(new int[]{R.attr.inboxSubtitleRead});
                        int defaultSubtitleColor = ta.getColor(0, context.getResources().getColor(R.color.next_plus_subtitle_color));
                        ta.recycle();

                        String details = null;
                        // A JID line uses the accent color and gets extra detail only when the
                        // contact has two or more JIDs: the address of the first HANDLER method of
                        // the owning persona, so two JIDs read like "label handle" rather than the
                        // same label twice.
                        if (contactMethod.getContactMethodType() == ContactMethod.ContactMethodType.JID) {
                            tv.setTextColor(context.getResources().getColor(R.color.next_plus_color));
                            if(jidCount > 1) {
                                Persona methodContact = contactMethod.getContact();
                                if (methodContact != null) {
                                    for(ContactMethod method : methodContact.getContactMethods()) {
                                        if (method.getContactMethodType() == ContactMethod.ContactMethodType.HANDLER) {
                                            details = method.getAddress();
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Non-JID methods show the formatted address after their label in the
                            // subtitle color.
                            tv.setTextColor(defaultSubtitleColor);
                            details = PhoneNumberHelper.formatAddress(contactMethod.getAddress());
                        }
                        if (details == null) {
                            tv.setText(methodTypeString);
                        } else {
                            tv.setText(methodTypeString + " " + details);
                        }

                        // The favorite icon is set only in favorites mode and reflects the current
                        // flag each time the row is bound.
                        if(isAddFavoriteScreen) {
                            favIcon.setImageResource(contactMethod.isFavorite() ? R.drawable.fav_contact_method_selected : R.drawable.fav_contact_method);
                        }
                        showUpto++;
                    }

                    // With no eligible methods in favorites mode, any click left on the row from
                    // earlier binding is cleared.
                    if(isAddFavoriteScreen && showUpto == 0) {
                        contactViewHolder.rootView.setOnClickListener(null);
                    }
                    // Drops surplus reused children past the last method bound; with zero methods,
                    // all of them are removed.
                    int methodViews = contactViewHolder.contactMethodContainer.getChildCount();
                    if (methodViews > showUpto){
                        contactViewHolder.contactMethodContainer.removeViews(showUpto, methodViews - showUpto);
                    }

                }
            }
        }
    }

    /**
     * Runs the action for each active mode in order: favorite toggle, invite, then call.
     */
    private void handleClick(final ImageView favIcon, final ImageView callIcon, final ContactMethod contactMethod) {
        if (isAddFavoriteScreen) {
            toggleFavorite(favIcon, contactMethod);
        }
        if (isInviteToRiskyPixScreen && parentFragment instanceof OpenRiskyPixInterface) {
            ((OpenRiskyPixInterface) parentFragment).openRiskyPicActivity(context, null, "contactsList", contactMethod);
        }
        // JID methods are called as JID addresses and every other type as PSTN.
        if (isCallContactsScreen && contactMethod != null && contactMethod.getContactMethodType() != null) {
            if (contactMethod.getContactMethodType() == ContactMethod.ContactMethodType.JID) {
                makeCallWithPermissions(contactMethod.getAddress(), CallingService.CallAddressType.JID,contactMethod.getDisplayString());
            } else {
                makeCallWithPermissions(contactMethod.getAddress(), CallingService.CallAddressType.PSTN,contactMethod.getDisplayString());
            }
        }
    }

    /**
     * With permissions held, the call either stops to request a dialog when CallAddressHelper says
     * one is needed, or goes to the calling service as address and display name; without them, the
     * call details are stored and permissions are requested through parentFragment with
     * PERMISSIONS_REQUEST.
     */
    private void makeCallWithPermissions(final String callAddress, final CallingService.CallAddressType addressType, final String displayName) {
        if (EasyPermissions.hasPermissions(context, PermissionsUtil.CALLING_PERMISSIONS)) {
            // Emitting the tag instead of calling lets the host show the dialog; no call is placed
            // in that case.
            if (CallAddressHelper.needsTptn(addressType,gartaBexApi)) {
                showDialogObservable.accept("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
                return;
            }
            ((CallManager) gartaBexApi.getCallingService()).makeCall(callAddress,displayName);
        } else {
            callingPermissionCallback = new PermissionsUtil.CallingPermissionCallback(context, gartaBexApi, callAddress, addressType,displayName );
            final String message = context.getString(R.string.calling_audio_permission_dialog_message);
            EasyPermissions.requestPermissions(parentFragment, message, PERMISSIONS_REQUEST, PermissionsUtil.CALLING_PERMISSIONS);
        }
    }
    /**
     * Request code for call permissions asked from this adapter.
     */
    private static final int PERMISSIONS_REQUEST = 1338;

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // Hands the result to EasyPermissions, which reports it to parentFragment as the receiver.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, parentFragment);
    }

    @Override
    public void onPermissionsGranted(final int requestCode, final List<String> perms) {
        // Finishes the stored call through its callback; with no pending call, a grant does
        // nothing here.
        if (callingPermissionCallback != null) {
            callingPermissionCallback.onPermissionsGranted(requestCode, perms);
        }
    }

    @Override
    public void onPermissionsDenied(final int requestCode, final List<String> perms) {
        // Intentionally Blank

    }

    /**
     * Flips the flag on the implementation class first, so the branch below tests the new state: a
     * newly set favorite is added directly, while a cleared one runs a FavoriteToggleTask on the
     * contact manager's executor; the icon changes right away in both cases, and null is ignored.
     */
    private void toggleFavorite(ImageView favIcon, ContactMethod contactMethod) {
        if (contactMethod != null) {
            ContactMethodImpl contactMethodImpl = (ContactMethodImpl) contactMethod;
            contactMethodImpl.setFavorite(!contactMethod.isFavorite());
            if (contactMethod.isFavorite()) {
                ((ContactManager) gartaBexApi.getContactService()).addFavorite(contactMethod);
                favIcon.setImageResource(R.drawable.fav_contact_method_selected);
            } else {
                ContactManager contactManager = (ContactManager) gartaBexApi.getContactService();
                contactManager.executor.execute(new FavoriteToggleTask(contactManager, contactMethod));
                favIcon.setImageResource(R.drawable.fav_contact_method);
            }
        }
    }

    /**
     * Replaces both lists; if a constraint is active, the refresh waits for the asynchronous
     * filter to publish, otherwise the whole list is redrawn at once.
     */
    public void updateContacts(List<Contact> contactList){
        listData = contactList;
        filteredData = listData;
        if (filterConstraint != null){
            getFilter().filter(filterConstraint);
        }else{
            notifyDataSetChanged();
        }
    }

    public void setShowContactCount(boolean show){
        showContactCount = show;
    }

    /**
     * Rows get their tap handler only if this is set before they are bound.
     */
    public void setOnClickListener(OnContactClickListener onContactClickListener){
        this.onContactClickListener = onContactClickListener;
    }

    /**
     * Exposed as an Observable so subscribers can read tags but cannot push them.
     */
    public Observable<String> getShowDialogObservable() {
        return showDialogObservable;
    }

    public final class ContactFilter extends Filter {
        @Override
        public final FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            if (!TextUtils.isEmpty(charSequence)) {
                String filter = charSequence.toString().toLowerCase();
                final List<Contact> filteredList = new ArrayList<>();

                for (Contact contact : listData) {
                    final String text = contact.getDisplayString().toLowerCase();
                    if (text.contains(filter)) {
                        filteredList.add(contact);
                    }
                }

                results.values = filteredList;
                results.count = filteredList.size();
            } else {
                results.values = listData;
                results.count = listData.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        public final void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the main thread, swaps the shown list, keeps the constraint for
            // updateContacts and redraws everything; an empty constraint is stored as an empty
            // string, not null.
            filteredData = (List<Contact>) filterResults.values;
            filterConstraint = (charSequence != null) ? charSequence.toString() : null;
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up row views once; avatarUrls remembers the last URLs loaded into this holder so
     * rebinding can skip the reload.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {

        private final ImageView avatarView;
        private final TextView displayNameView;
        private final LinearLayout contactMethodContainer;
        private final ViewGroup rootView;
        private List<String> avatarUrls;

        public ContactViewHolder(View view) {
            super(view);
            avatarView =  view.findViewById(R.id.contactAvatar);
            displayNameView =  view.findViewById(R.id.contactName);
            contactMethodContainer =  view.findViewById(R.id.contact_method_container);
            rootView =  view.findViewById(R.id.root_item_view);
        }
    }

    /**
     * Declares no methods; the row click code casts whatever is set to the contacts screen's
     * handler type.
     */
    public interface OnContactClickListener {
    }
}
