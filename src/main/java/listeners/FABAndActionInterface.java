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
}
