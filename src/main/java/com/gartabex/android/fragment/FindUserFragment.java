/*
 * Looks up another user from text typed into a search box and acts on the match. A search button
 * or the keyboard's search action hands the text to a MatchContactTask on the contact service's
 * executor, after turning it into an international number when it parses as a phone string. The
 * result comes back through the ContactListener that is registered in onCreate and removed in
 * onDestroy. When the host activity was started for a result, the match's address is sent back and
 * the activity finishes. Otherwise the fragment opens the profile screen, first asking for
 * PermissionsUtil.permissions if they are missing, or shows an error dialog.
 */
package com.gartabex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.BaseActivity;
import com.gartabex.android.activity.ProfileActivity;
import com.gartabex.android.util.PermissionsUtil;
import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Persona;

import app.contacts.api.ContactListener;

import app.contacts.ContactManager;
import app.contacts.MatchContactTask;

import logging.DebugLog;

import com.gartabex.util.LogHelper;
import com.gartabex.util.PhoneNumberHelper;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class FindUserFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {

    public static String TAG = FindUserFragment.class.getSimpleName();
    /**
     * Argument key for text to prefill into the search box; getInstance(String) writes it and
     * checkBundle reads it.
     */
    private static final String BUNDLE_STRING_CONSTRAINT = "com.gartabex.android.BUNDLE_STRING_CONSTRAINT";
    /**
     * Created once in the constructor, so the same instance is added to the contact service and
     * later removed from it.
     */
    private final ContactListener contactsListener;
    private EditText searchEditText;
    private Button searchButton;
    /**
     * Set only when a match needs permissions that are not yet granted; onPermissionsGranted and
     * onPermissionsDenied forward to it and do nothing while it is null.
     */
    private PermissionsUtil.ProfileContactMethodPermissionCallback profileNavigatePermissionsCallback;

    /**
     * Request code handed to EasyPermissions; it comes back in the grant and deny callbacks below.
     */
    private final int PERMISSIONS_REQUEST = 1377;

    public FindUserFragment() {
        super();

        // Only onSearchFinished does any work; all the other callbacks are empty because this
        // screen reacts to search results alone.
        contactsListener = new ContactListener() {
            @Override
            public void onContactsLoaded(List<Contact> contacts) {

            }

            @Override
            public void onPersonasLoaded(List<Persona> personas) {

            }

            /**
             * Called when we found the requested user or not
             * @param persona the found persona
             * @param cm the contact method associated with a persona
             */
            @Override
            public void onSearchFinished(Persona persona, ContactMethod cm) {
                // The progress dialog is dismissed before the visibility check, so it closes even
                // when the result is then ignored.
                dismissProgressDialog();
                //Make sure we're still looking at this fragment.
                if (!getUserVisibleHint()) {
                    // A result that arrives after the user has left this screen is dropped, so the
                    // activity is neither finished nor navigated away.
                    return;
                }

                //We've been started for a result, lets return one
                if((getActivity() != null) && (getActivity().getCallingActivity() != null)) {
                    // Started for a result: only the contact method's address is returned, under
                    // the CONTACT_METHOD_ADDRESS extra, and the persona is not used.
                    Intent result = new Intent();

                    if(cm != null) {
                        result.putExtra("com.gartabex.android.fragment.CONTACT_METHOD_ADDRESS", cm.getAddress());

                        getActivity().setResult(Activity.RESULT_OK, result);
                        DebugLog.logIntent(result);
                        LogHelper.logDebug();
                        getActivity().finish();
                    } else {
                        // With no contact method the activity stays open so the user can search
                        // again.
                        Toast.makeText(getActivity(), "No user found, try again", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Opening a profile needs both a persona and a contact method; if either is
                    // missing, the case is treated as no match.
                    if (persona != null && cm != null) {
                        if (EasyPermissions.hasPermissions(getActivity(), PermissionsUtil.permissions)) {
                            navigateToContactProfile(cm, persona);
                        } else {
                            // The callback is stored so the outcome of the request below can be
                            // handed to it; on this path navigation depends on that callback, not
                            // on navigateToContactProfile.
                            profileNavigatePermissionsCallback = new PermissionsUtil.ProfileContactMethodPermissionCallback(getActivity(), cm,  false);
                            EasyPermissions.requestPermissions(FindUserFragment.this, getString(R.string.calling_audio_permission_dialog_message), PERMISSIONS_REQUEST, PermissionsUtil.permissions);
                        }
                    } else {
                        // No match is reported as a missing user only when getNetworkState returns
                        // true; otherwise the no-connection texts are shown instead.
                        if (getNetworkState()) {
                            showErrorDialog(getString(R.string.no_user), getString(R.string.no_user_found_error_message));
                        } else {
                            showErrorDialog(getString(R.string.error_no_connection), getString(R.string.error_no_connection_body));
                        }
                    }
                }
            }

            @Override
            public void onContactMethodUpdated(ContactMethod contactMethod) {

            }

            @Override
            public void onContactUpdated(Contact contact) {

            }

            @Override
            public void onFavoritesUpdated() {

            }

            @Override
            public void onFrequentPeopleLoaded(List<ContactMethod> contactMethodArrayList) {

            }

            @Override
            public void onContactsUpdated(List<Contact> contactList) {

            }

            @Override
            public void onFavoritesContactsLoaded(List<ContactMethod> favorites) {

            }
        };
    }

    public static Fragment getInstance() {
        return new FindUserFragment();
    }

    /**
     * Same as getInstance() but stores input under BUNDLE_STRING_CONSTRAINT, so checkBundle
     * prefills the search box when the view is built.
     */
    public static Fragment getInstance(String input) {
        Fragment fragment = new FindUserFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_STRING_CONSTRAINT, input);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Navigate to the profile screen
     */
    private void navigateToContactProfile(ContactMethod cm, Persona persona) {
        // Extras are chosen by priority. First comes the contact's lookup key when the contact
        // method has a contact. Next, when the contact method has a persona, come that persona's
        // JID address, if it has one, and the first contact method of the persona argument. Last
        // comes the contact method itself.
        Intent profile = new Intent(getActivity().getApplicationContext(),
                ProfileActivity.class);

        // try to get the contact instance of contact method
        Contact contact = cm.getContact();
        if (contact != null) {
            profile.putExtra("com.gartabex.android.CONTACT_ID", contact.getContactLookupKey());
        } else {
            // see if the contact method has a persona
            Persona personaObject = cm.getPersona();
            if (personaObject != null) {
                if (personaObject.getJidContactMethod() != null) {
                    profile.putExtra("com.gartabex.android.INTENT_EXTRA_PERSONA_KEY", personaObject.getJidContactMethod().getAddress());
                }
                // The loop adds only the first element and then breaks; an empty list adds no
                // contact method extra.
                for (ContactMethod mContactMethod : persona.getContactMethods()) {
                    profile.putExtra("com.gartabex.android.INTENT_EXTRA_CONTACTMETHOD", mContactMethod);
                    break;
                }
            } else {
                // there is no persona, so let's just pass the contact method
                profile.putExtra("com.gartabex.android.INTENT_EXTRA_CONTACTMETHOD", cm);
            }
        }

        // The host finishes right after starting the profile, which takes the search screen off
        // the back stack.
        startActivity(profile);
        getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering here and unregistering in onDestroy keeps the listener attached for the
        // fragment's whole life, even while its view is destroyed and rebuilt.
        super.onCreate(savedInstanceState);
        ((ContactManager) gartaBexAPI.getContactService()).addListener( contactsListener );
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. Views are bound before listeners are set, and checkBundle runs last,
        // so setting the prefilled text fires the TextWatcher and enables the search button.
        View v = layoutInflater.inflate(R.layout.fragment_find_friends, container, false);
        setActionBar();
        bindUiElements(v);
        setUpListeners();
        checkBundle();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ContactManager) gartaBexAPI.getContactService()).removeListener(contactsListener);
    }

    private void bindUiElements(View v) {
        searchEditText = v.findViewById(R.id.search_friend_editText);
        searchButton = v.findViewById(R.id.search_button);

        // Initial state; after this, the TextWatcher keeps the button enabled exactly when the box
        // holds at least one character.
        searchButton.setEnabled(searchEditText.getText().length() > 0);
    }

    private void setActionBar() {
        setHasOptionsMenu(false);
        // The host must be an AppCompatActivity that is also a BaseActivity, or these casts throw.
        AppCompatActivity compatActivity = (AppCompatActivity) getActivity();

        ((BaseActivity)compatActivity).setHomeButtonVisibility(true, true);
        ActionBar actionBar = compatActivity.getSupportActionBar();

        LayoutInflater inflater = LayoutInflater.from(compatActivity);
        final View customView = inflater.inflate(R.layout.actionbar_custom_single_line, null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT);
        actionBar.setCustomView(customView, lp);
        actionBar.setElevation( 0 );

        TextView title_bar_TextView = (TextView)customView.findViewById(R.id.actionbar_title);
        title_bar_TextView.setText(R.string.find_nexplus_user);

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // Tapping the custom title navigates Up to the host's declared parent activity with a
        // closing slide animation.
        title_bar_TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent upIntent = NavUtils.getParentActivityIntent(getActivity());
                NavUtils.navigateUpTo(getActivity(), upIntent);
                getActivity().overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
            }
        });
    }

    private void setUpListeners() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button path shows the progress dialog that onSearchFinished later dismisses.
                showProgressDialog("");
                performSearch();
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchButton.setEnabled(s.length() > 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for any other action leaves
                // it to the editor's default handling. This path shows no progress dialog.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
    }

    private void performSearch() {
        // With a missing view or empty text, no task is started.
        if (searchEditText != null && !TextUtils.isEmpty(searchEditText.getText())) {
            /** if the search string represents a phone number, add the prefix and normalize it */
            if (PhoneNumberHelper.isValidPhoneString(searchEditText.getText().toString())) {
                // The address book country code is prefixed with a plus sign before normalization.
                // For example, if getCountryCode gives 44 and the text is 2071234567, toE164
                // receives +442071234567.
                String jidAddress = PhoneNumberHelper.toE164(("+" + PhoneNumberHelper.getCountryCode(gartaBexAPI.getSettingsStore().getAddressBookCountryCode())).concat(searchEditText.getText().toString()));
                // the search runs on the contact service's executor
                ContactManager contactService = (ContactManager) gartaBexAPI.getContactService();
                // The task is queued on the service's executor rather than run here, and its
                // result arrives later through onSearchFinished.
                contactService.executor.execute(new MatchContactTask(contactService, jidAddress));
            } else {
                // Text that is not a phone string goes to the task unchanged.
                String query = searchEditText.getText().toString();
                ContactManager contactService = (ContactManager) gartaBexAPI.getContactService();
                contactService.executor.execute(new MatchContactTask(contactService, query));
            }
        }
    }

    private void checkBundle() {
        if(getArguments() != null) {
            if(getArguments().containsKey(BUNDLE_STRING_CONSTRAINT)) {
                String input = getArguments().getString(BUNDLE_STRING_CONSTRAINT);
                searchEditText.setText(input);
                // Puts the cursor after the prefilled text.
                searchEditText.setSelection( input.length() );
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions call onPermissionsGranted or onPermissionsDenied below
        // for this request.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (profileNavigatePermissionsCallback != null) {
            profileNavigatePermissionsCallback.onPermissionsGranted(requestCode, perms);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (profileNavigatePermissionsCallback != null) {
            profileNavigatePermissionsCallback.onPermissionsDenied(requestCode, perms);
        }
    }
}
