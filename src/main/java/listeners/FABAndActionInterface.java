package listeners;

import androidx.appcompat.view.ActionMode;

/**
 * The screen that owns the floating action button and the contextual action mode its pages use.
 */
public interface FABAndActionInterface {

    void showFloatingActionButton();

    void hideFloatingActionButton();

    ActionMode getActionMode();

    void setActionMode(ActionMode actionMode);

    /** Shows how many elements are selected in the action mode. */
    void setActionNumber(int count);

    /** Refreshes the action mode's items after the selection changed. */
    void updateSelectedElements();
}
