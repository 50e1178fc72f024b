/*
 * Feeds a RecyclerView with one flat list built from two source lists, favorites first and then
 * most-contacted contact methods, with a null entry standing for each section header.
 * buildMergedList rebuilds that flat list from the sources. Each method that changes the sources
 * rebuilds it and then calls notifyDataSetChanged, so every position the view uses indexes the
 * merged list. getItemViewType maps null entries to header layouts and other entries to contact
 * rows. onBindViewHolder fills each row and attaches a listener that starts a call or a
 * conversation through the ContactsFragment reached from the click listener, which must therefore
 * be a ContactsFragment.FavoritesClickHandler.
 */
package com.gartabex.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.ComposeActivity;
import com.gartabex.android.activity.ContactsAddFavoritesActivity;
import com.gartabex.android.activity.ConversationActivity;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.fragment.ContactsFragment;
import com.gartabex.android.view.CharacterDrawable;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.util.LogHelper;
import com.gartabex.util.StringUtils;
import com.gartabex.voice.CallingService;

import app.analytics.AnalyticsTracker;
import app.session.SessionHolder;
import app.conversations.ConversationController;
import app.elretec.ImageLoaderWrapperImpl;
import app.contacts.ContactManager;
import app.services.AppServices;
import app.ads4.KeyboardUtils;
import app.ads4.MessageDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoritesCardViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "FavoritesCardViewAdapter";

    /**
     * View types
     */
    private static final int HEADER_VIEW = 0;
    /**
     * Returned by getItemViewType and switched on in onCreateViewHolder; HEADER_VIEW (0) sits just
     * above.
     */
    private static final int CONTACT_VIEW = 1;
    private static final int ADD_FAVORITE_VIEW = 2;

    /**
     * Listener for the clicks
     */
    private final ContactsFragment.FavoriteDeleteListener clickListeners;

    /**
     * Context of the adapter
     */
    private final Context context;

    /**
     * Supplies the settings store read on every rebuild, the contact service used for presence
     * badges and the image loader used for avatars.
     */
    private final AppServices gartaBexApi;

    /**
     * Inflater for the layout.
     */
    private final LayoutInflater inflater;

    /**
     * List of most contacted items.
     */
    private List<ContactMethod> mostContactedContactMethods;

    /**
     * List of favorite items.
     */
    private List<ContactMethod> favoritesContactMethods;

    /**
     * List of items from the two other lists merged
     */
    private List<ContactMethod> listOfMergeContactMethods;

    /**
     * Both source lists start empty, so the merged list is empty and getItemCount is 0 until a
     * setter supplies data.
     */
    public FavoritesCardViewAdapter(final Context context, final AppServices gartaBexAPI,
                                    final ContactsFragment.FavoriteDeleteListener clickListeners) {
        this.context = context;
        gartaBexApi = gartaBexAPI;
        this.clickListeners = clickListeners;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mostContactedContactMethods = new ArrayList<>();
        favoritesContactMethods = new ArrayList<>();
        listOfMergeContactMethods = new ArrayList<>();
        buildMergedList();
    }

    /**
     * Example: favorites [A, B] and most contacted [B, C] with the frequent-contacted setting on
     * give [null, A, B, null, C], because B is already present; with the setting off the result is
     * [null, A, B].
     */
    private void buildMergedList() {
        // A new list object is built each time rather than clearing the old one.
        listOfMergeContactMethods = new ArrayList<>();
        int position = 0;

        //Don't add favorites header if there are no favorites
        if (!favoritesContactMethods.isEmpty()) {
            listOfMergeContactMethods.add(null); //Add the favorite header
            position++;
        }
        for (final ContactMethod contactMethod : favoritesContactMethods) {
            // position always equals the current size here, so each insert appends.
            listOfMergeContactMethods.add(position, contactMethod);
            position++;
        }

        //For Most Contacted Feature
        if (this.gartaBexApi.getSettingsStore().isFrequentContacted()) {
            //Don't add most contacted header if there are no most contacted items
            if (!mostContactedContactMethods.isEmpty()) {
                listOfMergeContactMethods.add(null); //Add the most contacted header
                position++;
            }
            for (final ContactMethod contactMethod : mostContactedContactMethods) {
                // contains uses equals, so an entry that is also a favorite is shown once, in the
                // favorites section.
                if (!listOfMergeContactMethods.contains(contactMethod)) { //ensure there are no duplicate entries
                    listOfMergeContactMethods.add(position, contactMethod);
                    position++;
                }
            }
        }
    }

    /**
     * Changes no list itself; it only decides which section the deletion concerns and hands that
     * to the fragment's handler, which must be a FavoritesClickHandler or the cast throws.
     */
    public void deleteElement(final ContactMethod contactMethod, final int position) {
        if (favoritesContactMethods.contains(contactMethod) && mostContactedContactMethods.contains(contactMethod)) {
            // Example with 2 favorites: positions 1 and 2 give 0 and 1, both below 2, so the entry
            // counts as a favorite; position 3 or later does not.
            boolean isFavorite = (position - 1) < favoritesContactMethods.size(); //-1 is for the header that is in the merged list
            ((ContactsFragment.FavoritesClickHandler) clickListeners).onDelete(contactMethod, isFavorite);
        } else {
            ((ContactsFragment.FavoritesClickHandler) clickListeners).onDelete(contactMethod,
                    favoritesContactMethods.contains(contactMethod));
        }
    }


    /**
     * Removes the first equal entry. Because the setter keeps the caller's list object, that list
     * loses the entry too.
     */
    public void deleteFavorite(ContactMethod contactMethod) {
        favoritesContactMethods.remove(contactMethod);
        buildMergedList();
        notifyDataSetChanged();
    }


    /**
     * Removes from the list object passed to setMostContactedContactMethods, so the caller's list
     * changes as well.
     */
    public void deleteMostContacted(ContactMethod contactMethod) {
        mostContactedContactMethods.remove(contactMethod);
        buildMergedList();
        notifyDataSetChanged();
    }

    /**
     * Rebuilds from unchanged sources, which picks up a changed frequent-contacted setting since
     * buildMergedList reads it each time.
     */
    public void forceRefresh() {
        buildMergedList();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FavoriteStoreViewHolder) {
            LogHelper.logDebug();
            mostContactedContactMethods.size();
            LogHelper.logDebug();
            favoritesContactMethods.size();
            LogHelper.logDebug();

            // Contact rows always hold a non-null entry; the null check keeps header entries from
            // being bound as contacts.
            final ContactMethod contactMethod = getContactMethodForPosition(position);
            if (contactMethod != null) {
                final FavoriteStoreViewHolder favoriteStoreViewHolder = (FavoriteStoreViewHolder) holder;
                // The listener keeps the bound position and looks the entry up again when clicked.
                final FavoriteClickListener favoriteClickListener = new FavoriteClickListener(contactMethod, position);

                // The name prefers the persona, then the contact, and falls back to the contact
                // method's own display string when neither exists.
                if (contactMethod.getContact() == null && contactMethod.getPersona() == null) {
                    favoriteStoreViewHolder.contactMethodName.setText(contactMethod.getDisplayString());
                } else if (contactMethod.getPersona() != null) {
                    favoriteStoreViewHolder.contactMethodName.setText(contactMethod.getPersona().getDisplayString());
                } else {
                    favoriteStoreViewHolder.contactMethodName.setText(contactMethod.getContact().getDisplayString());
                }

                List<String> avatarList = new ArrayList<>();
                // JID entries use the persona avatar URL when it is non-empty, otherwise the
                // contact's first local avatar; other types use only the local avatar. An empty
                // list leaves only defaultDrawable for the loader.
                if (contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.JID)) {
                    if (contactMethod.getPersona() != null && !StringUtils.isEmpty(contactMethod.getPersona().getAvatarUrl())) {
                        avatarList.add(contactMethod.getPersona().getAvatarUrl());
                    } else if (contactMethod.getContact() != null && contactMethod.getContact()
                            .getLocalAvatars() != null) {
                        // Reading index 0 assumes a non-null local avatar array has at least one
                        // entry.
                        avatarList.add(contactMethod.getContact().getLocalAvatars()[0]);
                    }
                } else {
                    if (contactMethod.getContact() != null && contactMethod.getContact().getLocalAvatars() != null) {
                        avatarList.add(contactMethod.getContact().getLocalAvatars()[0]);
                    }
                }

                // Presence badges come from theme attributes so each theme can supply its own
                // drawables.
                int[] offline = {R.attr.npOfflineSmall};
                int[] online =  {R.attr.npOnlineSmall};

                final TypedArray offlineArray = context.obtainStyledAttributes(offline);
                final TypedArray onlineArray = context.obtainStyledAttributes(online);

                // These drawables are used when the current theme does not define the attribute.
                int offlineBadge = offlineArray.getResourceId(0, R.drawable.ic_np_small_offline);
                int onlineBadge = onlineArray.getResourceId(0, R.drawable.ic_np_small_online);

                final CharacterDrawable defaultDrawable;
                // Only the persona branch leaves the badge visible; the contact branch shows it
                // and then hides it, and the bare branch hides it.
                if (contactMethod.getPersona() != null) {
                    defaultDrawable = KeyboardUtils.createAvatarDrawable(contactMethod.getPersona(), context, false);
                    favoriteStoreViewHolder.presence.setVisibility(View.VISIBLE);
                    favoriteStoreViewHolder.presence.setImageResource(
                            ((ContactManager) gartaBexApi.getContactService()).isPersonaOnline(
                                    contactMethod.getPersona()) ? onlineBadge : offlineBadge);
                } else if (contactMethod.getContact() != null) {
                    defaultDrawable = KeyboardUtils.createAvatarDrawable(contactMethod.getContact(), context, false);
                    favoriteStoreViewHolder.presence.setVisibility(View.VISIBLE);
                    favoriteStoreViewHolder.presence.setImageResource(
                            ((ContactManager) gartaBexApi.getContactService()).isPersonaOnline(
                                    contactMethod.getContact()) ? onlineBadge : offlineBadge);

                    // This branch is reached only when the persona is null, so the badge always
                    // ends up hidden for contact-only entries.
                    if (contactMethod.getPersona() == null) {
                        favoriteStoreViewHolder.presence.setVisibility(View.GONE);
                    }
                } else {
                    defaultDrawable = KeyboardUtils.createCharacterDrawable(contactMethod.getDisplayString(), context, false);
                    favoriteStoreViewHolder.presence.setVisibility(View.GONE);
                }

                // Both arrays are returned once their resource ids have been read.
                offlineArray.recycle();
                onlineArray.recycle();

                final String contactMethodTypeLabel = MessageDisplayUtils.getContactMethodTypeLabel(contactMethod
                        .getContactMethodType(), context);
                favoriteStoreViewHolder.contactMethodType.setText(contactMethodTypeLabel.toLowerCase());

                ((ImageLoaderWrapperImpl) gartaBexApi.getImageLoaderService()).loadUncroppedAvatar(avatarList,
                        defaultDrawable, favoriteStoreViewHolder.avatarImageView, false, 0, 0);

                // One listener serves both buttons; onClick tells them apart by view id.
                favoriteStoreViewHolder.callButton.setOnClickListener(favoriteClickListener);
                favoriteStoreViewHolder.messageButton.setOnClickListener(favoriteClickListener);
            }

        } else if (holder instanceof HeaderViewHolder) {
            final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // The favorites header can only be first, and only when favorites exist; any other
            // header is the frequently-contacted one.
            if (position == 0 && !favoritesContactMethods.isEmpty()) {
                //The first header is the favorites header only when there are favorite items
                headerViewHolder.textView.setPadding(0, 12, 0, 0);
                headerViewHolder.textView.setText(context.getResources().getString(R.string.favorites_header).toUpperCase());
            } else {
                if (position != 0) {
                    headerViewHolder.textView.setPadding(0, 12, 0, 0);
                } else {
                    // When there are no favorites, the frequently-contacted header is first and
                    // gets no top padding.
                    headerViewHolder.textView.setPadding(0, 0, 0, 0);
                }
                headerViewHolder.textView.setText(context.getResources().getString(R.string.frequently_contacted_header).toUpperCase());
            }
        } else if (holder instanceof AddFavoriteViewHolder) {
            final AddFavoriteViewHolder addFavoriteViewHolder = (AddFavoriteViewHolder) holder;
            // Opens the screen for picking favorites, started from the fragment rather than the
            // adapter's context.
            addFavoriteViewHolder.messageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    final ContactsFragment fragment = ((ContactsFragment.FavoritesClickHandler) clickListeners).fragment;
                    final Intent intent = new Intent(fragment.getActivity(), ContactsAddFavoritesActivity.class);
                    fragment.startActivity(intent);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        switch (viewType) {
            case CONTACT_VIEW:
                final View contactView = inflater.inflate(R.layout.item_favorites_contacts,
                        parent, false);
                return new FavoriteStoreViewHolder(contactView);
            case HEADER_VIEW:
                final View scrollView = inflater.inflate(R.layout.favorites_header_view, parent, false);
                return new HeaderViewHolder(scrollView);
            case ADD_FAVORITE_VIEW:
                final View addFavoriteView = inflater.inflate(R.layout.add_favorite_header,
                        parent, false);
                return new AddFavoriteViewHolder(addFavoriteView);

            // getItemViewType returns only the three types above, so this branch is not reached by
            // this adapter's own type mapping.
            default:
                return null;
        }
    }

    /**
     * The list is replaced whenever its entries differ from the current ones; an equal list is
     * ignored. The caller's list object is kept, not copied.
     */
    public void setFavoritesContactMethods(List<ContactMethod> favoritesContactMethods) {
        // List.equals compares entries in order, so an equal list with different identity does not
        // replace the current one. A null argument is stored and then makes buildMergedList throw
        // on isEmpty.
        if (!this.favoritesContactMethods.equals(favoritesContactMethods)) {
            this.favoritesContactMethods = favoritesContactMethods;
            buildMergedList();
            notifyDataSetChanged();
        }
    }

    /**
     * Always replaces and rebuilds, without the equality check used for favorites.
     */
    public void setMostContactedContactMethods(final List<ContactMethod> mostContactedContactMethods) {
        // A null list throws in buildMergedList only while the frequent-contacted setting is on,
        // since only that branch reads it.
        this.mostContactedContactMethods = mostContactedContactMethods;
        buildMergedList();
        notifyDataSetChanged();
    }

    /**
     * Returns null for header positions and throws IndexOutOfBoundsException outside the merged
     * list.
     */
    public ContactMethod getContactMethodForPosition(final int position) {
        return listOfMergeContactMethods.get(position);
    }

    /**
     * Returns the live list, not a copy, so changes to it show only after a rebuild such as
     * forceRefresh.
     */
    public List<ContactMethod> getFavoritesContactMethods() {
        return favoritesContactMethods;
    }

    /**
     * Same lookup as getContactMethodForPosition.
     */
    public ContactMethod getItem(final int position) {
        return listOfMergeContactMethods.get(position);
    }

    @Override
    public int getItemCount() {
        return listOfMergeContactMethods.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // A null entry at position 1 gets the add-favorite layout; every other null gets a section
        // header and every non-null entry a contact row.
        if (isHeader(position)) {
            if (position == 1) {
                return ADD_FAVORITE_VIEW;
            } else {
                return HEADER_VIEW;
            }
        } else {
            return CONTACT_VIEW;
        }
    }

    public List<ContactMethod> getMostContactedContactMethods() {
        return mostContactedContactMethods;
    }

    public boolean isHeader(int position) {
        // Null entries mark headers; positions outside the list are reported as not headers
        // instead of throwing.
        return position >= 0 && position < listOfMergeContactMethods.size() && listOfMergeContactMethods.get(position) == null;
    }

    /**
     * View Holder for the header
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public LinearLayout linearLayout;

        public HeaderViewHolder(final View view) {
            super(view);
            linearLayout = (LinearLayout) view.findViewById(R.id.root_view);
            textView = (TextView) view.findViewById(R.id.title_textView);
        }
    }

    /**
     * View holder for the contacts.
     */
    public class FavoriteStoreViewHolder extends RecyclerView.ViewHolder {
        public ImageButton messageButton;
        public ImageButton callButton;
        public TextView contactMethodName;
        public ImageView avatarImageView;
        public TextView contactMethodType;
        public ImageView presence;

        public FavoriteStoreViewHolder(final View view) {
            super(view);
            avatarImageView = (ImageView) view.findViewById(R.id.avatar_imageView);
            contactMethodName = (TextView) view.findViewById(R.id.contact_name_textView);
            contactMethodType = (TextView) view.findViewById(R.id.contact_type_textView);
            messageButton = (ImageButton) view.findViewById(R.id.message_imageButton);
            callButton = (ImageButton) view.findViewById(R.id.call_imageButton);
            presence = (ImageView) view.findViewById(R.id.contact_presence);
        }
    }

    public class AddFavoriteViewHolder extends RecyclerView.ViewHolder {
        public Button messageButton;

        public AddFavoriteViewHolder(final View view) {
            super(view);
            messageButton = (Button) view.findViewById(R.id.select_favorites);
        }
    }

    /**
     * Click Listener for the contact methods.
     */
    public final class FavoriteClickListener implements View.OnClickListener {

        public final ContactMethod contactMethod;
        public final int position;


        public FavoriteClickListener(final ContactMethod contactMethod, final int position) {
            this.contactMethod = contactMethod;
            this.position = position;
        }

        /**
         * Reads the entry at the stored position from the current merged list instead of the entry
         * captured at bind time; a position that no longer exists makes the click do nothing.
         */
        @Override
        public final void onClick(final View v) {
            if (listOfMergeContactMethods != null
                    && position >= 0
                    && position < listOfMergeContactMethods.size()) {
                final ContactMethod contactMethod = listOfMergeContactMethods.get(position);
                final int id = v.getId();

                if (id == R.id.call_imageButton) {
                    final ContactsFragment fragment = ((ContactsFragment.FavoritesClickHandler) clickListeners).fragment;
                    // The session holder's callback must be an NPAnalyticsWrapperImpl for the cast
                    // to succeed.
                    final AnalyticsTracker analyticsTracker =
                            ((SessionHolder) fragment.gartaBexAPI.getSessionHolder()).callback;
                    ((NPAnalyticsWrapperImpl) analyticsTracker).trackEvent("favCallTap", fragment.analyticsEventHashMap);
                    // JID addresses are called as JID; every other contact method type is dialed
                    // as PSTN.
                    if (contactMethod.getContactMethodType() == ContactMethod.ContactMethodType.JID) {
                        fragment.makeCallWithPermissions(contactMethod.getAddress(), CallingService.CallAddressType.JID,
                                contactMethod.getDisplayString());
                    } else {
                        fragment.makeCallWithPermissions(contactMethod.getAddress(), CallingService.CallAddressType.PSTN,
                                contactMethod.getDisplayString());
                    }
                } else {
                    if (id == R.id.message_imageButton) {
                        final ContactsFragment fragment = ((ContactsFragment.FavoritesClickHandler) clickListeners).fragment;
                        final AnalyticsTracker analyticsTracker =
                                ((SessionHolder) fragment.gartaBexAPI.getSessionHolder()).callback;
                        ((NPAnalyticsWrapperImpl) analyticsTracker).trackEvent("favMessTap", fragment.analyticsEventHashMap);
                        //Open the existing conversation if there is one, otherwise start composing a new one
                        if (((ConversationController) fragment.gartaBexAPI.getConversationController()).hasMessagesWith(contactMethod)) {
                            final Conversation conversation =
                                    ((ConversationController) fragment.gartaBexAPI.getConversationController()).getOrCreateConversation(contactMethod);
                            // A null conversation falls back to composing, the same path taken
                            // when there are no messages.
                            if (conversation != null) {
                                final Intent intent = new Intent(fragment.getActivity(), ConversationActivity.class);
                                intent.putExtra("com.gartabex.android.activity.BUNDLE_CONVERSATION_ID", conversation.getId());
                                fragment.getActivity().startActivity(intent);
                            } else {
                                final Intent intent = new Intent(fragment.getActivity(), ComposeActivity.class);
                                intent.putExtra("com.android.gartabex.REAL_CONTACT_METHOD", contactMethod);
                                fragment.getActivity().startActivity(intent);
                            }
                        } else {
                            final Intent intent = new Intent(fragment.getActivity(), ComposeActivity.class);
                            intent.putExtra("com.android.gartabex.REAL_CONTACT_METHOD", contactMethod);
                            fragment.getActivity().startActivity(intent);
                        }
                    }
                }
            }
        }
    }
}
