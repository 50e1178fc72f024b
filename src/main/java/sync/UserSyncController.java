/*
 * Holds a single-thread executor and lists of pending work for user sync. destroy resets the
 * executor, and every other lifecycle callback does nothing.
 */
package sync;

import com.gartabex.network.UrlHelper;
import com.gartabex.user.UserService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.settings.SettingsStore;
import app.events.ElretecListener;
import app.api.ApiProvider;
import app.services.AppServices;
import app.services.ConnectivityListener;
import app.services.TaskExecutor;

public final class UserSyncController implements AppServices.LifecycleListener, ConnectivityListener {
    public TaskExecutor connectionCallback;
    public UserService userService;
    public ExecutorService executor;
    public List<ElretecListener> pendingRequests;
    public UrlHelper urlHelper;
    public SettingsStore settings;
    public ArrayList pendingItems;

    public UserSyncController(SettingsStore settings, TaskExecutor callback, ApiProvider apiProvider, UrlHelper urlHelper) {
        this.userService = userService;
        this.settings = settings;
        this.connectionCallback = callback;
        this.urlHelper = urlHelper;
        // A single thread runs submitted tasks one at a time, in the order they were submitted.
        this.executor = Executors.newFixedThreadPool(1);
        this.pendingRequests = new ArrayList<>();
        this.pendingItems = new ArrayList<>();
    }

    @Override
    public final void destroy() {
        // The lock keeps concurrent destroy calls from swapping the executor at the same time.
        synchronized (this) {
            // shutdownNow interrupts the running task and drops any queued ones.
            this.executor.shutdownNow();
            // A fresh executor takes the old one's place, so the controller can still accept work
            // after destroy.
            this.executor = Executors.newFixedThreadPool(1);
        }
    }

    @Override
    public final void onBackground() {
    }

    @Override
    public final void onCreate() {

    }

    @Override
    public final void onCreateComplete() {

    }

    @Override
    public final void onDestroy() {

    }
}
