/*
 * Plays a video named in the launching intent, either by URL or by local file path, and lets the
 * user save a URL-based video to the movie directory. onCreate reads both extras, prefers the URL
 * when both are non-empty, attaches a MediaController and starts playback at once. The save menu
 * is inflated only when the URL extra is non-null, so saveVideo is reached from the menu only for
 * URL playback. After copying the video, a MediaScannerConnection is opened and its callbacks scan
 * the new file and then disconnect.
 */
package com.lorlavel.textplus.view;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.lorlavel.textplus.R;
import com.lorlavel.tplib.model.internal.cache.ImageCache;
import com.lorlavel.tplib.util.BitmapUtil;
import com.lorlavel.tplib.util.Objects;

import java.io.File;

public class VideoPlayer extends BaseTextPlusActivity {
	/**
	 * Intent extra key for a URI string; in onCreate it takes precedence over PATH_KEY.
	 */
	public static String URL_KEY = "com.lorlavel.textplus.videplayer_url";
	public static String PATH_KEY = "com.lorlavel.textplus.videplayer_path";
	private VideoView mVideoView;
	private String videoUrl, videoPath;
	private MediaScannerConnection mScanner = null;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The save item is added only for URL playback, because saveVideo works solely from
		// videoUrl; returning true lets the menu show.
		if (videoUrl != null) {
			getMenuInflater().inflate(R.menu.video_player_menu_items, menu);
		}
		
		super.onCreateOptionsMenu(menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch(item.getItemId()) {
			case R.id.menu_save_video: {
				saveVideo();
				handled = true;
				break;
			}
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle extras = getIntent().getExtras();
        videoUrl = extras.getString(URL_KEY);
        videoPath = extras.getString(PATH_KEY);
       
        setContentView(R.layout.videoview);
        mVideoView = (VideoView) findViewById(R.id.surface_view);
        
        // When both extras are null or empty, the layout is shown but nothing is played.
        if(!Objects.isNullOrEmpty(videoUrl)) {
        	mVideoView.setVideoURI(Uri.parse(videoUrl));
        	mVideoView.setMediaController(new MediaController(this));
        	mVideoView.requestFocus();
        	mVideoView.start();
        } else if (!Objects.isNullOrEmpty(videoPath)) {
        	mVideoView.setVideoPath(videoPath);
        	mVideoView.setMediaController(new MediaController(this));
        	mVideoView.requestFocus();
        	mVideoView.start();
        }
    }
    
    private void saveVideo() {
    	if(videoUrl != null) {
			try {
		    	final File dirPath = BitmapUtil.getMovieDirectory();
	
		    	if(dirPath != null) {
			    	if(!dirPath.exists()) {
						// mkdir creates only the last directory level.
						dirPath.mkdir();
					}
			    	
			    	// The file name is derived by ImageCache from the URL and the MOVIE_3GP size.
			    	final String savePath = new File(dirPath, ImageCache.getMediaFilename(videoUrl, ImageCache.IMAGE_SIZE.MOVIE_3GP)).getPath(); 
			    	BitmapUtil.saveVideoFromUri(app, Uri.parse(videoUrl), savePath);
			    	
			    	// Make the saved video visible to the media library
			    	mScanner = new MediaScannerConnection(app, new MediaScannerConnection.MediaScannerConnectionClient() {
						public void onMediaScannerConnected() {
							// Scanning is started here rather than right after connect(), because
							// scanFile needs the connection to be established first.
							mScanner.scanFile(savePath, null);
						}
						
						public void onScanCompleted(String path, Uri uri) {
							// Disconnecting after the single scanned file releases the scanner
							// service binding.
							mScanner.disconnect();
						}
					});
			    	
			    	// connect() returns at once; the callbacks above run the scan once the service
			    	// is bound.
			    	mScanner.connect();
		    	}
			} catch (Exception e) {
				// Failures here are printed and the user is told that the save did not succeed.
				e.printStackTrace();
				Toast.makeText(this, R.string.video_save_failed, Toast.LENGTH_SHORT).show();
			}
		}
    }
}
