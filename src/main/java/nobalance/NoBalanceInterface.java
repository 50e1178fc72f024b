package nobalance;

/**
 * The no-balance screen's host swaps between the options page and the information page.
 */
public interface NoBalanceInterface {

    void onShowNoBalanceInformationPressed();

    void onNoBalanceInformationAccepted();
}
