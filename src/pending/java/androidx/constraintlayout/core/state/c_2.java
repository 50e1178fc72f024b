/*
 * Packs several small callbacks into one class whose static constants each hold a fixed integer
 * id. Methods such as call, fromBundle and createExtractors switch on that id, stored in c, to
 * pick what to do. Other methods run one body for every instance, among them the JSON parser, the
 * scale animation step, the registrar lookup, the cursor row test and the negating predicate.
 * Every branch casts its argument, so each instance has to get the type its branch expects.
 */
package androidx.constraintlayout.core.state;

import android.animation.ValueAnimator;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Bundle;
import android.util.JsonReader;
import android.view.View;

import callbacks.ValueConsumer;

import com.applovin.exoplayer2.callbacks.l0_2;
import com.applovin.exoplayer2.ab_2;
import com.applovin.exoplayer2.aq;
import com.applovin.exoplayer2.ba_2;
import com.applovin.exoplayer2.e.b0_2;
import com.applovin.exoplayer2.e.l_2;
import com.applovin.exoplayer2.h.ac_2;
import com.zalnomex.common.Action1;
import com.zalnomex.common.Func0;
import com.zalnomex.common.Func1;
import com.zalnomex.core.GfyCoreInitializer;
import com.zalnomex.core.authentication.TokenAuthenticator;
import com.zalnomex.core.contentmanagement.NSFWContentManagerImpl;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.zalnomex.core.storage.VideoProviderContract;
import com.zalnomex.picker.category.ZalnomexCategoriesFragment;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.crashlytics.internal.model.r_2;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.fragment.TopUpFragments;

import components.RegistrarProcessor;
import encoding.ReportEncoder;
import eventstore.LocalEventStore;
import reactive.ResultPredicate;
import reportjson.ReportJsonTransform;
import transport.PayloadEncoding;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class c_2 implements Interpolator, com.applovin.exoplayer2.g_2.a_2, l_2, Action1, Func0, Func1,
        LocalEventStore.StoreFunction, com.google.android.material.internal.n_2.a_2, RegistrarProcessor,
        ReportJsonTransform.ElementParser, ResultPredicate, ValueConsumer {
    /**
     * The ids run from 0 to 28, one for each constant, and each id picks its own branch in the
     * switches below.
     */
    public static final c_2 d = new c_2(0);
    public static final c_2 e = new c_2(1);
    public static final c_2 f = new c_2(2);
    public static final c_2 g = new c_2(3);
    public static final c_2 h = new c_2(4);
    public static final c_2 i = new c_2(5);
    public static final c_2 j = new c_2(6);
    public static final c_2 k = new c_2(7);
    public static final c_2 l = new c_2(8);
    public static final c_2 m = new c_2(9);
    public static final c_2 n = new c_2(10);
    public static final c_2 o = new c_2(11);
    public static final c_2 p = new c_2(12);
    public static final c_2 q = new c_2(13);
    public static final c_2 r = new c_2(14);
    public static final c_2 s = new c_2(15);
    public static final c_2 t = new c_2(16);
    public static final c_2 u = new c_2(17);
    public static final c_2 v = new c_2(18);
    public static final c_2 w = new c_2(19);
    public static final c_2 x = new c_2(20);
    public static final c_2 y = new c_2(21);
    public static final c_2 z = new c_2(22);
    public static final c_2 A = new c_2(23);
    public static final c_2 B = new c_2(24);
    public static final c_2 C = new c_2(25);
    public static final c_2 D = new c_2(26);
    public static final c_2 E = new c_2(27);
    public static final c_2 F = new c_2(28);
    // Selects which behaviour the shared methods run for this instance.
    public final int c;

    @Override
    public final Object c(JsonReader reader) throws IOException {
        ReportEncoder encoder = ReportJsonTransform.REPORT_ENCODER;
        r_2.b_2 builder = new r_2.b_2();
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            Objects.requireNonNull(key);
            switch (key) {
                case "frames":
                    // The frames array is read element by element, with l0_2.n parsing each entry,
                    // so the reader must be at an array here.
                    builder.c = ReportJsonTransform.parseArray(reader, l0_2.n);
                    continue;
                case "name":
                    {
                        // A JSON null makes nextString throw IllegalStateException, while a number
                        // is accepted in its string form.
                        String name = reader.nextString();
                        Objects.requireNonNull(name, "Null name");
                        builder.a = name;
                        continue;
                    }
                case "importance":
                    // nextInt throws NumberFormatException for a value such as 2.5 or one beyond
                    // the int range.
                    builder.b = reader.nextInt();
                    continue;
                default:
                    reader.skipValue();
                    continue;
            }
        }
        // Consuming the closing brace leaves the reader just past this object for whoever reads
        // the next value.
        reader.endObject();
        return builder.a();
    }

    @Override
    public final void d(ValueAnimator animator, View view) {
        // The same value goes to both axes, so the view scales evenly; a non-Float value throws
        // ClassCastException.
        Float animatedValue = (Float) animator.getAnimatedValue();
        view.setScaleX(animatedValue);
        view.setScaleY(animatedValue);
    }

    public c_2(int id) {
        c = id;
    }

    @Override
    public final List a(ComponentRegistrar registrar) {
        return registrar.getComponents();
    }

    @Override
    public final com.applovin.exoplayer2.e.h_2[] a(Uri uri, Map map) {
        // Both branches make the same call and pass this instance with the Uri and map.
        switch (c) {
            case 4:
                return b0_2.a(this, uri, map);
            default:
                return b0_2.a(this, uri, map);
        }
    }

    @Override
    public final void accept(Object o) {
        HomeActivity.onTopUpFragments((TopUpFragments) o);
    }

    @Override
    public final Object apply(Object o) {
        Cursor cursor = (Cursor) o;
        PayloadEncoding encoding = LocalEventStore.ENCODING;
        // For example, a count of 3 gives true, and an empty result with a count of 0 gives false.
        return cursor.getCount() > 0;
    }

    @Override
    public final Object call() {
        // Ids 10, 11, 18 and 20 return what their static factory gives. Ids 16, 22 and all others
        // return a new exception without throwing it.
        switch (c) {
            case 10:
                return TokenAuthenticator.g();
            case 11:
                return NSFWContentManagerImpl.c();
            case 16:
                return new IllegalAccessException();
            case 18:
                return VideoProviderContract.a();
            case 20:
                return ZalnomexCategoriesFragment.i();
            case 22:
                return new IllegalStateException();
            default:
                return new IllegalStateException();
        }
    }

    @Override
    public final Object call_2(Object o) {
        // Returns the item's MP4 mobile URL for every id; a null item throws NullPointerException.
        return ((Zalnomex) o).getMp4MobileUrl();
    }

    @Override
    public final void call(Object o) {
        // Id 8 stops a MediaCodec, 9 passes a throwable to GfyCoreInitializer.b, 12 closes a
        // database and 13 and 14 close a Cursor. Ids 15, 19 and all others dispose of their
        // argument.
        switch (c) {
            case 8:
                ((MediaCodec) o).stop();
                return;
            case 9:
                GfyCoreInitializer.b((Throwable) o);
                return;
            case 12:
                ((SQLiteDatabase) o).close();
                return;
            case 13:
                ((Cursor) o).close();
                return;
            case 14:
                ((Cursor) o).close();
                return;
            case 15:
                ((io.reactivex.disposables.b_2) o).dispose();
                return;
            case 19:
                ((io.reactivex.disposables.b_2) o).dispose();
                return;
            default:
                ((io.reactivex.disposables.b_2) o).dispose();
                return;
        }
    }

    @Override
    public final com.applovin.exoplayer2.e.h_2[] createExtractors() {
        // Id 4 gets one extractor set and every other id gets a second one.
        switch (c) {
            case 4:
                return com.applovin.exoplayer2.e.g.e_2.e();
            default:
                return com.applovin.exoplayer2.e.j.a_2.d();
        }
    }

    @Override
    public final com.applovin.exoplayer2.g_2 fromBundle(Bundle bundle) {
        // Rebuilds an object from the Bundle with the factory for this id: 1, 2, 3, 6, or any
        // other id.
        switch (c) {
            case 1:
                return ab_2.e_2.b(bundle);
            case 2:
                return aq.b(bundle);
            case 3:
                return ba_2.c_2.b(bundle);
            case 6:
                return ac_2.b(bundle);
            default:
                return com.applovin.exoplayer2.m.b_2.b(bundle);
        }
    }

    @Override
    public final float getInterpolation(float f) {
        return Transition.h(f);
    }

    @Override
    public final boolean test(Object o) {
        return !(Boolean) o;
    }
}
