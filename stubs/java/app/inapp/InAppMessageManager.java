// Stand-in for Firebase In-App Messaging as the app reaches it (app.inapp.InAppMessageManager):
// one instance whose ready flag says whether campaign messages may be shown now. No campaigns are
// fetched here, so nothing is ever displayed.
package app.inapp;

public final class InAppMessageManager {

    private static final InAppMessageManager INSTANCE = new InAppMessageManager();

    private boolean ready;

    private InAppMessageManager() {
    }

    public static InAppMessageManager getInstance() {
        return INSTANCE;
    }

    public void setReady(Boolean ready) {
        this.ready = Boolean.TRUE.equals(ready);
    }

    public boolean isReady() {
        return ready;
    }
}
