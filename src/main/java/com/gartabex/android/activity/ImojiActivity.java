/*
 * Lets the user browse Imoji stickers in three tabs (trending, categories, own cutouts), search
 * them, and create a new cutout from a gallery photo, returning a saved image to the caller.
 * Creation runs as a chain: a gallery pick, Ion loading the bitmap, the bitmap placed in
 * EditorBitmapCache, ImojiEditorActivity with request 1001, the outlined bitmap handed to
 * ImojiCreateReceiver while a progress dialog shows, and finally a local broadcast carrying the
 * created Imoji. The receiver then stores a favorite, writes a PNG and finishes with RESULT_OK.
 * Search results are pushed onto the fragment back stack, which onBackPressed pops. The receiver
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.gartabex.android.activity;

import app.accounts.Account;
import app.ads4.KeyboardUtils;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ActionMode;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.FavoriteImojiFragment;
import com.gartabex.android.fragment.ImojiCategoriesFragment;
import com.gartabex.android.fragment.ImojiCategoryFragment;
import com.gartabex.android.fragment.ImojiFragment;
import com.gartabex.android.fragment.GartaBexCustomDialogFragment;
import com.gartabex.android.interfaces.FavoriteImojiInterface;
import com.gartabex.android.util.ImojiUtil;
import com.gartabex.android.util.MediaUtil;
import com.gartabex.android.util.UIUtils;
import com.gartabex.android.view.FindGifSlidingTabLayout;
import com.gartabex.util.Logger;

import io.imoji.sdk.ApiTask;
import io.imoji.sdk.editor.ImojiEditorActivity;
import io.imoji.sdk.editor.util.EditorBitmapCache;
import io.imoji.sdk.objects.Imoji;
import io.imoji.sdk.response.ImojisResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ImojiActivity extends BaseActivity implements FavoriteImojiInterface {


    /**
     * Keys of the result Intent: the file URI of the saved PNG and the Imoji identifier, which is
     * empty when none is known.
     */
    public static final String INTENT_IMOJI_URL = "intent_imoji_url";
    /**
     * When the starting Intent has this extra, onCreate opens the gallery picker at once.
     */
    public static final String INTENT_CREATE_IMOJI = "create_imoji";
    public static final String INTENT_IMOJI_ID = "intent_imoji_id";

    private static final String TAG = "ImojiActivity";
    /**
     * Both request codes take the same branch in onActivityResult; only the SDK level decides
     * which one is sent.
     */
    private static final int REQUEST_SELECT_PHOTO = 1337;
    private static final int REQUEST_SELECT_PHOTO_KITKAT = 1338;
    private ViewPager viewPager;
    private ImojiAdapter imojiAdapter;
    private EditText searchInputText;
    private ImojiFragment imojiFragment;
    private String searchString;

    private ImojiCreateReceiver imojiReceiver;

    /**
     * Kept so that switching pages can end an active action mode.
     */
    public ActionMode actionMode = null;

    private static final int ID_DIALOG_PROGRESS = 1;
    protected static final String TAG_DIALOG_PROGRESS = GartaBexLinks.class.getSimpleName() + "TAG_DIALOG_PROGRESS";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and setContentView so the theme is in place when the views
        // are inflated.
        setAppTheme();
        super.onCreate(savedInstanceState);
        setHomeButtonVisibility(true, true);
        setContentView(R.layout.activity_imoji);
        // Order matters: viewPager must be bound before the pager and tabs are set up, and
        // setUpActionbar assigns searchInputText before setListeners uses it.
        bindUiElements();
        setUpViewPager();
        setTabs();
        setUpActionbar();
        setListeners();
        if (getIntent() != null && getIntent().hasExtra(INTENT_CREATE_IMOJI)) {
            selectBitmapForImoji();
        }
        // Receives the creation outcome as a local broadcast; imojiBitmap must already be set on
        // it by onActivityResult for a PNG to be returned.
        imojiReceiver = new ImojiCreateReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(imojiReceiver,
                new IntentFilter("IMOJI_CREATE_INTERNAL_INTENT_ACTION"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button goes through onBackPressed, so fragment-level back handling
                // applies to it too.
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void selectBitmapForImoji() {
        int requestCode = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ?
                REQUEST_SELECT_PHOTO : REQUEST_SELECT_PHOTO_KITKAT;

        MediaUtil.startImagePickFromGalleryActivity(this, requestCode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(imojiReceiver);
    }

    private void setUpViewPager() {
        imojiAdapter = new ImojiAdapter(getSupportFragmentManager());
        // With three pages, a limit of 2 keeps every page fragment alive once it is created,
        // whichever tab is current.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(imojiAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Changing tabs ends any selection action mode started in the previous page.
                if (getActionMode() != null) {
                    getActionMode().finish();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void bindUiElements() {
        viewPager = (ViewPager) findViewById(R.id.imoji_viewPager);
    }

    @Override
    public void onBackPressed() {

        boolean isBackPressedHandled = false;

        int currentItem = viewPager.getCurrentItem();
        // getItem returns the instance that instantiateItem stored, so this is the fragment
        // actually attached.
        Fragment itemPosition = imojiAdapter.getItem(currentItem);
        if (itemPosition instanceof ImojiFragment) {
            isBackPressedHandled = ((ImojiFragment) itemPosition).onBackPressed();
        } else if (itemPosition instanceof FavoriteImojiFragment) {
            isBackPressedHandled = ((FavoriteImojiFragment) itemPosition).onBackPressed();
        } else if (itemPosition instanceof ImojiCategoriesFragment) {
            isBackPressedHandled = ((ImojiCategoriesFragment) itemPosition).onBackPressed();
        }

        // A non-empty back stack means a search result fragment from doTextSearch is showing. It
        // is popped, the press counts as handled even if the page fragment already consumed it,
        // and the pager jumps to the first tab.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            getSupportFragmentManager().popBackStackImmediate();
            isBackPressedHandled = true;
            viewPager.setCurrentItem(0, false);
        }

        // Only when neither the page fragment nor the back stack consumed the press does the
        // activity close, with RESULT_CANCELED.
        if (!isBackPressedHandled) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void setTabs() {

        FindGifSlidingTabLayout tabs = (FindGifSlidingTabLayout) findViewById(R.id.find_gif_tab_layout);

        tabs.setCustomTabView(R.layout.tab_find_gif, R.id.tab_imageView);

        tabs.setDistributeEvenly(true);

        tabs.setSelectedIndicatorColors(getResources().getColor(R.color.next_plus_color));

        // Tab positions 0, 1 and 2 match the adapter order: ImojiFragment, ImojiCategoriesFragment
        // and FavoriteImojiFragment.
        FindGifSlidingTabLayout.FindGifTab trendingTab = new FindGifSlidingTabLayout.FindGifTab(getResources().getString(R.string.trending_gifs), getResources().getDrawable(R.drawable.tab_trending));
        tabs.setContentDescription(0, trendingTab);

        FindGifSlidingTabLayout.FindGifTab suggestTab = new FindGifSlidingTabLayout.FindGifTab(getResources().getString(R.string.categories_imoji), getResources().getDrawable(R.drawable.tab_categories));
        tabs.setContentDescription(1, suggestTab);

        FindGifSlidingTabLayout.FindGifTab favoriteTab = new FindGifSlidingTabLayout.FindGifTab(getResources().getString(R.string.my_cutouts), getResources().getDrawable(R.drawable.tab_my_gifs));
        tabs.setContentDescription(2, favoriteTab);

        // Attached last, after every tab has its description.
        tabs.setViewPager(viewPager);
    }

    @Override
    public ActionMode getActionMode() {

        return actionMode;
    }

    @Override
    public void setActionMode(ActionMode mode) {
        this.actionMode = mode;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SELECT_PHOTO:
            case REQUEST_SELECT_PHOTO_KITKAT: {
                if (resultCode == RESULT_OK) {
                    Uri pictureUri = data.getData();
                    // Ion loads the picked image as a bitmap asynchronously. The editor is started
                    // only when there is no error and the bitmap is not null; otherwise nothing
                    // happens.
                    Ion.with(this).load(pictureUri.toString()).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            if (e == null && result != null) {
                               // The editor reads its input from the shared cache under this key,
                               // not from an Intent extra.
                               EditorBitmapCache.getInstance().put("INPUT_BITMAP", result);
                               Intent intent = new Intent(ImojiActivity.this, ImojiEditorActivity.class);
                               intent.putExtra("RETURN_IMMEDIATELY_BUNDLE_ARG_KEY", true);
                               // 1001 is matched by the editor-result case below.
                               startActivityForResult(intent, 1001);
                            }
                        }
                    });

                }
            }
            break;

            // Result of the imoji editor
            case 1001:
                if (resultCode == RESULT_OK) {
                    // The outlined bitmap is parked on the receiver, and the progress dialog stays
                    // up until the creation broadcast arrives and a result is returned.
                    Bitmap bitmap = EditorBitmapCache.getInstance().get("OUTLINED_BITMAP");
                    imojiReceiver.setImojiBitmap(bitmap);
                    showFragmentDialog(ID_DIALOG_PROGRESS);
                }
                break;

        }

    }

    /**
     * Writes the bitmap as a PNG to a timestamp-named file from MediaUtil, then finishes with
     * RESULT_OK, the file URI and the given id. If any step throws, the error is logged and the
     * activity stays open. A null bitmap only shows a toast.
     */
    private void saveAndReturnImojiBitmap(Bitmap bitmap, String imojiId) {

        if (bitmap != null) {
            Uri outputFileUri = MediaUtil.createOutputUri(createImageFileName(), null);
            FileOutputStream fos = null;

            try {
                fos = new FileOutputStream(new File(outputFileUri.getPath()));
                // PNG is lossless, so the quality value 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();

                Intent returnIntent = new Intent();
                returnIntent.putExtra(INTENT_IMOJI_URL, outputFileUri.toString());
                returnIntent.putExtra(INTENT_IMOJI_ID, imojiId);
                setResult(RESULT_OK, returnIntent);
                finish();
            } catch (final Exception e) {
                Logger.error(TAG, e);
            } finally {
                // The finally block runs on both paths; an IOException raised there is logged, not
                // rethrown.
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (final IOException ex) {
                        Logger.error(TAG, ex);
                    }
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.error_message_general), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The name is "Imoji_" plus yyyyMMdd_HHmmss, so two saves within the same second produce the
     * same name.
     */
    private static String createImageFileName() {

        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "Imoji_" + timeStamp;

        return imageFileName;
    }

    /**
     * Replaces the title with a custom view holding the search field and a create button that
     * starts the same gallery pick as INTENT_CREATE_IMOJI.
     */
    private void setUpActionbar() {

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setTitle("");
            actionBar.setElevation(0);
            LayoutInflater inflater = getLayoutInflater();
            View customActionBarView = inflater.inflate(
                    R.layout.actionbar_search_imoji, null);
            actionBar.setCustomView(customActionBarView);
            actionBar.setDisplayShowCustomEnabled(true);
            searchInputText = (EditText) customActionBarView.findViewById(R.id.search_imoji_history);

            View createImojiButton = customActionBarView.findViewById(R.id.create_imoji);
            createImojiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectBitmapForImoji();
                }
            });
        }
    }

    private void setListeners() {

        // A search starts on the IME search or done action, or on a hardware Enter key-down, and
        // only when the field is not empty. Returning false for an empty field leaves the event to
        // default handling.
        searchInputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isTextSearchStarted = false;
                if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        && !TextUtils.isEmpty(searchInputText.getText())) {
                    doTextSearch();
                    isTextSearchStarted = true;
                }

                return isTextSearchStarted;
            }
        });
    }

    /**
     * Hides the keyboard, switches to the categories tab, replaces any existing search fragment
     * with a new one for searchString, and puts the new one on the back stack under the same tag.
     */
    private void doTextSearch() {

        searchString = searchInputText.getEditableText().toString();
        KeyboardUtils.setKeyboardVisible(this, searchInputText, false);

        if (viewPager.getCurrentItem() != 1) {
            viewPager.setCurrentItem(1, true);
        }

        // The removal runs at once through executePendingTransactions, so the tag lookup cannot
        // find a stale fragment and the old and new results never overlap in the container.
        if (getSupportFragmentManager().findFragmentByTag("ImojiCategoryFragment") != null) {
            Fragment categoryFragment = getSupportFragmentManager().findFragmentByTag("ImojiCategoryFragment");
            getSupportFragmentManager().beginTransaction()
                    .remove(categoryFragment)
                    .commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }

        // commitAllowingStateLoss lets this commit even after the instance state has been saved;
        // executePendingTransactions makes the fragment present before the method returns.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_imoji_category, ImojiCategoryFragment.getInstance(searchString), "ImojiCategoryFragment")
                .addToBackStack("ImojiCategoryFragment")
                .commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Every id maps to the progress tag; the default branch gives the same value.
     */
    private String getFragmentDialogTag(int id) {
        String tag;
        switch (id) {
            case ID_DIALOG_PROGRESS:
                tag = TAG_DIALOG_PROGRESS;
                break;
            default:
                tag = TAG_DIALOG_PROGRESS;
                break;
        }

        return tag;
    }


    @Override
    public GartaBexCustomDialogFragment getDialogById(int id) {
        GartaBexCustomDialogFragment dialogFragment = null;
        switch (id) {
            case ID_DIALOG_PROGRESS:
                dialogFragment = GartaBexCustomDialogFragment.newInstance(ID_DIALOG_PROGRESS, "", false,
                        true);
                break;
            default:
                break;
        }

        return dialogFragment;
    }



    /**
     * Holds the three page fragments in tab order. instantiateItem overwrites each entry with the
     * fragment the FragmentManager really attaches, which after recreation can be a restored
     * instance rather than the one built in the constructor, so getItem stays in step with what is
     * on screen.
     */
    private class ImojiAdapter extends FragmentPagerAdapter {

        ArrayList<Fragment> fragments = new ArrayList<>();

        public ImojiAdapter(FragmentManager fm) {

            super(fm);
            fragments.add(ImojiFragment.getInstance());
            fragments.add(ImojiCategoriesFragment.getInstance());
            fragments.add(FavoriteImojiFragment.getInstance());

        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {

            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }
    }

    private class ImojiCreateReceiver extends BroadcastReceiver {

        private Bitmap imojiBitmap;

        /**
         * Called from onActivityResult before the creation broadcast arrives; the bitmap is what
         * gets saved and returned.
         */
        public void setImojiBitmap(Bitmap imojiBitmap) {
            this.imojiBitmap = imojiBitmap;
        }

        @Override
        public void onReceive(Context ctxt, Intent intent) {

            // A false or missing status shows a generic error and leaves the activity open.
            boolean status = intent.getBooleanExtra("STATUS_BUNDLE_ARG_KEY", false);
            Logger.debug(TAG, "imoji status " + status);
            Logger.debug(TAG, "imoji status " + intent.toString());
            if (status) {
                Imoji imoji = intent.getParcelableExtra("IMOJI_MODEL_BUNDLE_ARG_KEY");
                if (imoji != null) {
                    Logger.debug(TAG, "imoji id: " + imoji.getIdentifier());
                    Logger.debug(TAG, "imoji serialized: " + new Gson().toJson(imoji));
                    String imageUrl = imoji.getStandardFullSizeUri().toString();
                    // An Imoji without an image URL is fetched again by its identifier,
                    // asynchronously, to obtain one.
                    if (TextUtils.isEmpty(imageUrl)) {
                        // Fetch the imoji by its id to get the url
                        ArrayList<String> imojiIds = new ArrayList<>();
                        imojiIds.add(imoji.getIdentifier());
                        ImojiUtil.getUserDemographics(ImojiActivity.this, gartaBexAPI.getSettingsStore(), ((Account) gartaBexAPI.getAccountService()), gartaBexAPI.getUserService())
                                .fetchImojisByIdentifiers(imojiIds)
                                .executeAsyncTask(
                                        new ApiTask.WrappedAsyncTask<ImojisResponse>() {
                                            @Override
                                            protected void onPostExecute(ImojisResponse imojisResponse) {
                                                Logger.debug(TAG, "onPostExecute " + imojisResponse);
                                                // Only the first returned Imoji is used. An empty
                                                // list, or a result still lacking a URL, falls back
                                                // to returning the bitmap with an empty id.
                                                if (!imojisResponse.getImojis().isEmpty()) {
                                                    Imoji imoji = imojisResponse.getImojis().get(0);
                                                    Logger.debug(TAG, "imoji id: " + imoji.getIdentifier());
                                                    Logger.debug(TAG, "imoji serialized: " + new Gson().toJson(imoji));
                                                    String imageUrl = imoji.getStandardFullSizeUri().toString();
                                                    if (!TextUtils.isEmpty(imageUrl)) {

                                                        gartaBexAPI.getImojiService().saveFavoriteImoji(imoji.getIdentifier(), new Gson().toJson(imoji));
                                                        // Here the real identifier is returned, or an empty
                                                        // string when it is blank.
                                                        saveAndReturnImojiBitmap(imojiBitmap, (imoji == null || TextUtils.isEmpty(imoji.getIdentifier())) ? "" : imoji.getIdentifier());
                                                        Toast.makeText(ImojiActivity.this,R.string.cutout_saved_message , Toast.LENGTH_LONG).show();
                                                    } else {

                                                        if (imojiBitmap != null) {
                                                            saveAndReturnImojiBitmap(imojiBitmap, "");
                                                        }
                                                        finish();

                                                    }
                                                } else {
                                                    if (imojiBitmap != null) {
                                                        saveAndReturnImojiBitmap(imojiBitmap, "");
                                                    }
                                                    finish();
                                                }
                                            }
                                        });
                    } else {
                        // When the URL is already present, the favorite is stored at once, but the
                        // bitmap is returned with an empty id, unlike the fetched branch.
                        if (imoji != null) {
                            gartaBexAPI.getImojiService().saveFavoriteImoji(imoji.getIdentifier(), new Gson().toJson(imoji));
                            Toast.makeText(ImojiActivity.this, R.string.cutout_saved_message, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.error_message_generic, Toast.LENGTH_SHORT).show();
                        }
                        if (imojiBitmap != null) {
                            saveAndReturnImojiBitmap(imojiBitmap, "");
                        }
                    }
                } else if (imojiBitmap != null) {
                    // No Imoji model arrived, so only the bitmap is returned, with an empty id.
                    saveAndReturnImojiBitmap(imojiBitmap, "");
                }
            } else {
                Toast.makeText(getApplicationContext(), R.string.error_message_generic, Toast.LENGTH_SHORT).show();
            }

        }
    }

}
