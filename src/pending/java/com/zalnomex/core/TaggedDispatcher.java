package com.zalnomex.core;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import functional.Observer;
import functional.RxFunction;

import com.applovin.exoplayer2.callbacks.s_2;
import com.applovin.exoplayer2.callbacks.t_2;
import com.zalnomex.common.Action1;
import com.zalnomex.common.utils.SchedulerProvider;
import com.zalnomex.common.utils.TaggedCallable;
import com.zalnomex.core.authentication.AuthFlowFunction;
import com.zalnomex.core.authentication.AuthLogConsumer;
import com.zalnomex.core.authentication.UserAccountManagerImpl;
import com.zalnomex.core.contentmanagement.ResponseConsumerSwitch;
import com.zalnomex.core.contentmanagement.UserOwnedContentManagerImpl;
import com.zalnomex.core.downloading.FeedDownloadFunction;
import com.zalnomex.core.downloading.FeedManager;
import com.zalnomex.core.downloading.FeedManagerImpl;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexCategoriesList;
import com.zalnomex.core.storage.CachedMediaFilesManager;
import com.zalnomex.core.storage.MediaFileConsumer;
import com.google.android.gms.tasks.Task;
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

import fusion.FuseToStream;

import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.maybe.MaybeCreate;
import io.reactivex.internal.operators.maybe.MaybeFlatten;
import io.reactivex.internal.operators.maybe.MaybeObserveOn;
import io.reactivex.internal.operators.maybe.MaybeSwitchIfEmpty;
import io.reactivex.internal.operators.maybe.MaybeToFlowable;
import io.reactivex.internal.operators.maybe.MaybeZipArray;

import inapp.AccountStore;
import inapp.CampaignCache;
import inapp.CampaignResultFunction;
import inapp.SessionStore;
import inapp.TriggerEventFunction;

import logging.AuthLogger;

import app.grpc.InAppMessage;
import app.grpc.InAppMessageContainer;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.Executor;

import reactive.RxScheduler;
import reactive.RxSource;
import reactive.RxSourceContract;
import reactive.RxStream;

// Function and consumer whose action is chosen by kind, applied to the captured payload.
public final class TaggedDispatcher implements RxFunction, Observer {
    /**
     * The same kind drives both accept and apply. accept has cases 0 to 11 plus a default, and
     * apply has cases 0 to 4 plus a default. The payload and input must have the types cast for
     * that kind, or a ClassCastException is thrown.
     */
    public final int kind;
    public final Object payload;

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
                FeedManagerImpl.onCategories((io.reactivex.disposables.b_2[]) this.payload, (ZalnomexCategoriesList) object);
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
                // Test devices skip both updates below. Because of the short-circuit, fetchCount
                // only grows while freshInstall is true. Going from 4 to 5 clears the flag and
                // persists it, so the fifth fetch ends the fresh-install state.
                if (!session.testDevice) {
                    if (session.freshInstall && ++session.fetchCount >= 5) {
                        session.freshInstall = false;
                        session.storage.setBoolean("fresh_install", false);
                    }
                    // The first message whose B() is true marks the device as a test device,
                    // persists that, and stops the scan. The remaining messages are not checked.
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
                // The MIME type is always "video/mp4", whatever the path's extension.
                videoPickRunnable.owner.parent.onVideoSelected(path, "video/mp4", "");
                return;
            }
            case 10: {
                String message = (String) this.payload;
                // A duration of 1 is Toast.LENGTH_LONG.
                Toast.makeText((Context) object, message, 1).show();
                return;
            }
            case 11: {
                VideoTrimView.onLinearLayout((VideoTrimView) this.payload, (LinearLayout) object);
                return;
            }
            default: {
                // Every kind from 12 upward lands here.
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
                // setException accepts only Exception, so Errors and other throwables are wrapped
                // in a RuntimeException first.
                if (throwable instanceof Exception) {
                    completionSource.setException((Exception) throwable);
                } else {
                    completionSource.setException(new RuntimeException(throwable));
                }
                return io.reactivex.internal.operators.maybe.c_2.c;
            }
            case 3: {
                // The pipeline is assembled here and runs only when the returned stream is
                // subscribed. The storage read, impression load and installation tasks are
                // requested during assembly, though.
                AccountStore store = (AccountStore) this.payload;
                String trigger = (String) object;
                CampaignCache cache = store.campaignCache;
                TaggedCallable readMemory = new TaggedCallable(cache, 1);
                io.reactivex.internal.operators.maybe.h_2 fromMemory = new io.reactivex.internal.operators.maybe.h_2<>(readMemory);
                RxSource fromStorage = cache.storage.read(InAppMessageContainer.defaultInstance());
                MediaFileConsumer keepInMemory = new MediaFileConsumer(cache, 4);
                Functions.o_2 noOp = Functions.d;
                io.reactivex.internal.operators.maybe.o_2 storedAndKept = new io.reactivex.internal.operators.maybe.o_2<>(fromStorage,
                        keepInMemory, noOp);
                // Memory is tried first. Storage is read only when memory yields nothing.
                MaybeSwitchIfEmpty memoryOrStorage = new MaybeSwitchIfEmpty<>(fromMemory, storedAndKept);
                androidx.constraintlayout.core.state.h_2 cacheFilter = new androidx.constraintlayout.core.state.h_2(cache, 8);
                io.reactivex.internal.operators.maybe.d_2 filtered = new io.reactivex.internal.operators.maybe.d_2<>(memoryOrStorage,
                        cacheFilter);
                FeedDownloadFunction cacheErrorHandler = new FeedDownloadFunction(cache, 4);
                io.reactivex.internal.operators.maybe.o_2 withErrorHandler = new io.reactivex.internal.operators.maybe.o_2<>(filtered,
                        noOp, cacheErrorHandler);
                SchedulerProvider successConsumer = SchedulerProvider.SUCCESS_CONSUMER;
                io.reactivex.internal.operators.maybe.o_2 withSuccessConsumer = new io.reactivex.internal.operators.maybe.o_2<>(withErrorHandler,
                        successConsumer, noOp);
                ResponseConsumerSwitch errorConsumer = ResponseConsumerSwitch.ERROR_CONSUMER;
                // Any error reaching this point is replaced by the same c_2.c value that case 2
                // returns, so it does not propagate.
                RxSource cachedResponse = new io.reactivex.internal.operators.maybe.o_2<>(withSuccessConsumer, noOp, errorConsumer)
                        .onErrorResumeNext(io.reactivex.internal.operators.maybe.c_2.c);
                FeedDownloadFunction responseSaver = new FeedDownloadFunction(store, 5);
                s_2 campaignCallback = new s_2(store, 3);
                TriggerEventFunction triggerFunction = new TriggerEventFunction(store, trigger, 0);
                CampaignResultFunction resultFunction = new CampaignResultFunction(store, trigger, campaignCallback, triggerFunction);
                RxSource storedImpressions = store.impressionStore.loadAll();
                AuthLogConsumer impressionErrorConsumer = AuthLogConsumer.ERROR_CONSUMER;
                // If the impression load is empty or fails, the default InAppMessage is emitted
                // instead, so the service fetch still gets a value.
                RxSource impressions = new io.reactivex.internal.operators.maybe.o_2<>(storedImpressions, noOp, impressionErrorConsumer)
                        .defaultIfEmpty(InAppMessage.defaultInstance())
                        .onErrorResumeNext(RxSource.just(InAppMessage.defaultInstance()));
                // getId and getToken are both started now. The zip emits only once both sources
                // produce a value.
                Task<String> idTask = store.installations.getId();
                Executor idExecutor = store.executor;
                t_2 idCallback = new t_2(idTask, idExecutor);
                MaybeCreate idSource = new MaybeCreate<>(idCallback);
                Task tokenTask = store.installations.getToken();
                Executor tokenExecutor = store.executor;
                t_2 tokenCallback = new t_2(tokenTask, tokenExecutor);
                MaybeCreate tokenSource = new MaybeCreate<>(tokenCallback);
                RxFunction zipper = Functions.c(androidx.constraintlayout.core.state.d_2.z);
                RxSourceContract[] sources = {idSource, tokenSource};
                MaybeZipArray zipped = new MaybeZipArray<>(sources, zipper);
                RxScheduler scheduler = store.schedulers.scheduler;
                // Fails at assembly with a named message rather than later on subscription.
                Objects.requireNonNull(scheduler, "scheduler is null");
                MaybeObserveOn observed = new MaybeObserveOn<>(zipped, scheduler);
                AuthFlowFunction serviceFetch = new AuthFlowFunction(store, observed, 1);
                SessionStore session = store.sessionStore;
                // While freshInstall is true, testDevice is not consulted: only the
                // "ON_FOREGROUND" trigger forces the service. Otherwise testDevice alone decides.
                RxStream result;
                // Fresh installs fetch on foreground, test devices always bypass the cache.
                if (session.freshInstall ? trigger.equals("ON_FOREGROUND") : session.testDevice) {
                    // The formatted message is discarded. Only the debug call runs.
                    String.format("Forcing fetch from service rather than cache. Test Device: %s | App Fresh Install: %s",
                            store.sessionStore.testDevice, store.sessionStore.freshInstall);
                    AuthLogger.logDebug();
                    // The forced path skips the cache and responseSaver, so its responses are
                    // never written back.
                    MaybeFlatten fromService = new MaybeFlatten<>(impressions, serviceFetch);
                    MaybeFlatten mapped = new MaybeFlatten<>(fromService, resultFunction);
                    // When the Maybe can convert itself, that conversion is used. Otherwise it is
                    // wrapped in MaybeToFlowable. Both branches return the same kind of stream.
                    result = (Object) mapped instanceof FuseToStream ? ((FuseToStream) (Object) mapped).fuseToStream()
                            : new MaybeToFlowable<>(mapped);
                } else {
                    AuthLogger.logVerbose();
                    MaybeFlatten fromService = new MaybeFlatten<>(impressions, serviceFetch);
                    io.reactivex.internal.operators.maybe.o_2 savedResponse = new io.reactivex.internal.operators.maybe.o_2<>(fromService,
                            responseSaver, noOp);
                    // The service is queried only when the cache is empty, and only service
                    // results pass through responseSaver.
                    MaybeSwitchIfEmpty cacheOrService = new MaybeSwitchIfEmpty<>(cachedResponse, savedResponse);
                    MaybeFlatten mapped = new MaybeFlatten<>(cacheOrService, resultFunction);
                    result = (Object) mapped instanceof FuseToStream ? ((FuseToStream) (Object) mapped).fuseToStream()
                            : new MaybeToFlowable<>(mapped);
                }
                return result;
            }
            case 4: {
                // Ignores its input and always yields the captured content.
                return (CampaignProto$ThickContent) this.payload;
            }
            default: {
                return VideoTrimmerDialogFragment.mapResult((VideoTrimmerDialogFragment) this.payload, object);
            }
        }
    }
}
