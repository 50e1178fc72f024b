/*
 * Drives a sign-up screen: it builds an email and password form, revalidates it to enable the
 * register button, and on submit queues a RegistrationTask on the user service executor once the
 * terms box is checked and the password has no spaces. Listener objects created in onCreateView
 * call back into the fragment through the static access methods. Results come back through the
 * overridden registration and login callbacks, which dismiss the progress dialog, show
 * email-in-use or error dialogs, log analytics events, and after login may ask for permissions
 * before continuing. An optional reCAPTCHA path gets a SafetyNet token, verifies it through a
 * Retrofit service and on success runs the same submitRegistration.
 */
package com.gartabex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.lorlavel.textplus.R;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.gartabex.android.activity.LoginActivity;
import com.gartabex.android.activity.PasswordRecoverActivity;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.firebase.FirebaseFunctionsService;
import com.gartabex.android.firebase.RecaptchaResponse;
import com.gartabex.android.view.FontableButton;
import com.gartabex.android.view.FontableEditText;
import com.gartabex.data.User;
import com.gartabex.network.responses.DeviceListResponse;
import app.services.AppServices;
import optional.Maybe;

import app.session.SessionHolder;
import app.ads4.PackageInfoUtils;
import shared.core.ui.fragment.BaseLoginFragment;
import shared.core.ui.fragment.DialogConfig;
import core.client.android.fragments.EmailEditorActionListener;
import core.client.android.fragments.EmailTextWatcher;
import core.client.android.fragments.EmailValidationListener;
import core.client.android.fragments.FocusFieldRunnable;
import core.client.android.fragments.PasswordEditorActionListener;
import core.client.android.fragments.PasswordTextWatcher;
import core.client.android.fragments.PasswordValidationListener;
import core.client.android.fragments.RegisterClickListener;
import core.client.android.fragments.RestoreFieldErrorsRunnable;
import core.client.android.fragments.TermsCheckedListener;
import core.client.android.fragments.TermsViewClickListener;
import core.client.android.network.ApiClient;
import app.calllog.AppPreferences;
import core.client.android.preferences.PreferenceWriteRunnable;
import app.ads4.AppInfo;
import com.gartabex.android.util.PermissionsUtil;
import app.ads4.KeyboardUtils;
import com.gartabex.android.push.PushHelper;
import com.gartabex.network.responses.RegistrationResponse;
import com.gartabex.util.Logger;
import com.gartabex.util.Validator;
import app.contacts.ContactManager;
import location.CountryCodeListener;
import app.accounts.Account;
import app.accounts.CountryCodeFetcher;
import core.client.user.impl.RegistrationTask;
import app.account.UserServiceImpl;
import app.network.ServiceUrlBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements CountryCodeListener to receive the country code whose fetch starts in onCreate, and
 * the EasyPermissions callbacks that finish a login once the permission request started in
 * onLoginSuccess is answered.
 */
public class RegisterFragment extends BaseLoginFragment implements View.OnClickListener, CountryCodeListener,
        EasyPermissions.PermissionCallbacks {

    public static final String TAG = "com.gartabex.android.fragment.RegisterFragment";

    /**
     * Bundle keys written in onSaveInstanceState; restoreState reads the email and the error-field
     * list back under the same keys.
     */
    public static final String STATE_EMAIL = "com.gartabex.android.fragment.STATE_EMAIL";
    public static final String STATE_PASSWORD = "com.gartabex.android.fragment.STATE_PASSWORD";
    public static final String STATE_FIELDS_WITH_ERRORS = "com.gartabex.android.fragment.STATE_FIELDS_WITH_ERRORS";


    /**
     * Tags handed to showDialog and matched in onCreateDialog, which builds the matching
     * email-in-use dialog for each.
     */
    private static final String FRAGMENT_TAG_ERROR_EMAIL_TAKEN_GARTABEX
            = "com.gartabex.android.fragment.FRAGMENT_TAG_ERROR_EMAIL_TAKEN_GARTABEX";
    private static final String FRAGMENT_TAG_ERROR_EMAIL_TAKEN_TEXTPLUS
            = "com.gartabex.android.fragment.FRAGMENT_TAG_ERROR_EMAIL_TAKEN_TEXTPLUS";

    /**
     * Inflated in onCreateView; RestoreFieldErrorsRunnable is posted on it so the saved errors are
     * applied after the current message has run.
     */
    public View rootView;

    public LinearLayout layoutRoot;
    public FontableButton registerButton;

    /**
     * These dialog ids are what onDialogButtonClicked uses to tell the email-in-use dialogs
     * apart.
     */
    private static final int ID_DIALOG_GARTABEX_EMAIL_IN_USE = 400;
    private static final int ID_DIALOG_TEXTPLUS_EMAIL_IN_USE = 401;

    private static final String FRAGMENT_TAG_ERROR_PASSWORD_SPACE
            = "com.gartabex.android.fragment.FRAGMENT_TAG_ERROR_PASSWORD_SPACE";
    /**
     * Id of the password-space dialog; onDialogButtonClicked has no branch of its own for it, so
     * its button falls through to the plain dismiss.
     */
    private static final int DIALOG_PASSWORD_HAS_SPACE = 402;

    public FontableEditText emailEditText;
    public FontableEditText passwordEditText;

    /**
     * Loaded once in onCreateView and passed to setErrorDrawableShowing whenever validateFields
     * marks a field as invalid.
     */
    public Drawable errorDrawable;

    /**
     * Stays null until onCountryCodeRetrieved runs; submitRegistration uses "US" in that case.
     */
    public String countryCode;

    /**
     * Created in onCreateView on the UI thread; onDestroy clears everything still queued on it.
     */
    public Handler handler;

    public CheckBox termsCheckBox;

    public TextView termsOfUseText;
    public View termsCheckBoxView;
    public LinearLayout socialLoginLayout;

    /**
     * Holds view ids (R.id.email, R.id.password) of the fields that show an error;
     * onSaveInstanceState rebuilds it and accessSetFieldsWithErrors can swap in another list.
     */
    public ArrayList<Integer> fieldsWithErrors = new ArrayList<>();

    // Accessors used by the listener classes.
    public static CheckBox accessTermsCheckBox(RegisterFragment fragment) {
        return fragment.termsCheckBox;
    }

    /**
     * Runs the full submit path, which validates the fields again and checks the terms box and the
     * password for spaces before anything is queued.
     */
    public static void accessSubmitRegistration(RegisterFragment fragment) {
        fragment.submitRegistration();
    }

    public static FontableEditText accessEmailEditText(RegisterFragment fragment) {
        return fragment.emailEditText;
    }

    public static void accessUpdateRegisterButtonState(RegisterFragment fragment) {
        fragment.updateRegisterButtonState();
    }

    /**
     * Hands out the fragment's own list, so changes the caller makes show up in the fragment.
     */
    public static ArrayList accessFieldsWithErrors(RegisterFragment fragment) {
        return fragment.fieldsWithErrors;
    }

    public static View accessRootView(RegisterFragment fragment) {
        return fragment.rootView;
    }

    public static void accessVerifyRecaptcha(RegisterFragment fragment, Activity activity) {
        fragment.verifyRecaptcha(activity);
    }

    public static boolean accessValidateFields(RegisterFragment fragment, boolean focusFirstError,
                                               boolean isRegistering, int source) {
        return fragment.validateFields(focusFirstError, isRegistering, source);
    }

    /**
     * Replaces the list reference and returns the same list, so the caller can keep working on it.
     */
    public static ArrayList accessSetFieldsWithErrors(RegisterFragment fragment, ArrayList list) {
        fragment.fieldsWithErrors = list;
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.facebook_login:
                loginWithFacebook();
                break;

            case R.id.google_login:
                loginWithGoogle();
                break;

            // ACTION_SETTINGS opens the main system settings screen, not a page of its own for
            // ads.
            case R.id.ad_opt_out_textView:
                Intent adSettingsIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                startActivity(adSettingsIntent);
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((Account) appComponent.getAccountService()).addListener(this);

        // load the governing country code for this user
        Account countryCodeLoader = (Account) appComponent.getAccountService();
        // Queues the fetch on the account's executor; the result reaches this fragment through
        // onCountryCodeRetrieved.
        countryCodeLoader.executor.execute(new CountryCodeFetcher(countryCodeLoader));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_* attributes from XML are not applied
        // against the container.
        rootView = inflater.inflate(R.layout.fragment_register, null);

        layoutRoot = (LinearLayout) rootView.findViewById(R.id.layout_root);

        termsCheckBox = (CheckBox) rootView.findViewById(R.id.cb_terms_of_use);
        termsOfUseText = (TextView) rootView.findViewById(R.id.terms_of_use);

        registerButton = (FontableButton) rootView.findViewById(R.id.register_btn);
        termsCheckBoxView = rootView.findViewById(R.id.cb_terms_of_use_view);

        emailEditText = (FontableEditText) rootView.findViewById(R.id.email);
        passwordEditText = (FontableEditText) rootView.findViewById(R.id.password);
        errorDrawable = getResources().getDrawable(R.drawable.form_x);
        socialLoginLayout = (LinearLayout) rootView.findViewById(R.id.social_login_linearLayout);
        TextView adOptoutTextView = (TextView) rootView.findViewById(R.id.ad_opt_out_textView);
        adOptoutTextView.setOnClickListener(this);

        // The no-argument Handler binds to the looper of the calling thread, which here is the
        // main thread running onCreateView.
        handler = new Handler();

        // The about URL from remote config is formatted into an HTML string; fromHtml turns its
        // links into spans and LinkMovementMethod makes them tappable.
        String string = getString(R.string.terms_of_agreement_2,
                appComponent.getRemoteConfigService().getAboutUrl());
        termsOfUseText.setText(Html.fromHtml(string));
        termsOfUseText.setMovementMethod(LinkMovementMethod.getInstance());

        // This params map is passed to TermsCheckedListener; submitRegistration builds its own map
        // with more keys.
        final HashMap<String, String> params = new HashMap<>();
        params.put("screenname", "SignUp");

        termsCheckBoxView.setOnClickListener(new TermsViewClickListener(this));
        termsCheckBox.setOnCheckedChangeListener(new TermsCheckedListener(this, params));
        registerButton.setOnClickListener(new RegisterClickListener(this));

        // Runs before the text watchers below are attached, so putting the saved email back into
        // the field does not fire EmailTextWatcher.
        restoreState(savedInstanceState);

        emailEditText.setOnEditorActionListener(new EmailEditorActionListener(this));

        emailEditText.setValidation(new EmailValidationListener(this));

        emailEditText.setTextChangedListener(new EmailTextWatcher(this));

        passwordEditText.setOnEditorActionListener(new PasswordEditorActionListener(this));

        passwordEditText.setTextChangedListener(new PasswordTextWatcher(this));

        passwordEditText.setValidation(new PasswordValidationListener(this));

        //Disabling Social Login
        socialLoginLayout.setVisibility(View.GONE);

        // The screen adds no options menu items.
        setHasOptionsMenu(false);

        // Sets the starting button state from whatever text was restored; source 8 keeps
        // validateFields from moving focus or invalidating the menu.
        updateRegisterButtonState();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ((Account) appComponent.getAccountService()).removeListener(this);

        KeyboardUtils.setKeyboardVisible(getActivity(), getView(), false);

        if (handler != null) {
            // A null token matches every callback and message, so nothing posted to this handler
            // runs after the fragment is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The email is saved lower-cased, in the same form as the address sent for registration.
        outState.putSerializable(STATE_EMAIL, getLowerCaseEmail());
        outState.putSerializable(STATE_PASSWORD, readPassword());
        outState.putSerializable(STATE_FIELDS_WITH_ERRORS, fieldsWithErrors);
        // record the fields currently showing errors
        fieldsWithErrors.clear();
        if (emailEditText.isErrorDrawableShowing()) {
            fieldsWithErrors.add(R.id.email);
        }
        if (passwordEditText.isErrorDrawableShowing()) {
            fieldsWithErrors.add(R.id.password);
        }
        // The authentication flags kept by the base class are saved under their own keys next to
        // the form state.
        outState.putBoolean("com.textplus.android.KEY_IS_AUTHENTICATING", isAuthenticating);
        outState.putBoolean("com.textplus.android.KEY_IS_RESOLVING_ERROR", isResolvingError);
    }

    public final String getLowerCaseEmail() {
        return emailEditText.getText() == null ? "" : emailEditText.getText().toString().toLowerCase(Locale.ROOT);
    }

    public final String readPassword() {
        // Returns the raw text without trimming, which lets submitRegistration still find spaces
        // in it.
        return passwordEditText.getText() == null ? "" : passwordEditText.getText().toString();
    }

    @SuppressWarnings("unchecked")
    public void restoreState(Bundle savedInstanceState) {
        // On a first launch the bundle is null and the form starts empty.
        if (savedInstanceState != null) {
            if (savedInstanceState.getSerializable(STATE_FIELDS_WITH_ERRORS) != null) {
                // Posted rather than run inline so the error drawables are applied after the
                // current message has run.
                rootView.post(new RestoreFieldErrorsRunnable(this, savedInstanceState));
            }
            // An empty saved email is skipped, so the field keeps whatever the layout gave it.
            if (!TextUtils.isEmpty(savedInstanceState.getString(STATE_EMAIL))) {
                emailEditText.setText(savedInstanceState.getString(STATE_EMAIL));
            }
        }
    }

    /**
     * Returns true only if the email status is 1 and the password is non-empty, passes the field's
     * own check and gets 1 from Validator.validatePassword. focusFirstError turns on the error
     * drawables. source picks the side effects: with 8 (button state) there is no focusing and no
     * menu invalidation, with 7 (submit) focus moves on to FocusFieldRunnable but the menu is
     * invalidated, and any other value does both. For example, a bad email with source 7 returns
     * false, shows the email error and invalidates the menu.
     */
    public final boolean validateFields(boolean focusFirstError, boolean isRegistering, int source) {
        if (focusFirstError) {
            emailEditText.requestFocus();
            emailEditText.clearFocus();
        }
        View focusField = null;
        boolean valid = true;
        int emailStatus = Validator.isEmailValid(getLowerCaseEmail());
        // Validator.isEmailValid signals a valid address with 1; every other status counts as
        // invalid.
        if (emailStatus != 1) {
            valid = false;
            if (focusFirstError) {
                emailEditText.setErrorDrawableShowing(true, errorDrawable);
            }
            // The email is checked first, so an invalid email always wins as the field to focus,
            // even when the password fails too.
            focusField = emailEditText;
        }

        // The checks short-circuit: an empty password never reaches validateField or
        // validatePassword.
        if (TextUtils.isEmpty(readPassword()) || !passwordEditText.validateField() || Validator.validatePassword(readPassword()) != 1) {
            valid = false;
            if (focusFirstError) {
                passwordEditText.setErrorDrawableShowing(true, errorDrawable);
            }
            // Only takes the password field when the email passed, so the first failing field in
            // screen order is the one focused.
            if (focusField == null) {
                focusField = passwordEditText;
            }
        }

        // Sources 7 and 8 skip this block; for any other source an invalid form gets focus moved
        // to its first failing field.
        if (source != 8 && source != 7) {
            if (!valid) {
                focusField.requestFocus();
            }
            layoutRoot.post(new FocusFieldRunnable(this, focusField));
        }

        if (source != 8) {
            // Lets the activity rebuild its menu, which may depend on whether the form is valid.
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity != null) {
                activity.supportInvalidateOptionsMenu();
            }
        }
        return valid;
    }

    public final void updateRegisterButtonState() {
        // Source 8 with focusFirstError false gives a silent check: no error drawables, no focus
        // change, no menu rebuild.
        if (validateFields(false, false, 8)) {
            registerButton.setEnabled(true);
        } else {
            registerButton.setEnabled(false);
        }
    }

    public final void submitRegistration() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("screenname", "SignUp");
        params.put("signup", "email");
        // The tap event is tracked before validation, so taps that fail validation are counted
        // too, with the typed email as the note.
        params.put("note", getLowerCaseEmail());
        ((NPAnalyticsWrapperImpl) ((SessionHolder) appComponent.getSessionHolder()).callback)
                .trackEvent("signUpNextTap", params);

        // With focusFirstError true the failing fields show their error drawables; source 7
        // rebuilds the menu without moving focus.
        if (!validateFields(true /* true when register is clicked */, false, 7)) {
            return;
        }

        // Only one outcome per tap: an unchecked terms box is reported first, then a password with
        // spaces, and only then is registration started.
        if (!termsCheckBox.isChecked()) {
            Toast.makeText(getActivity(), getString(R.string.error_agree_with_terms_of_use), Toast.LENGTH_LONG).show();
        } else if (passwordEditText.getText().toString().contains(" ")) {
            showDialog(FRAGMENT_TAG_ERROR_PASSWORD_SPACE);
        } else {
            // The progress dialog is shown before the task is queued and is dismissed in
            // onRegistrationFailed.
            showDialog(TAG_DIALOG_PROGRESS_REGISTER);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.YEAR, -13);
            calendar.set(Calendar.DAY_OF_YEAR, -1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            AppServices component = appComponent;
            ((AppPreferences) component.getSettingsStore()).setUserService(component.getUserService());

            // Falls back to "US" when the country code fetch has not returned yet.
            String countryCodeKey = this.countryCode == null ? "US" : this.countryCode;
            String pkgName = PackageInfoUtils.getPackageNameSafe(getActivity());
            Logger.debug(TAG, "Package Name = " + pkgName);
            String email = getLowerCaseEmail();
            String password = readPassword();
            // Locale.toString gives language and region joined by an underscore, for example
            // "en_US".
            String locale = getActivity().getResources().getConfiguration().locale.toString();
            // Builds the device record sent with the registration from the device id and name and
            // the current push type and token.
            DeviceListResponse.Device device = ((UserServiceImpl) component.getUserService()).createDevice(
                    AppInfo.getDeviceId(getContext()), AppInfo.getDeviceName(getContext()),
                    PushHelper.getPushType(), PushHelper.getPushToken());
            UserServiceImpl userService = (UserServiceImpl) component.getUserService();
            // Once the executor has been shut down, no task is queued on this path.
            if (!userService.executor.isShutdown()) {
                userService.executor.execute(new RegistrationTask(userService, password, email, countryCodeKey,
                        locale, true, pkgName, device));
            }

            // Hides the keyboard so the progress dialog is not covered.
            KeyboardUtils.setKeyboardVisible(getActivity(), layoutRoot, false);
        }
    }

    public final void showRecaptchaErrorDialog() {
        // The dialog has only a title and message, no buttons; it closes through back or an
        // outside tap.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
        builder1.setTitle(R.string.recaptcha_error_title);
        builder1.setMessage(R.string.recaptcha_error_message);
        builder1.show();
    }

    @Override
    public void onCountryCodeRetrieved(String code) {
        // Stored upper-cased in the default locale; submitRegistration sends it as the country
        // key.
        this.countryCode = code.toUpperCase();
    }

    public final void verifyRecaptcha(Activity activity) {
        // SafetyNet shows the reCAPTCHA challenge using the site key from the string resources.
        Task<SafetyNetApi.RecaptchaTokenResponse> task = SafetyNet.getClient(activity)
                .verifyWithRecaptcha(activity.getString(R.string.safety_net_recaptcha_key));
        // Activity-scoped listeners are removed when the activity stops, so a result that arrives
        // after that is dropped.
        task.addOnSuccessListener(activity, new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
            @Override
            public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
                // An empty token does nothing: no request is made and no dialog is shown.
                if (!response.getTokenResult().isEmpty()) {
                    String userResponseToken = response.getTokenResult();
                    // The Retrofit instance is built once, lazily, and kept in the shared static
                    // field for later calls.
                    if (ApiClient.retrofit == null) {
                        ApiClient.retrofit = new Retrofit.Builder()
                                .baseUrl(ServiceUrlBuilder.getFunctionsUrl())
                                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                .addConverterFactory(GsonConverterFactory.create()).build();
                    }
                    FirebaseFunctionsService firebaseFunctionsService =
                            ApiClient.retrofit.create(FirebaseFunctionsService.class);
                    // Results are observed on the main thread because both branches show dialogs
                    // or touch views. The disposable is handed to addToDisposables.
                    addToDisposables(firebaseFunctionsService.verifyRecaptcha(userResponseToken)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<RecaptchaResponse>() {
                                @Override
                                public void accept(RecaptchaResponse verifyResponse) {
                                    // A verified token leads into submitRegistration, which still
                                    // validates the fields and checks the terms box itself.
                                    if (verifyResponse.getSuccess()) {
                                        submitRegistration();
                                    } else {
                                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
                                        builder1.setTitle(R.string.recaptcha_failure_title);
                                        builder1.setMessage(R.string.recaptcha_failure_message);
                                        builder1.show();
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    // Network or parsing errors from the verify call end in the
                                    // same generic reCAPTCHA error dialog.
                                    Logger.error(TAG, throwable.getMessage());
                                    showRecaptchaErrorDialog();
                                }
                            }));
                }
            }
        });
        task.addOnFailureListener(activity, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // An ApiException's status code is logged by name; every failure type ends in the
                // same dialog.
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    Logger.error(TAG, "Error message: " +
                            CommonStatusCodes.getStatusCodeString(apiException.getStatusCode()));
                    showRecaptchaErrorDialog();
                } else {
                    Logger.error(TAG, "Unknown type of error: " + e.getMessage());
                    showRecaptchaErrorDialog();
                }
            }
        });

    }

    @Override
    public void onRegistrationSuccess(RegistrationResponse response) {
        Logger.debug(BaseAuthenticationFragment.TAG, "onRegistrationSuccess()");

        if (getActivity() != null) {
            // Reads the email from the activity's view hierarchy by id, so unlike
            // getLowerCaseEmail it keeps the case as typed.
            EditText emailEditText = (EditText) getActivity().findViewById(R.id.email);
            if (emailEditText != null) {
                String email = emailEditText.getText().toString();

                HashMap<String, String> metadata = new HashMap<>();
                metadata.put("email", email);
                metadata.put("screenname", "SignUp");
                // Adds a note only when the fragment arguments carry the push flag set to true.
                if (getArguments() != null && getArguments().getBoolean("com.lorlavel.gartabex.IS_FROM_PUSH", false)) {
                    metadata.put("note", "localNotificationShown");
                }
                ((NPAnalyticsWrapperImpl) ((SessionHolder) appComponent.getSessionHolder()).callback)
                        .trackEvent("nonsocialSignUpSuccess", metadata);
            }
        }
    }

    @Override
    public void onRegistrationFailed(int resultCode, int httpErrorCode) {
        // The progress dialog is dismissed first, on every failure branch.
        dismissDialog(TAG_DIALOG_PROGRESS_REGISTER);

        // Result codes 5009 and 5008 each get their own email-in-use dialog and failure event; any
        // other code goes to the generic error dialog, and only while the fragment is attached.
        if (resultCode == 5009) {
            showDialog(FRAGMENT_TAG_ERROR_EMAIL_TAKEN_GARTABEX);
            logRegistrationFailure("FRAGMENT_TAG_ERROR_EMAIL_TAKEN_GARTABEX", httpErrorCode);
        } else if (resultCode == 5008) {
            logRegistrationFailure("FRAGMENT_TAG_ERROR_EMAIL_TAKEN_TEXTPLUS", httpErrorCode);
            showDialog(FRAGMENT_TAG_ERROR_EMAIL_TAKEN_TEXTPLUS);
        } else {
            if (getActivity() != null) {
                Logger.debug(BaseAuthenticationFragment.TAG, "onRegistrationFailed(" + resultCode + ") httpErrorCode " + httpErrorCode);
                dismissDialog(TAG_DIALOG_ERROR);
                // Sets the base class's event name before showErrorDialog, so the error dialog
                // path reports it as a sign-up failure.
                authFailureEventName = "nonsocialSignUpFail";
                showErrorDialog(resultCode, httpErrorCode);
            }
        }
    }

    @Override
    public void onLoginFailed(int errorCode, int reason) {
        dismissDialog(TAG_DIALOG_ERROR);
    }

    /**
     * Logs the lower-cased email, the reason tag and the HTTP error code as strings under the
     * sign-up fail event.
     */
    public final void logRegistrationFailure(String reason, int errorCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", getLowerCaseEmail());
        params.put("reason", reason);
        params.put("errorcode", String.valueOf(errorCode));
        params.put("screenname", "SignUp");
        ((NPAnalyticsWrapperImpl) ((SessionHolder) appComponent.getSessionHolder()).callback)
                .trackEvent("nonsocialSignUpFail", params);
    }

    @Override
    public void onLoggedOut(User user, int reason) {
        Logger.debug(BaseAuthenticationFragment.TAG, "onLoggedout(" + reason + ")");
    }

    @Override
    public void onLoginSuccess(User user, boolean hasAskedFindFriendsEver, boolean initialLogin) {
        // Records that find-friends was already asked for this persona; the write is posted to the
        // store's main handler when this runs off the main thread.
        if (hasAskedFindFriendsEver) {
            AppPreferences preferenceStorage = (AppPreferences) appComponent.getSettingsStore();
            SharedPreferences preferences = preferenceStorage.getPrefsForPersona(user.getCurrentPersona());
            if (Looper.getMainLooper() != Looper.myLooper()) {
                preferenceStorage.mainHandler.post(new PreferenceWriteRunnable(preferenceStorage, preferences, true));
            } else {
                preferences.edit().putBoolean("com.gartabex.android.PREFERENCES_ASKED_FIND_FRIENDS", true).apply();
            }
        }

        Logger.debug(BaseAuthenticationFragment.TAG, "onLoginSuccess(" + hasAskedFindFriendsEver + ")");

        // Only a token retrieved during this authentication and flagged for invalidation is
        // cleared.
        if (invalidateGoogleToken && googleToken != null) {
            // invalidate the token retrieved from google during authentication
            GoogleAuthUtil.invalidateToken(getActivity(), googleToken);
        }

        if (getActivity() != null) {
            // Without the permissions the flags are parked in pendingFindFriends and
            // pendingSyncContacts. The permission callbacks finish the login with them.
            if (EasyPermissions.hasPermissions(getActivity(), PermissionsUtil.permissions)) {
                continueAfterLogin(hasAskedFindFriendsEver, initialLogin);
            } else {
                this.pendingFindFriends = hasAskedFindFriendsEver;
                this.pendingSyncContacts = initialLogin;
                // Request code 2674 is the value the permission callbacks check before using the
                // parked flags.
                EasyPermissions.requestPermissions(RegisterFragment.this, null, 2674, PermissionsUtil.permissions);
            }
        }

        // When the fragment has no context the application user update is skipped without an
        // error.
        Maybe.ofNullable(getContext())
                .map(Context::getApplicationContext)
                .map(BaseAuthenticationFragment::toApplication)
                .ifPresent(application -> BaseAuthenticationFragment.updateApplicationUser(user, application));
    }

    @Override
    public DialogFragment onCreateDialog(String tag) {
        // Both email-in-use dialogs use the same texts and buttons; only their ids differ, which
        // onDialogButtonClicked uses to choose the login extras. The password-space dialog has a
        // single OK button.
        if (FRAGMENT_TAG_ERROR_EMAIL_TAKEN_GARTABEX.equals(tag)) {
            return DialogConfig.newInstance(ID_DIALOG_GARTABEX_EMAIL_IN_USE,
                    getString(R.string.error_message_registration_failed_email_in_use)
                    , getString(R.string.email_in_use_title),
                    getString(R.string.button_dismiss), getString(R.string.sign_in));
        } else if (FRAGMENT_TAG_ERROR_EMAIL_TAKEN_TEXTPLUS.equals(tag)) {
            return DialogConfig.newInstance(ID_DIALOG_TEXTPLUS_EMAIL_IN_USE,
                    getString(R.string.error_message_registration_failed_email_in_use)
                    , getString(R.string.email_in_use_title),
                    getString(R.string.button_dismiss), getString(R.string.sign_in));
        } else if (FRAGMENT_TAG_ERROR_PASSWORD_SPACE.equals(tag)) {
            return DialogConfig.newInstance(DIALOG_PASSWORD_HAS_SPACE,
                    getString(R.string.no_space_allowed_in_password)
                    , getString(R.string.error_password),
                    getString(R.string.btn_ok));
        } else {
            // Any other tag, such as the progress and error dialogs, is built by the base class.
            return super.onCreateDialog(tag);
        }
    }

    @Override
    public void onDialogButtonClicked(DialogConfig dialogConfig, int id) {
        // Both email-in-use ids open the login screen with the lower-cased email filled in and
        // then finish the current activity.
        if (id == ID_DIALOG_GARTABEX_EMAIL_IN_USE) {
            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
            loginIntent.putExtra("com.gartabex.android.activity.EXTRA_LOGIN_USERNAME", getLowerCaseEmail());
            startActivity(loginIntent);
            getActivity().finish();
        } else if (id == ID_DIALOG_TEXTPLUS_EMAIL_IN_USE) {
            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
            loginIntent.putExtra("com.gartabex.android.activity.EXTRA_LOGIN_USERNAME", getLowerCaseEmail());
            // This marks the login as coming from the other platform; the gartabex dialog sends no
            // platform extra.
            loginIntent.putExtra("com.gartabex.android.activity.EXTRA_PLATFORM", "textplus");
            startActivity(loginIntent);
            getActivity().finish();
        } else {
            Logger.debug(BaseAuthenticationFragment.TAG, "onPositiveOrNeutralClicked()");
            // Id 3 also opens password recovery; every id in this branch ends by dismissing the
            // dialog.
            if (id == 3) {
                startActivity(new Intent(getActivity(), PasswordRecoverActivity.class));
            }
            dialogConfig.dismissDialog(false);
        }
    }

    @SuppressWarnings("all")
    @Override
    public void onErrorDialogButtonClicked(DialogConfig dialogConfig, int id) {
        Logger.debug(BaseAuthenticationFragment.TAG, "onPositiveOrNeutralClicked()");
        // Error dialogs are only dismissed, whatever button was pressed.
        dialogConfig.dismissDialog(false);
    }


    @SuppressWarnings("all")
    @Override
    public void onRequestPermissionsResult(int i, String[] permissions, int[] grantResults) {
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied with the same request code.
        EasyPermissions.onRequestPermissionsResult(i, permissions, grantResults, RegisterFragment.this);
    }

    @Override
    public void onPermissionsGranted(int i, List<String> list) {
        // Granted: the login continues with the flags parked in onLoginSuccess, then a contact
        // sync starts.
        if (i == 2674) {
            Logger.debug(BaseAuthenticationFragment.TAG, new StringBuilder("onPermissionsGranted ").append(pendingFindFriends).append("  ")
                    .append(pendingSyncContacts).toString());
            continueAfterLogin(pendingFindFriends, pendingSyncContacts);
            ((ContactManager) appComponent.getContactService()).syncContacts(true, true);
        }
    }

    @Override
    public void onPermissionsDenied(int i, List<String> list) {
        // Denied: the login still continues with the parked flags, but no contact sync is started.
        if (i == 2674) {
            Logger.debug(BaseAuthenticationFragment.TAG, new StringBuilder("onPermissionsDenied ").append(pendingFindFriends).append("  ")
                    .append(pendingSyncContacts).toString());
            continueAfterLogin(pendingFindFriends, pendingSyncContacts);
        }
    }
}
