/*
 * Packs many small callbacks behind one class, including extractor and bundle factories, an
 * interpolator, Rx-style predicates, consumers and mappers, a JSON value reader, and a reducer
 * that joins cursor blobs. An integer selector c, fixed when an instance is built, decides which
 * branch each switching method runs. Methods without a switch behave the same for every instance.
 * Shared constants cover selectors 0 to 25 and 29, and selector 26 is reachable only through the
 * public constructor.
 */
package androidx.constraintlayout.core.state;

import android.animation.ValueAnimator;
import android.database.Cursor;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Bundle;
import android.util.JsonReader;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.applovin.exoplayer2.aj;
import com.applovin.exoplayer2.e.b0_2;
import com.applovin.exoplayer2.e.l_2;
import com.applovin.exoplayer2.o_2;
import com.applovin.exoplayer2.x_2;
import com.zalnomex.common.Action1;
import com.zalnomex.common.Func0;
import com.zalnomex.common.Func1;
import com.zalnomex.core.authentication.TokenAuthenticator;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.zalnomex.picker.onecategory.OneCategoryFeedFragment;
import com.zalnomex.player.framesequence.ZalnomexFrameSequenceSource;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import com.gartabex.android.activity.InCallActivity;
import com.gartabex.data.User;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import functions.Consumer;
import functions.Function;
import functions.Predicate;
import predicates.BiPredicate;
import reportjson.JsonTransform;
import app.settings.SettingsStore;
import storage.EventStore;
import transport.Encoding;
import transport.ErrorCallback;

public final class f_2 implements Interpolator, com.applovin.exoplayer2.g_2.a_2, com.applovin.exoplayer2.l.h_2, l_2, com.applovin.exoplayer2.g.e.g_2.a_2, Action1, Func0, Func1, BiPredicate, ErrorCallback, EventStore.Transform, com.google.android.material.internal.n_2.a_2, JsonTransform.ObjectParser, Predicate, Consumer, Function {
    /**
     * The constants d through C hold selectors 0 to 25 in order, and D holds 29.
     */
    public static final f_2 d = new f_2(0);
    public static final f_2 e = new f_2(1);
    public static final f_2 f = new f_2(2);
    public static final f_2 g = new f_2(3);
    public static final f_2 h = new f_2(4);
    public static final f_2 i = new f_2(5);
    public static final f_2 j = new f_2(6);
    public static final f_2 k = new f_2(7);
    public static final f_2 l = new f_2(8);
    public static final f_2 m = new f_2(9);
    public static final f_2 n = new f_2(10);
    public static final f_2 o = new f_2(11);
    public static final f_2 p = new f_2(12);
    public static final f_2 q = new f_2(13);
    public static final f_2 r = new f_2(14);
    public static final f_2 s = new f_2(15);
    public static final f_2 t = new f_2(16);
    public static final f_2 u = new f_2(17);
    public static final f_2 v = new f_2(18);
    public static final f_2 w = new f_2(19);
    public static final f_2 x = new f_2(20);
    public static final f_2 y = new f_2(21);
    public static final f_2 z = new f_2(22);
    public static final f_2 A = new f_2(23);
    public static final f_2 B = new f_2(24);
    public static final f_2 C = new f_2(25);
    public static final f_2 D = new f_2(29);
    // Selects which of the merged implementations the methods below run.
    public final int c;

    /**
     * Any int is accepted, and values no switch lists fall to that method's default branch.
     */
    public f_2(int selector) {
        this.c = selector;
    }

    @Override
    public final com.applovin.exoplayer2.e.h_2[] a(Uri uri, Map map) {
        switch (this.c) {
            case 4:
                return b0_2.a(this, uri, map);
            default:
                return b0_2.a(this, uri, map);
        }
    }

    @Override
    public final void onError(Exception exc) {
    }

    @Override
    public final boolean test(Object obj, Object obj2) {
        // Casts the first argument to Integer and the second to Throwable, then returns the result
        // of static helper b.
        return ZalnomexFrameSequenceSource.b((Integer) obj, (Throwable) obj2);
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.c) {
            // Case 22 (z) never returns normally: it always throws SynchronizationException with a
            // lock-timeout message and the incoming Throwable as its cause.
            case 22: {
                Throwable th = (Throwable) obj;
                Encoding encoding = EventStore.DEFAULT_ENCODING;
                throw new SynchronizationException("Timed out while trying to acquire the lock.", th);
            }
            case 23: {
                // Case 23 (A) reads column 0 of each remaining row, keeping the blobs and a
                // running byte total, then copies them in row order into one array. For example,
                // blobs of 3 and 5 bytes give total 8, with the second copied at offset 3.
                Cursor cursor = (Cursor) obj;
                Encoding encoding = EventStore.DEFAULT_ENCODING;
                // Joins the blobs of all rows into one array.
                ArrayList chunks = new ArrayList();
                int total = 0;
                // The cursor is advanced to its end but not closed here. An empty cursor yields a
                // zero-length array, and a null blob would throw at blob.length.
                while (cursor.moveToNext()) {
                    byte[] blob = cursor.getBlob(0);
                    chunks.add(blob);
                    total += blob.length;
                }
                byte[] result = new byte[total];
                int offset = 0;
                for (int index = 0; index < chunks.size(); index++) {
                    byte[] chunk = (byte[]) chunks.get(index);
                    System.arraycopy(chunk, 0, result, offset, chunk.length);
                    offset += chunk.length;
                }
                return result;
            }
            default:
                // Every other selector trims leading and trailing whitespace from a String
                // argument.
                return ((String) obj).trim();
        }
    }

    @Override
    public final Object parse(JsonReader reader) throws IOException {
        // Ignores the selector and returns whatever JsonTransform.readValue reads as the next
        // value.
        return JsonTransform.readValue(reader);
    }

    @Override
    public final void call(Object obj) {
        // Cleanup by selector: 10 (n) releases a MediaCodec, 11 (o) deletes a File, 13 (q) and 14
        // (r) close a Cursor, and 17 (u) and all others dispose a b_2.
        switch (this.c) {
            case 10:
                ((MediaCodec) obj).release();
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
            case 17:
                ((io.reactivex.disposables.b_2) obj).dispose();
                return;
            default:
                ((io.reactivex.disposables.b_2) obj).dispose();
                return;
        }
    }

    @Override
    public final com.applovin.exoplayer2.e.h_2[] createExtractors() {
        // Selector 4 (h) builds its extractors with c.b_2.e, and the rest use i.a_2.b.
        switch (this.c) {
            case 4:
                return com.applovin.exoplayer2.e.c.b_2.e();
            default:
                return com.applovin.exoplayer2.e.i.a_2.b();
        }
    }

    @Override
    public final void d(ValueAnimator valueAnimator, View view) {
        // Each animation frame copies the Float animated value into the view's horizontal
        // translation.
        view.setTranslationX(((Float) valueAnimator.getAnimatedValue()).floatValue());
    }

    @Override
    public final boolean evaluate(int first, int second, int third, int fourth, int fifth) {
        // Forwards all five ints unchanged to g_2.c, whatever the selector.
        return com.applovin.exoplayer2.g.e.g_2.c(first, second, third, fourth, fifth);
    }

    @Override
    public final com.applovin.exoplayer2.g_2 fromBundle(Bundle bundle) {
        // Dispatches by selector: 1 (e) to aj.c, 2 (f) to d_2.b, 7 (k) to a_2.b, 8 (l) to o_2.b,
        // and any other value to x_2.c.
        switch (this.c) {
            case 1:
                return aj.c(bundle);
            case 2:
                return com.applovin.exoplayer2.b.d_2.b(bundle);
            case 7:
                return com.applovin.exoplayer2.i.a_2.b(bundle);
            case 8:
                return o_2.b(bundle);
            default:
                return x_2.c(bundle);
        }
    }

    @Override
    public final float getInterpolation(float value) {
        // Ignores the selector and returns Transition.c applied to the input fraction.
        return Transition.c(value);
    }

    @Override
    public final boolean test(Object obj) {
        // Selector 26 only checks that the User is non-null, and every other selector returns the
        // SettingsStore's enabled flag.
        return this.c != 26 ? ((SettingsStore) obj).isEnabled() : ((User) obj) != null;
    }

    @Override
    public final Object call() {
        // Selector 12 (p) returns TokenAuthenticator.b(), and 15 (s) returns a new
        // IllegalStateException as a value without throwing it. Others return
        // OneCategoryFeedFragment.h().
        switch (this.c) {
            case 12:
                return TokenAuthenticator.b();
            case 15:
                return new IllegalStateException();
            default:
                return OneCategoryFeedFragment.h();
        }
    }

    @Override
    public final Object callFunction(Object obj) {
        // Ignores the selector and casts the argument before returning its WebP URL.
        return ((Zalnomex) obj).getWebPUrl();
    }

    @Override
    public final void accept(Object obj) {
        // Selector 3 (g) calls c() on the listener, and every other selector casts to ActionBar
        // and passes it to InCallActivity.updateActionBar.
        switch (this.c) {
            case 3:
                ((com.applovin.exoplayer2.d.g_2.a_2) obj).c();
                return;
            default:
                InCallActivity.updateActionBar((ActionBar) obj);
                return;
        }
    }
}
