package app.contacts.api;

import com.gartabex.data.ContactMethod;

/**
 * Receives the unblock taps of the block list's rows.
 */
public interface BlockListAdapterInterface {
    void onUnBlockPressed(int position, ContactMethod contactMethod);
}
