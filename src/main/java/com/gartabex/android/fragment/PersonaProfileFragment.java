/*
 * Shows a profile screen either for a known persona or, when there is none, for a single bare
 * contact method, building on ContactProfileFragment. newInstance packs a JID, a contact method
 * and a conversation flag into arguments, and onCreate resolves them into profilePersona or
 * contactMethod. After onCreate, contactMethod is non-null only while profilePersona is null.
 * onCreateView then draws either the persona's methods and avatar, or one phone row plus an invite
 * row. The add-contact menu item sets the contact service refresh interval to 0 and opens the
 * system address book editor; on return a progress dialog waits until onContactUpdated finds the
 * new contact and opens ProfileActivity. onDestroy sets the interval back to 300000.
 */
package com.gartabex.android.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import app.session.SessionHolder;

import com.lorlavel.textplus.R;
import com.google.android.material.appbar.AppBarLayout;
import com.gartabex.android.activity.CustomizeNumberActivity;
import com.gartabex.android.activity.ProfileActivity;
import com.gartabex.android.adapter.ContactMethodChoiceAdapter;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Persona;
import com.gartabex.util.LogHelper;
import com.gartabex.util.StringUtils;

import app.contacts.ContactManager;
import app.contacts.InviteManagerImpl;
import app.ads4.CallAddressHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Objects;

public class PersonaProfileFragment extends ContactProfileFragment {

    public static String FRAGMENT_TAG = "PersonaProfileFragment";
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PERSONA_JID = "com.gartabex.android.fragment.ARG_PERSONA_JID";
    private static final String ARG_PERSONA_CONTACTMETHOD = "com.gartabex.android.fragment.ARG_PERSONA_CONTACTMETHOD";
    private static final String ARG_IS_NP_CONVO = "com.gartabex.android.fragment.ARG_IS_NP_CONVO";
    /**
     * Sent with startActivityForResult by the add-contact menu item and matched in
     * onActivityResult.
     */
    public static final int REQUEST_ADD_CONTACT = 2;
    /**
     * Persona being shown; null when no persona was resolved, in which case contactMethod may hold
     * the bare method instead.
     */
    private Persona profilePersona;
    /**
     * Set only when the contact method argument has no persona, so a non-null value implies
     * profilePersona is null.
     */
    private ContactMethod contactMethod;
    /**
     * Parameters for the contactViewInviteSendTap event; screenname is filled in at the end of
     * onCreateView.
     */
    private final HashMap<String, String> analyticsEventsHashMap = new HashMap<>();

    /**
     * Instantiate a new PersonaProfileFragment
     *
     * @param personaJid id of the persona
     * @param contactMethod contact method selected to show persona
     */
    public static PersonaProfileFragment newInstance(String personaJid, ContactMethod contactMethod, boolean isNpConvo) {
        // The values travel as fragment arguments rather than fields, so onCreate reads them back
        // from the Bundle.
        PersonaProfileFragment newFragment = new PersonaProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PERSONA_JID, personaJid);
        args.putSerializable(ARG_PERSONA_CONTACTMETHOD, contactMethod);
        args.putBoolean(ARG_IS_NP_CONVO, isNpConvo);
        newFragment.setArguments(args);

        return newFragment;
    }

    /**
     * Does nothing when remote config turns invites off. Otherwise it inserts an invite row at
     * index 0 of phone_list and a divider at index 1. Both sit above the phone row that
     * addPhoneContactMethod added just before this call in onCreateView.
     */
    private void createInvite(LayoutInflater inflater) {
        if (!gartaBexAPI.getRemoteConfigService().isInviteEnabled()) {
            return;
        }
        LinearLayout phoneList = profileView.findViewById(R.id.phone_list);
        View contactProfilePhone = inflater.inflate(R.layout.contact_method_phone_invent_item_layout, null);
        phoneList.addView(contactProfilePhone, 0);

        TextView titleContactMethod = contactProfilePhone.findViewById(R.id.contact_method_textView);
        TextView subtitleContactMethod = contactProfilePhone.findViewById(R.id.contact_method_subtitle_textView);
        TextView pricingContactMethod = contactProfilePhone.findViewById(R.id.pricing_textView);
        Button buttonInvite = contactProfilePhone.findViewById(R.id.invite_button);
        View separatorLine = contactProfilePhone.findViewById(R.id.separator);
        titleContactMethod.setText(getResources().getString(R.string.filter_gartabex));
        subtitleContactMethod.setText(getResources().getString(R.string.on_app));
        pricingContactMethod.setText(getResources().getString(R.string.enhanced_messaging));

        // Opens the invite message dialog, whose confirm button leads to the three-argument
        // onPositiveOrNeutralClicked, and records an inviteContactTap event with screenname
        // Contacts.
        buttonInvite.setOnClickListener(view -> {
            showDialog("invite_message_dialog");
            HashMap<String, String> analyticsEventsHashMap = new HashMap<>();
            analyticsEventsHashMap.put("screenname", "Contacts");
            ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                    .trackEvent("inviteContactTap", analyticsEventsHashMap);
        });

        View separatorTableEntry = inflater.inflate(R.layout.layout_horizontal_divider, null);
        phoneList.addView(separatorTableEntry, 1);
    }

    /**
     * Offers the persona's non-favorite methods of the four PSTN types and JID in a dialog;
     * methods of any other type, such as EMAIL, are left out. Every listed case applies the same
     * rule.
     */
    private void showPersonaContactMethodSelector(final Persona persona) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getString(R.string.txt_selext_method));
        final ContactMethodChoiceAdapter adapter = new ContactMethodChoiceAdapter(getActivity(), gartaBexAPI);

        Collection<ContactMethod> contactMethods = persona.getContactMethods();
        for (ContactMethod contactMethod : contactMethods) {
            switch (contactMethod.getContactMethodType()) {
                case PSTN_HOME:
                    if (!contactMethod.isFavorite()) {
                        adapter.add(contactMethod);
                    }
                    break;
                case PSTN_MOBILE:
                    if (!contactMethod.isFavorite()) {
                        adapter.add(contactMethod);
                    }
                    break;
                case PSTN_WORK:
                    if (!contactMethod.isFavorite()) {
                        adapter.add(contactMethod);
                    }
                    break;
                case PSTN_OTHER:
                    if (!contactMethod.isFavorite()) {
                        adapter.add(contactMethod);
                    }
                    break;
                case JID:
                    if (!contactMethod.isFavorite()) {
                        adapter.add(contactMethod);
                    }
                    break;
                default:
                    break;
            }
        }

        // With nothing eligible, a fixed English toast is shown instead of an empty dialog.
        if (!adapter.isEmpty()) {
            alertDialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, final int which) {
                    // The chosen method is marked favorite, and the list is redrawn whether or not
                    // an item was found.
                    ContactMethod selectedMethod = adapter.getItem(which);
                    if (selectedMethod != null) {
                        ((ContactManager) gartaBexAPI.getContactService()).addFavorite(selectedMethod);
                    }
                    filterAndDisplayContactMethods(getView(), persona);
                }
            });
            alertDialogBuilder.show();
        } else {
            Toast.makeText(getActivity(), "There are no methods to add to favorites", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the add-contact request shows the progress dialog, with an empty message;
        // onContactUpdated dismisses it.
        if (REQUEST_ADD_CONTACT == requestCode) {
            Objects.toString(data);
            LogHelper.logDebug();
            showProgressDialog("");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onContactMethodUpdated(ContactMethod contactMethod) {
        Objects.toString(contactMethod);
        LogHelper.logDebug();
        // Looks for the updated method among the shown persona's methods using equals. On the
        // first match, the shown persona is replaced by the method's own persona, and the list,
        // avatar and app bar are redrawn. The app bar gets a null address.
        if (profilePersona != null) {
            Collection<ContactMethod> contactMethods = profilePersona.getContactMethods();
            for (ContactMethod contactMethodTemp : contactMethods) {
                if (contactMethod.equals(contactMethodTemp)) {
                    profilePersona = contactMethod.getPersona();
                    filterAndDisplayContactMethods(profileView, profilePersona);
                    setAvatar(profileView, profilePersona);
                    setAppBar(profilePersona, null);
                    break;
                }
            }
        }
    }

    @Override
    public void onContactUpdated(Contact contact) {
        Objects.toString(contact);
        LogHelper.logDebug();
        // Records whether the progress dialog was already dismissed on the navigation path, so the
        // check at the end dismisses it on every other path.
        boolean done = false;
        if (profilePersona != null) {
            Collection<ContactMethod> contactMethods = contact.getContactMethods();
            for (ContactMethod contactMethodTemp : contactMethods) {
                // The contact matches when any of its methods belongs to the shown persona. The
                // contact itself then becomes the shown persona.
                if (profilePersona.equals(contactMethodTemp.getPersona())) {
                    profilePersona = contact;
                    filterAndDisplayContactMethods(profileView, profilePersona);
                    setAvatar(profileView, profilePersona);
                    setAppBar(profilePersona, null);
                    // Once the persona's JID method is linked to a contact, the address book entry
                    // exists. The screen then opens ProfileActivity using the matching method's
                    // contact lookup key and finishes the host activity.
                    if (profilePersona.getJidContactMethod() != null && profilePersona.getJidContactMethod().getContact() != null) {
                        dismissProgressDialog();
                        done = true;
                        Intent intentProfile = new Intent(getActivity(), ProfileActivity.class);
                        intentProfile.putExtra("com.gartabex.android.CONTACT_ID", contactMethodTemp.getContact().getContactLookupKey());
                        startActivity(intentProfile);
                        getActivity().finish();
                    }
                    break;
                }
            }
        }
        // Also covers the cases with no shown persona or no matching method.
        if (!done) {
            dismissProgressDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a user, both fields stay null, and onCreateView then returns the bare layout.
        if (isUserMissing()) {
            return;
        }

        // Defaults to false when no arguments or no flag were supplied.
        isNpConvo = false;
        if (getArguments() != null && getArguments().containsKey(ARG_IS_NP_CONVO)) {
            isNpConvo = getArguments().getBoolean(ARG_IS_NP_CONVO);
        }

        // The JID lookup runs first, but the contact method argument below can replace its result.
        String personaJid = getArguments().getString(ARG_PERSONA_JID);

        if (!StringUtils.isEmpty(personaJid)) {
            profilePersona = ((ContactManager) gartaBexAPI.getContactService()).getPersonaByJid(personaJid);
        }

        // A present method argument always overrides the JID result, even with a null persona.
        // Example: the JID resolves to persona P and method M has no persona, so profilePersona
        // ends up null and contactMethod becomes M.
        ContactMethod contactMethodT = (ContactMethod) getArguments().getSerializable(ARG_PERSONA_CONTACTMETHOD);
        if (contactMethodT != null) {
            profilePersona = contactMethodT.getPersona();
            if (profilePersona == null) {
                contactMethod = contactMethodT;
            }
        }
    }

    @Override
    public DialogFragment onCreateDialog(String tag) {
        // Dialog id 111001 is the one the two-argument onPositiveOrNeutralClicked checks for.
        if ("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN".equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(111001, getString(R.string.complete_action_number_needed),
                    getString(R.string.phone_number_required), getString(R.string.btn_not_now), getString(R.string.get_a_number));
        }
        return super.onCreateDialog(tag);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Edit is hidden on this screen; add-contact and favorite are always shown.
        inflater.inflate(R.menu.profile_menu, menu);
        MenuItem favorite = menu.findItem(R.id.menu_profile_favorite);
        MenuItem edit = menu.findItem(R.id.menu_edit);
        edit.setVisible(false);
        MenuItem add = menu.findItem(R.id.menu_add_contacts);
        add.setVisible(true);
        favorite.setVisible(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogHelper.logDebug();

        profileView = inflater.inflate(R.layout.fragment_profile_layout,
                container, false);

        ImageView imageViewAvatar = profileView.findViewById(R.id.avatar_imageView);
        // If decoding the default avatar runs out of memory, a flat gray color drawable is used
        // instead.
        try {
            imageViewAvatar.setImageResource(R.drawable.ic_default_profile);
        } catch (OutOfMemoryError e) {
            int color = getResources().getColor(R.color.user_profile_btn_gray_stroke);
            imageViewAvatar.setImageDrawable(new ColorDrawable(color));
        }

        // Inherited header fields are looked up here, before setAppBar and the offset listener use
        // them.
        collapsingToolbarLayout = profileView.findViewById(R.id.collapsing_toolbar);
        appBarLayout = profileView.findViewById(R.id.app_bar_layout);
        toolbarHeaderView = profileView.findViewById(R.id.toolbar_header_view);
        floatHeaderView = profileView.findViewById(R.id.float_header_view);

        Toolbar toolbar = profileView.findViewById(R.id.profile_toolbar);
        // The toolbar becomes the action bar, with an up arrow, only when the host is an
        // AppCompatActivity.
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // With nothing to show, the layout is returned without content and without the offset
        // listener.
        if (isUserMissing() || (profilePersona == null && contactMethod == null)) {
            return profileView;
        }

        String addressPhone = null;
        if (profilePersona != null) {
            filterAndDisplayContactMethods(profileView, profilePersona);
            setAvatar(profileView, profilePersona);
            // The app bar address comes from the persona's first contact method.
            addressPhone = profilePersona.getContactMethods().get(0).getDisplayString();

        } else if (contactMethod != null) {
            // For a bare method, the screen gets one phone row, the invite row above it, and no
            // email list.
            addPhoneContactMethod(contactMethod);
            addressPhone = contactMethod.getDisplayString();
            createInvite(inflater);
            profileView.findViewById(R.id.email_list).setVisibility(View.GONE);
        }
        // In the bare case profilePersona is null here, so the app bar relies on the address
        // string alone.
        setAppBar(profilePersona, addressPhone);
        analyticsEventsHashMap.put("screenname", "Contacts");
        appBarLayout.addOnOffsetChangedListener(this);
        return profileView;
    }

    @Override
    public void onDestroy() {
        // Restores the interval that the add-contact action sets to 0, on every destroy.
        super.onDestroy();
        ((ContactManager) gartaBexAPI.getContactService()).setRefreshIntervalMs(300000.0F);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.menu_add_contacts) {
            final Intent intentInsert = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            intentInsert.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

            // Prefills the system editor with the name, notes and phones of whichever of the
            // persona or bare method is set.
            if (profilePersona != null && profilePersona.getDisplayString() != null) {
                intentInsert.putExtra(ContactsContract.Intents.Insert.NAME, profilePersona.getDisplayString());
            }

            if (profilePersona != null && profilePersona.getJidContactMethod() != null) {
                // The notes carry the persona's app address (its JID).
                intentInsert.putExtra(ContactsContract.Intents.Insert.NOTES, profilePersona.getJidContactMethod().getAddress());
            }

            if (profilePersona != null && profilePersona.getContactMethods() != null) {
                // Intent extras hold one value per key. So when several phone methods exist, only
                // the last one written survives: with home 111 then mobile 222, only 222 is sent.
                // The type is always TYPE_MOBILE, whatever the method's own type.
                for (ContactMethod cm : profilePersona.getContactMethods()) {
                    if (!cm.getContactMethodType().equals(ContactMethod.ContactMethodType.EMAIL) &&
                            !cm.getContactMethodType().equals(ContactMethod.ContactMethodType.JID)) {
                        intentInsert.putExtra(ContactsContract.Intents.Insert.PHONE, cm.getAddress());
                        intentInsert.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                    }
                }
            }

            // Applies only in the bare-method case, because contactMethod is non-null only when
            // profilePersona is null.
            if (contactMethod != null && !contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.EMAIL) &&
                    !contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.JID)) {
                intentInsert.putExtra(ContactsContract.Intents.Insert.PHONE, contactMethod.getAddress());
                intentInsert.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            }

            // The refresh interval drops to 0 before launching. If no editor app exists, the
            // exception skips the event and shows a toast, and the interval stays 0 until
            // onDestroy.
            try {
                ((ContactManager) gartaBexAPI.getContactService()).setRefreshIntervalMs(0.0F);
                getActivity().startActivityForResult(intentInsert, REQUEST_ADD_CONTACT);
                HashMap<String, String> analyticsEventsHashMap = new HashMap<>();
                analyticsEventsHashMap.put("screenname", "ContactProfile");
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                        .trackEvent("addContactTap", analyticsEventsHashMap);
            } catch (ActivityNotFoundException ex) {
                LogHelper.logError();
                Toast.makeText(getActivity(), getResources().getString(R.string.no_addressbook_app), Toast.LENGTH_SHORT).show();
            }

            // The item is consumed whether or not the editor could be launched.
            return true;
        } else if (item.getItemId() == R.id.menu_profile_favorite) {
            // The favorite item only shows a message; it changes no data.
            Toast.makeText(getActivity(), getResources().getString(R.string.save_persona_contact), Toast.LENGTH_SHORT).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment fragment, int which, String message) {
        // The message dialog closes first. If a number is needed to send, the number prompt is
        // shown instead and nothing is sent.
        dismissDialog("invite_message_dialog");
        if (CallAddressHelper.needsTptn(contactMethod, gartaBexAPI)) {
            showDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
        } else {
            if (profilePersona == null) { // If the contact is not a gartabex user then send an invite.
                ((InviteManagerImpl) gartaBexAPI.getInviteManager()).sendInvite(
                        contactMethod,
                        message,
                        gartaBexAPI.getUserService().getLoggedInUser(),
                        "Contacts",
                        "userprofile");
            }
            ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                    .trackEvent("contactViewInviteSendTap", analyticsEventsHashMap);
            // Two events go out per send, contactViewInviteSendTap and inviteContactSendTap, both
            // with screenname Contacts.
            HashMap<String, String> analyticsEventsHashMap = new HashMap<>();
            analyticsEventsHashMap.put("screenname", "Contacts");
            ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                    .trackEvent("inviteContactSendTap", analyticsEventsHashMap);
        }
    }

    @Override
    public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment gartaBexCustomDialogFragment, int dialogId) {
        // Only the number prompt is handled here; confirming it closes the prompt and opens
        // CustomizeNumberActivity.
        if (dialogId == 111001) {
            dismissDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
            CustomizeNumberActivity.startActivity(getContext());
        }
    }

    @Override
    public void onNegativeClicked(GartaBexCustomDialogFragment fragment, int which) {
        // Closes whichever custom dialog was declined, found by its own tag.
        dismissDialog(fragment.getTag());
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Adds no behavior of its own; header collapse handling stays in the base class.
        super.onOffsetChanged(appBarLayout, verticalOffset);
    }
}
