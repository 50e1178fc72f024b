/*
 * Holds in-app messaging state and wires an event pipeline at construction. Three event sources
 * from the AccountStore are merged, transformed, moved to the upstream scheduler and concat-mapped
 * through a mapper one event at a time. The results are then delivered on the downstream scheduler
 * to a consumer bound to this manager. The ready flag starts false and changes only through
 * setReady.
 */
package app.inapp;

import androidx.annotation.NonNull;

import com.zalnomex.core.authentication.q_2;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplay;

import firebase.FirebaseAppInstance;

import installations.InstallationsApi;

import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.flowable.FlowableConcatMap;
import io.reactivex.internal.operators.flowable.FlowableEmpty;
import io.reactivex.internal.operators.flowable.FlowableInternalHelper;
import io.reactivex.internal.operators.flowable.FlowablePublish;
import io.reactivex.internal.operators.flowable.FlowableScalarXMap;
import io.reactivex.internal.util.ErrorMode;

import messaging.AccountStore;
import messaging.MessageClient;
import messaging.MessageSettings;

import qualifiers.ExecutorQualifier;

import rx.Flow;
import rx.ScalarSource;
import rx.SharedSource;
import rx.Source;

import java.util.Objects;
import java.util.concurrent.Executor;

public final class InAppMessageManager {

    public final InstallationsApi installations;
    /**
     * Not assigned by the constructor, so it stays null until set from outside.
     */
    public FirebaseInAppMessagingDisplay inAppDisplay;
    public boolean ready;
    public final MessageSettings settings;
    public final MessageClient client;
    @ExecutorQualifier
    public Executor executor;

    @VisibleForTesting
    public InAppMessageManager(final AccountStore app, InstallationsApi installations, final MessageSettings settings,
                               final MessageClient client, @ExecutorQualifier Executor executor) {
        this.installations = installations;
        this.ready = false;
        this.settings = settings;
        this.client = client;
        this.executor = executor;
        // The listener is called on the injected executor, not on the thread that resolves the ID.
        installations.getId().addOnSuccessListener(executor, androidx.constraintlayout.core.state.d_2.y);

        final SharedSource<String> primary = app.primaryEvents;
        final FlowablePublish published = app.triggers.flowable;
        final SharedSource<String> secondary = app.secondaryEvents;
        final int bufferSize = Flow.bufferSize;
        // All three sources are checked before any stream is built, so a null source fails here
        // and not during subscription.
        Objects.requireNonNull(primary, "source1 is null");
        Objects.requireNonNull(published, "source2 is null");
        Objects.requireNonNull(secondary, "source3 is null");

        // Merges the three event sources, then maps each event to its messages one after another.
        final Flow merged = Flow.fromArray(new Source[]{primary, published, secondary})
                .flatMap(Functions.a, 3, bufferSize);
        final Flow events = new io.reactivex.internal.operators.flowable.c_2<>(merged, q_2.e)
                .observeOn(app.schedulers.upstream);
        final com.zalnomex.core.c_2 mapper = new com.zalnomex.core.c_2(app, 3);
        ObjectHelper.verifyPositive(2, "prefetch");
        final Flow messages;
        // A scalar source is read once right away: a null value gives an empty stream, and any
        // other value is mapped directly without a concat-map operator.
        if (events instanceof ScalarSource) {
            final Object value = ((ScalarSource) events).call();
            messages = value == null ? FlowableEmpty.INSTANCE : new FlowableScalarXMap.ScalarXMapFlowable<>(value, mapper);
        } else {
            // ErrorMode.IMMEDIATE makes an error from any mapped stream end the whole pipeline at
            // once, without waiting for queued events.
            messages = new FlowableConcatMap<>(events, mapper, ErrorMode.IMMEDIATE);
        }
        // RequestMax asks for an unbounded number of items, so the pipeline is never throttled by
        // this subscriber.
        messages.observeOn(app.schedulers.downstream)
                .subscribe(new com.zalnomex.core.storage.a_2(this, 3), Functions.e, Functions.c,
                        FlowableInternalHelper.RequestMax.INSTANCE);
    }

    @NonNull
    public static InAppMessageManager getInstance() {
        // Fetched from the component container of the app instance, not built here, so the
        // container supplies its dependencies.
        return FirebaseAppInstance.getInstance().get(InAppMessageManager.class);
    }

    public final void setReady(@NonNull Boolean ready) {
        // Auto-unboxing means a null Boolean throws NullPointerException here.
        this.ready = ready;
    }
}
