/*
 * Lets a logged-in user edit the first and last name of their current persona. onCreate registers
 * the fragment as an AccountListener with the user service, and onDestroy removes it. onCreateView
 * binds the fields, prefills them, and then attaches the listeners. Save validates both names,
 * shows a progress dialog, disables the button and calls updatePersonaName tagged with TAG. The
 * service answers through onFetchUserCompleted or onFetchUserFailed, which either finish the
 * activity or re-enable saving and show a toast.
 */
package com.gartabex.android.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.BaseActivity;
import com.gartabex.android.view.FontableEditText;
import com.gartabex.network.responses.EarningLedgerResponse;
import com.gartabex.util.AddressTypeUtil;
import app.auth.AccountListener;

import java.util.List;

public class UpdateNameFragment extends BaseFragment implements AccountListener {

    /**
     * TAG goes out with updatePersonaName and is compared in the fetch callbacks, so callbacks for
     * requests started elsewhere are ignored.
     */
    public static final String TAG = UpdateNameFragment.class.getName();
    /**
     * The key under which showDialog and dismissDialog find the progress dialog. onCreateDialog
     * builds the dialog when asked for this key.
     */
    public static final String TAG_DIALOG_PROGRESS = "BaseAuthenticationFragmentTAG_DIALOG_PROGRESS";
    public static final int ID_DIALOG_PROGRESS = 1;

    private Button saveButton;

    private FontableEditText nameEditext;

    private FontableEditText lasNameEditext;

    /**
     * The error icon is loaded in onCreateView before setListeners, because both text watchers
     * pass it to the fields.
     */
    private Drawable formErrorIcon;

    /**
     * This must run before setInitialInfo and setListeners, which read these fields.
     */
    private void bindUiElements(View rootView) {
        nameEditext = (FontableEditText) rootView.findViewById(R.id.first_name_editText);
        lasNameEditext = (FontableEditText) rootView.findViewById(R.id.last_name_editText);
        saveButton = (Button) rootView.findViewById(R.id.save_name_button);
    }

    /**
     * Set up the {@link ActionBar}.
     */
    private void setActionBar() {
        setHasOptionsMenu(false);
        AppCompatActivity activity = ((AppCompatActivity) getActivity());

        ((BaseActivity)activity).setHomeButtonVisibility(true, true);

        ActionBar actionBar = activity.getSupportActionBar();
        View customView = LayoutInflater.from(activity).inflate(R.layout.actionbar_custom_single_line, null);
        actionBar.setCustomView(customView, new androidx.appcompat.app.ActionBar.LayoutParams(androidx.appcompat.app.ActionBar.LayoutParams.WRAP_CONTENT,
                androidx.appcompat.app.ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setElevation(0);

        // Unlike a title-only listener, the whole custom view acts as Up, navigating to the
        // declared parent activity with the back transition.
        customView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent upIntent = NavUtils.getParentActivityIntent(getActivity());
                NavUtils.navigateUpTo(getActivity(), upIntent);
                doBackTransition(getActivity());
            }
        });
        TextView actionbarTitle = (TextView) customView.findViewById(R.id.actionbar_title);
        actionBar.setDisplayShowTitleEnabled(false);
        actionbarTitle.setText(getResources().getString(R.string.name_title));
    }

    private void setInitialInfo(){
        // The fields are filled only when a user service exists and reports a logged-in user;
        // otherwise they start empty.
        if(gartaBexAPI != null && gartaBexAPI.getUserService() != null && gartaBexAPI.getUserService().isLoggedIn()){
            nameEditext.setText(gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona().getFirstName());
            lasNameEditext.setText(gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona().getLastName());
        }
    }

    private void setListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstname = nameEditext.getText().toString().trim();
                String lastname = lasNameEditext.getText().toString().trim();
                // validateName returns 1 for a valid name, matching the last-name codes computed
                // below.
                int firstNameError = AddressTypeUtil.validateName(firstname);
                // validate the last name, 1 means valid
                int validLastNameError;
                // The last name is checked in turn: empty gives 18, more than 50 characters gives
                // 16, and a mismatch with NAME_PATTERN gives 23. For example, "Smith" has length
                // 5, passes the length checks, and gets 1 if the pattern matches.
                if (lastname == null || lastname.length() == 0) {
                    validLastNameError = 18;
                } else if (lastname.length() < 1) {
                    validLastNameError = 15;
                } else if (lastname.length() > 50) {
                    validLastNameError = 16;
                } else if (!AddressTypeUtil.NAME_PATTERN.matcher(lastname).matches()) {
                    validLastNameError = 23;
                } else {
                    validLastNameError = 1;
                }

                // If either code is not 1, the click does nothing further: no request and no
                // message.
                boolean isValidName = ((firstNameError == 1) && validLastNameError == 1);
                if(isValidName){
                    // The dialog and the disabled button stay until a fetch callback arrives with
                    // TAG. Disabling the button prevents a second request while one is pending.
                    showDialog(TAG_DIALOG_PROGRESS);
                    gartaBexAPI.getUserService().updatePersonaName(firstname, lastname, TAG);
                    saveButton.setEnabled(false);
                }
            }
        });

        nameEditext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every edit, so the icon follows whether the current text passes
                // validateName.
                if (AddressTypeUtil.validateName(s.toString()) == 1) {
                    nameEditext.setErrorDrawableShowing(false);
                } else {
                    // invalid, warn user
                    nameEditext.setErrorDrawableShowing(true, formErrorIcon);
                }
            }
        });

        lasNameEditext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The last-name field's live check also uses validateName, while the save handler
                // applies its own inline checks to the last name.
                if (AddressTypeUtil.validateName(s.toString()) == 1) {
                    lasNameEditext.setErrorDrawableShowing(false);
                } else {
                    // invalid, warn user
                    lasNameEditext.setErrorDrawableShowing(true, formErrorIcon);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here pairs with the removal in onDestroy, so the listener lives as long as
        // the fragment object.
        gartaBexAPI.getUserService().addUserListener(this);
    }

    @Override
    public DialogFragment onCreateDialog(String tag) {
        if (TAG_DIALOG_PROGRESS.equals(tag)) {
            // This builds the progress dialog with id ID_DIALOG_PROGRESS; any other key is handled
            // by the base class.
            return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_PROGRESS, null, false, true);
        } else {
            return super.onCreateDialog(tag);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_update_name, container, false);

        formErrorIcon = getResources().getDrawable(R.drawable.form_x);

        bindUiElements(rootView);

        setActionBar();

        // setInitialInfo runs before setListeners, so these setText calls reach no TextWatcher and
        // prefilled names get no error icon.
        setInitialInfo();

        setListeners();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        gartaBexAPI.getUserService().removeUserListener(this);
    }

    /**
     * The avatar, deletion, ledger, balance and device callbacks come with AccountListener and are
     * deliberately ignored here.
     */
    @Override
    public void onAvatarUploadSuccess(Object tag) {
        // N/A
    }

    @Override
    public void onAvatarUploadFailed(int errorCode, Object tag) {
        // N/A
    }

    @Override
    public void onFetchUserCompleted(String tag) {
        // Success dismisses the dialog and closes the activity, returning to the previous screen.
        // The getActivity check skips this when the fragment is detached.
        if (TAG.equals(tag)) {
            if (getActivity() != null) {
                dismissDialog(TAG_DIALOG_PROGRESS);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onFetchUserFailed(String tag) {
        // Failure dismisses the dialog, re-enables Save and shows a toast, so the user can try
        // again.
        if (TAG.equals(tag)) {
            if (getActivity() != null) {
                dismissDialog(TAG_DIALOG_PROGRESS);
                saveButton.setEnabled(true);
                Toast.makeText(getActivity(), getResources().getString(R.string.error_changeing_name), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onMatchableDeleted() {
        // N/A
    }

    @Override
    public void onErrorDeletingMatchable() {
        // N/A
    }

    @Override
    public void onLedgerUpdated(List<EarningLedgerResponse.BalanceLedger> balanceLedger) {
        // N/A
    }

    @Override
    public void onUserBalanceUpdated() {
        // N/A
    }

    @Override
    public void onDeviceDeregistered() {
        // N/A
    }

    @Override
    public void onUserDeviceUpdateComplete() {
        // N/A
    }

    @Override
    public void onUserDeviceUpdateFailed(int reason) {
        // N/A
    }

    /**
     * Returns a new instance of {@link UpdateNameFragment}.
     *
     * @return new instance of {@link UpdateNameFragment}
     */
    public static Fragment getInstance() {
        // A new instance with no arguments; all of its state comes from the user service when the
        // view is created.
        return new UpdateNameFragment();
    }


}
