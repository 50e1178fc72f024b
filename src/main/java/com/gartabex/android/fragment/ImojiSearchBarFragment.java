/*
 * Shows a horizontal strip of Imoji results: trending categories by default, sentence search
 * results otherwise, with a typewriter welcome message shown once. Tapping a category starts a new
 * search. Tapping a sticker hands its 512 PNG sticker URI and identifier to the parent
 * MediaSelectionListener, asking for storage permission first when it is missing. External
 * searches go through searchTerm, which queues on the single-thread serialExecutor (paused and
 * resumed with the fragment) and then posts to the main looper. Every new request first cancels
 * the one held in lastSearchTask.
 */
package com.gartabex.android.fragment;

import app.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.gartabex.android.GartaBexApplication;
import com.lorlavel.textplus.R;
import com.gartabex.android.adapter.ImojiSearchAdapter;
import listeners.MediaSelectionListener;
import com.gartabex.android.util.ImojiUtil;
import com.gartabex.android.util.PermissionsUtil;
import com.gartabex.android.view.Typewriter;
import app.services.AppServices;
import com.gartabex.util.Logger;
import com.gartabex.util.SerialExecutor;

import io.imoji.sdk.ApiTask;
import io.imoji.sdk.grid.components.SearchResult;
import io.imoji.sdk.grid.components.WidgetDisplayOptions;
import io.imoji.sdk.objects.Category;
import io.imoji.sdk.objects.CategoryFetchOptions;
import io.imoji.sdk.objects.Imoji;
import io.imoji.sdk.objects.RenderingOptions;
import io.imoji.sdk.response.ApiResponse;
import io.imoji.sdk.response.CategoriesResponse;
import io.imoji.sdk.response.GenericApiResponse;
import io.imoji.sdk.response.ImojisResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pub.devrel.easypermissions.EasyPermissions;

public class ImojiSearchBarFragment extends Fragment implements EasyPermissions.PermissionCallbacks{

    // region Constants
    public static final String TAG = "ImojiSearchBarFragment";
    /**
     * Source id reported to Imoji when marking the usage of an imoji
     */
    private static final String IMOJIS_SOURCE_ID = "shelf";
    /**
     * This is the time the type writter animation will run to show the welcome text in ms
     */
    private static final long TIME_TYPE_ANYMATION = 3000;
    /**
     * Request code given to EasyPermissions when storage permission is requested before a sticker
     * is sent.
     */
    private static final int PERMISSIONS_REQUEST = 1338;
    // endregion

    // region UI Elements
    private RecyclerView recyclerview;
    private Typewriter typewriterTextView;
    // endregion

    //region Data Member Variables
    private MediaSelectionListener parent;
    /**
     * Created in setUpRecyclerView during onCreateView. setTypeWriterText and the click callbacks
     * dereference it, so setUpRecyclerView must run before them.
     */
    private ImojiSearchAdapter imojiSeachAdapter;
    /**
     * Fetched in onAttach, so it is already set when onCreateView builds the adapter and starts
     * requests.
     */
    private AppServices gartaBexAPI;
    /**
     * Serial executor that is paused and resumed along with the fragment; its thread is shut down
     * in onDestroy
     */
    private SerialExecutor serialExecutor = new SerialExecutor(Executors
            .newSingleThreadExecutor());
    /**
     * Handler on the main looper; its pending messages are cleared in onDestroy
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper());
    /**
     * This is a reference to a search task, cause we want to cancel pending task before running new ones
     */
    private ApiTask.WrappedAsyncTask<? extends ApiResponse> lastSearchTask;
    /**
     * Holds the sticker tapped while permission was missing. Each such tap replaces it, so a grant
     * sends only the most recent one.
     */
    private SearchResultPermissionCallback searchResultPermissionCallback;
    //endregion

    //region Factory Method
    public static ImojiSearchBarFragment getInstance() {
        // No arguments are set; the fragment needs nothing beyond its attach context.
        return new ImojiSearchBarFragment();
    }
    //endregion

    // region Life Cycle
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts the application context, so the fragment works only inside GartaBexApplication;
        // any other Application class throws ClassCastException here.
        gartaBexAPI = ((GartaBexApplication) context.getApplicationContext()).getGartaBexAPI();
        // Looks for the listener on the host activity first, then on the parent fragment. If
        // neither implements MediaSelectionListener, attaching fails with ClassCastException.
        if (context instanceof MediaSelectionListener) {
            parent = (MediaSelectionListener) context;
        } else if (getParentFragment() instanceof MediaSelectionListener) {
            parent = (MediaSelectionListener) getParentFragment();
        } else {
            throw new ClassCastException("The parent of this fragment has to impelement the MultiMediaMenuInterface");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with pause in onPause, so the executor's paused state follows whether the fragment
        // is in the foreground.
        serialExecutor.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        serialExecutor.pause();
    }

    @Override
    public @Nullable
    View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                      @Nullable final Bundle savedInstanceState) {
        // The order matters. Views are bound before the RecyclerView is configured, and the
        // adapter exists before searchTrending and setTypeWriterText read it. Trending starts
        // loading right away, so results can arrive while the welcome text types.
        final View view = inflater.inflate(R.layout.fragment_imoji_search_bar, container, false);
        bindUiElements(view);
        setUpRecyclerView();
        searchTrending();
        setTypeWriterText();
        return view;
    }
    //endregion

    // region Creational Methods
    private void setTypeWriterText() {
        String promoText = getString(R.string.imoji_search_type_animation);
        // Spreads the text over 3000 ms. For example, 20 characters gives 150 ms per letter, while
        // 60 characters gives 50 ms, which the next line raises to 75 ms, so that text takes 4500
        // ms.
        long timeBetweenLetters = TIME_TYPE_ANYMATION / promoText.length();
        // Never type faster than one character every 75 ms
        timeBetweenLetters = timeBetweenLetters < 75 ? 75 : timeBetweenLetters;
        // The flag is saved only when the animation finishes, so leaving before it completes shows
        // the welcome text again next time.
        if (!gartaBexAPI.getSettingsStore().isWelcomeImojiMessageViewed()) {
            typewriterTextView.setCharacterDelay(timeBetweenLetters);
            typewriterTextView.animateText(
                    promoText,
                    new Typewriter.OnTypeAnimationFinished() {
                        @Override
                        public void onTypeAnimationFinished() {
                            gartaBexAPI.getSettingsStore().saveWelcomeImojiMessageViewed(true);
                            typewriterTextView.setVisibility(View.GONE);
                            recyclerview.setVisibility(View.VISIBLE);
                            // Trending is requested again only if the adapter is still empty, for
                            // example when the first request returned nothing, since
                            // repopulateAdapter ignores empty lists.
                            if (imojiSeachAdapter.getItemCount() == 0) {
                                searchTrending();
                            }
                        }
                    });
        } else {
            typewriterTextView.setVisibility(View.GONE);
            recyclerview.setVisibility(View.VISIBLE);
            if (imojiSeachAdapter.getItemCount() == 0) {
                searchTrending();
            }
        }
    }

    private void setUpRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerview.setLayoutManager(layoutManager);
        imojiSeachAdapter = new ImojiSearchAdapter(getActivity().getLayoutInflater(),
                gartaBexAPI.getImageLoaderService(), serialExecutor);
        recyclerview.setAdapter(imojiSeachAdapter);
        imojiSeachAdapter.setOnImojiClickedListener(new ImojiSearchAdapter.OnImojiClickedListener() {
            @Override
            public void onClick(@NonNull SearchResult searchResult) {
                // A category result searches its identifier with scroll-to-top. Any other result
                // is treated as a sticker to send.
                if (searchResult.isCategory()) {

                    // Open a new search
                    searchTerm(searchResult.getCategory().getIdentifier(), true);
                } else {
                    Context context = getActivity();
                    // Sending the sticker needs storage permission
                    if (EasyPermissions.hasPermissions(context, PermissionsUtil.SIMPLE_STORAGE)) {
                        sendElretecSelected(searchResult);
                    }else{
                        // Saves the tapped result so onPermissionsGranted can send it after the
                        // user grants storage access.
                        searchResultPermissionCallback =
                                new SearchResultPermissionCallback(searchResult);
                        EasyPermissions.requestPermissions(ImojiSearchBarFragment.this, null,
                                PERMISSIONS_REQUEST,
                                PermissionsUtil.SIMPLE_STORAGE);
                    }
                }
            }

            @Override
            public void onBackArrowClicked() {
                // Clear UI
                imojiSeachAdapter.resetResult(new ArrayList<SearchResult>(), false);
                // Search trending again
                searchTrending();
            }
        });

        // Download images only while the list is not scrolling
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Idle turns downloads back on and refreshes every row so visible items load
                // images skipped during scrolling. Any other scroll state turns downloads off.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Logger.debug(TAG, "SCROLL_STATE_IDLE");
                    if (imojiSeachAdapter != null){
                        imojiSeachAdapter.shouldDownloadImages(true);
                        imojiSeachAdapter.notifyDataSetChanged();
                    }
                }else if (imojiSeachAdapter != null){
                    imojiSeachAdapter.shouldDownloadImages(false);
                }
            }
        });
    }
    //endregion

    //region Private Methods
    private void sendElretecSelected(SearchResult searchResult) {
        // Asks for the sticker-bordered PNG at 512 resolution. The URI string plus the imoji
        // identifier are what the parent receives.
        WidgetDisplayOptions options = new WidgetDisplayOptions(
                new RenderingOptions(RenderingOptions.BorderStyle.Sticker, RenderingOptions.ImageFormat.Png, RenderingOptions.Size.Resolution512));
        Uri uri = searchResult.getThumbnailUri(options);
        // The parent is notified before the activity check, so the sticker is delivered even when
        // the fragment is detached. Only the toast and the usage report need an activity.
        parent.onImojiStickerSelected(uri.toString(), searchResult.getImoji().getIdentifier());

        if(getActivity() != null) {
            Toast.makeText(getActivity(), R.string.sticker_sent, Toast.LENGTH_SHORT).show();
            // Notify Imoji Web Service
            ImojiUtil.getUserDemographics(getActivity(),
                    gartaBexAPI.getSettingsStore(),
                    ((Account) gartaBexAPI.getAccountService()),
                    gartaBexAPI.getUserService())
                    .markImojiUsage(searchResult.getImoji().getIdentifier(), IMOJIS_SOURCE_ID)
                    .executeAsyncTask(new ApiTask.WrappedAsyncTask<GenericApiResponse>() {
                        @Override
                        protected void onPostExecute(GenericApiResponse response) {
                            // The usage-report response is only logged; its result does not change
                            // the UI.
                            Logger.debug(TAG, "onPostExecute");
                        }
                    });
        }
    }
    //endregion

    //region Utility Methods
    private void bindUiElements(View view) {
        recyclerview = (RecyclerView) view.findViewById(R.id.imoji_recyclerView);
        typewriterTextView = (Typewriter) view.findViewById(R.id.typewriter_textView);
    }

    /**
     * Empty lists are ignored, so the previous results stay on screen instead of an empty strip.
     */
    private void repopulateAdapter(List<SearchResult> searchResults, boolean shouldScrollToTop) {
        if (!searchResults.isEmpty()) {

            imojiSeachAdapter.resetResult(searchResults, shouldScrollToTop);
            imojiSeachAdapter.notifyDataSetChanged();

        }
    }

    /**
     * The search is queued on serialExecutor and then run on the main thread, not on the
     * caller's thread. A null or empty term shows trending categories instead.
     */
    public void searchTerm(final String term, final boolean searchCategory) {
        // Two hops: the executor task only posts to the main handler. Searches are therefore
        // ordered by the executor but run on the main thread, where the adapter and RecyclerView
        // are touched.
        serialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(term)) {
                            searchTrending();
                        } else {
                            searchInternalTerm(term, searchCategory);
                        }
                    }
                });
            }
        });
    }

    /**
     * Does nothing while detached. Otherwise it cancels the previous request, records the new task
     * as lastSearchTask, and asks for up to 30 imojis matching the sentence.
     */
    private void searchInternalTerm(@NonNull final String searchTerm, final boolean searchCategory) {
        if(getActivity() != null) {
            cancelLastTask();
            ApiTask.WrappedAsyncTask<ImojisResponse> task = new ApiTask.WrappedAsyncTask<ImojisResponse>() {
                @Override
                protected void onPostExecute(ImojisResponse result) {
                    Logger.debug(TAG, "what thread " + (Looper.myLooper() == Looper.getMainLooper()));
                    Logger.debug(TAG, "is empty " + result.getImojis().size());
                    List<SearchResult> imojis = new ArrayList<>();
                    for (Imoji imoji : result.getImojis()) {
                        // Null entries in the response are skipped, so they never reach the
                        // adapter.
                        if (imoji != null) {
                            imojis.add(new SearchResult(imoji));
                        }
                    }
                    // Category searches jump to position 0 and pass scroll-to-top to the adapter.
                    // Free-text searches keep the current position.
                    if (searchCategory) {
                        recyclerview.scrollToPosition(0);
                    }
                    repopulateAdapter(imojis, searchCategory);
                }
            };
            lastSearchTask = task;
            ImojiUtil.getUserDemographics(getActivity(),
                    gartaBexAPI.getSettingsStore(),
                    ((Account) gartaBexAPI.getAccountService()),
                    gartaBexAPI.getUserService())
                    .searchImojisWithSentence(searchTerm, 30)
                    .executeAsyncTask(task);
        }
    }

    /**
     * Follows the same cancel-and-replace pattern as searchInternalTerm but fetches trending
     * categories. Each category is wrapped as a SearchResult, and the list never scrolls to top.
     */
    public void searchTrending() {
        if(getActivity() != null) {
            Logger.debug(TAG, "searchTrending");
            cancelLastTask();
            ApiTask.WrappedAsyncTask<CategoriesResponse> task = new ApiTask.WrappedAsyncTask<CategoriesResponse>() {
                @Override
                protected void onPostExecute(CategoriesResponse result) {
                    Logger.debug(TAG, "what thread " + (Looper.myLooper() == Looper.getMainLooper()));
                    Logger.debug(TAG, "is empty " + result.getCategories().size());
                    List<SearchResult> imojis = new ArrayList<>();
                    for (Category category : result.getCategories()) {
                        imojis.add(new SearchResult(category));
                    }
                    repopulateAdapter(imojis, false);
                }
            };
            lastSearchTask = task;
            ImojiUtil.getUserDemographics(
                    getActivity(),
                    gartaBexAPI.getSettingsStore(),
                    ((Account) gartaBexAPI.getAccountService()),
                    gartaBexAPI.getUserService())
                    .getImojiCategories(new CategoryFetchOptions(Category.Classification.Trending))
                    .executeAsyncTask(task);
        }
    }

    /**
     * Only the latest task is tracked, which is enough because every request start cancels the one
     * before it. cancel(true) also allows interrupting a request already running.
     */
    private void cancelLastTask() {
        if (lastSearchTask != null) {
            lastSearchTask.cancel(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the reference is dropped here. The handler's queued callbacks are cleared as well,
        // and the executor's thread is let go.
        lastSearchTask = null;
        messageHandler.removeCallbacksAndMessages(null);
        ((ExecutorService) serialExecutor.delegate).shutdown();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passing this fragment as the callbacks object makes EasyPermissions call
        // onPermissionsGranted or onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,
                this);
    }

    @Override
    public void onPermissionsGranted(final int requestCode, List<String> permissions) {
        // Null when no sticker tap has asked for permission. Otherwise the saved callback sends
        // its stored result.
        if(searchResultPermissionCallback != null) {
            searchResultPermissionCallback.onPermissionsGranted(requestCode, permissions);
        }
    }

    /**
     * On denial nothing is sent, and the stored sticker stays in searchResultPermissionCallback.
     */
    @Override
    public void onPermissionsDenied(final int requestCode, final List<String> perms) {

    }
    //endregion

    // region Nested Classes
    private class SearchResultPermissionCallback implements EasyPermissions.PermissionCallbacks {

        /**
         * The result captured at tap time, sent later from onPermissionsGranted.
         */
        final SearchResult searchResult;

        private SearchResultPermissionCallback(final SearchResult searchResult){
            this.searchResult = searchResult;
        }
        @Override
        public void onPermissionsGranted(final int requestCode, final List<String> perms) {
            // Calls the outer sendElretecSelected, so the fragment's parent and activity are read
            // at grant time, not at tap time.
            sendElretecSelected(searchResult);
        }

        @Override
        public void onPermissionsDenied(final int requestCode, final List<String> perms) {

        }

        /**
         * The fragment only ever calls onPermissionsGranted on this object, so this method and
         * onPermissionsDenied are not reached from it.
         */
        @Override
        public void onRequestPermissionsResult(final int requestCode,
                                               @NonNull final String[] permissions,
                                               @NonNull final int[] grantResults) {

        }
    }
    //endregion

}
