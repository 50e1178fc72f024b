/*
 * Shows a dialog that lists the logged-in user's unverified email and phone verifications. It
 * closes itself when the user already has a matching non-deleted matchable or a verified entry.
 * onResume draws rows from the cached user and asks the user service to refetch, and the listener
 * callback onFetchUserCompleted redraws them from the fresh user. Throttled clicks open
 * verification screens, while cancel dismisses and emits true on a relay that callers reach
 * through getOnDialogDismissedObservable. Click subscriptions collect in one CompositeDisposable,
 * which is cleared when the view goes and disposed, with the listener removed, on dismissal.
 */
package com.gartabex.android.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lorlavel.textplus.R;
import com.jakewharton.rxrelay2.PublishRelay;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.activity.CheckEmailVerificationActivity;
import com.gartabex.android.activity.CheckPhoneVerificationActivity;
import com.gartabex.android.activity.VerificationsActivity;
import com.gartabex.android.databinding.DialogFragmentVerifyBinding;
import com.gartabex.data.Matchable;
import com.gartabex.data.User;
import com.gartabex.data.Verification;
import com.gartabex.network.responses.EarningLedgerResponse;
import com.gartabex.util.AddressTypeUtil;
import com.gartabex.util.LogHelper;

import app.auth.AccountListener;
import app.core.ClientSessionManager;
import app.services.AppServices;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import optional.Maybe;
import com.jakewharton.rxbinding2.view.RxView;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class VerifyDialogFragment extends DialogFragment implements AccountListener {

    public static final String TAG = "tp/VerifyDialogFragment";

    /**
     * Cancel pushes true here after dismissing. Being a PublishRelay, it replays nothing, so only
     * observers subscribed before that moment receive the value.
     */
    private final PublishRelay<Boolean> onDialogDismissedObservable = PublishRelay.create();

    /**
     * Holds the contact rows. It is emptied and refilled by each displayContactInfo call, so stale
     * rows never accumulate across refreshes.
     */
    private ViewGroup verifyNumberEmailContainer;
    private CompositeDisposable compositeDisposable;
    private AppServices gartaBexAPI;
    /**
     * Snapshot of the logged-in user, re-read on resume and after each completed fetch. While it
     * is null, displayContactInfo draws nothing.
     */
    private User user;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the listener registration and the
        // fields below outlive the recreated view.
        setRetainInstance(true);
        ClientSessionManager appServices = ((GartaBexApplication) getContext().getApplicationContext()).appComponents;
        gartaBexAPI = appServices;
        // Registers for user-service callbacks. The matching removal happens only in onDismiss, so
        // a dialog that is never dismissed stays registered.
        appServices.userService.addUserListener(this);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_AppCompat_Dialog_Alert);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        DialogFragmentVerifyBinding dialogFragmentVerifyBinding = DialogFragmentVerifyBinding.inflate(getLayoutInflater(), container, false);
        // Every button stream uses throttleFirst of one second: the first tap passes and taps in
        // the next 1000 ms are dropped, so a double tap can't launch two screens.
        addToDisposables(
                RxView.clicks(dialogFragmentVerifyBinding.verifyAddNumber)
                        .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new FragmentActionConsumer(this, 6))
        );

        addToDisposables(
                RxView.clicks(dialogFragmentVerifyBinding.verifyAddEmail)
                        .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ignored -> startVerificationsPrimary(ignored))
        );

        addToDisposables(
                RxView.clicks(dialogFragmentVerifyBinding.verifyCancel)
                        .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ignored -> dismissAndNotify(ignored))
        );

        verifyNumberEmailContainer = dialogFragmentVerifyBinding.verifyNumberEmailContainer;

        return dialogFragmentVerifyBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // A retained dialog is torn down and rebuilt on rotation. Clearing its dismiss message
        // stops that teardown from being reported as a dismissal.
        if ((dialog != null) && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        if (compositeDisposable != null) {
            // clear rather than dispose, because clear ends the old view's subscriptions while
            // still letting the next onCreateView add new ones to the same container.
            compositeDisposable.clear();
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Disposes permanently on dismissal. After that, anything added to the container is
        // disposed at once by RxJava, so no further clicks are delivered.
        Object disposable = Maybe.ofNullable(compositeDisposable).value;
        if (disposable != null) {
            disposeCompositeDisposable((CompositeDisposable) disposable);
        }
        gartaBexAPI.getUserService().removeUserListener(this);
    }

    private void addToDisposables(Disposable disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }

    private void disposeCompositeDisposable(CompositeDisposable compositeDisposable) {
        // Acts on the field, not the parameter. The only caller passes that same field, so the
        // outcome is the same.
        this.compositeDisposable.dispose();
    }

    /**
     * Same sequence as dismissAndNotify. The fragment is dismissed first, so observers reacting to
     * true see it already closing.
     */
    public static void dismissOnCancel(VerifyDialogFragment fragment, Object object) {
        fragment.dismissAllowingStateLoss();
        fragment.onDialogDismissedObservable.accept(true);
    }

    private void dismissAndNotify(Object object) throws Exception {
        dismissAllowingStateLoss();
        onDialogDismissedObservable.accept(true);
    }

    private void displayContactInfo() {
        if (user == null || verifyNumberEmailContainer == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Rows from an earlier render are removed first. Their click subscriptions stay in
        // compositeDisposable until it is cleared or disposed.
        verifyNumberEmailContainer.removeAllViews();

        // The dialog dismisses itself if any non-deleted matchable is an email, a phone, or a
        // primary email whose address type is 1. The method still continues afterwards and builds
        // rows.
        for (Matchable matchable : user.getMatchables()) {
            if ((Matchable.MatchableType.EMAIL.equals(matchable.getType())
                    || Matchable.MatchableType.PSTN.equals(matchable.getType())
                    || (Matchable.MatchableType.EMAIL_PRIMARY.equals(matchable.getType()) && AddressTypeUtil.getAddressType(matchable.getValue()) == 1))
                    && !Matchable.MatchableStatus.DELETED.equals(matchable.getStatus())) {
                dismissAllowingStateLoss();
                break;
            }
        }

        int i = 0;
        for (Verification verification : user.getVerifications()) {
            // A verification gets a row only if no matchable has the same value and it is the
            // first entry with that value. For example, values a@x, A@X and b@x produce rows for
            // indexes 0 and 2 only.
            if (!userMatchableContainsVerification(verification, user) && checkDuplicateVerifications(i, verification, user.getVerifications())) {
                if (verification.isVerified()) {
                    // A verified, unmatched verification ends the dialog, and rows after it are
                    // not drawn.
                    dismissAllowingStateLoss();
                    return;
                } else {
                    addVerificationRowItem(verification);
                }
            }
            i++;
        }
    }

    /**
     * Finds the first index whose value equals this one, ignoring case, and returns true only when
     * that index is the given one. For values a, b, A with index 2, temp ends at 0, so the result
     * is false.
     */
    private boolean checkDuplicateVerifications(int index, Verification verification, List<Verification> verifications) {
        int temp = -1;
        for (int j = 0; j < verifications.size(); j++) {
            if (verifications.get(j).getValue().equalsIgnoreCase(verification.getValue())) {
                if (temp == -1) {
                    temp = j;
                }
            }
        }
        if (temp == index) {
            return true;
        }
        return false;
    }

    /**
     * Inflates one row per verification. Both the row container and its verify button open the
     * matching verification screen.
     */
    public void addVerificationRowItem(final Verification verification) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        View contactMethodRow = View.inflate(getActivity(), R.layout.user_contact_method_row, null);
        ((TextView) contactMethodRow.findViewById(R.id.user_profile_value)).setText(verification.getValue());

        addToDisposables(
                RxView.clicks(contactMethodRow.findViewById(R.id.user_contact_method_container))
                        .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ignored -> openVerificationActivity(verification))
        );

        addToDisposables(
                RxView.clicks(contactMethodRow.findViewById(R.id.user_profile_contact_method_action_verify))
                        .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object -> handleVerificationAction(verification, object))
        );

        // When called from displayContactInfo, the verification is unverified, so the verified
        // mark is hidden.
        contactMethodRow.findViewById(R.id.user_profile_contact_method_action_verified).setVisibility(verification.isVerified() ? View.VISIBLE : View.GONE);
        verifyNumberEmailContainer.addView(contactMethodRow);
    }

    private void handleVerificationAction(Verification verification, Object object) throws Exception {
        openVerificationActivity(verification);
    }

    /**
     * Only PSTN and EMAIL start a screen, and other types fall through doing nothing. A null type
     * makes the switch throw NullPointerException, which the catch logs instead of crashing.
     */
    private void openVerificationActivity(Verification verification) {
        try {
            if (verification != null) {
                Verification.VerificationType verificationType = verification.getVerificationType();
                switch (verificationType) {
                    case PSTN:
                        CheckPhoneVerificationActivity.startActivity(getContext(), verification.getValue());
                        break;
                    case EMAIL:
                        CheckEmailVerificationActivity.startActivity(getContext(), verification.getValue());
                        break;
                }
            }
        } catch (Exception e) {
            LogHelper.logError();
        }
    }

    private void startVerificationsPrimary(Object object) throws Exception {
        VerificationsActivity.startActivity(getContext(), 0);
    }

    void startVerificationsSecondary(Object object) throws Exception {
        VerificationsActivity.startActivity(getContext(), 1);
    }

    /**
     * Returns true when any matchable's value equals the verification's value, ignoring case. The
     * second test can only pass when the first already has.
     */
    private boolean userMatchableContainsVerification(Verification verification, User user) {
        for (Matchable matchable : user.getMatchables()) {
            if (matchable.getValue().equalsIgnoreCase(verification.getValue())) {
                return true;
            }

            if (matchable.getValue().equalsIgnoreCase(verification.getValue())
                    && verification.getVerificationType() == Verification.VerificationType.EMAIL
                    && matchable.getType() == Matchable.MatchableType.EMAIL_PRIMARY) {
                return true;
            }
        }
        return false;
    }

    public static VerifyDialogFragment newInstance() {
        return new VerifyDialogFragment();
    }

    public Observable<Boolean> getOnDialogDismissedObservable() {
        return onDialogDismissedObservable;
    }

    @Override
    public void onResume() {
        // Draws from the cached user first so rows appear at once, then requests a fresh copy,
        // which arrives through onFetchUserCompleted.
        super.onResume();
        user = gartaBexAPI.getUserService().getLoggedInUser();
        displayContactInfo();
        gartaBexAPI.getUserService().fetchUser(null);
    }

    @Override
    public void onFetchUserCompleted(String tag) {
        // Re-reads the user after a successful fetch and redraws. displayContactInfo's own guards
        // make this a no-op once the activity is finishing or the view is gone.
        user = gartaBexAPI.getUserService().getLoggedInUser();
        displayContactInfo();
        LogHelper.logDebug();
    }

    /**
     * A failed fetch leaves the rows drawn from the cached user on screen.
     */
    @Override
    public void onFetchUserFailed(String tag) {
        //no implementation
    }

    @Override
    public void onMatchableDeleted() {
        //no implementation
    }

    @Override
    public void onErrorDeletingMatchable() {
        //no implementation
    }

    @Override
    public void onAvatarUploadSuccess(Object tag) {

    }

    @Override
    public void onAvatarUploadFailed(int errorCode, Object tag) {
        //no implementation
    }

    @Override
    public void onUserDeviceUpdateComplete() {

    }

    @Override
    public void onUserDeviceUpdateFailed(int errorCode) {

    }

    /**
     * Balance, ledger and device callbacks leave the dialog untouched. Only a completed user fetch
     * re-renders it.
     */
    @Override
    public void onUserBalanceUpdated() {

    }

    @Override
    public void onLedgerUpdated(List<EarningLedgerResponse.BalanceLedger> earningLedgers) {

    }

    @Override
    public void onDeviceDeregistered() {

    }
}
