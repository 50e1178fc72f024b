package callbacks;

/**
 * The host of the earn-credits dialog (EarnCreditsDialogFragment): it hears which way to earn or
 * buy credits the user chose, or that the dialog was cancelled.
 */
public interface NextPlusDialogListener {

    void onDialogCancelled();

    void onWatchVideo();

    void onCompleteOffers();

    void onInviteUser();

    void onMakeCall();

    void onBuyCredits();
}
