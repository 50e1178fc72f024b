/*
 * Packs many unrelated single-method callbacks into one class. Each static constant is an instance
 * built with its own integer id, and most interface methods switch on that id to pick a branch.
 * The id, stored in c when the instance is built, is the only state, so an instance always behaves
 * the same way. Some methods ignore the id and run one body for every instance: the key-value
 * pairing, the crash-report JSON parser, the bounce interpolator and the Boolean predicate.
 * Callers must pass the argument type the chosen branch casts to, or the cast throws
 * ClassCastException.
 */
package androidx.constraintlayout.core.state;

import android.animation.ValueAnimator;
import android.database.Cursor;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.JsonReader;
import android.view.View;

import com.applovin.exoplayer2.ac_2;
import com.applovin.exoplayer2.ax;
import com.applovin.exoplayer2.e.b0_2;
import com.applovin.exoplayer2.e.l_2;
import com.applovin.exoplayer2.h.ad_2;
import com.zalnomex.common.Action1;
import com.zalnomex.common.Func0;
import com.zalnomex.common.Func1;
import com.zalnomex.core.authentication.TokenAuthenticator;
import com.zalnomex.core.creation.DefaultUploadManager;
import com.zalnomex.core.creation.UploadListener;
import com.zalnomex.core.db.ZalnomexDBHelper;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.OnAdInspectorClosedListener;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.model.o_2;
import com.inmobi.media.r0_2;
import com.gartabex.android.activity.DebugSettingsActivity;
import com.gartabex.user.UserService;
import com.gartabex.util.LogHelper;

import encoding.ReportEncoder;
import entries.NamedEntry;
import eventstore.LocalEventStore;
import reportjson.ReportJsonTransform;
import serialization.ReportSerializer;
import app.services.AppServices;
import transport.PairFunction;
import transport.PayloadEncoding;
import values.EntryValue;

import java.io.IOException;
import java.nio.channels.IllegalSelectorException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Objects;

public final class d_2 implements Interpolator, com.applovin.exoplayer2.g_2.a_2, l_2, Action1, Func0, UploadListener,
        Func1, LocalEventStore.StoreFunction, com.google.android.material.internal.n_2.a_2,
        ReportJsonTransform.ElementParser, PairFunction, OnSuccessListener, io.reactivex.functions.Function<Object, Object>,
        SuccessContinuation, java.util.function.Function<Object, Object>, OnAdInspectorClosedListener, io.reactivex.functions.Predicate<Object> {
    /**
     * Each constant carries a different id between 0 and 29, and that id alone decides which
     * branch the switches below take for it.
     */
    public static final d_2 d = new d_2(0);
    public static final d_2 e = new d_2(1);
    public static final d_2 f = new d_2(2);
    public static final d_2 g = new d_2(3);
    public static final d_2 h = new d_2(4);
    public static final d_2 i = new d_2(5);
    public static final d_2 j = new d_2(6);
    public static final d_2 k = new d_2(7);
    public static final d_2 l = new d_2(8);
    public static final d_2 m = new d_2(9);
    public static final d_2 n = new d_2(10);
    public static final d_2 o = new d_2(11);
    public static final d_2 p = new d_2(12);
    public static final d_2 q = new d_2(13);
    public static final d_2 r = new d_2(14);
    public static final d_2 s = new d_2(15);
    public static final d_2 t = new d_2(16);
    public static final d_2 u = new d_2(17);
    public static final d_2 v = new d_2(19);
    public static final d_2 w = new d_2(20);
    public static final d_2 x = new d_2(21);
    public static final d_2 y = new d_2(22);
    public static final d_2 z = new d_2(23);
    public static final d_2 A = new d_2(24);
    public static final d_2 B = new d_2(25);
    public static final d_2 C = new d_2(26);
    public static final d_2 D = new d_2(27);
    public static final d_2 E = new d_2(28);
    public static final d_2 F = new d_2(29);
    // Selects which behaviour the shared methods run for this instance.
    public final int c;

    /**
     * Joins a String key and its EntryValue into a NamedEntry whatever the id; an argument of
     * another type fails with ClassCastException at the cast.
     */
    @Override
    public final Object apply(Object o, Object o1) {
        String key = (String) o;
        EntryValue value = (EntryValue) o1;
        return new NamedEntry(key, value);
    }

    /**
     * Reads one JSON object into a report element whatever the id. Keys may come in any order, and
     * each known key fills its own field of the object created first. The finished value comes
     * from a() only after the closing brace has been consumed.
     */
    @Override
    public final Object c(JsonReader reader) throws IOException {
        ReportEncoder encoder = ReportJsonTransform.REPORT_ENCODER;
        o_2.a_2 builder = new o_2.a_2();
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            Objects.requireNonNull(key);
            switch (key) {
                case "name":
                    {
                        // A JSON null here makes nextString throw IllegalStateException, while a
                        // numeric token is accepted in its string form.
                        String name = reader.nextString();
                        Objects.requireNonNull(name, "Null name");
                        builder.c = name;
                        continue;
                    }
                case "size":
                    // nextLong throws NumberFormatException for a value such as 1.5 or one beyond
                    // the long range; baseAddress below behaves the same way.
                    builder.b = reader.nextLong();
                    continue;
                case "uuid":
                    {
                        // The decoded bytes become a String in the charset CrashlyticsReport.a.
                        // Malformed Base64 throws IllegalArgumentException.
                        byte[] bytes = Base64.decode(reader.nextString(), Base64.NO_WRAP);
                        builder.d = new String(bytes, CrashlyticsReport.a);
                        continue;
                    }
                case "baseAddress":
                    builder.a = reader.nextLong();
                    continue;
                default:
                    // skipValue drops a whole unknown value, nested objects and arrays included,
                    // so extra keys don't stop the parse.
                    reader.skipValue();
                    continue;
            }
        }
        // Consuming the closing brace leaves the reader just past this object, where a caller
        // reading further elements expects it.
        reader.endObject();
        return builder.a();
    }

    @Override
    public final void onSuccess(Object o) {
        // Id 22 treats the result as a String and writes a debug log entry, and a result of
        // another type throws ClassCastException. Every other id passes the result on as an
        // AppSetIdInfo.
        switch (c) {
            case 22:
                {
                    String result = (String) o;
                    LogHelper.logDebug();
                    return;
                }
            default:
                r0_2.a((AppSetIdInfo) o);
                return;
        }
    }

    @Override
    public final Object apply(Object o) {
        // The branch is chosen by id: 18 turns an error into an exception, 21 turns a report into
        // bytes, 26 gets a user service and any other id reads the current user.
        switch (c) {
            case 18:
                {
                    Throwable error = (Throwable) o;
                    PayloadEncoding encoding = LocalEventStore.ENCODING;
                    // The incoming error is kept as the cause, so whoever handles the exception
                    // still sees what went wrong while opening the db.
                    throw new SynchronizationException("Timed out while trying to open db.", error);
                }
            case 21:
                {
                    CrashlyticsReport report = (CrashlyticsReport) o;
                    // Naming UTF-8 keeps the bytes the same on every device, whatever its default
                    // charset.
                    return ReportSerializer.TRANSFORM.reportToJson(report).getBytes(Charset.forName("UTF-8"));
                }
            case 26:
                return ((AppServices) o).getUserService();
            default:
                // Reached by every id other than 18, 21 and 26, so the argument must then be a
                // UserService.
                return ((UserService) o).getCurrentUser();
        }
    }

    public d_2(int id) {
        c = id;
    }

    @Override
    public final com.applovin.exoplayer2.e.h_2[] a(Uri uri, Map map) {
        // Every branch makes the same call and passes this instance along with the Uri and map.
        switch (c) {
            case 3:
                return b0_2.a(this, uri, map);
            case 4:
                return b0_2.a(this, uri, map);
            default:
                return b0_2.a(this, uri, map);
        }
    }

    @Override
    public final Object call() {
        // Apart from id 8, which returns the result of TokenAuthenticator.e(), each branch builds
        // a new exception and returns it without throwing, so the caller decides whether to throw
        // or record it.
        switch (c) {
            case 8:
                return TokenAuthenticator.e();
            case 12:
                return new IllegalAccessException();
            case 13:
                return new IllegalSelectorException();
            case 14:
                return new NullPointerException();
            case 16:
                return new IllegalStateException();
            default:
                return new IllegalStateException();
        }
    }

    /**
     * Returns the item's getGif1mbUrl value for every id; a null item throws NullPointerException.
     */
    @Override
    public final Object call_2(Object o) {
        return ((Zalnomex) o).getGif1mbUrl();
    }

    @Override
    public final void call(Object o) {
        // Frees the resource the id expects: id 7 releases a MediaCodec, id 10 closes the db
        // helper, and every other id closes a Cursor.
        switch (c) {
            case 7:
                ((MediaCodec) o).release();
                return;
            case 10:
                ((ZalnomexDBHelper) o).close();
                return;
            default:
                ((Cursor) o).close();
                return;
        }
    }

    @Override
    public final com.applovin.exoplayer2.e.h_2[] createExtractors() {
        // Chooses one of three extractor sets by id: 3, 4, or any other id.
        switch (c) {
            case 3:
                return com.applovin.exoplayer2.e.a.a_2.e();
            case 4:
                return com.applovin.exoplayer2.e.g.g_2.g();
            default:
                return b0_2.b();
        }
    }

    @Override
    public final void d(ValueAnimator animator, View view) {
        // The animator must yield Float values: another type throws ClassCastException and a null
        // value throws NullPointerException on unboxing.
        view.setTranslationX((Float) animator.getAnimatedValue());
    }

    @Override
    public final com.applovin.exoplayer2.g_2 fromBundle(Bundle bundle) {
        // Rebuilds an object from the Bundle with the factory for this id: 1, 2, or any other id.
        switch (c) {
            case 1:
                return ac_2.b(bundle);
            case 2:
                return ax.c(bundle);
            default:
                return ad_2.b(bundle);
        }
    }

    @Override
    public final float getInterpolation(float f) {
        // Fetches the bounce curve from Transition on each call and returns its value at the
        // fraction f, whatever the id.
        return Transition.getInterpolator(Transition.BOUNCE, null).getInterpolation(f);
    }

    @Override
    public final void onAdInspectorClosed(AdInspectorError error) {
        // Hands the error on to DebugSettingsActivity to be logged once the inspector closes.
        DebugSettingsActivity.logAdInspectorError(error);
    }

    @Override
    public final void onUpdate(UploadListener.Stage stage, int i) {
        // Forwards each progress update, the stage and its number, to DefaultUploadManager.a
        // unchanged.
        DefaultUploadManager.a(stage, i);
    }

    @Override
    public final boolean test(Object o) {
        // A true item passes and a false item is filtered out; a null item throws
        // NullPointerException when it is unboxed.
        return (Boolean) o;
    }

    @Override
    public final Task then(Object o) {
        com.google.firebase.remoteconfig.internal.b_2 container = (com.google.firebase.remoteconfig.internal.b_2) o;
        return Tasks.forResult(null);
    }
}
