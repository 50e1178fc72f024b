/*
 * A single class that stands in for many single-method callback interfaces, where the int kind set
 * in the constructor picks which branch of a method runs. A caller chooses one of the shared
 * KIND_n instances to get the matching case. Any kind not listed in a method's switch falls to
 * that method's default branch, and methods without a switch ignore kind. The apply branch for
 * kind 19 turns database cursor rows into transport descriptions and is the mapper that
 * IndexedCallback kind 14 passes along with its query. Other branches stop or release media and
 * database resources, return new exceptions, test values, or rebuild objects from bundles.
 */
package androidx.constraintlayout.core.state;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.JsonReader;
import android.view.View;

import androidx.core.splashscreen.SplashScreen;


import com.applovin.exoplayer2.ab_2;
import com.applovin.exoplayer2.an;
import com.applovin.exoplayer2.ba_2;
import com.applovin.exoplayer2.d.f0_2;
import com.applovin.exoplayer2.e.b0_2;
import com.applovin.exoplayer2.e.l_2;
import com.zalnomex.common.Action1;
import com.zalnomex.common.Func0;
import com.zalnomex.picker.onecategory.OneCategoryFeedFragment;
import com.google.android.datatransport.Priority;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.activity.SplashScreenActivity;
import com.gartabex.android.fragment.ConversationFragment;
import com.gartabex.data.Message;

import codes.PriorityCodes;
import encodings.Encoding;
import functional.Condition;
import functional.Mapper;
import reports.ReportJsonParser;
import app.result.AdapterConfig;
import app.result.ResultSource;
import versions.VersionComponent;

import java.util.ArrayList;
import java.util.Map;

import contexts.TransportInfo;
import contexts.TransportInfoImpl;

import persistence.EventStore;

/** Implements several callback interfaces at once; {@link #kind} selects the behaviour of each call. */
public final class IndexedFunction implements Interpolator, com.applovin.exoplayer2.g_2.a_2, com.applovin.exoplayer2.d.h_2.a_2, com.applovin.exoplayer2.g.e.g_2.a_2, l_2, Action1, Func0, io.reactivex.functions.Predicate<Object>, EventStore.Function, VersionComponent.Extractor, ResultSource.ResultSink, ReportJsonParser.ObjectParser, Mapper, SplashScreen.KeepOnScreenCondition, Condition {
    /**
     * Final and the only field, so two instances with the same kind behave the same way.
     */
    public final int kind;

    /**
     * Prebuilt shared instances. The constructor accepts any int, and a kind no switch lists
     * always reaches the default branch.
     */
    public static final IndexedFunction KIND_0 = new IndexedFunction(0);
    public static final IndexedFunction KIND_1 = new IndexedFunction(1);
    public static final IndexedFunction KIND_2 = new IndexedFunction(2);
    public static final IndexedFunction KIND_3 = new IndexedFunction(3);
    public static final IndexedFunction KIND_4 = new IndexedFunction(4);
    public static final IndexedFunction KIND_5 = new IndexedFunction(5);
    public static final IndexedFunction KIND_6 = new IndexedFunction(6);
    public static final IndexedFunction KIND_7 = new IndexedFunction(7);
    public static final IndexedFunction KIND_8 = new IndexedFunction(8);
    public static final IndexedFunction KIND_9 = new IndexedFunction(9);
    public static final IndexedFunction KIND_10 = new IndexedFunction(10);
    public static final IndexedFunction KIND_11 = new IndexedFunction(11);
    public static final IndexedFunction KIND_12 = new IndexedFunction(12);
    public static final IndexedFunction KIND_13 = new IndexedFunction(13);
    public static final IndexedFunction KIND_14 = new IndexedFunction(14);
    public static final IndexedFunction KIND_15 = new IndexedFunction(15);
    public static final IndexedFunction KIND_16 = new IndexedFunction(16);
    public static final IndexedFunction KIND_17 = new IndexedFunction(17);
    public static final IndexedFunction KIND_19 = new IndexedFunction(19);
    public static final IndexedFunction KIND_20 = new IndexedFunction(20);
    public static final IndexedFunction KIND_21 = new IndexedFunction(21);
    public static final IndexedFunction KIND_23 = new IndexedFunction(23);
    public static final IndexedFunction KIND_24 = new IndexedFunction(24);
    public static final IndexedFunction KIND_25 = new IndexedFunction(25);
    public static final IndexedFunction KIND_26 = new IndexedFunction(26);
    public static final IndexedFunction KIND_27 = new IndexedFunction(27);
    public static final IndexedFunction KIND_28 = new IndexedFunction(28);
    public static final IndexedFunction KIND_29 = new IndexedFunction(29);

    /**
     * Checks device features in a fixed order and returns the first match: "tv", then "watch",
     * then "auto". "embedded" is returned only on API 26 (O) or later when that feature is
     * present; otherwise the result is the empty string. A device that reports both TV and watch
     * gives "tv".
     */
    @Override
    public final String extract(Object obj) {
        Context context = (Context) obj;
        int i = Build.VERSION.SDK_INT;
        return context.getPackageManager().hasSystemFeature("android.hardware.type.television") ? "tv" : context.getPackageManager().hasSystemFeature("android.hardware.type.watch") ? "watch" : context.getPackageManager().hasSystemFeature("android.hardware.type.automotive") ? "auto" : (i < Build.VERSION_CODES.O || !context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) ? "" : "embedded";
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            // Reads columns by position: 1 is the backend name, 2 the integer priority code and 3
            // the Base64 extras. These match the SELECT in IndexedCallback kind 14; column 0, _id,
            // is not read here.
            case 19:
                Cursor cursor = (Cursor) obj;
                Encoding encoding = EventStore.encoding;
                ArrayList arrayList = new ArrayList();
                // moveToNext starts before the first row, so an empty cursor gives an empty list.
                // The cursor is not closed here.
                while (cursor.moveToNext()) {
                    TransportInfo.Builder builder = TransportInfo.builder();
                    builder.setBackendName(cursor.getString(1));
                    Priority priority = PriorityCodes.toPriority(cursor.getInt(2));
                    // TransportInfo.builder() must return a TransportInfoImpl.Builder or this cast
                    // throws ClassCastException; priority and extras are then set directly on its
                    // fields.
                    TransportInfoImpl.Builder implBuilder = (TransportInfoImpl.Builder) builder;
                    implBuilder.priority = priority;
                    String string = cursor.getString(3);
                    // A SQL NULL extras column stays null, not an empty array. Base64.decode
                    // throws IllegalArgumentException on malformed text.
                    implBuilder.extras = string == null ? null : Base64.decode(string, Base64.DEFAULT);
                    arrayList.add(implBuilder.build());
                }
                return arrayList;
            default:
                // Every other kind passes obj, which must be a View, to the home screen's view
                // mapper.
                return HomeActivity.mapView((View) obj);
        }
    }

    public IndexedFunction(int i) {
        this.kind = i;
    }

    /**
     * Passes this instance, the URI and the map to the helper's a method, the same way for every
     * kind.
     */
    @Override
    public final com.applovin.exoplayer2.e.h_2[] a(Uri uri, Map map) {
        return b0_2.a(this, uri, map);
    }

    /**
     * Ignores the config for every kind, so results delivered here have no effect.
     */
    @Override
    public final void onResult(AdapterConfig adapterConfig) {
    }

    @Override
    public final Object parse(JsonReader jsonReader) {
        return ReportJsonParser.parseObject(jsonReader);
    }

    /**
     * Returns a new exception without throwing it: kinds 14 and 15 give IllegalAccessException,
     * and every other kind gives IllegalStateException.
     */
    @Override
    public final Object call() {
        switch (this.kind) {
            case 14:
                return new IllegalAccessException();
            case 15:
                return new IllegalAccessException();
            default:
                return new IllegalStateException();
        }
    }

    /**
     * Kind 9 stops the codec without releasing it, kind 10 releases it, and kind 11 releases a
     * metadata retriever and drops any IOException. Kind 12 and every other kind close a Cursor.
     * obj must be the type its kind expects, or the cast throws ClassCastException.
     */
    @Override
    public final void call(Object obj) {
        switch (this.kind) {
            case 9:
                ((MediaCodec) obj).stop();
                return;
            case 10:
                ((MediaCodec) obj).release();
                return;
            case 11:
                try { ((MediaMetadataRetriever) obj).release(); } catch (java.io.IOException ignored) { }
                return;
            case 12:
                ((Cursor) obj).close();
                return;
            default:
                ((Cursor) obj).close();
                return;
        }
    }

    @Override
    public final com.applovin.exoplayer2.e.h_2[] createExtractors() {
        return com.applovin.exoplayer2.e.i.e_2.b();
    }

    /**
     * All five ints are passed on unchanged; kind is not used.
     */
    @Override
    public final boolean evaluate(int i, int i11, int i14, int i15, int i18) {
        return com.applovin.exoplayer2.e.f.d_2.f(i, i11, i14, i15, i18);
    }

    /**
     * Kinds 1, 2, 3 and 7 each rebuild through their own static factory; every other kind, kind 0
     * included, uses the last factory.
     */
    @Override
    public final com.applovin.exoplayer2.g_2 fromBundle(Bundle bundle) {
        switch (this.kind) {
            case 1:
                return ab_2.b(bundle);
            case 2:
                return an.a_2.b(bundle);
            case 3:
                return ba_2.b(bundle);
            case 7:
                return com.applovin.exoplayer2.h.a.a_2.a_3.b(bundle);
            default:
                return com.applovin.exoplayer2.j.i_2.b(bundle);
        }
    }

    /**
     * Looks up the ease-in interpolator on every call and returns its value at f7; kind is
     * ignored.
     */
    @Override
    public final float getInterpolation(float f7) {
        return Transition.getInterpolator(Transition.EASE_IN, null).getInterpolation(f7);
    }

    @Override
    public final void release() {
        f0_2.a();
    }

    @Override
    public final boolean shouldKeepOnScreen() {
        return SplashScreenActivity.shouldKeepSplashOnScreen();
    }

    /**
     * Kind 17 checks the string through the feed fragment. Kinds 23 and 27 unbox a Boolean, so a
     * null obj throws NullPointerException. Kind 26 is true for any non-null String, and kind 28
     * for any non-null Boolean, even false. Every other kind casts obj to a Message and returns
     * ConversationFragment.isMessageFailed for it.
     */
    @Override
    public final boolean test(Object obj) throws Exception {
        switch (this.kind) {
            case 17:
                return OneCategoryFeedFragment.g((String) obj);
            case 23:
                return (Boolean) obj;
            case 26:
                return ((String) obj) != null;
            case 27:
                return (Boolean) obj;
            case 28:
                return ((Boolean) obj) != null;
            default:
                return ConversationFragment.isMessageFailed((Message) obj);
        }
    }
}
