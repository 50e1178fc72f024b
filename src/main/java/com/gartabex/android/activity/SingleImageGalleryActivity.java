package com.gartabex.android.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;

import com.lorlavel.textplus.R;
import com.gartabex.android.view.NPVideoView;
import com.gartabex.data.Message;
import com.gartabex.data.MultiMediaMessage;
import com.gartabex.util.LogHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.conversations.ConversationController;
import app.elretec.ImageLoaderWrapperImpl;
import app.media.ImageMessageCallback;
import app.ads4.MediaUtils;

import callbacks.ImageCallback;
import callbacks.GifLoadCallback;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * An activity to show a single media message, an image url or an image url list on a new screen. Supports gif, video and other
 * single photo/media
 */
public class SingleImageGalleryActivity extends BaseActivity {

    // intent extra keys
	public static String BUNDLE_URL_IMAGE = "com.gartabex.android.URL_IMAGEVIEW";
	/**
	 * The extras are checked in this order: single URL, URL list, then message id. The first key
	 * present decides the content, and the others are ignored.
	 */
	public static String BUNDLE_URLS_IMAGE = "com.gartabex.android.URLS_IMAGEVIEW";
	public static String BUNDLE_MESSAGE_ID = "com.gartabex.android.MESSAGE_ID";

    // views
	private ImageView imageGallery;
	private GifImageView gifImageView;
	private NPVideoView videoView;

	private static final String TAG = "SingleImageGalleryActivity";

	/**
	 * Finds the imageGallery, gifImageView and videoView widgets in the XML layout
	 */
	private void bindUiElements() {

		imageGallery = (ImageView) findViewById(R.id.single_image_gallery_imageView);
		gifImageView = (GifImageView) findViewById(R.id.single_image_gallery_gifView);
		videoView = (NPVideoView) findViewById(R.id.single_image_gallery_videoView);
	}

	/**
	 * Starts with only the GIF view visible, because both URL paths load into gifImageView. The
	 * message path switches views in its callbacks.
	 */
	private void setImageView() {

		// hide ImageView and show GifImageView
		gifImageView.setVisibility(View.VISIBLE);
		imageGallery.setVisibility(View.GONE);

	    videoView.setVisibility(View.GONE);

		// Without extras nothing loads and the screen stays on the empty GIF view.
		if (getIntent() != null && getIntent().getExtras() != null) {

			ArrayList<String> imageUrlList = new ArrayList<>();

			/*
			 * check if there is these keys in extras, that means we have an imageload request (image url list or simple
			 * image url)
			 */
			if (getIntent().getExtras().containsKey(BUNDLE_URL_IMAGE)) {

				LogHelper.logDebug();
				// collect the single url on intent extras list
				String url_image = getIntent().getStringExtra(BUNDLE_URL_IMAGE);
				LogHelper.logDebug();
				imageUrlList.add(url_image);
				((ImageLoaderWrapperImpl) gartaBexAPI.getImageLoaderService()).loadUncroppedAvatar(imageUrlList,
						getResources().getDrawable(R.drawable.ic_default_profile), gifImageView, true, 0, 0);
			// for an URL list
			} else if (getIntent().getExtras().containsKey(BUNDLE_URLS_IMAGE)) {

				LogHelper.logDebug();

				// get the list of URL
				imageUrlList = (ArrayList) getIntent().getSerializableExtra(BUNDLE_URLS_IMAGE);
				imageUrlList.toString();

				LogHelper.logDebug();
				((ImageLoaderWrapperImpl) gartaBexAPI.getImageLoaderService()).loadUncroppedAvatar(imageUrlList,
						getResources().getDrawable(R.drawable.ic_default_profile), gifImageView, true, 0, 0);
			} else if (getIntent().getExtras().containsKey(BUNDLE_MESSAGE_ID)) {
				LogHelper.logDebug();

				final String messageId = getIntent().getStringExtra(BUNDLE_MESSAGE_ID);
				// A missing message is not a MultiMediaMessage, because instanceof is false for
				// null, so the activity finishes below.
				final Message message = (((ConversationController) gartaBexAPI.getConversationController()).loadMessage(messageId));
				if (message instanceof MultiMediaMessage) {
					MultiMediaMessage multiMediaMessage = (MultiMediaMessage) message;

					/**
					 * If the message is GIF then load the same using Gif loader method and update gifImageView accordingly
					 */
					if (MediaUtils.isGifMessage(multiMediaMessage)) {
					    // hide ImageView
                        imageGallery.setVisibility(View.GONE);

						((ImageLoaderWrapperImpl) gartaBexAPI.getImageLoaderService()).loadGif(multiMediaMessage, new GifLoadCallback() {
							@Override
							public void onSuccess(final File loadedGif) {
								try {
									// If the file cannot be decoded, the IOException is
									// printed and the screen closes.
									GifDrawable gifDrawable = new GifDrawable(loadedGif);
									gifImageView.setImageDrawable(gifDrawable);

									// hide ImageView and show GifImageView
									gifImageView.setVisibility(View.VISIBLE);
                                    imageGallery.setVisibility(View.GONE);

								} catch (IOException e) {
									e.printStackTrace();
									finish();
								}
							}

							@Override
							public void onFailure() {
                                // If the GIF cannot be loaded, the screen closes rather than
                                // showing nothing.
                                finish();
							}
						});
					} else if (MediaUtils.isVideoMessage(multiMediaMessage)) {
					    // hide gif ImageView View
                        gifImageView.setVisibility(View.GONE);

                        // Create a media controller instance
                        final MediaController mediaController= new MediaController(this);

                        ((ImageLoaderWrapperImpl) gartaBexAPI.getImageLoaderService()).loadVideo(multiMediaMessage, new ImageMessageCallback(imageGallery, multiMediaMessage, null, null, null, null) {
                            @Override
                            public void onDownloaded(final File videoFile, final File videoCacheFile) {
                                // Set the video file path to videoview
                                videoView.setVideoPath(videoFile.getPath());
                                // The video view is shown only once the file is available;
                                // gifImageView was hidden before the load started.
                                videoView.setVisibility(View.VISIBLE);

                                // Set the anchor, current view and controls
                                mediaController.setAnchorView(videoView);
                                // The controller is anchored to the video view before it is
                                // attached, so the controls sit over the video.
                                videoView.setMediaController(mediaController);

                                // Set the controls for the first time
                                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(final MediaPlayer mediaPlayer) {

                                        /**
                                          * Show the mediaController and seek to the start of the video
                                         */
                                        mediaController.show(0);
                                        // show(0) keeps the controls up with no timeout; seekTo(0)
                                        // starts playback position at the beginning.
                                        videoView.seekTo(0);
                                    }
                                });
                            }
                        });
					} else {
						// Load the ImageView with callback
                        ((ImageLoaderWrapperImpl) gartaBexAPI.getImageLoaderService()).loadMultiMedia(getApplicationContext(), multiMediaMessage, imageGallery, new ImageCallback() {
                            @Override
                            public void onSuccess() {
                                // hide gifImageView and show ImageView
                                gifImageView.setVisibility(View.GONE);
                                // The plain image view becomes visible only after a successful
                                // load.
                                imageGallery.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                                finish();
                            }
                        });
					}
				} else {
                    // Only multimedia messages can be shown; anything else closes the screen.
                    finish();
				}
			}
		}
	}

	@Override public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		getSupportActionBar().hide();

		// set view
		setContentView(R.layout.single_image_gallery_layout);

		// Fullscreen hides the status bar so the media fills the screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		bindUiElements();

		// setImageView uses the views, so it must run after bindUiElements.
		setImageView();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}
}
