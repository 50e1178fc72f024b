package androidx.constraintlayout.core.state;

import android.animation.ValueAnimator;
import android.database.Cursor;
import android.media.MediaCodec;
import android.view.View;

import com.google.android.gms.tasks.OnSuccessListener;
import com.gartabex.android.activity.DebugSettingsActivity;
import com.gartabex.user.UserService;
import com.gartabex.util.LogHelper;

import app.services.AppServices;

import java.nio.channels.IllegalSelectorException;

/**
 * Each static instance carries a fixed id in c, and every method that switches on c runs the
 * branch for that id. Methods without a switch act the same for all instances.
 */
public final class d_2 implements OnSuccessListener, io.reactivex.functions.Function<Object, Object>,
        java.util.function.Function<Object, Object>, io.reactivex.functions.Predicate<Object> {
    /**
     * Ids run 0 to 17, then 19 to 29. No static instance carries 18.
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
     * Id 22 expects a String result and only logs success; every other id (the app-set id
     * reader of an ad SDK that stands nowhere) does nothing.
     */
    @Override
    public final void onSuccess(Object o) {
        switch (c) {
            case 22:
                {
                    String result = (String) o;
                    LogHelper.logDebug();
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public final Object apply(Object o) {
        switch (c) {
            // Id 26 expects AppServices; every other unlisted id expects a UserService instead.
            case 26:
                return ((AppServices) o).getUserService();
            default:
                return ((UserService) o).getCurrentUser();
        }
    }

    public d_2(int id) {
        c = id;
    }

    /**
     * Returns, rather than throws, a new exception instance. Ids 16 and every unlisted id give
     * IllegalStateException.
     */
    public final Object call() {
        switch (c) {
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
     * Id 7 releases a codec, and every other id closes a Cursor.
     */
    public final void call(Object o) {
        switch (c) {
            case 7:
                ((MediaCodec) o).release();
                return;
            default:
                ((Cursor) o).close();
                return;
        }
    }

    public final void d(ValueAnimator animator, View view) {
        // The animated value must be a Float. Only the X translation changes.
        view.setTranslationX((Float) animator.getAnimatedValue());
    }

    public final void onAdInspectorClosed(Object error) {
        DebugSettingsActivity.logAdInspectorError(error);
    }

    @Override
    public final boolean test(Object o) {
        // Returns the boxed flag as is. A null argument throws NullPointerException on unboxing.
        return (Boolean) o;
    }

}
