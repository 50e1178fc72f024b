/*
 * Supplies gallery thumbnails to views that ask for them by an integer index. It reads the
 * device's image files from MediaStore, skips non-images and files over 32 MiB, shuffles them, and
 * decodes thumbnails on a priority thread pool, keeping a pool of up to 64 preloaded bitmaps. Each
 * index, taken modulo the image count, maps to a slot that is filled the first time it is
 * requested: from the cache, from the preloaded pool, or, when neither has anything, by queuing
 * the consumer until a load finishes. Background results are posted to the main looper, where
 * loadingCount, the pool, the slots and the waiting queue are updated, and close stops the pool.
 */
package com.gartabex.android.view;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import android.util.LruCache;

import com.gartabex.android.util.ThumbnailUtil;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RiskyPicImageList implements Closeable {
    /**
     * A consumer may report any int index, including negatives; setBitmap can receive null when a
     * thumbnail could not be decoded.
     */
    public interface Consumer {
        int getImageIndex();

        void setBitmap(Bitmap bitmap, String url);
    }

    @SuppressWarnings("unused")
    public interface OnPreloadedCountChangedListener {
        void onPreloadedCountChanged(RiskyPicImageList imageList);
    }

    /**
     * 32 × 1024 × 1024 = 33,554,432 bytes; images with a larger SIZE value are left out of the
     * list.
     */
    private static final int SIZE_LIMIT = 32 * 0x400 * 0x400;

    /**
     * Images assigned to consumer indices; entries stay null until assigned.
     */
    private final List<ImageInfo> imageList;

    public int size() {
        return imageList.size();
    }

    public boolean isEmpty() {
        return imageList.isEmpty();
    }

    /**
     * The number of images available to be shown immediately.
     */
    public int getPreloadedImagesCount() {
        return loadedImages.size();
    }

    private OnPreloadedCountChangedListener preloadListener;

    public void setOnPreloadedCountChangedListener(OnPreloadedCountChangedListener listener) {
        preloadListener = listener;
    }

    private final Context context;
    private final List<ImageInfo> sourceImages;
    /**
     * FIFO pool of decoded thumbnails; getThumbnail takes the oldest first.
     */
    private final LinkedList<CachedImageInfo> loadedImages = new LinkedList<>();
    private final ExecutorService executorService;
    /**
     * Raised by each loadThumbnail call and lowered on the main thread when that load's result
     * arrives; zero together with an empty sourceImages means no further image can come.
     */
    private int loadingCount = 0;
    /**
     * Consumers with nothing to show yet; high-priority requests go to the front and the first
     * consumer in the queue is served first.
     */
    private final LinkedList<Consumer> waitingConsumers = new LinkedList<>();
    /**
     * android.util.LruCache counts entries by default, so this keeps the 64 most recently used
     * thumbnails, keyed by MediaStore id; it is safe to call from the worker threads.
     */
    private final LruCache<Long, Bitmap> microBitmapCache = new LruCache<>(RECENT_CACHE_COUNT);
    /**
     * Checked by each queued task so that work queued before close is skipped.
     */
    private boolean closed = false;

    /**
     * Number of images to preload into memory.
     */
    private static final int PRELOAD_COUNT = 64;

    /**
     * Number of recently used bitmaps to keep cached.
     */
    private static final int RECENT_CACHE_COUNT = 64;

    private static final boolean TEST_ORDERING = false; // set to true to test ordering and to avoid preloading
    private static final boolean TEST_EMPTY_CACHE = false; // set to true to debug the case when there are no preloaded images
    private static final boolean TEST_DEBUG_LOG = false;

    public static final String TAG = RiskyPicImageList.class.getSimpleName();

    @SuppressWarnings("ConstantConditions")
    public RiskyPicImageList(Context context) {
        this.context = context;
        // sourceImages holds the images not yet loaded; preloading takes them from the end.
        sourceImages = getImageUrlList();
        if (!TEST_ORDERING) {
            Collections.shuffle(sourceImages);
        }
        // the size of imageList is always the same
        // the imageList indices correspond to the normalized consumer indices
        // until they are assigned, the list entries are nulls
        imageList = new ArrayList<>(Collections.nCopies(sourceImages.size(), (ImageInfo) null));
        executorService = createExecutor();
        // Starts up to 64 background loads, fewer if the device has fewer images.
        preloadImages(TEST_EMPTY_CACHE ? 0 : PRELOAD_COUNT);
    }

    public void getThumbnail(@NonNull Consumer consumer) {
        getThumbnail(consumer, false);
    }

    public void getThumbnailWithHighPriority(@NonNull Consumer consumer) {
        getThumbnail(consumer, true);
    }

    /**
     * Either delivers a bitmap now, starts a load, or queues the consumer; removing it first keeps
     * a consumer that asks again from being queued twice.
     */
    private void getThumbnail(@NonNull Consumer consumer, boolean priority) {
        // to speed things up, remove consumer, then reinsert later if necessary
        final int index = consumer.getImageIndex();
        waitingConsumers.remove(consumer);
        final int imageIndex = normalizeIndex(index);
        final ImageInfo imageInfo = imageList.get(imageIndex);
        if (imageInfo != null) {
            // A slot that already has an image always keeps it; an evicted bitmap is decoded again
            // with direct priority and the consumer's own index.
            Bitmap bitmap = microBitmapCache.get(imageInfo.id);
            if (bitmap != null) {
                consumer.setBitmap(bitmap, imageInfo.url);
            } else {
                loadThumbnail(imageInfo, index, consumer);
            }
        } else if (!loadedImages.isEmpty()) {
            // if we don't have an image associated with this, but we have at least one precached
            // image, get it!
            CachedImageInfo cachedImageInfo = loadedImages.removeFirst();
            if (preloadListener != null) {
                preloadListener.onPreloadedCountChanged(this);
            }
            imageList.set(imageIndex, cachedImageInfo.imageInfo);
            consumer.setBitmap(cachedImageInfo.bitmap, cachedImageInfo.imageInfo.url);
            // also in the background, load another precached image!
            preloadImages(1);
        } else if (priority) {
            // nothing to satisfy the consumer; insert at the beginning so
            // that it's first in line when we're populating it
            waitingConsumers.addFirst(consumer);
        } else {
            // nothing to satisfy the consumer; insert at the end so
            // that it's last in line
            waitingConsumers.addLast(consumer);
        }
    }

    /**
     * Java's % keeps the sign of the dividend, so negatives are shifted up: with 10 images, 23 → 3
     * and -3 → -3 → 7. With no images the modulo throws ArithmeticException.
     */
    private int normalizeIndex(int index) {
        // normalize imageIndex between 0 and images.size()
        index %= size();
        return index < 0 ? index + size() : index;
    }

    @Override
    public void close() {
        closed = true;
        executorService.shutdown();
    }

    /**
     * id is the MediaStore _ID, used as the cache key; url is the DATA column value handed to the
     * thumbnail decoder.
     */
    private static class ImageInfo {
        public final long id;
        public final String url;

        public ImageInfo(long id, String url) {
            this.id = id;
            this.url = url;
        }
    }


    private static class CachedImageInfo {
        public final ImageInfo imageInfo;
        public final Bitmap bitmap;

        public CachedImageInfo(ImageInfo imageInfo, Bitmap bitmap) {
            this.imageInfo = imageInfo;
            this.bitmap = bitmap;
        }
    }

    /**
     * Returns an empty list when the query yields no cursor or no rows; rows with a null or
     * non-image MIME type are skipped.
     */
    private List<ImageInfo> getImageUrlList() {
        List<ImageInfo> imageUrls = new ArrayList<>();

        String[] columns = new String[] {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.SIZE
        };
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                int idColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int mimeTypeColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
                int sizeColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(idColumnIndex);
                    String url = cursor.getString(dataColumnIndex);
                    String mimeType = cursor.getString(mimeTypeColumnIndex);
                    long size = cursor.getLong(sizeColumnIndex);
                    if (mimeType != null && mimeType.startsWith("image/") && size <= SIZE_LIMIT) {
                        imageUrls.add(new ImageInfo(id, url));
                    }
                }
            }
            cursor.close();
        }

        return imageUrls;
    }

    /**
     * Carries the priority that the executor's queue sorts on.
     */
    private abstract static class RunnableWithPriority implements Runnable {
        public final int priority;

        public RunnableWithPriority(int priority) {this.priority = priority;}
    }

    /**
     * Runs on the main thread. index Integer.MAX_VALUE marks a preload; any other index is a
     * direct request for that consumer, delivered only if the consumer still reports that index
     * after the load.
     */
    private void produceImage(ImageInfo imageInfo, Bitmap bitmap, int index, Consumer consumer) {
        boolean consumed = false;
        if (consumer != null) {
            if (consumer.getImageIndex() == index) {
                // a direct request for this index: hand the image to that consumer
                consumer.setBitmap(bitmap, imageInfo.url);
                consumed = true;
            }
        }
        if (!consumed) {
            // find a consumer to consume this image
            while (!consumed && !waitingConsumers.isEmpty()) {
                // A queued consumer whose slot has already been filled is taken off the queue
                // without receiving this image.
                final Consumer waitingConsumerCandidate = waitingConsumers.removeFirst();
                final int imageIndex = normalizeIndex(waitingConsumerCandidate.getImageIndex());
                if (imageList.get(imageIndex) == null) {
                    imageList.set(imageIndex, imageInfo);
                    waitingConsumerCandidate.setBitmap(bitmap, imageInfo.url);
                    consumed = true;
                    break;
                }
            }
        }
        // A consumed preload is replaced by one new preload, so the pool keeps its size. An
        // unconsumed preload joins the pool. An unconsumed direct load is dropped, though its
        // bitmap stays in the cache.
        if (consumed) {
            // preloadImages(0) loads nothing but still runs its final check, which serves waiting
            // consumers again once no source images or loads remain.
            preloadImages(index == Integer.MAX_VALUE ? 1 : 0);
        } else if (index == Integer.MAX_VALUE) {
            loadedImages.add(new CachedImageInfo(imageInfo, bitmap));
            if (preloadListener != null) {
                preloadListener.onPreloadedCountChanged(this);
            }
        }
    }

    private static class RunnableWithPriorityComparator<T extends RunnableWithPriority> implements Comparator<T> {
        @Override
        public int compare(T lhs, T rhs) {
            // Higher values sort first, so direct loads (10) are taken from the queue before
            // preloads (0).
            return rhs.priority - lhs.priority;
        }
    }

    /**
     * Takes images from the end of sourceImages. Once sourceImages is empty and no load is in
     * flight, no new image can arrive, so each waiting consumer asks again and is served from its
     * slot, the cache or a reload, or is queued again.
     */
    private void preloadImages(int numberOfImages) {
        if (TEST_ORDERING) {
            return;
        }

        int imagesSoFar = 0;
        while (imagesSoFar < numberOfImages && !sourceImages.isEmpty()) {
            imagesSoFar++;
            final ImageInfo imageInfo = sourceImages.remove(sourceImages.size() - 1);
            loadThumbnail(imageInfo, Integer.MAX_VALUE, null);
        }
        if(sourceImages.isEmpty()
                && loadingCount == 0
                && !waitingConsumers.isEmpty()) {
            // Iterates over a copy because getThumbnail removes consumers from and adds them to
            // waitingConsumers.
            for (Consumer consumer : new ArrayList<>(waitingConsumers)) {
                getThumbnail(consumer);
            }
        }
    }

    private void loadThumbnail(final ImageInfo imageInfo, final int index, final Consumer consumer) {
        loadingCount++;
        if (executorService.isShutdown()) {
            return;
        }

        // A one-element array lets the worker thread hand the bitmap to the runnable it posts to
        // the main thread.
        final Bitmap[] result = { null };
        // preloads run after direct requests
        final int priority = index == Integer.MAX_VALUE ? 0 : 10;
        // execute, unlike submit, queues the object itself, so the comparator can read its
        // priority field.
        executorService.execute(new RunnableWithPriority(priority) {
            @Override
            public void run() {
                if (closed) {
                    return;
                }

                try {
                    Bitmap bitmap = ThumbnailUtil.getAspectRatioThumbnail(context, imageInfo.url);
                    if (bitmap != null) {
                        microBitmapCache.put(imageInfo.id, bitmap);
                    }
                    result[0] = bitmap;
                } catch (CancellationException ignored) {
                    // quiet termination
                    return;
                }

                // Posting to the main looper keeps all of the list's bookkeeping on one thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        loadingCount--;

                        Bitmap bitmap = result[0];
                        produceImage(imageInfo, bitmap, index, consumer);
                    }
                });
            }
        });
    }

    /**
     * Uses one thread fewer than the processor count, at least one: 8 processors give 7 threads, 1
     * or 2 give 1. Core and maximum sizes are equal, so the thread count is fixed, and the
     * priority queue grows past its initial capacity of 20 as needed.
     */
    private static ExecutorService createExecutor() {
        PriorityBlockingQueue<Runnable> queue =
                new PriorityBlockingQueue<>(20, new RunnableWithPriorityComparator());
        int availableProcessors = Math.max(1, Runtime.getRuntime().availableProcessors() - 1);
        return new ThreadPoolExecutor(availableProcessors, availableProcessors,
                0L, TimeUnit.MILLISECONDS, queue);
    }
}
