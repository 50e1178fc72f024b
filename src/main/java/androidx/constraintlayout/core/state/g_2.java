/*
 * Bundles many unrelated single-method callbacks (an interpolator, bundle factories, extractor
 * factories, predicates, cleanup actions, suppliers, mappers and a JSON object parser) into one
 * class, and picks behaviour per instance from the integer selector c. The selector is fixed at
 * construction and held in a final field, so each instance is immutable after creation. Callers
 * pass whichever shared constant matches the interface they need. Methods that switch on c
 * dispatch by it, and the rest ignore it. Switch cases 25 and 26 have no matching static constant
 * and are reached only through the public constructor.
 */
package androidx.constraintlayout.core.state;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.media.MediaExtractor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.JsonReader;
import android.view.View;

import com.applovin.exoplayer2.ak;
import com.applovin.exoplayer2.an;
import com.applovin.exoplayer2.e.b0_2;
import com.applovin.exoplayer2.e.i.ac_2;
import com.applovin.exoplayer2.e.l_2;
import com.applovin.exoplayer2.l.p_2;
import com.zalnomex.common.Action1;
import com.zalnomex.common.Func0;
import com.zalnomex.common.Func1;
import com.zalnomex.common.lifecycledelegates.LifecycleLoggingDelegate;
import com.zalnomex.common.utils.MediaUtils;
import com.zalnomex.core.FeedType;
import com.zalnomex.core.RecentFeedIdentifier;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.internal.n_2;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.adapter.ConversationAdapter;
import com.gartabex.android.communication.CommunicationTabFragment;
import com.gartabex.data.User;

import encoding.DataEncoder;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import predicates.Condition;
import records.Record;
import reportjson.JsonTransform;
import app.services.AppServices;
import tasks.TaskStatus;
import versions.VersionComponent;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public final class g_2 implements Interpolator, com.applovin.exoplayer2.g_2.a_2, com.applovin.exoplayer2.l.h_2, l_2, p_2.a_2, Func0, Action1, FeedType, Func1, n_2.a_2, VersionComponent.VersionExtractor, JsonTransform.ObjectParser, Condition, Continuation, Consumer, Function, Predicate {
    /**
     * Each shared constant fixes one selector value: d through v hold 0 to 18, w through A hold 20
     * to 24, and B holds 28, so 19 and 25 to 27 are skipped.
     */
    public static final g_2 d = new g_2(0);
    public static final g_2 e = new g_2(1);
    public static final g_2 f = new g_2(2);
    public static final g_2 g = new g_2(3);
    public static final g_2 h = new g_2(4);
    public static final g_2 i = new g_2(5);
    public static final g_2 j = new g_2(6);
    public static final g_2 k = new g_2(7);
    public static final g_2 l = new g_2(8);
    public static final g_2 m = new g_2(9);
    public static final g_2 n = new g_2(10);
    public static final g_2 o = new g_2(11);
    public static final g_2 p = new g_2(12);
    public static final g_2 q = new g_2(13);
    public static final g_2 r = new g_2(14);
    public static final g_2 s = new g_2(15);
    public static final g_2 t = new g_2(16);
    public static final g_2 u = new g_2(17);
    public static final g_2 v = new g_2(18);
    public static final g_2 w = new g_2(20);
    public static final g_2 x = new g_2(21);
    public static final g_2 y = new g_2(22);
    public static final g_2 z = new g_2(23);
    public static final g_2 A = new g_2(24);
    public static final g_2 B = new g_2(28);
    // Selects which of the merged implementations the methods below run.
    public final int c;

    /**
     * Accepts any int, and a value no switch names falls through to that method's default branch.
     */
    public g_2(int selector) {
        this.c = selector;
    }

    @Override
    public final float getInterpolation(float value) {
        // Ignores the selector and maps the input through the interpolator Transition returns for
        // LINEAR.
        return Transition.getInterpolator(Transition.LINEAR, null).getInterpolation(value);
    }

    @Override
    public final com.applovin.exoplayer2.g_2 fromBundle(Bundle bundle) {
        // Selector 1 (e) constructs ak from the bundle and 5 (i) delegates to c_3.d. Every other
        // value, such as d with 0, takes the p_2.b default.
        switch (this.c) {
            case 1:
                return new ak(bundle);
            case 5:
                return com.applovin.exoplayer2.j.c_2.c_3.d(bundle);
            default:
                return com.applovin.exoplayer2.p_2.b(bundle);
        }
    }

    @Override
    public final String extract(Object obj) {
        // Casts the argument to Context, so any other type throws ClassCastException. A target SDK
        // of 33 comes back as "33", and a null ApplicationInfo gives an empty string.
        ApplicationInfo applicationInfo = ((Context) obj).getApplicationInfo();
        return applicationInfo != null ? String.valueOf(applicationInfo.targetSdkVersion) : "";
    }

    @Override
    public final Object parse(JsonReader reader) throws IOException {
        DataEncoder encoder = JsonTransform.ENCODER;
        com.google.firebase.crashlytics.internal.model.g_2.a_2 builder = new com.google.firebase.crashlytics.internal.model.g_2.a_2();
        // Consumes exactly one JSON object: "filename" is read as a string into c, "contents" is
        // Base64-decoded into b, and any other key's value is skipped so extra fields do not stop
        // parsing.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (!name.equals("filename")) {
                if (!name.equals("contents")) {
                    reader.skipValue();
                    continue;
                }
                // NO_WRAP matches input without line breaks, and malformed Base64 makes decode
                // throw IllegalArgumentException.
                builder.b(Base64.decode(reader.nextString(), Base64.NO_WRAP));
                continue;
            }
            builder.c(reader.nextString());
        }
        reader.endObject();
        return builder.a();
    }

    @Override
    public final com.applovin.exoplayer2.e.h_2[] createExtractors() {
        // Selector 3 (g) takes its extractor array from d_2.i, and all other selectors use ac_2.e.
        switch (this.c) {
            case 3:
                return com.applovin.exoplayer2.e.e.d_2.i();
            default:
                return ac_2.e();
        }
    }

    @Override
    public final com.applovin.exoplayer2.e.h_2[] a(Uri uri, Map map) {
        switch (this.c) {
            case 3:
                return b0_2.a(this, uri, map);
            default:
                return b0_2.a(this, uri, map);
        }
    }

    @Override
    public final boolean test(Object obj) {
        boolean valid = false;
        switch (this.c) {
            // Case 22 (y) is true only when both the record id and its owner's name are non-empty,
            // and TextUtils.isEmpty treats null as empty. A null owner throws at getName.
            case 22:
                Record record = (Record) obj;
                if (!TextUtils.isEmpty(record.getId()) && !TextUtils.isEmpty(record.getOwner().getName())) {
                    valid = true;
                }
                return valid;
            // Case 23 (z) negates the Boolean, so a null argument throws NullPointerException on
            // unboxing. The default casts to String.
            case 23:
                return !((Boolean) obj).booleanValue();
            default:
                return ConversationAdapter.isNotEmpty((String) obj);
        }
    }

    @Override
    public final void d(ValueAnimator valueAnimator, View view) {
        // The animator must yield Float values, and each frame writes that value straight to the
        // view's alpha.
        view.setAlpha(((Float) valueAnimator.getAnimatedValue()).floatValue());
    }

    @Override
    public final String getName() {
        return RecentFeedIdentifier.b();
    }

    @Override
    public final Object apply(Object obj) {
        // Only selector 26, which has no static constant, casts to User. Every other selector
        // casts to AppServices and returns its remote config service.
        return this.c != 26 ? ((AppServices) obj).getRemoteConfigService() : ((User) obj).getVerifications();
    }

    @Override
    public final void invoke(Object obj) {
        ((an.b_2) obj).b();
    }

    @Override
    public final Object then(Task task) {
        Object status = TaskStatus.DEFAULT;
        return 403;
    }

    @Override
    public final void call(Object obj) {
        // Runs a cleanup action on the argument: 9 (m) releases a MediaExtractor, 11 (o) deletes a
        // File and ignores the boolean result, 13 (q) and 14 (r) close a Cursor, and anything else
        // disposes a Disposable. A mismatched argument type throws ClassCastException.
        switch (this.c) {
            case 9:
                ((MediaExtractor) obj).release();
                return;
            case 11:
                ((File) obj).delete();
                return;
            case 13:
                ((Cursor) obj).close();
                return;
            case 14:
                ((Cursor) obj).close();
                return;
            default:
                ((io.reactivex.disposables.Disposable) obj).dispose();
                return;
        }
    }

    @Override
    public final Object call() {
        // Selector 8 (l) and 10 (n) return their helpers' results. The default returns a fresh
        // IllegalStateException as a value without throwing it, so each call allocates a new one.
        switch (this.c) {
            case 8:
                return LifecycleLoggingDelegate.a();
            case 10:
                return MediaUtils.a();
            default:
                return new IllegalStateException();
        }
    }

    @Override
    public final Object callFunction(Object obj) {
        // Ignores the selector and casts the argument before reading its poster PNG URL.
        return ((Zalnomex) obj).getPosterPngUrl();
    }

    @Override
    public final void accept(Object obj) {
        // Selector 2 (f) calls a() on the listener and 25 disposes a CompositeDisposable. All
        // others cast to CommunicationTabFragment and hand it to HomeActivity.setCallsTab.
        switch (this.c) {
            case 2:
                ((com.applovin.exoplayer2.d.g_2.a_2) obj).a();
                return;
            case 25:
                ((io.reactivex.disposables.CompositeDisposable) obj).dispose();
                return;
            default:
                HomeActivity.setCallsTab((CommunicationTabFragment) obj);
                return;
        }
    }
}
