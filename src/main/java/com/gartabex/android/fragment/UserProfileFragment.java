/*
 * Runs the signed-in user's profile screen. It shows the persona name, user name, own number,
 * balance, contact-method and verification rows, and the avatar, and lets the user replace the
 * avatar with a camera shot, a gallery image or a GIF search result. onCreateView reads the
 * logged-in user, fills the rows through displayPersonaValues, wires the listeners and replays the
 * saved avatar state. onResume repaints and calls fetchUser, and the fetch callback repaints
 * again. The avatarState field is shared by setAvatar, updateAvatarState, the image-loader
 * callbacks and onActivityResult, and it decides whether the avatar, the add-photo prompt or the
 * progress bar is visible. Listener registration in onCreate is paired with removal in onDestroy.
 */
package com.gartabex.android.fragment;

import com.gartabex.android.adapter.MessageActionClickListener;
import com.gartabex.android.adapter.MultiActionClickListener;
import com.gartabex.android.activity.ItemClickRouter;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.lorlavel.textplus.R;
import com.gartabex.android.activity.BaseActivity;
import com.gartabex.android.activity.BlockListActivity;
import com.gartabex.android.activity.CheckEmailVerificationActivity;
import com.gartabex.android.activity.CheckPhoneVerificationActivity;
import com.gartabex.android.activity.DownloadMyDataActivity;
import com.gartabex.android.activity.EarningLedgerActivity;
import com.gartabex.android.activity.FindGifsActivity;
import com.gartabex.android.activity.FriendMatchingInfoActivity;
import com.gartabex.android.activity.SingleImageGalleryActivity;
import com.gartabex.android.activity.UpdateNameActivity;
import com.gartabex.android.activity.VerificationsActivity;
import com.gartabex.android.util.MvnoUtil;
import com.gartabex.android.util.PermissionsUtil;
import com.gartabex.android.view.CallbackScrollView;
import com.gartabex.android.view.FontableButton;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Matchable;
import com.gartabex.data.MessageContent;
import com.gartabex.data.Persona;
import com.gartabex.data.User;
import com.gartabex.data.Verification;
import com.gartabex.data.impl.ImageUpload;
import com.gartabex.network.responses.EarningLedgerResponse;
import com.gartabex.util.AddressTypeUtil;
import com.gartabex.util.LogHelper;
import com.gartabex.util.PhoneNumberHelper;
import com.gartabex.util.StringUtils;

import app.auth.AccountListener;
import app.auth.providers.TpSocialAuthProvider;
import app.elretec.ImageLoaderWrapperImpl;
import app.ads4.KeyboardUtils;
import app.ads4.MediaUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import com.gartabex.multimedia.ImageLoaderListener;

/**
 * Serves as the image-loader listener, the account listener and the EasyPermissions callback
 * target, so loader, account and permission results all arrive here on the same instance.
 */
public class UserProfileFragment extends BaseFragment implements ImageLoaderListener,
        AccountListener, EasyPermissions.PermissionCallbacks {

    public static final String TAG = "UserProfileFragment";

    /**
     * Used both as the tag passed to showDialog when there is no network and as the key that
     * onCreateDialog matches to build the matching dialog.
     */
    public static final String NO_CONNECTIVITY_DIALOG_ID = "no_connectivity";

    /**
     * ID used for the progress dialog.
     */
    private static final int ID_DIALOG_PROGRESS = 1;

    /**
     * Dialog id handed to GartaBexCustomDialogFragment for the no-connectivity dialog, next to
     * ID_DIALOG_PROGRESS for the progress dialog.
     */
    private static final int ID_DIALOG_NO_CONNECTIVITY = 4;
    /**
     * tag used for the progress dialog.
     */
    private static final String TAG_DIALOG_PROGRESS = UserProfileFragment.class.getName() + ".TAG_DIALOG_PROGRESS";

    /**
     * Bundle keys carry the class name as a prefix, so they cannot clash with keys that the base
     * class or the host activity write into the same Bundle.
     */
    private static final String STATE_AVATAR = UserProfileFragment.class.getName() + ".STATE_AVATAR";
    private static final String STATE_PHOTO_URI = UserProfileFragment.class.getName() + ".STATE_PHOTO_URI";

    /**
     * Avatar states. DONE shows the image, while UPLOADING and DOWNLOADING hide it and show the
     * progress bar instead.
     */
    private static final int AVATAR_STATE_DONE = 1;
    private static final int AVATAR_STATE_UPLOADING = 2;
    private static final int AVATAR_STATE_DOWNLOADING = 3;

    private CallbackScrollView scrollView;
    private ImageView avatarView;

    /**
     * Starts as DONE so that a first onCreateView with no saved state takes the setAvatar branch
     * and begins loading the avatar.
     */
    private int avatarState = AVATAR_STATE_DONE;
    private View userProfileView;
    private User user;
    /**
     * Set in onPause and cleared in onResume. onFetchUserFailed reads it so that no toast appears
     * while the screen is not in front.
     */
    private boolean isPaused = false;
    /**
     * Holds the camera output URI between launching the camera and onActivityResult. It is saved
     * in onSaveInstanceState so it outlives process or configuration recreation, and it is cleared
     * once consumed.
     */
    private Uri photoUri;

    public static Fragment getInstance() {
        return new UserProfileFragment();
    }


    /**
     * Appends one row for a matchable to the email container and does not clear it first, so the
     * caller must empty the container beforehand, as displayPersonaValues does.
     */
    private void addMatchableRowItem(Matchable matchable) {
        boolean isVerified = Matchable.MatchableStatus.VERIFIED.equals(matchable.getStatus());

        View convertView = View.inflate(getActivity(), R.layout.user_contact_method_row, null);

        ((TextView) convertView.findViewById(R.id.user_profile_value)).setText(matchable.getValue());

        Button verificationButton = (Button)convertView.findViewById(R.id.user_profile_contact_method_action_verify);

        // Primary-email rows get no container click listener and a transparent background, so they
        // do not look tappable. Every other type opens its action handler with action code 1.
        if (matchable.getType() != Matchable.MatchableType.EMAIL_PRIMARY) {
            convertView.findViewById(R.id.user_contact_method_container)
                    .setOnClickListener(new MessageActionClickListener(this, matchable, 1));
        } else {
            convertView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }

        // Only unverified rows get a verify label and a listener. Verified rows hide the button on
        // the next line, so a listener there would never fire.
        if (!isVerified) {
            verificationButton.setText(R.string.user_contact_method_verify);
            verificationButton.setOnClickListener(new ItemClickRouter(this, matchable, 3));
        }

        verificationButton.setVisibility(isVerified ? View.GONE : View.VISIBLE);

        convertView.findViewById(R.id.user_profile_contact_method_action_verified)
                .setVisibility(isVerified ? View.VISIBLE : View.GONE);

        ((LinearLayout) userProfileView.findViewById(R.id.user_profile_email_container)).addView(convertView);
    }

    /**
     * The add-photo prompt shows only when the persona has no avatar URL and no upload or download
     * is running. For example, an empty URL in state DONE shows it, and the same URL in state
     * UPLOADING hides it. The click listener is set again on every call and replaces the previous
     * one.
     */
    private void changeAddPhotoVisibility() {
        View view = userProfileView.findViewById(R.id.user_profile_add_avatar);
        view.setVisibility(!StringUtils.isEmpty(user.getCurrentPersona().getAvatarUrl()) || avatarState != AVATAR_STATE_DONE
                ? View.GONE : View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseDialog();
            }
        });
    }

    /**
     * Returns true only when currentUserMatchableIndex is the first index in the list whose value
     * equals the current value, ignoring case. For the values a@x, A@X, b@y, index 0 gives true,
     * index 1 gives false because index 0 already matched, and index 2 gives true. If the value
     * never occurs, the found index stays -1 and the result is false.
     */
    private boolean checkDuplicateVerifications(int currentUserMatchableIndex, Verification currentUserMatchable, List<Verification> userMatchablesList) {
        int duplicateUserMatchableIndex = -1;

        for (int i = 0; i < userMatchablesList.size(); i++) {
            if (userMatchablesList.get(i).getValue().equalsIgnoreCase(currentUserMatchable.getValue())) {
                if (duplicateUserMatchableIndex == -1) {
                    duplicateUserMatchableIndex = i;
                }
            }
        }


        if (duplicateUserMatchableIndex == currentUserMatchableIndex) {
            //this is the first occurrence of the value
            return true;
        } else {
            //an earlier element has the same value, so only that one is listed
            return false;
        }
    }

    /**
     * Repaints every profile field from the persona and the user field. It is called from
     * onCreateView, onResume and onFetchUserCompleted, which is why it clears the contact
     * container before adding rows, so no row appears twice.
     */
    private void displayPersonaValues(Persona persona) {
        List<ContactMethod> contactMethods = persona.getContactMethods();

        for (ContactMethod contactMethod: contactMethods) {
            // A TPTN contact method makes the own-number block visible and fills it with the
            // formatted address. Nothing here hides the block again.
            if (contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.TPTN)) {
                userProfileView.findViewById(R.id.user_profile_gartabex_number_container).setVisibility(View.VISIBLE);
                ((TextView) userProfileView.findViewById(R.id.user_profile_gartabex_number)).setText(PhoneNumberHelper.formatAddress(contactMethod.getAddress()));
            }
        }

        LinearLayout userProfileEmailContainer = (LinearLayout) userProfileView.findViewById(R.id.user_profile_email_container);
        userProfileEmailContainer.removeAllViews();

        // Lists EMAIL and PSTN matchables, plus EMAIL_PRIMARY ones only when AddressTypeUtil
        // returns 1 for their value. Matchables with DELETED status are skipped.
        for (Matchable matchable : user.getMatchables()) {
            if (Matchable.MatchableType.EMAIL.equals(matchable.getType())
                || Matchable.MatchableType.PSTN.equals(matchable.getType())
                || (Matchable.MatchableType.EMAIL_PRIMARY.equals(matchable.getType())
                    && AddressTypeUtil.getAddressType(matchable.getValue()) == 1)) {
                if (!Matchable.MatchableStatus.DELETED.equals(matchable.getStatus())) {
                    addMatchableRowItem(matchable);
                }
            }
        }

        // A verification gets a row only if no matchable already has the same value, ignoring
        // case, and it is the first verification with that value. The index advances for every
        // verification, including skipped ones, so it always equals the position in
        // getVerifications() that checkDuplicateVerifications compares against.
        int currentVerificationIndex = 0;
        for (Verification verification : user.getVerifications()) {
            if (!userMatchableContainsVerification(verification, user)) {
                if (checkDuplicateVerifications(currentVerificationIndex, verification, user.getVerifications())) {
                    addVerificationRowItem(verification);
                }
            }
            currentVerificationIndex += 1;
        }
        // The name is written only when at least one of first name and last name is non-empty.
        // Otherwise the text the view already holds is kept.
        if (!(StringUtils.isEmpty(persona.getFirstName()) && StringUtils.isEmpty(persona.getLastName()))) {
            ((TextView) userProfileView.findViewById(R.id.user_profile_name)).setText(persona.getDisplayString());
        }

        // Under the social auth provider the user-name row and the verification description are
        // hidden. Otherwise the persona's user name is shown.
        if (gartaBexAPI.getAuthProvider() instanceof TpSocialAuthProvider) {
            userProfileView.findViewById(R.id.user_profile_user_name_layout).setVisibility(View.GONE);
            userProfileView.findViewById(R.id.verify_desc).setVisibility(View.GONE);
        } else {
            ((TextView) userProfileView.findViewById(R.id.user_profile_user_name)).setText(persona.getUserName());
        }

        TextView balanceView = ((TextView) userProfileView.findViewById(R.id.user_profile_current_balance));
        balanceView.setText(getUserBalance());

    }

    /**
     * Builds the currency symbol followed by the balance with two decimals. For example, currency
     * code USD and balance 3.5 give "$3.50" in a US English locale. Both the symbol and the
     * decimal separator follow the default locale. An unknown or invalid currency code falls back
     * to USD, and any other exception, or a null user, yields an empty string.
     */
    private String getUserBalance() {
        if (user != null) {
            try {
                Currency currency;
                try {
                    currency = Currency.getInstance(user.getCurrencyType());
                } catch (Exception e) {
                    LogHelper.logError();
                    currency = Currency.getInstance("USD");
                }
                String cs = currency.getSymbol();
                return cs + String.format("%.2f", user.getBalance());
            } catch (Exception e) {
                LogHelper.logError();
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Opens the friend-matching info screen and passes the matchable's value as the ADDRESS_VALUE
     * extra.
     */
    public void openFriendMatchingInfo(Matchable matchable, View v) {
        Intent intent = new Intent(getActivity(), FriendMatchingInfoActivity.class);
        intent.putExtra("com.gartabex.android.ADDRESS_VALUE", matchable.getValue());
        getActivity().startActivity(intent);
    }

    /**
     * Goes up to the parent activity declared for the host. The close animation is set right after
     * navigateUpTo so that it applies to that transition.
     */
    void navigateUpToParent(View v) {
        Intent parentIntent = NavUtils.getParentActivityIntent(getActivity());
        NavUtils.navigateUpTo(getActivity(), parentIntent);
        getActivity().overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
    }

    /**
     * Starts nothing when the fragment is detached, because the Intent needs an activity context.
     */
    private void showBlockList(View v) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), BlockListActivity.class);
            startActivity(intent);
        }
    }

    private void showDownloadMyData(View v) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), DownloadMyDataActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Opens the full-screen image viewer on the current avatar URL and does nothing when the
     * persona has no avatar URL.
     */
    void showAvatarGallery(View v) {
        if (!StringUtils.isEmpty(user.getCurrentPersona().getAvatarUrl())) {
            Intent intent = new Intent(getActivity(), SingleImageGalleryActivity.class);
            intent.putExtra(SingleImageGalleryActivity.BUNDLE_URL_IMAGE, user.getCurrentPersona().getAvatarUrl());
            startActivity(intent);
        }
    }

    private void showUpdateName(View v) {
        Intent intent = new Intent(getActivity(), UpdateNameActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the verification flow with VERIFICATION_TYPE 0. The add-phone listener in
     * setUpListeners opens the same screen with 1 instead.
     */
    private void showVerificationsFirst(View v) {
        Intent intent = new Intent(getActivity(), VerificationsActivity.class);
        intent.putExtra("com.gartabex.android.VERIFICATION_TYPE", 0);
        startActivity(intent);
    }

    private void showEarningLedger(View v) {
        Intent intent = new Intent(getActivity(), EarningLedgerActivity.class);
        startActivity(intent);
    }

    /**
     * Email and primary-email matchables open the email check screen. Removal is allowed only for
     * non-primary addresses, so the primary address cannot be removed from there. PSTN opens the
     * phone check screen, and any other type does nothing.
     */
    private void openVerificationActivity(Matchable matchable) {
        if (matchable.getType().equals(Matchable.MatchableType.EMAIL)
                || matchable.getType().equals(Matchable.MatchableType.EMAIL_PRIMARY)) {
            Intent checkEmailVerification = new Intent(getActivity(), CheckEmailVerificationActivity.class);
            checkEmailVerification.putExtra("com.gartabex.android.AUTHENTICATION", matchable.getValue());
            checkEmailVerification.putExtra("com.gartabex.android.AUTHENTICATION_BUNDLE_ALLOW_REMOVAL", !matchable.getType().equals(Matchable.MatchableType.EMAIL_PRIMARY));
            getActivity().startActivity(checkEmailVerification);
        } else if (matchable.getType().equals(Matchable.MatchableType.PSTN)) {
            Intent checkPhoneVerification = new Intent(getActivity(), CheckPhoneVerificationActivity.class);
            checkPhoneVerification.putExtra("com.gartabex.android.AUTHENTICATION", matchable.getValue());
            getActivity().startActivity(checkPhoneVerification);
        }
    }

    /**
     * The Verification overload chooses the screen from the verification type. EMAIL and PSTN
     * behave like the matchable overload, but without the removal flag. A null verification is
     * ignored, and a null type makes the switch throw, which the catch only logs.
     */
    private void openVerificationActivity(Verification verification) {
        if (verification != null) {
            try {
                Verification.VerificationType verificationType = verification.getVerificationType();
                switch (verificationType) {
                    case EMAIL:
                        Intent emailIntent = new Intent(getActivity(), CheckEmailVerificationActivity.class);
                        emailIntent.putExtra("com.gartabex.android.AUTHENTICATION", verification.getValue());
                        getActivity().startActivity(emailIntent);
                        break;
                    case PSTN:
                        Intent phoneIntent = new Intent(getActivity(), CheckPhoneVerificationActivity.class);
                        phoneIntent.putExtra("com.gartabex.android.AUTHENTICATION", verification.getValue());
                        getActivity().startActivity(phoneIntent);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                LogHelper.logError();
            }
        }
    }

    /**
     * Writes the profile title into the custom action-bar layout's title view and ignores a null
     * layout.
     */
    private void setActionBarTexts(View v) {
        if (v == null) {
            return;
        }
        final TextView tvCount = (TextView) v.findViewById(R.id.actionbar_title);
        Resources resources = getResources();
        String title = resources.getString(R.string.user_profile);
        tvCount.setText(title);
    }

    /**
     * Sets state DOWNLOADING before starting the load, because onGetAvatarSuccess and
     * onGetAvatarFailed move to DONE only from that state. If decoding the background drawable
     * runs out of memory, a plain color drawable is used as the placeholder. The avatar is loaded
     * uncropped, at profile_avatar_size for both width and height.
     */
    private void setAvatar(View view) {

        updateAvatarState(AVATAR_STATE_DOWNLOADING);

        ImageView avatarImageView = (ImageView) view.findViewById(R.id.user_profile_avatar);

        Drawable defaultDrawable;
        try {
            defaultDrawable = getResources().getDrawable(R.drawable.default_profilebg);
        } catch (OutOfMemoryError error) {
            defaultDrawable = new ColorDrawable(getResources().getColor(R.color.user_profile_btn_gray_stroke));
        }

        ((ImageLoaderWrapperImpl) gartaBexAPI.getImageLoaderService()).loadUncroppedAvatar(KeyboardUtils.getAvatarUrls(user.getCurrentPersona())
                , defaultDrawable, avatarImageView, true
                , (int) getResources().getDimension(R.dimen.profile_avatar_size)
                , (int) getResources().getDimension(R.dimen.profile_avatar_size));

        changeAddPhotoVisibility();
    }

    /**
     * Must run after scrollView and avatarView are assigned, because setFadingActionBarBackground
     * reads both. onCreateView calls it last for that reason. The custom title view sits
     * right-aligned and vertically centered, and its extended back area routes to
     * UserProfileClickListener with action 0.
     */
    private void setUpActionBar(AppCompatActivity activity) {
        setHasOptionsMenu(true);

        ((BaseActivity) activity).setHomeButtonVisibility(true, true);

        ActionBar ab = activity.getSupportActionBar();

        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL
                | Gravity.RIGHT);
        View actionBarLayout = getActivity().getLayoutInflater().inflate(
                R.layout.actionbar_custom, null);

        setActionBarTexts(actionBarLayout);

        ab.setCustomView(actionBarLayout, layoutParams);
        ab.setDisplayShowCustomEnabled(true);

        View mActionBarBackground = actionBarLayout.findViewById(R.id.action_bar_extended_back);
        mActionBarBackground.setOnClickListener(new UserProfileClickListener(this, 0));

        setFadingActionBarBackground(ab, scrollView, avatarView);
    }

    /**
     * Wires the row and button taps that open other screens. The avatar tap goes to
     * UserProfileClickListener with action 1.
     */
    private void setUpListeners() {
        ImageView avatar = (ImageView) userProfileView.findViewById(R.id.user_profile_avatar);
        avatar.setOnClickListener(new UserProfileClickListener(this, 1));

        LinearLayout callName = (LinearLayout) userProfileView.findViewById(R.id.name_row);
        callName.setOnClickListener(v -> showUpdateName(v));

        FontableButton addEmailButton = (FontableButton) userProfileView.findViewById(R.id.user_profile_add_email);
        addEmailButton.setOnClickListener(v -> showVerificationsFirst(v));

        FontableButton addPhoneButton = (FontableButton) userProfileView.findViewById(R.id.user_profile_add_number);
        addPhoneButton.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), VerificationsActivity.class);
            intent.putExtra("com.gartabex.android.VERIFICATION_TYPE", 1);
            startActivity(intent);
        });

        LinearLayout userProfileBalanceHistory = (LinearLayout) userProfileView.findViewById(R.id.user_profile_balance_history);
        userProfileBalanceHistory.setOnClickListener(v -> showEarningLedger(v));

        userProfileView.findViewById(R.id.blocked_contact_list_view).setOnClickListener(v -> showBlockList(v));
        View downloadMyData = userProfileView.findViewById(R.id.download_my_data_list_view);
        // When the remote-config flag is off, the download-my-data row is hidden and gets no
        // listener.
        boolean isDownloadMyDataEnabled = gartaBexAPI.getRemoteConfigService().isDownloadMyDataEnabled();
        if (isDownloadMyDataEnabled) {
            downloadMyData.setOnClickListener(v -> showDownloadMyData(v));
        } else {
            downloadMyData.setVisibility(View.GONE);
        }
    }

    /**
     * Without network it shows the no-connectivity dialog and returns before building the chooser.
     * Otherwise the item positions map to 0 for camera, 1 for gallery and 2 for GIF search.
     * onPermissionsGranted uses the same numbering, because the camera permission request passes
     * the item position as its request code.
     */
    private void showChooseDialog() {
        if(!((BaseActivity) getActivity()).getNetworkState()){
            showDialog(NO_CONNECTIVITY_DIALOG_ID);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.edit_profile_photo)
                .setItems(R.array.profile_photo_array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                String[] perms = PermissionsUtil.TAKE_PHOTO_PERMISSIONS;
                                if (EasyPermissions.hasPermissions(getActivity(), perms)) {
                                    // The returned URI is kept in photoUri because
                                    // onActivityResult needs it to locate the captured picture.
                                    photoUri = MediaUtils.dispatchTakePictureIntent(getActivity(), MediaUtils.createJpegFileName());
                                } else {
                                    EasyPermissions.requestPermissions(UserProfileFragment.this, null, which, perms);
                                }
                                break;
                            case 1:
                                // Request code 1338 is the one onActivityResult matches for a
                                // gallery pick.
                                MediaUtils.startImagePicker(getActivity(), 1338);
                                break;

                            case 2:
                                Intent i = new Intent(getActivity().getApplicationContext(), FindGifsActivity.class);
                                // Request code 1341 is the one onActivityResult matches for a GIF
                                // search result.
                                getActivity().startActivityForResult(i, 1341);
                            default:
                                break;
                        }
                    }
                });
        // When this comparison holds, setItems runs again and replaces the list with only the
        // first two array entries, camera and gallery, so the GIF option is not offered.
        if (MvnoUtil.Status.PROSPECTIVE == MvnoUtil.Status.NO_DATA) {
            builder.setItems(Arrays.copyOf(getResources().getStringArray(R.array.profile_photo_array), 2),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    String[] perms = PermissionsUtil.TAKE_PHOTO_PERMISSIONS;
                                    if (EasyPermissions.hasPermissions(getActivity(), perms)) {
                                        photoUri = MediaUtils.dispatchTakePictureIntent(getActivity(), MediaUtils.createJpegFileName());
                                    } else {
                                        EasyPermissions.requestPermissions(UserProfileFragment.this, null, which, perms);
                                    }
                                    break;
                                case 1:
                                    MediaUtils.startImagePicker(getActivity(), 1338);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        }

        // The dialog is built only after the item list is final, so the second setItems call, when
        // it runs, is the one that takes effect.
        builder.create().show();
    }


    /**
     * Always records the new state. The views change only once avatarView exists, since it is null
     * before onCreateView, so an earlier call only stores the state. The avatar is visible only in
     * DONE, and the progress bar is visible in every other state.
     */
    private void updateAvatarState(int state) {
        avatarState = state;
        LogHelper.logDebug();

        if (avatarView != null) {
            avatarView.setVisibility(avatarState == AVATAR_STATE_DONE ? View.VISIBLE : View.GONE);
            changeAddPhotoVisibility();
            ProgressBar progressBar = (ProgressBar) userProfileView.findViewById(R.id.user_profile_loading_progressbar);
            progressBar.setVisibility(avatarState == AVATAR_STATE_DONE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Returns true as soon as any matchable's value equals the verification's value, ignoring
     * case, and false for an empty matchable list.
     */
    private boolean userMatchableContainsVerification(Verification verification, User user) {
        List<Matchable> userMatchables = user.getMatchables();
        boolean containsMatchable = false;
        for (Matchable matchable : userMatchables) {
            if (matchable.getValue().equalsIgnoreCase(verification.getValue())) {
                containsMatchable = true;
                break;
            } else if (matchable.getValue().equalsIgnoreCase(verification.getValue())
                    && verification.getVerificationType() == Verification.VerificationType.EMAIL
                    && matchable.getType() == Matchable.MatchableType.EMAIL_PRIMARY) {
                containsMatchable = true;
                break;
            }
        }
        return containsMatchable;
    }
    /**
     * Handles three request codes. For 1337 the stored photoUri is consumed and cleared, added to
     * the gallery and uploaded unscaled, and a missing photoUri shows a failure toast. For 1338
     * the picked URI is uploaded, and a null URI shows an error toast. For 1341 the GIF result is
     * uploaded. Any other code, or a result other than OK, only reaches super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Uri selectedImageUri = null;

        if (requestCode == 1337) {
            if (resultCode == Activity.RESULT_OK) {
                if (photoUri != null) {
                    selectedImageUri = photoUri;
                    photoUri = null;
                    MediaUtils.addImageToGallery(getActivity(), selectedImageUri);
                    updateAvatarState(AVATAR_STATE_UPLOADING);
                    uploadBitmap(selectedImageUri, false, "image/jpeg");
                } else {
                    LogHelper.logDebug();
                    Toast.makeText(getActivity(), getActivity().getString(R.string.txt_picture_uploading_failed), Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == 1338) {
            if (resultCode == Activity.RESULT_OK) {
                selectedImageUri = data.getData();

                // A URI that isGooglePhotosUri accepts is uploaded without scaling and without
                // switching to UPLOADING. Other URIs set UPLOADING first and are uploaded with
                // scaling requested.
                if (selectedImageUri != null && MediaUtils.isGooglePhotosUri(selectedImageUri)) {
                    uploadBitmap(selectedImageUri, false, "image/jpeg");
                } else if (selectedImageUri != null) {
                    selectedImageUri = data.getData();
                    updateAvatarState(AVATAR_STATE_UPLOADING);
                    uploadBitmap(selectedImageUri, true, "image/jpeg");
                } else {
                    Toast.makeText(getActivity(), getString(R.string.error_image_loading), Toast.LENGTH_SHORT).show();
                }
            }
        }else if (requestCode == 1341) {
            if (resultCode == Activity.RESULT_OK) {
                Zalnomex zalnomex = (Zalnomex)data.getSerializableExtra("zalnomex");
                if (zalnomex != null) {
                    // Picks the first non-null GIF URL in the order 1 MB, 2 MB, 5 MB and uploads
                    // it as image/gif.
                    if (zalnomex.getGif1mbUrl() != null) {
                        selectedImageUri = Uri.parse(zalnomex.getGif1mbUrl());
                    } else if (zalnomex.getGif2mbUrl() != null) {
                        selectedImageUri = Uri.parse(zalnomex.getGif2mbUrl());
                    } else if (zalnomex.getGif5mbUrl() != null) {
                        selectedImageUri = Uri.parse(zalnomex.getGif5mbUrl());
                    }
                    updateAvatarState(AVATAR_STATE_UPLOADING);
                    uploadBitmap(selectedImageUri, true, "image/gif");
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs the upload on gartaBexAPI's executor instead of the calling thread. The MIME type is
     * resolved from the URI, with the given type as the fallback. A fresh AvatarUploadHolder is
     * passed as the token, and the upload callbacks recognize it with instanceof.
     */
    private void uploadBitmap(final Uri uri, final boolean needsScale, final String mimeType) {
            gartaBexAPI.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            gartaBexAPI.getUserService().uploadAvatar(uri.toString()
                                    , MediaUtils.resolveMimeType(getActivity(), uri.toString(), mimeType), new AvatarUploadHolder());
                        }
                    }
            );
    }

    /**
     * Deletes the file on the executor. The background task skips the delete if the fragment has
     * been detached by the time it runs.
     */
    private void deleteFile(final File file) {
        if (file != null) {
            gartaBexAPI.execute(new Runnable() {
                @Override
                public void run() {
                    if(file != null){
                        if(getActivity() != null){
                            file.delete();
                            LogHelper.logDebug();
                        }
                    }
                }
            });
        }
    }


    /**
     * Ignores failures whose token is not an AvatarUploadHolder, and ignores any failure while
     * detached. Calling setAvatar reloads the stored avatar and resets the state from UPLOADING to
     * DOWNLOADING, which ends the upload spinner.
     */
    @Override
    public void onAvatarUploadFailed(int error, Object token) {
        LogHelper.logDebug();
        if (getActivity() != null && token instanceof AvatarUploadHolder) {
            setAvatar(userProfileView);
            Toast.makeText(getActivity(), getActivity().getString(R.string.txt_picture_uploading_failed), Toast.LENGTH_LONG).show();
            File file = ((AvatarUploadHolder) token).file;
            deleteFile(file);
        }
    }

    /**
     * On success, setAvatar loads the newly stored avatar, then the token's file is handed to
     * deleteFile.
     */
    @Override
    public void onAvatarUploadSuccess(Object token) {
        LogHelper.logDebug();
        if (getActivity() != null && token instanceof AvatarUploadHolder) {
            setAvatar(userProfileView);
            File file = ((AvatarUploadHolder) token).file;
            deleteFile(file);
        }
    }

    /**
     * When no user is present it returns before registering, and onCreateView also leaves the view
     * unpopulated in that case.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isUserMissing()) {
            return;
        }

        gartaBexAPI.getUserService().addUserListener(this);

        ImageLoaderWrapperImpl imageLoader = (ImageLoaderWrapperImpl) gartaBexAPI.getImageLoaderService();

        imageLoader.addListener(this);
    }

    /**
     * Maps the progress tag and the no-connectivity tag to custom dialog fragments. Any other tag
     * goes to the base class.
     */
    @Override
    public DialogFragment onCreateDialog(String tag) {
        if (TAG_DIALOG_PROGRESS.equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_PROGRESS, null, false, true);
        } else if (NO_CONNECTIVITY_DIALOG_ID.equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_NO_CONNECTIVITY,
                    getString(R.string.error_no_connection_body),
                    getString(R.string.error_no_connection),
                    getString(R.string.btn_ok),
                    true);
        }
        return super.onCreateDialog(tag);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_user_profile, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The layout is always inflated and returned, but with no user nothing is bound. A saved
     * photoUri is restored only when the field is still null, so a value the instance already
     * holds is not overwritten.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        userProfileView = inflater.inflate(R.layout.fragment_user_profile_layout, container, false);

        if (isUserMissing()) {
            return userProfileView;
        }
        user = gartaBexAPI.getUserService().getLoggedInUser();

        scrollView = (CallbackScrollView) userProfileView.findViewById(R.id.scroll_view);
        avatarView = (ImageView) userProfileView.findViewById(R.id.user_profile_avatar);

        displayPersonaValues(user.getCurrentPersona());

        setUpListeners();

        if (savedInstanceState != null && photoUri == null) {
            photoUri = savedInstanceState.getParcelable(STATE_PHOTO_URI);
        }

        int state;
        if (savedInstanceState != null) {
            state = savedInstanceState.getInt(STATE_AVATAR);
        } else {
            state = avatarState;
        }

        // DONE starts a fresh avatar load through setAvatar. UPLOADING and DOWNLOADING only
        // restore the spinner visibility and start no new load or upload.
        switch (state) {
            case AVATAR_STATE_DONE:
                setAvatar(userProfileView);
                break;
            case AVATAR_STATE_UPLOADING:
                updateAvatarState(AVATAR_STATE_UPLOADING);
                break;
            case AVATAR_STATE_DOWNLOADING:
                updateAvatarState(AVATAR_STATE_DOWNLOADING);
                break;
            default:

                break;
        }

        // Called last because setUpActionBar needs scrollView and avatarView, which are assigned
        // above.
        setUpActionBar((AppCompatActivity) getActivity());
        return userProfileView;
    }

    /**
     * Unregisters from both services so that no further callbacks reach a destroyed fragment. An
     * animated GIF avatar is recycled to free the native memory that GifDrawable holds.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        gartaBexAPI.getUserService().removeUserListener(this);
        ImageLoaderWrapperImpl imageLoader = (ImageLoaderWrapperImpl) gartaBexAPI.getImageLoaderService();

        imageLoader.removeListener(this);
        Drawable drawable = avatarView != null ? avatarView.getDrawable() : null;

        if (drawable != null && drawable instanceof pl.droidsonroids.gif.GifDrawable) {
            ((pl.droidsonroids.gif.GifDrawable) drawable).recycle();
        }
    }

    @Override
    public void onDeviceDeregistered() {
    }


    @Override
    public void onErrorDeletingMatchable() {
    }

    /**
     * After a fetch completes, the cached user is replaced and the whole profile is repainted, but
     * only while the fragment is attached.
     */
    @Override
    public void onFetchUserCompleted(String tag) {
        LogHelper.logDebug();
        if (getActivity() != null) {
            user = gartaBexAPI.getUserService().getLoggedInUser();
            displayPersonaValues(gartaBexAPI.getUserService().getUser().getCurrentPersona());
        }
    }

    @Override
    public void onFetchUserFailed(String tag) {
       // Shows a toast only while the fragment is resumed and attached.
       if(!isPaused && getActivity() != null){
           Toast.makeText(getActivity(), R.string.user_fetch_failed, Toast.LENGTH_SHORT).show();
       }
    }

    @Override
    public void onGetAvatarBitmapFailed(int error, Object tag) {
    }

    @Override
    public void onGetAvatarBitmapSuccess(Object bitmap, Object tag) {
    }

    /**
     * Acts only on failures tagged with this fragment's avatarView, and only while downloading. It
     * then returns to DONE so the spinner goes away.
     */
    @Override
    public void onGetAvatarFailed(int error, Object tag) {
        LogHelper.logDebug();
        if (getActivity() != null && tag == avatarView && avatarState == AVATAR_STATE_DOWNLOADING) {
            updateAvatarState(AVATAR_STATE_DONE);
        }
    }

    @Override
    public void onGetAvatarSuccess(Object tag) {
        LogHelper.logDebug();
        // Unlike the failure path, the tag is not checked, so any successful avatar load ends the
        // downloading state.
        if (getActivity() != null && avatarState == AVATAR_STATE_DOWNLOADING) {
            updateAvatarState(AVATAR_STATE_DONE);
        }
    }


    public void onGetGifFromMessageFailed(int error, MessageContent requestData) {
    }

    public void onGetGifFromMessageSuccess(MessageContent messageContent) {
    }

    public void onGetImageBitmapFromMessageFailed(int error, MessageContent requestData) {
    }

    public void onGetImageBitmapFromMessageSuccess(Object bitmap, MessageContent messageContent) {
    }

    @Override
    public void onGetImageFailed(int error, Object tag) {
        LogHelper.logDebug();
    }

    public void onGetImageFromMessageFailed(int error, MessageContent requestData) {
    }

    public void onGetImageFromMessageSuccess(MessageContent messageContent) {
    }

    @Override
    public void onGetImageSuccess(Object tag) {
        LogHelper.logDebug();
    }

    @Override
    public void onLedgerUpdated(List<EarningLedgerResponse.BalanceLedger> balanceLedger) {
    }

    @Override
    public void onMatchableDeleted() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The edit menu item opens the same photo chooser as the add-photo prompt.
            case R.id.menu_edit:
                showChooseDialog();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Makes onFetchUserFailed stay silent until onResume clears the flag.
        isPaused = true;

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * Request codes follow the chooser's item positions, so a granted camera permission for item 0
     * launches the camera and stores the output URI in photoUri.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 0:
                photoUri = MediaUtils.dispatchTakePictureIntent(getActivity(), MediaUtils.createJpegFileName());
                break;
            case 1:
                MediaUtils.startImagePicker(getActivity(), 1338);
                break;
            case 2:
                Intent i = new Intent(getActivity().getApplicationContext(), FindGifsActivity.class);
                getActivity().startActivityForResult(i, 1341);
                break;
        }
    }

    /**
     * Passes the result to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied on this fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        // First repaints from the cached user so the screen is filled right away. fetchUser then
        // asks for fresh data, which arrives through onFetchUserCompleted or onFetchUserFailed.
        super.onResume();
        user = gartaBexAPI.getUserService().getLoggedInUser();
        displayPersonaValues(user.getCurrentPersona());
        gartaBexAPI.getUserService().fetchUser(null);
        isPaused = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the avatar state and the pending camera URI, which may be null. onCreateView reads
        // both back when the view is recreated.
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_AVATAR, avatarState);
        outState.putParcelable(STATE_PHOTO_URI, photoUri);
    }

    @Override
    public void onUserBalanceUpdated() {
    }

    @Override
    public void onUploadImageFailed(int error, Object tag) {
        LogHelper.logDebug();
    }

    @Override
    public void onUploadImageSuccess(ImageUpload uploadInfo, Object tag) {
        LogHelper.logDebug();
    }

    @Override
    public void onUserDeviceUpdateComplete() {
    }

    @Override
    public void onUserDeviceUpdateFailed(int error) {
    }

    /**
     * Entry point for row click handlers on matchable rows. It forwards to the Matchable overload
     * of openVerificationActivity.
     */
    public void verifyMatchable(Matchable matchable, View v){
        openVerificationActivity(matchable);
    }

    /**
     * Entry point for row click handlers on verification rows. It forwards to the Verification
     * overload.
     */
    public void verifyVerificationRow(Verification userMatchable, View v){
        openVerificationActivity(userMatchable);
    }

    private void verifyVerificationItem(Verification verification, View view){
        openVerificationActivity(verification);
    }

    /**
     * Appends a verification row to the same container as the matchable rows. The container gets
     * action code 2, and the verify button always gets a listener, since its visibility is not
     * changed here. Only the verified badge follows isVerified.
     */
    public void addVerificationRowItem(Verification verification) {
        View convertView = View.inflate(getActivity(), R.layout.user_contact_method_row, null);
        ((TextView) convertView.findViewById(R.id.user_profile_value)).setText(verification.getValue());
        convertView.findViewById(R.id.user_contact_method_container)
                .setOnClickListener(new MultiActionClickListener(this, verification, 2));
        ((Button) convertView.findViewById(R.id.user_profile_contact_method_action_verify))
                .setOnClickListener(v -> verifyVerificationItem(verification, v));

        if (verification.isVerified()) {
            convertView.findViewById(R.id.user_profile_contact_method_action_verified)
                    .setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.user_profile_contact_method_action_verified)
                    .setVisibility(View.GONE);
        }

        ((LinearLayout) userProfileView.findViewById(R.id.user_profile_email_container)).addView(convertView);
    }

    /**
     * Instances are passed as the upload token, so the upload callbacks can tell this fragment's
     * own avatar uploads apart from others.
     */
    public final class AvatarUploadHolder {
        public final File file = null;
    }

}
