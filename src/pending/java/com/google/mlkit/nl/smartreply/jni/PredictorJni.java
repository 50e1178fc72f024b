/*
 * Drives two native models through JNI: a sensitive-content filter read from a bundled asset and a
 * reply predictor loaded from a memory-mapped buffer. Calls run in order. init loads the library
 * and both models and returns the predictor's native pointer, predict takes that pointer back and
 * screens the texts through the filter first, and destroy frees both models. This object keeps the
 * filter handle in a field, while the caller holds the predictor pointer.
 */
package com.google.mlkit.nl.smartreply.jni;

import android.content.Context;
import android.content.res.AssetManager;

import androidx.annotation.Keep;

import com.google.android.apps.common.proguard.UsedByNative;
import com.google.android.gms.common.logging.Logger;
import com.google.android.gms.internal.mlkit_naturallanguage.zzm;
import com.google.mlkit.nl.smartreply.api.ReplyContextElementNative;
import com.google.mlkit.nl.smartreply.api.SmartReplyNative;
import com.google.mlkit.nl.smartreply.api.SmartReplyResultNative;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Java wrapper for the predictor and sensitive filter JNI functionality.
 */
public class PredictorJni {
  public final Logger logger;

  public final AssetManager assets;

  /**
   * Static, so it is shared by every instance and the library is loaded at most once per process.
   * Being volatile lets the unlocked first check in ensureLibraryLoaded see a write made under
   * loadLock.
   */
  public static volatile boolean libraryLoaded;

  public static final Object loadLock = new Object();

  // Name of the asset file that contains the sensitive filter model.
  @Keep
  @UsedByNative("sensitive_classifier_jni.cc")
  private static final String SENSITIVE_FILTER_MODEL_ASSET_FILE_NAME = "sensitive_model_020817.pb";

  // Pointer to Sensitive Filter model.
  @Keep
  @UsedByNative("sensitive_classifier_jni.cc")
  private long kSensitiveFilterModelPtr = 0;

  public PredictorJni(Context context) {
    logger = new Logger("PredictOnDevice", "PredictorJni");
    assets = context.getAssets();
  }

  /**
   * Returns 0 both when the library fails to load and when the filter asset cannot be read, so
   * callers cannot tell these apart; otherwise returns whatever initFromAssetJNI yields.
   */
  public final long init(MappedByteBuffer mappedByteBuffer) {
    logger.v("init.start()");
    // Load native library.
    if (!ensureLibraryLoaded()) {
      return 0;
    }

    // Load Sensitive Filter model.
    try (InputStream inputStream = assets.open(SENSITIVE_FILTER_MODEL_ASSET_FILE_NAME)) {
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      zzm.zza(inputStream);
      zzm.zza(outputStream);
      // Copies the asset in 4096-byte chunks until read returns -1, so the whole model ends up in
      // one byte array for the native loader.
      byte[] buffer = new byte[1024 * 4];
      int len;
      while ((len = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, len);
      }
      kSensitiveFilterModelPtr = loadSensitiveFilterModel(outputStream.toByteArray());
    } catch (IOException ioException) {
      logger.e("Couldn't load model", ioException);
      return 0;
    }

    // Init Predictor model.
    long predictorNativePointer = initFromAssetJNI(mappedByteBuffer);

    logger.v("init.end()");
    return predictorNativePointer;
  }

  public final SmartReplyResultNative predict(
      long predictorNativePointer, List<ReplyContextElementNative> replyContext, int suggestionsCount) {
    logger.v("hobbes_predict.start()");
    // Apply the sensitive filtering.
    ArrayList<String> replyContextTexts = new ArrayList<>();
    // Only the text of each element reaches the filter; timestamps and user ids go to the
    // predictor unchanged.
    for (ReplyContextElementNative replyContextElementNative : replyContext) {
      replyContextTexts.add(replyContextElementNative.getText());
    }

    if (isSensitive(replyContextTexts)) {
      // Status 1: the conversation was flagged as sensitive.
      return new SmartReplyResultNative(
          1, null);
    }
    // Reached only when the filter did not flag the texts, so the predictor never runs on a
    // flagged conversation.
    SmartReplyResultNative predictResult =
        predictHobbesJNI(predictorNativePointer, replyContext, suggestionsCount);
    logger.v("hobbes_predict.end()");
    return predictResult;
  }

  public final void destroy(long predictorNativePointer) {
    logger.v("destroy.start()");
    // Frees the caller's predictor first, then the filter this object owns, and resets the filter
    // handle to its initial 0.
    deinitJNI(predictorNativePointer);
    internalCloseSensitiveFilter();
    kSensitiveFilterModelPtr = 0;
    logger.v("destroy.end()");
  }

  public final boolean ensureLibraryLoaded() {
    // Double-checked locking: this check skips the lock once the library is loaded, and the second
    // check inside the lock stops a thread that waited there from loading it again.
    if (libraryLoaded) {
      return true;
    }
    synchronized (loadLock) {
      if (libraryLoaded) {
        return true;
      }
      try {
        System.loadLibrary("predictor_jni");
        libraryLoaded = true;
      } catch (UnsatisfiedLinkError error) {
        // A failed load leaves the flag false, so the next call tries System.loadLibrary again.
        logger.e("System.loadLibrary failed", error);
      }
      return libraryLoaded;
    }
  }

  @Keep
  private native long initFromAssetJNI(MappedByteBuffer mappedByteBuffer);

  @Keep
  private native SmartReplyResultNative predictHobbesJNI(
      long predictorNativePointer,
      List<ReplyContextElementNative> replyContext,
      int suggestionsCount);

  @Keep
  private native SmartReplyNative[] predictExpanderJNI(long predictorNativePointer, String message);

  @Keep
  public native int setBlacklists(long predictorNativePointer, String langad, String lang0, String mid);

  @Keep
  private native void deinitJNI(long predictorNativePointer);

  // JNI functions for initializing and running Sensitive Filter model.
  @Keep
  @UsedByNative("sensitive_classifier_jni.cc")
  private native long loadSensitiveFilterModel(byte[] model);

  @Keep
  @UsedByNative("sensitive_classifier_jni.cc")
  private native boolean isSensitive(ArrayList<String> texts);

  @Keep
  @UsedByNative("sensitive_classifier_jni.cc")
  private native void internalCloseSensitiveFilter();
}
