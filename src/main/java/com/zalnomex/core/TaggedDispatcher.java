/*
 * Packs many small callbacks into one class: each instance holds a kind and a captured payload,
 * and both accept and apply switch on the kind. Each case casts the payload and the incoming
 * value, then passes them to a static helper or runs a short inline step. One instance can serve
 * as an RxJava Consumer or Function, but only the kinds handled by the method actually called make
 * sense, and unmatched kinds fall to that method's default branch.
 */
package com.zalnomex.core;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalnomex.common.Action1;
import com.zalnomex.core.authentication.UserAccountManagerImpl;
import com.zalnomex.core.contentmanagement.UserOwnedContentManagerImpl;
import com.zalnomex.core.downloading.FeedManager;
import com.zalnomex.core.downloading.FeedManagerImpl;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexCategoriesList;
import com.zalnomex.core.storage.CachedMediaFilesManager;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.internal.firebase.inappmessaging.v1.CampaignProto$ThickContent;
import com.gartabex.android.camera.CameraActivity;
import com.gartabex.android.customize.CustomizeConversationFragment;
import com.gartabex.android.fragment.ContactsAddFavoritesFragment;
import com.gartabex.android.fragment.DialerFragment;
import com.gartabex.android.fragment.MultiMediaMenuFragment$VideoPickRunnable;
import com.gartabex.android.video.VideoTrimView;
import com.gartabex.android.video.VideoTrimmerDialogFragment;
import com.gartabex.android.view.TopUpElement;

import inapp.SessionStore;

import logging.AuthLogger;

import app.grpc.InAppMessageContainer;

import java.io.File;

// Function and consumer whose action is chosen by kind, applied to the captured payload.
public final class TaggedDispatcher implements io.reactivex.functions.Function<Object, Object>, io.reactivex.functions.Consumer<Object> {
    /**
     * The same kind drives both accept and apply. accept has cases 0 to 11 plus a default, and
     * apply has cases 0 to 4 plus a default (case 3, In-App Messaging's own campaign fetch, is
     * left out: see README). The payload and input must have the types cast for
     * that kind, or a ClassCastException is thrown.
     */
    public final int kind;
    /**
     * Captured state for the chosen kind, such as a callback, a fragment, a session or a message;
     * it is never reassigned.
     */
    public final Object payload;

    /**
     * The payload comes first and the kind second, the reverse of the field order.
     */
    public TaggedDispatcher(Object object, int n5) {
        this.kind = n5;
        this.payload = object;
    }

    @Override
    public void accept(Object object) {
        switch (this.kind) {
            case 0: {
                UserOwnedContentManagerImpl.onError((Runnable) this.payload, (Throwable) object);
                return;
            }
            case 1: {
                FeedManagerImpl.onCategories((io.reactivex.disposables.Disposable[]) this.payload, (ZalnomexCategoriesList) object);
                return;
            }
            case 2: {
                CachedMediaFilesManager.onFile((io.reactivex.subjects.a_2) this.payload, (File) object);
                return;
            }
            case 3: {
                ((Action1) this.payload).call((ZalnomexCategoriesList) object);
                return;
            }
            case 4: {
                SessionStore session = (SessionStore) this.payload;
                InAppMessageContainer response = (InAppMessageContainer) object;
                // A device already marked as a test device skips both the fresh-install count and
                // the message scan.
                if (!session.testDevice) {
                    // Because of the short-circuit, the count only rises while the install is
                    // still fresh. With fetchCount at 4, this fetch makes it 5, so the flag is
                    // cleared in memory and in storage, and later fetches stop counting.
                    if (session.freshInstall && ++session.fetchCount >= 5) {
                        session.freshInstall = false;
                        session.storage.setBoolean("fresh_install", false);
                    }
                    // The first message whose B() is true marks the device as a test device,
                    // persists that, logs, and ends the scan; later messages are not checked.
                    for (CampaignProto$ThickContent content : response.getMessages()) {
                        if (content.B()) {
                            session.testDevice = true;
                            session.storage.setBoolean("test_device", true);
                            AuthLogger.logDebug();
                            return;
                        }
                    }
                }
                return;
            }
            case 5: {
                CameraActivity.onResult((CameraActivity) this.payload, object);
                return;
            }
            case 6: {
                CustomizeConversationFragment.onResult((CustomizeConversationFragment) this.payload, object);
                return;
            }
            case 7: {
                ((ContactsAddFavoritesFragment) this.payload).showDialog((String) object);
                return;
            }
            case 8: {
                DialerFragment.onAmount((DialerFragment) this.payload, (Double) object);
                return;
            }
            case 9: {
                MultiMediaMenuFragment$VideoPickRunnable videoPickRunnable = (MultiMediaMenuFragment$VideoPickRunnable) this.payload;
                String path = (String) object;
                // The picked path is passed on with a fixed MIME type of video/mp4.
                videoPickRunnable.owner.parent.onVideoSelected(path, "video/mp4", "");
                return;
            }
            case 10: {
                // Here the payload is the message text and the incoming value is the Context, the
                // reverse of most other cases.
                String message = (String) this.payload;
                Toast.makeText((Context) object, message, Toast.LENGTH_LONG).show();
                return;
            }
            case 11: {
                VideoTrimView.onLinearLayout((VideoTrimView) this.payload, (LinearLayout) object);
                return;
            }
            // Kinds 12 and above, and negative kinds, land here and need a View payload.
            default: {
                TopUpElement.onEvent((View) this.payload, object);
                return;
            }
        }
    }

    @Override
    public Object apply(Object object) {
        switch (this.kind) {
            case 0: {
                return FeedManagerAsyncWrapper.mapByName((String) this.payload, (FeedManager) object);
            }
            case 1: {
                return UserAccountManagerImpl.mapName((UserAccountManagerImpl) this.payload, (String) object);
            }
            case 2: {
                TaskCompletionSource completionSource = (TaskCompletionSource) this.payload;
                Throwable throwable = (Throwable) object;
                // setException takes an Exception, so a Throwable that is not one, such as an
                // Error, is wrapped in a RuntimeException before being set.
                if (throwable instanceof Exception) {
                    completionSource.setException((Exception) throwable);
                } else {
                    completionSource.setException(new RuntimeException(throwable));
                }
                return io.reactivex.internal.operators.maybe.c_2.c;
            }
            // The input is ignored and the captured message is returned unchanged.
            case 4: {
                return (CampaignProto$ThickContent) this.payload;
            }
            // Kind 3, and any kind above 4 or below 0, reaches this branch, which needs a
            // VideoTrimmerDialogFragment payload.
            default: {
                return VideoTrimmerDialogFragment.mapResult((VideoTrimmerDialogFragment) this.payload, object);
            }
        }
    }
}
