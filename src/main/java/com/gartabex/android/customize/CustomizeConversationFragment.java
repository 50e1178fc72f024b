/*
 * Lets the user preview and choose a conversation background. Two sample message bubbles sit over
 * a preview image, and three throttled buttons open the image picker, clear the image, or return
 * the chosen URI to the calling activity. The starting URI comes from the fragment arguments and
 * is loaded when the preview is about to draw. Picker results arrive in onActivityResult: some
 * URIs are loaded directly, while others are decoded by Glide into a bitmap, written as a JPEG
 * into the cache directory, and then loaded from that file. imageUri holds the latest choice and
 * is what finishWithResult returns.
 */
package com.gartabex.android.customize;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jakewharton.rxbinding2.view.RxView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorlavel.textplus.R;
import com.gartabex.android.activity.BaseActivity;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.databinding.FragmentCustomizeConversationBinding;
import com.gartabex.android.fragment.BaseFragment;
import com.gartabex.util.LogHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.ads4.MediaUtils;

import pub.devrel.easypermissions.EasyPermissions;

import app.session.SessionHolder;

public class CustomizeConversationFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {

    /**
     * The first key names the starting URI in both the arguments and the activity's intent; the
     * second names the chosen URI in the returned result.
     */
    public static final String EXTRA_CURRENT_IMAGE_URI = "current_image_uri";
    public static final String EXTRA_NEW_BACKGROUND_IMAGE_URI = "new_background_image_uri";

    private ImageView customizeBackgroundImage;

    private View customizeBackgroundImageOverlay;
    private View incomingDummyData;
    private View outgoingDummyData;

    /**
     * Latest background URI. loadBackgroundImage sets it and resetBackgroundImage sets it to an
     * empty string, and finishWithResult returns it; it stays null if neither has run.
     */
    private String imageUri;

    /**
     * Request code passed to MediaUtils.startImagePicker; onActivityResult acts only on this code.
     */
    private final static int REQUEST_IMAGE_PICKER = 1101;
    /**
     * Permission request code that onPermissionsGranted turns into a picker launch.
     */
    private static final int ID_PICK_IMAGE = 1102;

    /**
     * Keeps each pending Glide target strongly referenced until its onResourceReady removes it.
     */
    private final Set<CustomTarget<Bitmap>> protectedFromGarbageCollectorTargets = new HashSet<>();

    public static final String TAG = "tp/CustomizeConversationFragment";

    // use newInstance instead
    public CustomizeConversationFragment() {}

    /**
     * Has Glide decode the picked content into a bitmap. When it arrives, writes it as a
     * quality-100 JPEG into the cache directory and loads the background from that file's URI. Any
     * exception while writing is logged, and loadBackgroundImage, the last step, is then not
     * reached.
     */
    private void copyUriContentToFile(final Uri uri) {
        CustomTarget<Bitmap> imageTarget = new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(@Nullable final Drawable placeholder) {
            }

            @Override
            public void onResourceReady(@NonNull final Bitmap resource, @Nullable final Transition<? super Bitmap> transition) {
                // Once the result is delivered, the target no longer needs to be held.
                protectedFromGarbageCollectorTargets.remove(this);
                final Bitmap bitmap = resource;
                final String fileName = MediaUtils.createJpegFileName();
                FileOutputStream out = null;
                try {
                    final File cacheDir = getContext().getCacheDir();
                    final String finalFileName = cacheDir.toString().concat(fileName);
                    final File bitmapFile = new File(finalFileName);
                    out = new FileOutputStream(bitmapFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    loadBackgroundImage(Uri.fromFile(bitmapFile).toString());
                } catch (final Exception e) {
                    LogHelper.logError();
                } finally {
                    // The stream is closed on both the success and the failure path; a failure to
                    // close is only printed.
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (final IOException error) {
                        error.printStackTrace();
                    }
                }

            }
        };

        // Added before into() so the target is already held when Glide delivers the result.
        protectedFromGarbageCollectorTargets.add(imageTarget);

        final RequestBuilder<Bitmap> requestBuilder = Glide.with(CustomizeConversationFragment.this).asBitmap();
        requestBuilder.load(uri);
        requestBuilder.into(imageTarget);
    }

    @SuppressWarnings("unused")
    private void openPhotoLibrary(final Object eventObject) throws Exception {
        final HashMap<String, String> extras = new HashMap<>();
        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                .trackEvent("photoLibraryTapped", extras);
        launchImagePicker();
    }

    @SuppressWarnings("unused")
    public static void onResult(CustomizeConversationFragment fragment, Object eventObject) {
        try {
            fragment.finishWithResult(eventObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns RESULT_OK with imageUri, which is an empty string after a reset and null if nothing
     * was ever loaded or reset.
     */
    private void finishWithResult(final Object eventObject) throws Exception {
        final HashMap<String, String> extras = new HashMap<>();
        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                .trackEvent("doneTapped", extras);
        Intent returnIntent = new Intent();
        returnIntent.putExtra(EXTRA_NEW_BACKGROUND_IMAGE_URI, imageUri);
        getActivity().setResult(Activity.RESULT_OK,returnIntent);
        getActivity().finish();
    }

    @SuppressWarnings("unused")
    private void resetBackgroundImage(final Object eventObject) throws Exception {
        final HashMap<String, String> extras = new HashMap<>();
        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                .trackEvent("resetTapped", extras);
        imageUri = "";
        customizeBackgroundImage.setImageResource(android.R.color.transparent);
        customizeBackgroundImageOverlay.setVisibility(View.GONE);
    }

    /**
     * The URI is recorded before the Glide request, so Done returns it even while the image is
     * still loading. The image is center-cropped into the preview, and the overlay is shown.
     */
    private void loadBackgroundImage(final String imageUri) {
        LogHelper.logDebug();
        this.imageUri = imageUri;
        final RequestBuilder<Bitmap> requestBuilder = Glide.with(getContext()).asBitmap();
        requestBuilder.load(imageUri);
        final DownsampleStrategy downsampleStrategy = DownsampleStrategy.CENTER_OUTSIDE;
        requestBuilder.transform(new CenterCrop()).into(customizeBackgroundImage);
        customizeBackgroundImageOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * The URI goes into the arguments, which onCreateView reads back.
     */
    public static CustomizeConversationFragment newInstance(@NonNull final String currentImageUri) {
        final CustomizeConversationFragment fragment = new CustomizeConversationFragment();
        final Bundle args = new Bundle();
        args.putString(EXTRA_CURRENT_IMAGE_URI, currentImageUri);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final FragmentCustomizeConversationBinding binding =
                FragmentCustomizeConversationBinding.inflate(inflater, container, false);
        final Button customizeCancelButton = binding.customizeCancelButton;
        final Button customizeBackgroundButton = binding.customizeBackgroundButton;
        final Button customizeDoneButton = binding.customizeDoneButton;

        incomingDummyData = binding.customizeConversationIncomingDummy;
        outgoingDummyData = binding.customizeConversationOutgoingDummy;

        customizeBackgroundImage = binding.customizeBackgroundPreview;
        customizeBackgroundImageOverlay = binding.customizeBackgroundOverlay;

        // throttleFirst drops repeat clicks within 1000 ms, so a double tap opens the picker once,
        // finishes once, or resets once.
        addToDisposables(RxView.clicks(customizeBackgroundButton).throttleFirst(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::openPhotoLibrary));

        addToDisposables(RxView.clicks(customizeDoneButton).throttleFirst(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::finishWithResult));


        addToDisposables(RxView.clicks(customizeCancelButton).throttleFirst(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::resetBackgroundImage));

        // A missing argument becomes an empty string, which means there is no current background.
        String currentImageUri = getArguments().getString(EXTRA_CURRENT_IMAGE_URI, "");
        if (!currentImageUri.isEmpty()) {
            // Loading waits for the first pre-draw pass, when the preview has been laid out; the
            // listener removes itself, so the load runs once.
            customizeBackgroundImage.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            customizeBackgroundImage.getViewTreeObserver().removeOnPreDrawListener(this);
                            loadBackgroundImage(getArguments().getString(EXTRA_CURRENT_IMAGE_URI));
                            return true;
                        }
                    });
        }


        final HashMap<String, Object> extras = new HashMap<>();
        extras.put("screenname", getScreenName());
        // Records whether the screen opened with an existing background.
        extras.put("is_customized", !currentImageUri.isEmpty());
        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                .logEventWithParams("screenView", extras);

        ((BaseActivity)getActivity()).getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#ffffff\">" + getString(R.string.customize) + "</font>"));
        // Both sample bubbles use the views bound above, so these calls come after binding.
        setupIncomingDummyData();
        setupOutgoingDummyData();

        return binding.getRoot();
    }


    /**
     * Hides the timestamp and author, sets the sample text, and uses the theme's bubble_incoming
     * drawable. When the theme does not define that attribute, it falls back to
     * message_bubble_incoming.
     */
    private void setupIncomingDummyData() {
        final int backgroundResId;
        final View dummyView = incomingDummyData;
        dummyView.findViewById(R.id.message_timestamp_textView).setVisibility(View.GONE);
        TextView textMessage = dummyView.findViewById(R.id.msg_textView);
        textMessage.setText(getString(R.string.incoming_dummy_text));

        final int[] bubbleIncoming = {R.attr.bubble_incoming};
        final TypedArray bubbleBackgroundAttributes;
        bubbleBackgroundAttributes = getContext().obtainStyledAttributes(bubbleIncoming);
        int defaultResId;
        defaultResId = R.drawable.message_bubble_incoming;
        backgroundResId = bubbleBackgroundAttributes.getResourceId(0, defaultResId);

        // The TypedArray is recycled once its single value has been read.
        bubbleBackgroundAttributes.recycle();

        dummyView.findViewById(R.id.view_item_message_placeholder).setBackgroundResource(backgroundResId);

        // the sample message has no author name
        dummyView.findViewById(R.id.message_author_textView).setVisibility(View.GONE);
    }


    /**
     * Sets a fixed timestamp text and the sample text, uses the theme's bubble_outgoing drawable
     * with message_bubble_outgoing as the fallback, and hides the error overlay.
     */
    private void setupOutgoingDummyData() {
        ((TextView) outgoingDummyData.findViewById(R.id.message_timestamp_textView)).setText("05/16/19 1:12 PM");
        ((TextView) outgoingDummyData.findViewById(R.id.msg_textView)).setText(getString(R.string.outgoing_dummy_text));

        final int[] bubbleOutgoing = {R.attr.bubble_outgoing};
        final TypedArray bubbleBackgroundAttributes;
        bubbleBackgroundAttributes = getContext().obtainStyledAttributes(bubbleOutgoing);
        final int defaultResId;
        defaultResId = R.drawable.message_bubble_outgoing;
        final int backgroundResId = bubbleBackgroundAttributes.getResourceId(0, defaultResId);

        bubbleBackgroundAttributes.recycle();

        outgoingDummyData.findViewById(R.id.view_item_message_placeholder).setBackgroundResource(backgroundResId);
        outgoingDummyData.findViewById(R.id.error_overlay_imageView).setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results with an intent are handled; a result without a data URI shows a
        // toast and stops.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (data.getData() == null) {
                Toast.makeText(getActivity(), "Can not load the picture", Toast.LENGTH_SHORT).show();
                return;
            }

            Uri uri = data.getData();
            switch (requestCode) {
                case REQUEST_IMAGE_PICKER:
                    // URIs accepted by MediaUtils.isGooglePhotosUri are loaded directly, but only
                    // when the resolver reports an image/ MIME type. All other URIs are first
                    // copied into a cache JPEG through copyUriContentToFile.
                    if (MediaUtils.isGooglePhotosUri(uri)) {
                        MediaUtils.getPathFromUri(getActivity().getApplicationContext(), uri);
                        String mimeType = getActivity().getContentResolver().getType(uri);
                        if (mimeType != null && mimeType.startsWith("image/")) {
                            loadBackgroundImage(uri.toString());
                        }
                    } else {
                        copyUriContentToFile(uri);
                    }

                    try {
                        // Keeps only the read grant from the result flags and tries to persist it
                        // so the URI stays readable later. If the provider refuses, the exception
                        // is printed and the selection stands.
                        final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        getActivity().getContentResolver().takePersistableUriPermission(uri, takeFlags);
                    } catch (final Exception error) {
                        error.printStackTrace();
                    }

                    break;
            }
        }
    }


    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // A grant for ID_PICK_IMAGE continues into the picker, and other codes are ignored.
        switch (requestCode) {
            case ID_PICK_IMAGE:
                launchImagePicker();
                break;
        }
    }


    private void launchImagePicker() {
        MediaUtils.startImagePicker(getActivity(), REQUEST_IMAGE_PICKER);
    }

    /**
     * Denied permissions lead to no action, so the picker simply does not open.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

}
