package listeners;

/**
 * A home page told when its tab is selected and when another tab is.
 */
public interface NextPlusUserListener {

    void onTabSelected();

    void onTabDeselected();
}
