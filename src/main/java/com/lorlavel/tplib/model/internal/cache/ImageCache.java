/*
 * Caches remote images and media as files under a per-key directory, with an optional
 * soft-reference memory layer capped by maxImagesInMemory. Per-URI last-access times live in
 * cacheData and are persisted to a SharedPreferences file named after the cache key, so
 * cleanImages can evict stale entries at setup and on every hit. Disk decoding runs on a lazily
 * started HandlerThread, downloads go through the DownloadQueue, and listener results are posted
 * to the main looper. The exception is a memory hit in get, which notifies on the caller's thread.
 * The get/cache methods name files by URI hash; the media methods name them by URL.
 */
package com.lorlavel.tplib.model.internal.cache;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.lorlavel.tplib.BaseApp;
import com.lorlavel.tplib.data.TimeInterval;
import com.lorlavel.tplib.model.TextPlusAPI;
import com.lorlavel.tplib.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ImageCache {
	/**
	 * Media files whose lastModified is older than this count as misses in getCachedMedia (14 ×
	 * 86,400,000 ms).
	 */
	public static final long EXTERNAL_IMAGE_EXPIRATION = 1209600000; // 14 Days in milliseconds
	/**
	 * Age threshold used only by clearCache.
	 */
	private static final int CACHE_MAX_ALIVE = 86400000; //24 Hours in milliseconds

	/**
	 * Access-time bookkeeping keyed by URI; the synchronized methods guard it with this object's
	 * monitor.
	 */
	private final HashMap<Uri, CacheData> cacheData;

	private final Context context;
	private final DownloadQueue downloadQueue;
	/**
	 * Name of the SharedPreferences file holding the persisted cacheData, unique per cacheKey.
	 */
	private final String packageName;
	private final TimeInterval maxLifetime;
	private final int maxImagesInMemory;
	private String localPath;
	private final String cacheKey;
	private boolean externalCacheEnabled;
	BroadcastReceiver mExternalStorageReceiver;
	public static ImageCache extImageCache = null;

	private HandlerThread mHandlerThread;
	private Handler mHandler;
	private Handler mUiHandler;

	/**
	 * Builds the shared media cache on first use: key MediaCache, no lifetime, no memory layer,
	 * and external storage requested.
	 */
	public static ImageCache getExtImageCache(Context context) {
		if (extImageCache == null) {
			extImageCache = new ImageCache(context,
					BaseApp.getBaseApplication().getDownloadQueue(),
					"MediaCache",
					null,
					0,
					true);
		}
		return extImageCache;
	}

	public ImageCache(Context context, DownloadQueue downloadQueue, String cacheKey, TimeInterval maxLifetime,
	                  int maxImagesInMemory) {
		this(context, downloadQueue, cacheKey, maxLifetime, maxImagesInMemory, false);
	}

	public ImageCache(Context context, DownloadQueue downloadQueue, String cacheKey, TimeInterval maxLifetime,
			int maxImagesInMemory, boolean externalCache) {
		this.cacheData = new HashMap<>();

		this.context = context;
		this.downloadQueue = downloadQueue;
		this.packageName = BaseApp.getBaseApplication().getPackageName() + ".imagecache." + cacheKey;
		this.maxLifetime = maxLifetime;
		this.maxImagesInMemory = maxImagesInMemory;
		this.cacheKey = cacheKey;

		// If external storage can't be prepared, files go under the app's internal cache dir. Only
		// the plain internal branch restores and prunes persisted access times; the external
		// branches start with an empty cacheData.
		if (externalCache) {
			String path = createExternalStoragePath(context.getPackageName(), cacheKey);
			if (path == null) {
				externalCacheEnabled = false;
				this.localPath = context.getApplicationContext().getCacheDir() + "/" + cacheKey + "/";
				new File(localPath).mkdirs();
			} else {
				externalCacheEnabled = true;
				this.localPath = path;
			}
		} else {
			this.localPath = context.getApplicationContext().getCacheDir() + "/" + cacheKey;
			externalCacheEnabled = false;
			new File(localPath).mkdirs();
			loadCacheData();
			cleanImages();
		}
	}

	/**
	 * Handler on the worker thread. The thread starts on first use and is then reused for all disk
	 * decoding.
	 */
	private Handler getHandler() {
		if (mHandler == null) {
			mHandler = new Handler(getLooper());
		}
		return mHandler;
	}

	private Looper getLooper() {
		if (mHandlerThread == null) {
			mHandlerThread = new HandlerThread("ImageCacheThread");
			mHandlerThread.start();
		}
		return mHandlerThread.getLooper();
	}

	/**
	 * Delivers listener callbacks on the main thread.
	 */
	private Handler getUiHandler() {
		if (mUiHandler == null) {
			mUiHandler = new Handler(Looper.getMainLooper());
		}
		return mUiHandler;
	}

	/**
	 * Switches storage with the same rules as the constructor. Existing cacheData entries are
	 * kept, and only the internal branch reloads and prunes them.
	 */
	public void setCacheStorage(boolean external) {
		if (external) {
			String path = createExternalStoragePath(context.getPackageName(), cacheKey);
			if (path == null) {
				externalCacheEnabled = false;
				this.localPath = context.getApplicationContext().getCacheDir() + "/" + cacheKey + "/";
				new File(localPath).mkdirs();
			} else {
				externalCacheEnabled = true;
				this.localPath = path;
			}
		} else {
			this.localPath = context.getApplicationContext().getCacheDir() + "/" + cacheKey;
			externalCacheEnabled = false;
			new File(localPath).mkdirs();
			loadCacheData();
			cleanImages();
		}
	}

	/**
	 * Returns a slash-terminated directory under external storage's Android/data tree. It returns
	 * null when storage isn't mounted or the directory can't be created.
	 */
	private static String createExternalStoragePath(String packageName, String cachePath) {
		String fullPath = null;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File sdRoot = Environment.getExternalStorageDirectory();
			File path = new File(sdRoot, "Android/data/" + packageName + "/" + cachePath + "/");
			fullPath = path.toString();
			if (!fullPath.endsWith("/")) {
				fullPath += "/";
			}
			if (!path.exists()) {
				if (!path.mkdirs()) {
					fullPath = null;
				}
			}
		}
		return fullPath;
	}


	/**
	 * Restores what saveCacheData wrote: "count" gives how many indexed uri/lastAccessLong pairs
	 * exist. A missing time defaults to 0, which makes that entry the first to be evicted.
	 */
	private synchronized void loadCacheData() {
        SharedPreferences preferences = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);

        int count = preferences.getInt("count", 0);

        for (int i = 0; i < count; i++) {
			Uri uri = Uri.parse(preferences.getString("uri" + i, ""));
            TimeInterval lastAccess = new TimeInterval(preferences.getLong("lastAccessLong" + i, 0));
			if (uri != null) {
				cacheData.put(uri, new CacheData(uri, lastAccess));
			}
		}
	}

	@SuppressLint("NewApi")
	private synchronized void saveCacheData() {
		SharedPreferences.Editor editor = context.getSharedPreferences(packageName, Context.MODE_PRIVATE).edit();

		editor.clear();

        int index = 0;

        // If cacheData changes during iteration, the edit is never applied, so the previously
        // stored entries remain.
        try {
            for (CacheData current : cacheData.values()) {
                editor.putString("uri" + index, current.uri.toString());
                editor.putLong("lastAccessLong" + index, current.lastAccessTime.getMillis());
                index++;
            }

            editor.putInt("count", index);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            } else {
                editor.commit();
            }
        } catch (ConcurrentModificationException e) {
            // do nothing
        }
	}

	/**
	 * Deletes files in the storage directory last modified at least 24 hours ago, whatever their
	 * access times; cacheData is not touched. A file written 25 hours ago is deleted, one from 23
	 * hours ago stays.
	 */
	public void clearCache() {
		File dir = new File(localPath);
		if (dir.exists()) {
			if (dir.isDirectory()){
				File[] files = dir.listFiles();
				for (int i = 0 ; i < files.length ; i++) {
					long file_time = System.currentTimeMillis() - files[i].lastModified();
					if (file_time >= CACHE_MAX_ALIVE) {
						files[i].delete();
					}
				}
			}
		}
	}


	/**
	 * Evicts entries whose last access precedes the cutoff, removing both the map entry and its
	 * hash-named file. The cutoff is a fresh TimeInterval minus maxLifetime. With a null
	 * maxLifetime nothing is subtracted, so any entry accessed before that instant is removed.
	 */
	private synchronized void cleanImages() {
		ArrayList<CacheData>toClear = new ArrayList<>();

		TimeInterval oldestAllowedAccess = new TimeInterval();
		long millis = 0;
		if (maxLifetime != null) {
			millis = maxLifetime.getMillis();
		}
		oldestAllowedAccess = new TimeInterval(oldestAllowedAccess.getMillis() - millis);

		for (CacheData dataObject : cacheData.values()) {
			if (dataObject.lastAccessTime.getMillis() < oldestAllowedAccess.getMillis()) {
				toClear.add(dataObject);
			}
		}

		// Removal runs in a second loop because removing from cacheData while iterating its values
		// would throw ConcurrentModificationException.
		for (CacheData currObj : toClear) {
			cacheData.remove(currObj.uri);
			getLocalPath(currObj.uri).delete();
		}
	}

	/**
	 * The file name is the URI's hashCode in hex; a hash of 255 gives "ff".
	 */
	private File getLocalPath(Uri uri) {
		return new File(localPath + "/" + Integer.toHexString(uri.hashCode()));
	}

	/**
	 * Keeps at most maxImagesInMemory other entries' bitmaps alive, plus the new one. With a limit
	 * of zero or less, nothing is held in memory.
	 */
	private synchronized void addToMemoryCache(CacheData d, Bitmap bitmap) {
		if (maxImagesInMemory > 0) {
			// Clearing d first keeps it out of the count, so it can't be evicted in favor of older
			// entries.
			d.image = null;

			ArrayList<CacheData> memoryCachedImages = new ArrayList<>();

			try {
                for (CacheData current : cacheData.values()) {
                    if (current.image != null && current.image.get() != null) {
                        memoryCachedImages.add(current);
                    }
                }
            } catch (ConcurrentModificationException e) {
                // do nothing
            }

            if (memoryCachedImages.size() > maxImagesInMemory) {
                // Sorted newest access first (compareTo negated), so clearing from index
                // maxImagesInMemory drops the oldest. With a limit of 2 and four live images,
                // indices 2 and 3 are cleared.
                Collections.sort(memoryCachedImages, new  Comparator<CacheData>() {
                    @Override
                    public int compare(CacheData object1, CacheData object2) {
                        return -object1.lastAccessTime.compareTo(object2.lastAccessTime);
                    }
                });

                for (int i = maxImagesInMemory; i < memoryCachedImages.size(); i++) {
                    memoryCachedImages.get(i).image = null;
                }
            }

            d.image = new SoftReference<>(bitmap);
		}
	}

	/**
	 * Derives a flat file name from a URL. Everything from the first '?' is dropped unless '?' is
	 * at position 0, colons are removed, slashes become underscores, and a size suffix is added.
	 * "host/a/b.png?x=1" as a thumbnail gives "host_a_b.png_thumb". Null, empty or fully stripped
	 * input gives null.
	 */
	public static String getMediaFilename(String imageUrl, IMAGE_SIZE imageSize) {
		String filename = null;
		if ((imageUrl != null) && (imageUrl.length() > 0)) {
			int pos = imageUrl.indexOf("?");  // strip off any trailing parameters - they can't be part of the filename
			String cleansedUrl;
			if (pos <= 0)
				cleansedUrl = imageUrl;
			else
				cleansedUrl = imageUrl.substring(0, pos);
			filename = cleansedUrl.replace(":", "").replace("/", "_");
			if (filename.length() <= 0)
				filename = null;
			else {
				switch (imageSize) {
					case IMAGE_CACHE_THUMB:
						filename += "_thumb";
						break;
					case MOVIE_3GP:
						filename +=".3gp";
						break;
					case IMAGE_CACHE_FULL:
					default:
						break;
				}
			}
		}
		return filename;
	}

	public String getMediaFullFilePath(String imageUrl, IMAGE_SIZE imageSize) {
		String fileName = getMediaFilename(imageUrl, imageSize);
		return localPath + fileName;
	}

	/**
	 * Returns a memory-cached bitmap at once; otherwise returns null and reports later through the
	 * listener.
	 */
	public Bitmap get(Uri uri, Map<String, String> params, DownloadListener listener) {
		return cacheAndGet(uri, params, listener, true);
	}

	/**
	 * Drops only the bookkeeping entry; the file on disk and the persisted preferences stay until
	 * the next save.
	 */
	public synchronized void removeFromCache(Uri uri) {
		cacheData.remove(uri);
	}

	public Bitmap getCachedMedia(String imageUrl, IMAGE_SIZE imageSize) {
		String fullPathName = localPath + getMediaFilename(imageUrl, imageSize);
		return getCachedMedia(fullPathName);
	}

	/**
	 * Writes a PNG to the URL-derived path. Failures are printed and swallowed, so callers get no
	 * signal.
	 */
	public void saveImageToCache(String imageUrl, Bitmap image, IMAGE_SIZE imageSize) {
		String fullPathName = localPath + getMediaFilename(imageUrl, imageSize);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fullPathName);
			image.compress(Bitmap.CompressFormat.PNG, 90, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Treats files older than EXTERNAL_IMAGE_EXPIRATION as absent. A file last modified 15 days
	 * ago yields null and is not deleted.
	 */
	private Bitmap getCachedMedia(String fullPathName) {
		Bitmap bMap = null;
		File localFile = new File(fullPathName);
		if (localFile.exists()) {
			long fileLifeMsec = localFile.lastModified();
			if (fileLifeMsec + EXTERNAL_IMAGE_EXPIRATION > (new Date()).getTime()) {
				bMap = BitmapUtil.decode(context, fullPathName);
			}
		}
		return bMap;
	}

	/**
	 * The same age check taking a File; used after a media download completes.
	 */
	private Bitmap getCachedMedia(File localFile) {
		Bitmap bMap = null;
		if (localFile.exists()) {
			long fileLifeMsec = localFile.lastModified();
			if (fileLifeMsec + EXTERNAL_IMAGE_EXPIRATION > (new Date()).getTime()) {
				bMap = BitmapUtil.decode(context, localFile);
			}
		}
		return bMap;
	}

	public void getMediaImage(final String imageUrl, final IMAGE_SIZE imageSize, final DownloadListener listener) {

		getHandler().post(new Runnable() {
			@Override
			public void run() {

				if ((imageUrl != null) && (imageUrl.length() > 0)) {
					BaseApp baseApp = BaseApp.getBaseApplication();
					if (baseApp != null) {
						final String fullPathName = localPath + getMediaFilename(imageUrl, imageSize);
						final String finalUrl = "https://" + imageUrl;
						final boolean priority = false;
						final Bitmap bMap = getCachedMedia(fullPathName);
						if (bMap != null) {
							getUiHandler().post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.imageDownloaded(Uri.parse(finalUrl), bMap, DownloadListener.Result.NEW_IMAGE_SUCCESS);
									}
								}
							});
						} else {
							String udid = baseApp.getUserPrefs().getDeviceId();
							String token = baseApp.getUserPrefs().getToken();
							Map<String, String> dataToSend = new HashMap<>();
							dataToSend.put("udid", udid);
							dataToSend.put("token", token);
							// The "il" size parameter is sent only for thumbnails.
							if (imageSize == IMAGE_SIZE.IMAGE_CACHE_THUMB)
								dataToSend.put("msize", "il");

							final Uri uri = Uri.parse(finalUrl);
							final File localFile = new File(fullPathName);
							downloadQueue.add(uri, dataToSend, localFile, priority,
									new DownloadQueue.Listener() {
										@Override
										public void fileDownloaded(Uri uri, File file, DownloadQueue.Result result) {
                                            getHandler().post(new Runnable() {
                                                @Override
                                                public void run() {

                                                    final Bitmap decodedBitmap = getCachedMedia(localFile);
                                                    final DownloadListener.Result imgResult;
                                                    // FORBIDDEN maps to IMAGE_BLOCKED. Any other
                                                    // non-success, or a file that won't decode, maps to
                                                    // NEW_IMAGE_FAILURE.
                                                    if ((decodedBitmap == null) || (result != DownloadQueue.Result.SUCCESS)) {
                                                        if (result == DownloadQueue.Result.FORBIDDEN)
                                                            imgResult = DownloadListener.Result.IMAGE_BLOCKED;
                                                        else
                                                            imgResult = DownloadListener.Result.NEW_IMAGE_FAILURE;
                                                    } else
                                                        imgResult = DownloadListener.Result.NEW_IMAGE_SUCCESS;
                                                    getUiHandler().post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (listener != null) {
                                                                listener.imageDownloaded(uri, decodedBitmap, imgResult);
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                        }
									});
						}
					}
				}
			}
		});
	}

	public void cache(Uri uri) {
		downloadIfNeeded(uri, null, null, false);
	}

	public void cache(Uri uri, Map<String, String> params) {
		downloadIfNeeded(uri, params, null, false);
	}

	/**
	 * Registers the URI in cacheData and queues a download when the hash-named file is missing or
	 * the memory layer is disabled; returns true only when queued. The boolean goes to the queue's
	 * fourth parameter, which cacheAndGet fills with its priority.
	 */
	private synchronized boolean downloadIfNeeded(final Uri uri, final Map<String, String> params,
			final DownloadListener listener, boolean externalImageDownload) {
		if (uri != null) {
			final File localFile = getLocalPath(uri);
			CacheData data = cacheData.get(uri);

			if (data == null) {
				CacheData newData = new CacheData(uri);
				cacheData.put(uri, newData);
			}

			if (!localFile.exists() || maxImagesInMemory <= 0) {
				downloadQueue.add(uri, params, localFile, externalImageDownload, new DownloadQueue.Listener() {
					@Override
					public void fileDownloaded(Uri uri, File file, DownloadQueue.Result result) {
						// getCachedImage either returns a memory hit without invoking the
						// callback, or returns null and invokes it, so the listener is notified
						// once.
						if (listener != null) {
							Bitmap image = getCachedImage(uri, new TextPlusAPI.DataCallback<Bitmap>() {
								@Override
								public void callback(final Bitmap data) {
									getUiHandler().post(new Runnable() {
										@Override
										public void run() {
											DownloadListener.Result imageResult = DownloadListener.Result.NEW_IMAGE_SUCCESS;
											if (data == null) {
												imageResult = DownloadListener.Result.NEW_IMAGE_FAILURE;
											}
											listener.imageDownloaded(uri, data, imageResult);
										}
									});
								}
							});

							if (image != null) {
								DownloadListener.Result imageResult = DownloadListener.Result.NEW_IMAGE_SUCCESS;
								if (!(result == DownloadQueue.Result.SUCCESS)) {
									imageResult = DownloadListener.Result.NEW_IMAGE_FAILURE;
								}
                                listener.imageDownloaded(uri, image, imageResult);
							}
						}
					}
				});
				return true;
			}
		}
		return false;
	}

	/**
	 * On a memory hit the listener is called synchronously with NO_NEW_IMAGE; disk or download
	 * results arrive later on the main thread.
	 */
	private Bitmap cacheAndGet(final Uri uri, final Map<String, String> params, final DownloadListener listener,
			final boolean priority) {
		Bitmap bitmap = getCachedImage(uri, new TextPlusAPI.DataCallback<Bitmap>(){
			@Override
			public void callback(final Bitmap data) {
				if (data == null) {
					getUiHandler().post(new Runnable() {
						@Override
						public void run() {
							// Not queued means the file is present and memory caching is on, so
							// the miss is reported as a failure instead of downloading again.
							boolean queued = downloadIfNeeded(uri, params, listener, priority);
							if (!queued && listener != null) {
								listener.imageDownloaded(uri, null, DownloadListener.Result.NEW_IMAGE_FAILURE);
							}
						}
					});
				} else {
					if (listener != null) {
						getUiHandler().post(new Runnable() {
							@Override
							public void run() {
								listener.imageDownloaded(uri, data, DownloadListener.Result.NEW_IMAGE_SUCCESS);
							}
						});
					}
				}
			}
		});
		if (bitmap != null && listener != null) {
			listener.imageDownloaded(uri, bitmap, DownloadListener.Result.NO_NEW_IMAGE);
		}
		return bitmap;
	}

	/**
	 * Checks the memory layer first, resetting a reference the collector has cleared. On a miss
	 * with the file present, decoding runs on the worker thread and the callback gets the result.
	 * An unknown URI or missing file calls back with null at once. Only a memory hit is returned.
	 * Every successful read refreshes the access time, prunes and persists.
	 */
	private synchronized Bitmap getCachedImage(final Uri uri, final TextPlusAPI.DataCallback<Bitmap> callback) {
		Bitmap bitmap = null;

		if (uri != null) {
			final File localFile = getLocalPath(uri);
			CacheData data = cacheData.get(uri);

			if (data == null) {
				callback.callback(null);
			} else {
				SoftReference<Bitmap> value = data.image;
				if (value != null) {
					bitmap = value.get();
					if (bitmap == null) {
						data.image = null;
					}
				}

				if (bitmap == null && localFile.exists()) {
					final CacheData finalData = data;
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							Bitmap image = BitmapUtil.decode(context, localFile);

							if (image != null) {
								addToMemoryCache(finalData, image);
							} else  {
								// An undecodable file is deleted so a later request downloads it
								// again.
								localFile.delete();
							}

							if (image != null) {
								finalData.lastAccessTime = new TimeInterval();
								cleanImages();
								saveCacheData();
							}

							callback.callback(image);
						}
					});
				} else if (bitmap == null) {
					callback.callback(null);
				}

				if (bitmap != null) {
					data.lastAccessTime = new TimeInterval();
					cleanImages();
					saveCacheData();
				}
			}
		}
		return bitmap;
	}


	public interface DownloadListener {
		/**
		 * NO_NEW_IMAGE marks a synchronous memory hit; IMAGE_BLOCKED comes only from a forbidden
		 * media download.
		 */
		public enum Result {
			NO_NEW_IMAGE, NEW_IMAGE_SUCCESS, NEW_IMAGE_FAILURE, IMAGE_BLOCKED
		}

		public void imageDownloaded(Uri uri, Bitmap image, Result result);
	}

	/**
	 * The bitmap is held softly so the collector can reclaim it under memory pressure. Only the
	 * URI and access time are persisted.
	 */
	private static class CacheData {
		public final Uri uri;
		public TimeInterval lastAccessTime;
		public transient SoftReference<Bitmap> image;

		public CacheData(Uri uri) {
			this(uri, new TimeInterval());
		}

		public CacheData(Uri uri, TimeInterval lastAccessTime) {
			this.uri = uri;
			this.lastAccessTime = lastAccessTime;
		}
	}

	public enum IMAGE_SIZE {
		IMAGE_CACHE_THUMB, IMAGE_CACHE_FULL, MOVIE_3GP
	}

}
