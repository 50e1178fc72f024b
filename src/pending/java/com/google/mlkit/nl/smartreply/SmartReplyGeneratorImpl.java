/*
 * Generates suggested replies for a chat conversation. Q0 checks the messages, turns the newest
 * ten into native context elements with sender ids and ages, then either uses the forced language
 * or asks the language identifier, and runs the per-language model that generateWithModel obtains.
 * ReplyResultContinuation maps the engine status to a metrics status and logs latency and reply
 * count. Each model used is kept in activeModels so close can release it; after close the
 * cancelled token makes any further Q0 call fail its state check. GeneratorFactory builds
 * instances whose generation and language identification share one executor.
 */
package com.google.mlkit.nl.smartreply;

import android.os.SystemClock;
import android.util.Pair;

import androidx.lifecycle.Lifecycle;

import b.q.x;

import c.n.i.b.a.c_2;
import c.n.i.b.b.e_2;
import c.n.i.b.b.f_2;
import c.n.i.b.b.g.d_2;

import com.google.android.gms.common.internal.GmsLogger;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.DefaultClock;
import com.google.android.gms.internal.mlkit_naturallanguage.zzaj;
import com.google.android.gms.internal.mlkit_naturallanguage.zzaq;
import com.google.android.gms.internal.mlkit_naturallanguage.zzbb;
import com.google.android.gms.internal.mlkit_naturallanguage.zzbf;
import com.google.android.gms.internal.mlkit_naturallanguage.zzfz;
import com.google.android.gms.internal.mlkit_naturallanguage.zzjh;
import com.google.android.gms.internal.mlkit_naturallanguage.zzm;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.nl.smartreply.api.ReplyContextElementNative;
import com.google.mlkit.nl.smartreply.api.SmartReplyResultNative;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public class SmartReplyGeneratorImpl implements c.n.i.b.b.b_2 {
    public static final GmsLogger logger = new GmsLogger("SmartReply", "");
    public final String forcedLanguage;
    public final c_2 languageIdentifier;
    public final zzfz metrics;
    public final d_2.a_2 models;
    public final Executor executor;
    public final CancellationTokenSource cancellationSource;
    /**
     * Models that have had d() called; close walks this set so each model is released once, and
     * the set prevents d() from running twice for one model.
     */
    public final Set<d_2> activeModels;

    public static class GeneratorFactory {
        public final d_2.a_2 modelFactory;
        public final zzfz metrics;
        public final c.n.i.a.c.d_2 executors;

        public GeneratorFactory(d_2.a_2 factory, zzfz recorder, c.n.i.a.c.d_2 executorProvider) {
            modelFactory = factory;
            metrics = recorder;
            executors = executorProvider;
        }

        /**
         * The executor comes from options.c(); the language identifier is built over that same
         * executor, and options.a() becomes the forced language, which skips identification when
         * non-null.
         */
        public final c.n.i.b.b.b_2 create(c.n.i.b.b.c_2 generatorOptions) {
            Executor executor = executors.a(generatorOptions.c());
            return new SmartReplyGeneratorImpl(modelFactory, 
    c.n.i.b.a.a_2.a(new c.n.i.b.a.b_2.a_2().b(executor).a()), metrics, generatorOptions.a(), executor);
        }
    }

    /**
     * Runs after the model succeeds and turns the native result into the public result while
     * recording latency from the caller's start time.
     */
    public static final class ReplyResultContinuation implements SuccessContinuation {
        public final boolean needsDownload;
        public final long startTimeMillis;
        public final zzfz metrics;

        public ReplyResultContinuation(zzfz metrics, long startTimeMillis, boolean needsDownload) {
            this.metrics = metrics;
            this.startTimeMillis = startTimeMillis;
            this.needsDownload = needsDownload;
        }

        @Override
        public final Task then(Object obj) throws Exception {
            SmartReplyResultNative smartReplyResultNative = (SmartReplyResultNative) obj;
            // A null native result becomes a failed task with error code 13, and no metrics are
            // logged on this path.
            if (smartReplyResultNative == null) {
                return Tasks.forException(new MlKitException("Failed to generate smart reply", 13));
            }
            e_2 smartReplyResult = new e_2(smartReplyResultNative);
            zzaq.zzbc.zzb status = zzaq.zzbc.zzb.NO_ERROR;
            // Codes 0 to 3 map to distinct statuses; any other code is logged and recorded as an
            // internal error, the same as code 3.
            switch (smartReplyResultNative.a()) {
                case 0:
                    status = zzaq.zzbc.zzb.NO_ERROR;
                    break;
                case 1:
                    status = zzaq.zzbc.zzb.STATUS_SENSITIVE_TOPIC;
                    SmartReplyGeneratorImpl.getLogger().i("SmartReply", "Not passing Expander filter");
                    break;
                case 2:
                    status = zzaq.zzbc.zzb.STATUS_QUALITY_THRESHOLDED;
                    SmartReplyGeneratorImpl.getLogger().i("SmartReply", "No good answers");
                    break;
                case 3:
                    status = zzaq.zzbc.zzb.STATUS_INTERNAL_ERROR;
                    SmartReplyGeneratorImpl.getLogger().w("SmartReply", "Engine error");
                    break;
                default:
                    status = zzaq.zzbc.zzb.STATUS_INTERNAL_ERROR;
                    SmartReplyGeneratorImpl.getLogger().w("SmartReply", "Engine unknown error");
                    break;
            }
            // Latency is measured from startTimeMillis taken in Q0, so it includes language
            // identification and any model download, not just inference.
            SmartReplyGeneratorImpl.logReplyResult(metrics, SystemClock.elapsedRealtime() - startTimeMillis, status, smartReplyResult.b().size(), Boolean.valueOf(needsDownload));
            return Tasks.forResult(smartReplyResult);
        }
    }

    public SmartReplyGeneratorImpl(d_2.a_2 factory, c_2 identifier, zzfz recorder, String language, Executor workExecutor) {
        models = factory;
        forcedLanguage = language;
        languageIdentifier = identifier;
        metrics = recorder;
        executor = workExecutor;
        cancellationSource = new CancellationTokenSource();
        activeModels = new HashSet();
        // Records a create event as soon as the generator exists, before any call to Q0.
        recorder.zza(zzaq.zzad.zzb().zza(true).zza(zzaq.zzbc.zzb()), zzbf.ON_DEVICE_SMART_REPLY_CREATE);
    }

    @Override
    public Task<e_2> Q0(List<f_2> list) {
        // Once close has cancelled the token, every call fails here with an IllegalStateException
        // instead of returning a failed task.
        Preconditions.checkState(!cancellationSource.getToken().isCancellationRequested(), "SmartReplyClient has been closed.");
        long elapsedRealtime = SystemClock.elapsedRealtime();
        Preconditions.checkNotNull(list);
        Preconditions.checkArgument(list.iterator().hasNext(), "Please provide a non-empty list of text message inputs");
        zzm.zza(list);
        ArrayList messages = new ArrayList(list);
        // The iterator starts past the last element, so the loop below reads messages newest
        // first.
        ListIterator listIterator = messages.listIterator(messages.size());
        Map hashMap = new HashMap();
        Long previousTimestamp = null;
        StringBuilder stringBuilder = new StringBuilder();
        List elements = new ArrayList();
        int userId = 1;
        // Walk backwards over at most the 10 newest messages.
        while (listIterator.hasPrevious() && elements.size() < 10) {
            f_2 textMessage = (f_2) listIterator.previous();
            int senderId;
            if (previousTimestamp != null) {
                // Walking backwards, each older message must have a timestamp no greater than the
                // newer one already seen; equal timestamps pass.
                Preconditions.checkArgument(textMessage.d() <= previousTimestamp.longValue(), "Please sort text messages in chronological order");
            }
            previousTimestamp = Long.valueOf(textMessage.d());
            // The local user is 0; each remote user keeps the id given on first appearance.
            senderId = 0;
            if (!textMessage.f()) {
                // For messages where f() is false, ids follow first appearance from the newest
                // end: with senders A, B, A in chronological order, the newest A gets 1, B gets 2,
                // and the oldest A reuses 1.
                if (hashMap.containsKey(textMessage.e())) {
                    senderId = ((Integer) hashMap.get(textMessage.e())).intValue();
                } else {
                    senderId = userId;
                    hashMap.put(textMessage.e(), Integer.valueOf(userId));
                    userId++;
                }
            }
            // The second value is the message age, current wall-clock time minus the timestamp
            // from d(), so a message sent 5000 ms ago gets 5000.
            elements.add(new ReplyContextElementNative.a_2().c(textMessage.c()).b(DefaultClock.getInstance().currentTimeMillis() - textMessage.d()).a(senderId).d());
            // The joined text is built newest first and is never reversed: messages "hi" then
            // "hello" produce "hello hi"; only language identification reads it.
            if (stringBuilder.length() > 0) {
                stringBuilder.append(" ");
            }
            stringBuilder.append(textMessage.c());
        }
        // Restores chronological order for the element list, since it was filled newest first.
        Collections.reverse(elements);
        Pair pair = new Pair(elements, stringBuilder.toString());
        List conversation = (List) pair.first;
        if (forcedLanguage != null) {
            return generateWithModel(conversation, forcedLanguage, elapsedRealtime);
        }
        // Continues on the zzaj.zza() executor; a cancelled identification stays cancelled rather
        // than becoming an error.
        return languageIdentifier.Y1((String) pair.second).continueWithTask(zzaj.zza(), task -> {
            if (task.isCanceled()) {
                return Tasks.forCanceled();
            }
            if (!task.isSuccessful()) {
                logger.w("SmartReply", "Failed to identify the language for the conversation");
                logDetectionError(metrics, zzbb.SMART_REPLY_LANG_ID_DETECTAION_FAILURE, null);
                return Tasks.forException(new MlKitException("Failed to generate smart reply", 13, task.getException()));
            }
            String result = task.getResult();
            logger.i("SmartReply", "Identified language as: " + result);
            // An identified language that c_2.b rejects yields a result built with 1 and zero
            // replies rather than a failure, and no model is fetched.
            if (c.n.i.b.b.c_2.b(result) == null) {
                logDetectionResult(metrics, SystemClock.elapsedRealtime() - elapsedRealtime, zzaq.zzbc.zzb.STATUS_NOT_SUPPORTED_LANGUAGE, 0, null);
                return Tasks.forResult(new e_2(1));
            }
            return generateWithModel(conversation, result, elapsedRealtime);
        });
    }

    @Override
    @x(Lifecycle.Event.ON_DESTROY)
    public void close() {
        // The token makes close run once; a second call does nothing, and models are released
        // before the token is cancelled.
        if (!cancellationSource.getToken().isCancellationRequested()) {
            for (d_2 model : activeModels) {
                model.f(executor);
            }
            cancellationSource.cancel();
            languageIdentifier.close();
        }
    }

    public final Task<e_2> generateWithModel(List<ReplyContextElementNative> list, String language, long startTime) {
        // models.get is called on every request, so repeated calls for one language go through
        // whatever the factory returns for that key.
        d_2 smartReplyModel = (d_2) models.get(language);
        if (activeModels.add(smartReplyModel)) {
            smartReplyModel.d();
        }
        Preconditions.checkState(smartReplyModel != null, "SmartReplyClient has been closed.");
        // Read before the model runs, so it records whether b() was false at request time and is
        // attached to both success and failure metrics.
        boolean needsDownload = !smartReplyModel.b();
        // The model work gets the shared executor and the token that close cancels; failures from
        // any stage are recorded as UNKNOWN_ERROR.
        return smartReplyModel.a(executor, () -> smartReplyModel.i(list, new c.n.i.b.b.g.e_2().a()), cancellationSource.getToken())
                .onSuccessTask(zzaj.zza(), new ReplyResultContinuation(metrics, startTime, needsDownload))
                .addOnFailureListener(exception -> logDetectionError(metrics, zzbb.UNKNOWN_ERROR, needsDownload));
    }

    public static void logReplyResult(zzfz recorder, long latency, zzaq.zzbc.zzb status, int count, Boolean bool) {
        logDetectionResult(recorder, latency, status, count, bool);
    }

    /**
     * A null flag is recorded as false, unlike logDetectionResult, which leaves the flag unset
     * when it is null.
     */
    public static void logDetectionError(zzfz recorder, zzbb error, Boolean bool) {
        recorder.zza(() -> zzaq.zzad.zzb().zza(true)
                .zza(zzaq.zzbc.zza().zza(zzaq.zzaf.zza().zza(error).zza(bool == null ? false : bool.booleanValue()))),
                zzbf.ON_DEVICE_SMART_REPLY_DETECT);
    }

    public static void logDetectionResult(zzfz recorder, long latency, zzaq.zzbc.zzb status, int count, Boolean bool) {
        // Every success record carries NO_ERROR as its detection error; the real outcome travels
        // in status and count.
        zzaq.zzaf.zza detection = zzaq.zzaf.zza().zza(latency).zza(zzbb.NO_ERROR).zzb(true).zzc(true);
        if (bool != null) {
            detection.zza(bool.booleanValue());
        }
        recorder.zza(() -> zzaq.zzad.zzb().zza(true)
                .zza((zzaq.zzbc) (zzjh) zzaq.zzbc.zza().zza(detection).zza(status).zza(count).zzh()),
                zzbf.ON_DEVICE_SMART_REPLY_DETECT);
    }

    public static GmsLogger getLogger() {
        return logger;
    }
}
