/*
 * Presents a paged grid of media actions (take a photo or video, pick one from the library, send a
 * GIF, sticker or voice note) and reports each choice to a MediaSelectionListener found in
 * onAttach. onCreateView builds the grid items, splits them into pages of six and hands them to a
 * ViewPager adapter. Taps arrive in onMultiMediaItemSelected, which checks runtime permissions
 * with EasyPermissions before launching the camera, a picker or GIF search. onActivityResult turns
 * each result into a parent callback such as onPictureSelected or onVideoSelected. multiMediaUrl
 * holds the pending photo capture Uri across that round trip and is kept in the saved instance
 * state, so a recreated fragment can still deliver it.
 */
package com.gartabex.android.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.session.SessionHolder;

import com.bumptech.glide.Glide;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.lorlavel.textplus.R;
import com.google.android.play.core.assetpacks.h2_2;
import com.gartabex.android.activity.FindGifsActivity;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.camera.CameraActivity;
import com.gartabex.android.util.MvnoUtil;
import com.gartabex.android.util.PermissionsUtil;
import com.gartabex.android.video.VideoTrimmerDialogFragment;
import com.gartabex.android.view.CirclePageIndicator;
import com.gartabex.android.view.MultiMediaGridItem;
import com.gartabex.billing.impl.EntitlementFilter;
import com.gartabex.network.responses.StickersResponse;
import com.gartabex.user.UserService;
import com.gartabex.util.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import listeners.MediaSelectionListener;
import listeners.MultiMediaListener;

import pub.devrel.easypermissions.EasyPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import app.ads4.MediaUtils;

/**
 * Fragment for displaying options to pick content (i.e. pictures, videos, stickers etc).
 */
public class MultiMediaMenuFragment extends BaseFragment implements MultiMediaListener, EasyPermissions.PermissionCallbacks {

    /**
     * Grid item ids. They double as EasyPermissions request codes, so onPermissionsGranted can
     * resume the same action once access is granted. DIALOG_GIF_WARNING is the dialog id given to
     * the custom dialog.
     */
    private static final int ID_TAKE_PHOTO = 1985;
    private static final int ID_TAKE_VIDEO = 1986;
    private static final int ID_ATTACH_PHOTO = 1987;
    private static final int ID_ATTACH_VIDEO = 1988;
    private static final int ID_SEND_GIF = 1989;
    private static final int ID_SEND_STICKER = 1990;
    private static final int ID_SEND_AUDIO = 1991;
    private static final int DIALOG_GIF_WARNING = 2674;

    /**
     * Request codes for startActivityForResult that onActivityResult dispatches on;
     * openVideoCamera passes REQUEST_TAKE_VIDEO to CameraActivity.
     */
    public static final int REQUEST_TAKE_PHOTO = 1337;
    public static final int REQUEST_SELECT_A_PHOTO = 1338;
    public static final int REQUEST_TAKE_VIDEO = 1339;
    public static final int REQUEST_SELECT_A_VIDEO = 1340;
    public static final int REQUEST_SELECT_GIF = 1341;
    public static final int REQUEST_SELECT_STICKER = 1342;

    public static final String TAG = MultiMediaMenuFragment.class.getSimpleName();
    /**
     * Used to show and dismiss the GIF warning, and matched case-insensitively in onCreateDialog.
     */
    private static final String DIALOG_GIF_WARNING_TAG = "com.android.gartabex.DIALOG_GIF_WARNING_TAG";

    private CirclePageIndicator mIndicator;
    private ViewPager menuItemViewPager;
    private ArrayList<MultiMediaGridItem> multiMediaGridItems;
    /**
     * Set in onAttach to the host activity or parent fragment; every selection and menu action is
     * reported through it.
     */
    public MediaSelectionListener parent;
    /**
     * Output Uri of an in-progress photo capture. openCamera sets it and the camera result clears
     * it; it is saved under the key "multiMediaUrl".
     */
    public Uri multiMediaUrl;

    private View view;

    public static MultiMediaMenuFragment getInstance() {
        return new MultiMediaMenuFragment();
    }

    /**
     * The activity wins when both the activity and the parent fragment implement the listener. If
     * neither does, ClassCastException is thrown, so the fragment cannot run without a listener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MediaSelectionListener) {
            parent = (MediaSelectionListener) activity;
        } else if (getParentFragment() instanceof MediaSelectionListener) {
            parent = (MediaSelectionListener) getParentFragment();
        } else {
            throw new ClassCastException("The parent of this fragment has to impelement the MultiMediaMenuInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only when the bundle actually holds a Uri, so a missing entry leaves the field
        // untouched.
        if (savedInstanceState != null && savedInstanceState.getParcelable("multiMediaUrl") != null) {
            multiMediaUrl = savedInstanceState.getParcelable("multiMediaUrl");
        }
    }

    @NonNull
    @Override
    public DialogFragment onCreateDialog(@NonNull String dialogTag) {
        if (dialogTag.equalsIgnoreCase(DIALOG_GIF_WARNING_TAG)) {
            gartaBexAPI.getSettingsStore().setGifOptIn(gartaBexAPI.getUserService().getUser().getCurrentPersona());
            return GartaBexCustomDialogFragment.newInstance(DIALOG_GIF_WARNING, getResources().getString(R.string.dialog_gif_warning), getResources().getString(R.string.dialog_title_gif_warning), getResources().getString(R.string.btn_back), getResources().getString(R.string.btn_ok),
                    true);
        }
        return super.onCreateDialog(dialogTag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setUpGridView must run after bindUiElements because it uses menuItemViewPager and
        // mIndicator.
        view = inflater.inflate(R.layout.fragment_multimedia_selector, container, false);
        bindUiElements(view);
        setUpGridView();
        return view;
    }

    private void bindUiElements(View view) {
        menuItemViewPager = (ViewPager) view.findViewById(R.id.multimedia_menu_viewPager);
        mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // With no view there is no pager to post on, so the result is dropped.
        if (menuItemViewPager == null) {
            return;
        }
        // Posting moves the handling out of the result callback and runs it later on the main
        // thread through the pager's message queue.
        menuItemViewPager.post(new Runnable() {
            @Override
            public void run() {
                // Results that carry an Intent are handled here: pickers, GIF search, the video
                // trimmer flow and camera results. The branches further down handle camera results
                // that come back with no Intent.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (requestCode == REQUEST_SELECT_A_PHOTO) {
                        Uri contentUri = data.getData();
                        if (contentUri != null && MediaUtils.isGooglePhotosUri(contentUri)) {
                            String path = MediaUtils.getPathFromUri(getActivity().getApplicationContext(), contentUri);
                            String type = getActivity().getContentResolver().getType(contentUri);
                            if (type != null && type.startsWith("image/")) {
                                parent.onPictureSelected(contentUri.toString());
                            } else if (type != null && type.startsWith("video/")) {
                                parent.onVideoSelected(path, "video/mp4", "");
                            }
                        } else if (contentUri != null) {
                            // Any other non-null Uri is decoded by copyUriContentToFile and
                            // written to a cache JPEG. onPictureSelected fires later, once the
                            // bitmap is ready.
                            copyUriContentToFile(contentUri);
                        } else {
                            Toast.makeText(
                                    getActivity(),
                                    "Can not load the picture",
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                        // Asks to keep read access to the picked Uri. Any exception is only
                        // printed, so the selection above has already gone through either way.
                        try {
                            getActivity()
                                    .getContentResolver()
                                    .takePersistableUriPermission(
                                            contentUri,
                                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (requestCode == REQUEST_SELECT_STICKER) {

                    } else if (requestCode == REQUEST_SELECT_A_VIDEO) {
                        // With no fragment manager the trimmer cannot be shown and the video is
                        // dropped. Otherwise the trimmer reports the confirmed Uri through an
                        // observable, and only a non-null Uri reaches onVideoSelected, observed on
                        // the main thread.
                        if (getFragmentManager() != null) {
                            VideoTrimmerDialogFragment videoTrimmerDialogFragment = VideoTrimmerDialogFragment.newInstance(data.getData());
                            videoTrimmerDialogFragment.show(getFragmentManager(), TAG);
                            videoTrimmerDialogFragment.getVideoConfirmObservable()
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnNext(videoUri -> {
                                        if (videoUri != null) {
                                            parent.onVideoSelected(videoUri.getPath(), "video/mp4", "");
                                        }
                                    })
                                    .subscribe();
                        }
                    } else if (requestCode == REQUEST_TAKE_PHOTO) {
                        // The Uri is copied and the field cleared before use, so a second result
                        // for the same request finds null and sends nothing.
                        Uri mediaUrl = multiMediaUrl;
                        multiMediaUrl = null;
                        if (mediaUrl != null) {
                            MediaUtils.addImageToGallery(getActivity(), mediaUrl);
                            parent.onPictureSelected(mediaUrl.toString());
                        }
                    } else if (requestCode == REQUEST_TAKE_VIDEO) {
                        // The camera screen returns the video Uri as an extra. A media scanner
                        // broadcast is sent for it before its path is passed on.
                        Uri mediaUrl = data.getParcelableExtra("com.gartabex.android.camera.EXTRA_VIDEO_URI");
                        multiMediaUrl = null;
                        if (mediaUrl != null) {
                            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mediaUrl));
                            parent.onVideoSelected(mediaUrl.getPath(), "video/mp4", "");
                        }
                    } else if (requestCode == REQUEST_SELECT_GIF) {
                        // The GIF screen returns a serialized Zalnomex under "zalnomex", which
                        // MediaUtils maps to the Uri handed to onGifSelected.
                        Zalnomex zalnomex = (Zalnomex) data.getSerializableExtra("zalnomex");
                        if (zalnomex != null) {
                            final Uri fileUri = MediaUtils.getZalnomexUri(zalnomex);
                            parent.onGifSelected(fileUri.toString());
                        }
                    }
                } else if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
                    Uri mediaUrl = multiMediaUrl;
                    multiMediaUrl = null;
                    if (mediaUrl != null) {
                        MediaUtils.addImageToGallery(getActivity(), mediaUrl);
                        parent.onPictureSelected(mediaUrl.toString());
                    }
                } else if (requestCode == REQUEST_TAKE_VIDEO && resultCode == Activity.RESULT_OK) {
                    // A successful video result with no Intent falls back to multiMediaUrl;
                    // nothing is sent when it is null.
                    Uri mediaUrl = multiMediaUrl;
                    multiMediaUrl = null;
                    if (mediaUrl != null) {
                        parent.onVideoSelected(mediaUrl.getPath(), "video/mp4", "");
                    }
                }

            }
        });

    }

    /**
     * Holds each pending Glide target from creation until its bitmap arrives; the target removes
     * itself at the start of onResourceReady.
     */
    public final Set<CustomTarget<Bitmap>> protectedFromGarbageCollectionTargets = new HashSet<>();

    /**
     * Loads the Uri as a bitmap through Glide, tied to this fragment's lifecycle. When the bitmap
     * arrives it is written as a JPEG at quality 100 to a new file under the cache directory, and
     * that file's Uri is reported as the picture.
     */
    private void copyUriContentToFile(Uri uri) {
        CustomTarget<Bitmap> imageTarget = new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                FileOutputStream out = null;
                protectedFromGarbageCollectionTargets.remove(this);
                String createJpegFileName = MediaUtils.createJpegFileName();
                try {
                    // Any failure while creating the file, compressing or reporting is logged and
                    // the picture is dropped. The stream is still closed in finally.
                    File newFile = new File(getContext().getCacheDir().toString() + createJpegFileName);
                    out = new FileOutputStream(newFile);
                    resource.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    parent.onPictureSelected(Uri.fromFile(newFile).toString());
                } catch (Exception ignored) {
                    LogHelper.logError();
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        protectedFromGarbageCollectionTargets.add(imageTarget);
        Glide.with(this)
                .asBitmap()
                .load(uri)
                .into(imageTarget);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The Uri is stored even when null; onCreate then skips the restore.
        super.onSaveInstanceState(outState);
        outState.putParcelable("multiMediaUrl", multiMediaUrl);
    }

    /**
     * Receives a grid item's id. Camera, video and voice actions start only when their permissions
     * are held; otherwise a request is made with the same id as request code, and
     * onPermissionsGranted continues the action. The library pickers here are started from the
     * fragment, so their results reach this fragment's onActivityResult. Unknown ids do nothing.
     */
    @Override
    public void onMultiMediaItemSelected(int id) {
        switch (id) {
            case ID_TAKE_PHOTO:
                Context context = getActivity();
                if (EasyPermissions.hasPermissions(context, PermissionsUtil.CAMERA_PERMISSIONS)) {
                    openCamera();
                } else {
                    EasyPermissions.requestPermissions(this, null, ID_TAKE_PHOTO, PermissionsUtil.CAMERA_PERMISSIONS);
                }
                break;
            case ID_TAKE_VIDEO:
                context = getActivity();
                if (EasyPermissions.hasPermissions(context, PermissionsUtil.VIDEO_PERMISSIONS)) {
                    openVideoCamera();
                } else {
                    EasyPermissions.requestPermissions(this, null, ID_TAKE_VIDEO, PermissionsUtil.VIDEO_PERMISSIONS);
                }
                break;
            case ID_ATTACH_PHOTO:
                Intent intentP = new Intent(Intent.ACTION_GET_CONTENT, null);
                intentP.setType("image/*");
                startActivityForResult(intentP, REQUEST_SELECT_A_PHOTO, null);
                break;
            case ID_ATTACH_VIDEO:
                Intent intentT = new Intent(Intent.ACTION_GET_CONTENT, null);
                intentT.setType("video/*");
                startActivityForResult(intentT, REQUEST_SELECT_A_VIDEO, null);
                break;
            // Without a stored opt-in, the warning is shown and GIF search waits for the dialog's
            // positive button.
            case ID_SEND_GIF:
                if (!gartaBexAPI.getSettingsStore().hasGifOptIn(gartaBexAPI.getUserService().getUser().getCurrentPersona())) {
                    showDialog(DIALOG_GIF_WARNING_TAG);
                } else {
                    navigateToGiphy();
                }
                break;
            case ID_SEND_STICKER:
                parent.onStickerMenuSelected();
                break;
            case ID_SEND_AUDIO:
                if (EasyPermissions.hasPermissions(getActivity(), PermissionsUtil.RECORD_AUDIO_PERMISSIONS)) {
                    recordVoiceNote();
                } else {
                    EasyPermissions.requestPermissions(this, null, ID_SEND_AUDIO, PermissionsUtil.RECORD_AUDIO_PERMISSIONS);
                }
                break;
        }
    }

    /**
     * Starts CameraActivity from the host activity, which therefore receives REQUEST_TAKE_VIDEO.
     * parent.onOptionMenuSelected is called even when there is no activity and nothing is
     * launched.
     */
    public void openVideoCamera() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            LogHelper.logDebug();
        } else {
            LogHelper.logDebug();
            CameraActivity.startActivityForResult(activity, MultiMediaMenuFragment.REQUEST_TAKE_VIDEO);
        }
        parent.onOptionMenuSelected();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // EasyPermissions turns the raw result into onPermissionsGranted or onPermissionsDenied,
        // keyed by the same request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case ID_TAKE_PHOTO:
                openCamera();
                break;
            case ID_TAKE_VIDEO:
                openVideoCamera();
                break;
            case ID_ATTACH_PHOTO:
                attachPhoto();
                break;
            case ID_ATTACH_VIDEO:
                attachVideo();
                break;
            case ID_SEND_STICKER:
                parent.onStickerMenuSelected();
                break;
            case ID_SEND_GIF:
                navigateToGiphy();
                break;
            case ID_SEND_AUDIO:
                recordVoiceNote();
                break;
        }
    }

    /**
     * Denial takes no action; the menu stays as it is.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * MediaUtils builds the capture request for a new JPEG name and returns the output Uri. The
     * Uri is kept until the REQUEST_TAKE_PHOTO result arrives.
     */
    public void openCamera() {
        multiMediaUrl = MediaUtils.dispatchTakePictureIntent(getActivity(), MediaUtils.createJpegFileName());
        parent.onOptionMenuSelected();
    }

    /**
     * Starts GIF search from the host activity with REQUEST_SELECT_GIF and notifies the parent. It
     * then logs a "sendGifTapped" event with screenname "gif" through the session holder's
     * callback, cast to NPAnalyticsWrapperImpl.
     */
    private void navigateToGiphy() {
        Intent intent = new Intent(getActivity(), FindGifsActivity.class);
        getActivity().startActivityForResult(intent, REQUEST_SELECT_GIF);
        parent.onOptionMenuSelected();
        HashMap<String, String> params = new HashMap<>();
        params.put("screenname", "gif");
        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("sendGifTapped", params);
    }

    private void attachPhoto() {
        MediaUtils.startImagePicker(getActivity(), REQUEST_SELECT_A_PHOTO);
        parent.onOptionMenuSelected();
    }

    private void attachVideo() {
        Activity activity = getActivity();
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("video/*");
            activity.startActivityForResult(intent, REQUEST_SELECT_A_VIDEO);
        } catch (UnsupportedOperationException | ActivityNotFoundException e) {
            LogHelper.logError();
        }
        parent.onOptionMenuSelected();
    }

    /**
     * Items are added in a fixed order: take photo, take video, pick photo, pick video, then GIF,
     * sticker and voice note when their conditions hold. That order sets each item's page and
     * slot.
     */
    private void setUpGridView() {
        multiMediaGridItems = new ArrayList<MultiMediaGridItem>();
        MultiMediaGridItem takePhoto = new MultiMediaGridItem(getString(R.string.take_photo), R.drawable.ic_media_take_picture, ID_TAKE_PHOTO);
        multiMediaGridItems.add(takePhoto);
        MultiMediaGridItem takeVideo = new MultiMediaGridItem(getString(R.string.take_video), R.drawable.ic_media_take_picture, ID_TAKE_VIDEO);
        multiMediaGridItems.add(takeVideo);
        MultiMediaGridItem attachPhoto = new MultiMediaGridItem(getString(R.string.choose_picture_from_library), R.drawable.ic_media_select_photo, ID_ATTACH_PHOTO);
        multiMediaGridItems.add(attachPhoto);
        MultiMediaGridItem attachPhotoV = new MultiMediaGridItem(getString(R.string.choose_video_from_library), R.drawable.ic_media_select_photo, ID_ATTACH_VIDEO);
        multiMediaGridItems.add(attachPhotoV);
        // The MVNO status resolves to NO_DATA here, so the GIF item is always offered.
        if (MvnoUtil.Status.NO_DATA != MvnoUtil.Status.PROSPECTIVE) {
            MultiMediaGridItem sendGif = new MultiMediaGridItem(getString(R.string.send_gif), R.drawable.ic_media_send_gif, ID_SEND_GIF);
            multiMediaGridItems.add(sendGif);
        }
        EntitlementFilter entitlementFilter = (EntitlementFilter) gartaBexAPI.getSubscriptionBus();
        LogHelper.logDebug();
        // Sticker entitlements are loaded lazily from storage.
        if (entitlementFilter.stickersEntitlement == null) {
            entitlementFilter.stickersEntitlement = entitlementFilter.storage.loadStickersEntitlement();
        }
        boolean showStickers = false;
        StickersResponse.StickersEntitlement stickersEntitlement = entitlementFilter.stickersEntitlement;
        // Stickers are offered when a user is present and at least one entitlement code passes
        // h2_2.g for that user. The loop stops at the first match.
        if (stickersEntitlement != null && stickersEntitlement.getStickerEntitlements() != null
                && entitlementFilter.stickersEntitlement.getStickerEntitlements().length > 0) {
            UserService userService = entitlementFilter.userService;
            if (userService != null && userService.getUser() != null) {
                for (StickersResponse.StickerEntitlement entitlement : entitlementFilter.stickersEntitlement.getStickerEntitlements()) {
                    if (h2_2.g(entitlementFilter.userService.getUser(), entitlement.getCode())) {
                        showStickers = true;
                        break;
                    }
                }
            }
        }
        if (showStickers) {
            MultiMediaGridItem sendStickerItem = new MultiMediaGridItem(getString(R.string.sticker_message), R.drawable.ic_media_send_sticker, ID_SEND_STICKER);
            multiMediaGridItems.add(sendStickerItem);
        }
        boolean hasMicPermission = false;
        Context context = getActivity();
        // A NullPointerException, for example when there is no activity, leaves the flag false and
        // hides the voice item. The check is for the microphone hardware feature; the runtime
        // permission is requested on tap.
        try {
            hasMicPermission = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
        } catch (NullPointerException npe) {
        }
        if (hasMicPermission) {
            MultiMediaGridItem sendAudio = new MultiMediaGridItem(getString(R.string.voice_message), R.drawable.ic_send_voicenote, ID_SEND_AUDIO);
            multiMediaGridItems.add(sendAudio);
        }
        // Example: four fixed items plus GIF, sticker and voice make 7, which split gives as two
        // pages of 6 and 1.
        ArrayList<ArrayList<MultiMediaGridItem>> pagerItems = split(multiMediaGridItems, 6);

        // The child fragment manager makes the page fragments belong to this fragment. pages is
        // set before setAdapter because getCount reads it.
        MultiMediaPagerAdapter adapter = new MultiMediaPagerAdapter(getChildFragmentManager());
        adapter.pages = pagerItems;
        menuItemViewPager.setAdapter(adapter);

        mIndicator.setViewPager(menuItemViewPager);
        // The dot indicator appears only when there is more than one page to swipe between.
        if (pagerItems.size() > 1) {
            mIndicator.setVisibility(View.VISIBLE);
        } else {
            mIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Cuts the list into consecutive pages of at most numberOfItemsInPage items, each copied into
     * its own ArrayList. An empty list gives no pages. A page size of zero would throw
     * ArithmeticException in the modulo below.
     */
    private ArrayList<ArrayList<MultiMediaGridItem>> split(ArrayList<MultiMediaGridItem> list, int numberOfItemsInPage) {
        ArrayList<ArrayList<MultiMediaGridItem>> splittedArray = new ArrayList<>();
        if (list.isEmpty()) {
            return splittedArray;
        }

        int remainder = list.size() % numberOfItemsInPage;
        // Rounds up. With 7 items and 6 per page: 7/6 = 1 and the remainder is 1, so 2 pages; with
        // 12 items there are exactly 2.
        int page = (list.size() / numberOfItemsInPage) + (remainder == 0 ? 0 : 1);

        splittedArray = new ArrayList<>(page);
        for (int i = 0; i < page; i++) {
            int start = i * numberOfItemsInPage;
            int end = start + numberOfItemsInPage;
            // Clamps the last page. With 7 items the second page has start 6 and end 12, cut to 7,
            // giving subList(6, 7).
            end = end >= list.size() ? list.size() : end;
            splittedArray.add(new ArrayList<MultiMediaGridItem>(list.subList(start, end)));
        }

        return splittedArray;
    }


    /**
     * The GIF warning's positive or neutral button closes the dialog and opens GIF search.
     * dialogId is not checked because this is the only dialog shown here.
     */
    @Override
    public void onPositiveOrNeutralClicked(@NonNull GartaBexCustomDialogFragment gartaBexCustomDialogFragment, int dialogId) {
        dismissDialog(DIALOG_GIF_WARNING_TAG);
        navigateToGiphy();
    }

    /**
     * Declining only closes the warning. The opt-in was already stored in onCreateDialog.
     */
    @Override
    public void onNegativeClicked(@NonNull GartaBexCustomDialogFragment gartaBexCustomDialogFragment, int dialogId) {
        dismissDialog(DIALOG_GIF_WARNING_TAG);
    }

    /**
     * Cancelling also only closes the warning.
     */
    @Override
    public void onCancel(@NonNull GartaBexCustomDialogFragment gartaBexCustomDialogFragment, int dialogId) {
        dismissDialog(DIALOG_GIF_WARNING_TAG);
    }

    /**
     * Creates one DummyMultiMediaFragment per page from pages. FragmentStatePagerAdapter can
     * destroy and recreate these page fragments as the user swipes.
     */
    public final class MultiMediaPagerAdapter extends FragmentStatePagerAdapter {
        public ArrayList<ArrayList<MultiMediaGridItem>> pages;

        public MultiMediaPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return DummyMultiMediaFragment.newInstance(pages.get(position));
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Voice note recording is handled entirely by the parent.
     */
    private void recordVoiceNote() {
        parent.onVoiceNotesMenuSelected();
    }
}
