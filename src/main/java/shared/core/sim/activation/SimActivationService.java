package shared.core.sim.activation;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.gartabex.GartabexApiClient;
import app.network.ServiceUrlBuilder;

import com.gartabex.mvno.impl.MvnoServiceImpl;
import com.gartabex.network.requests.ActivateSimCardRequest;
import com.gartabex.network.requests.ResendSimCodeRequest;
import com.gartabex.network.responses.Response;
import com.gartabex.util.Logger;

import shared.core.ui.listener.CodeRequestListener;
import shared.core.ui.listener.SimActivationListener;

/**
 * Activates the MVNO SIM in the phone with the code the user received: posts the code and the
 * last digits of the SIM serial to the backend's mvno folder and tells the listeners the outcome.
 */
public class SimActivationService {

    private static final String TAG = SimActivationService.class.getSimpleName();

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final GartabexApiClient engine;
    private final ServiceUrlBuilder urls;
    private final List<SimActivationListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SimActivationService(GartabexApiClient engine, ServiceUrlBuilder urls) {
        this.engine = engine;
        this.urls = urls;
    }

    public void addListener(SimActivationListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SimActivationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Asks the backend's mvno folder to send a new activation code to the SIM owner's email, on
     * the executor; the listener hears on the main thread whether it was sent.
     */
    public void requestCode(final String email, final CodeRequestListener listener) {
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(() -> {
            int status = 0;
            try {
                Response<MvnoServiceImpl.SimCodeBody> response = engine.execute(new ResendSimCodeRequest(urls.getMvnoBaseUrl() + "sims/code", "POST",
                        new ResendSimCodeRequest.ResendSimCodeBody(email)), new Response<>(MvnoServiceImpl.SimCodeBody.class));
                status = response.getResponseCode();
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            final boolean sent = status >= 200 && status < 300;
            mainHandler.post(() -> listener.onCodeRequested(sent));
        });
    }

    /** Blocks until the backend answers; runs on the executor (ActivateSimTask). */
    public void activate(String code, String last4) {
        mainHandler.post(() -> {
            for (SimActivationListener listener : listeners) {
                listener.onActivationStarted();
            }
        });
        int status = 0;
        try {
            Response<MvnoServiceImpl.SimCodeBody> response = engine.execute(new ActivateSimCardRequest(urls.getMvnoBaseUrl() + "sims/activate", "POST",
                    new ActivateSimCardRequest.ActivateSimCardBody(code, null, last4)), new Response<>(MvnoServiceImpl.SimCodeBody.class));
            status = response.getResponseCode();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        final int result = status;
        mainHandler.post(() -> {
            for (SimActivationListener listener : listeners) {
                if (result >= 200 && result < 300) {
                    listener.onActivationSucceeded();
                } else {
                    listener.onActivationFailed(result);
                }
            }
        });
    }
}
