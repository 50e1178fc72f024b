/*
 * Keeps a list of Elretec entries in memory and refreshes it from the emojitones endpoint on a
 * background executor. fetchEmojitones returns the held list at once and queues a FetchTask when
 * that list is null or empty. The task notifies listeners that the fetch started and finished.
 * When urlHelper judges the response successful, it stores the ETag, raw body and a timestamp in
 * the settings store, rebuilds the list through parseEmojitones and pushes it to the listeners.
 * Registration and every notification synchronize on the listeners list.
 */
package app.elretec;

import com.gartabex.data.Elretec;
import com.gartabex.network.UrlHelper;
import com.gartabex.network.requests.FetchEmojitonesGartabexRequest;
import com.gartabex.network.requests.GartabexRequest;
import com.gartabex.network.responses.FetchEmojitonesResponse;
import com.gartabex.network.responses.Response;
import com.gartabex.util.LogHelper;
import app.api.ApiProvider;
import app.gartabex.GartabexApiClient;
import app.elretec.api.EmojitoneListener;
import app.settings.SettingsStore;
import app.elretec.api.ElretecSource;
import app.network.MediaApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

public final class ElretecFetcher implements ElretecSource {
    public final ExecutorService executor;
    public final SettingsStore cache;
    public final ApiProvider client;
    public final UrlHelper urlHelper;
    /**
     * Starts as an empty list and is replaced by a new list on each successful fetch rather than
     * changed in place, so a caller still holding an earlier list keeps the old entries.
     */
    public List<Elretec> emojitones;
    public final List<EmojitoneListener> listeners;

    public final class FetchTask implements Runnable {

        @Override // java.lang.Runnable
        public final void run() {
            synchronized (ElretecFetcher.this.listeners) {
                for (EmojitoneListener elretecListener : ElretecFetcher.this.listeners) {
                    elretecListener.onFetchStarted();
                }
            }
            LogHelper.logDebug();
            String eTag = ElretecFetcher.this.cache.getEmojitonesEtag();
            LogHelper.logDebug();
            // Assumes the ApiProvider passed to the constructor is a GartabexApiClient; any other
            // type throws ClassCastException on the executor thread before any request is sent.
            GartabexApiClient apiClient = (GartabexApiClient) ElretecFetcher.this.client;
            Objects.requireNonNull(apiClient);
            // Conditional request only when a list is held in memory: the server answers 304 when the cached list is still current
            GartabexRequest.Header[] headers = ElretecFetcher.this.emojitones == null || ElretecFetcher.this.emojitones.isEmpty()
                    ? new GartabexRequest.Header[0]
                    : new GartabexRequest.Header[]{new GartabexRequest.Header("If-None-Match", eTag)};
            FetchEmojitonesGartabexRequest request = new FetchEmojitonesGartabexRequest(apiClient.urlHelper.getEmojitonesUrl(), "GET", null, false,
                    headers);
            Response fetchEmojitones = new FetchEmojitonesResponse();
            ((MediaApiClient) apiClient.executor).sendRequest(request, fetchEmojitones);
            fetchEmojitones.getResponseCode();
            LogHelper.logDebug();
            // Sent for every outcome, including failures and 304, and before the result is
            // examined, so a listener cannot tell from this call alone whether new data arrived.
            synchronized (ElretecFetcher.this.listeners) {
                for (EmojitoneListener elretecListener2 : ElretecFetcher.this.listeners) {
                    elretecListener2.onFetchFinished();
                }
            }
            if (ElretecFetcher.this.urlHelper.isSuccessful(fetchEmojitones)) {
                ((FetchEmojitonesResponse.EmojitonesBody) fetchEmojitones.getResponseBody()).toString();
                LogHelper.logDebug();
                String headerETag = fetchEmojitones.getHeaderETag();
                LogHelper.logDebug();
                // The ETag is stored next to the raw body and timestamp, so a later conditional
                // request refers to exactly the data kept here.
                ElretecFetcher.this.cache.setEmojitonesEtag(headerETag);
                ElretecFetcher.this.cache.setEmojitonesRawData(fetchEmojitones.getRawResponseBody());
                ElretecFetcher.this.cache.setEmojitonesTimestamp(System.currentTimeMillis());
                ElretecFetcher elretecFetcher = ElretecFetcher.this;
                elretecFetcher.emojitones = elretecFetcher.parseEmojitones((FetchEmojitonesResponse.EmojitonesBody) fetchEmojitones.getResponseBody());
                ElretecFetcher.notifyEmojitonesLoaded(ElretecFetcher.this);
                return;
            }
            // Any other unsuccessful code leaves the settings store and the in-memory list
            // untouched and sends no loaded notification.
            if (fetchEmojitones.getResponseCode() == 304) {
                // Not modified: re-deliver the list already held in memory, if any
                if (ElretecFetcher.this.emojitones != null && !ElretecFetcher.this.emojitones.isEmpty()) {
                    ElretecFetcher.notifyEmojitonesLoaded(ElretecFetcher.this);
                }
                // The timestamp moves forward even though no body arrived, recording that the
                // stored data was confirmed current at this moment.
                ElretecFetcher.this.cache.setEmojitonesTimestamp(System.currentTimeMillis());
            }
        }
    }

    public ElretecFetcher(ExecutorService executorService, SettingsStore elretecCache, ApiProvider apiProvider, UrlHelper urlHelper) {
        this.executor = executorService;
        this.cache = elretecCache;
        this.client = apiProvider;
        this.urlHelper = urlHelper;
        this.emojitones = new ArrayList<>();
        this.listeners = new ArrayList<>();
    }

    @Override
    public void registerEmojitonesListener(EmojitoneListener listener) {
        synchronized (listeners) {
            // A listener that is already registered is not added again, so it is notified once per
            // event.
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    @Override
    public void unregisterEmojitonesListener(EmojitoneListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** Answers the list held in memory; when it is empty, a fetch is started for the listeners. */
    @Override
    public List<Elretec> fetchEmojitones() {
        // Because the constructor starts with an empty list, the first call always queues a task
        // and returns that empty list. Calls made before the task finishes each queue another
        // task.
        if (emojitones == null || emojitones.isEmpty())
            executor.execute(new FetchTask());
        return emojitones;
    }

    public static void notifyEmojitonesLoaded(ElretecFetcher elretecFetcher) {
        synchronized (elretecFetcher.listeners) {
            for (EmojitoneListener elretecListener : elretecFetcher.listeners) {
                // Every listener receives the same list object that the fetcher holds, not a copy.
                elretecListener.onEmojitonesLoaded(elretecFetcher.emojitones);
            }
        }
    }

    public final synchronized List<Elretec> parseEmojitones(FetchEmojitonesResponse.EmojitonesBody emojitonesBody) {
        ArrayList<Elretec> parsed;
        parsed = new ArrayList<>();
        for (FetchEmojitonesResponse.EmojitonesBody.Emoji emoji : emojitonesBody.getEmojis()) {
            for (FetchEmojitonesResponse.EmojitonesBody.EmojiUrl emojiUrl : emoji.getEmojiData().getEmojiUrls()) {
                // One Elretec per URL, not per emoji. For example, two emojis with 3 and 2 URLs
                // give 5 entries, and an empty emoji list gives an empty list.
                parsed.add(Elretec.fromEmojiUrl(emojiUrl));
            }
        }
        return parsed;
    }
}
