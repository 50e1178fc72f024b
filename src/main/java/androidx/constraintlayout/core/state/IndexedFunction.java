package androidx.constraintlayout.core.state;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaCodec;
import android.os.Build;

import androidx.core.splashscreen.SplashScreen;

import com.gartabex.android.activity.SplashScreenActivity;
import com.gartabex.android.fragment.ConversationFragment;
import com.gartabex.data.Message;

/** Implements several callback interfaces at once; {@link #kind} selects the behaviour of each call. */
public final class IndexedFunction implements io.reactivex.functions.Predicate<Object>, SplashScreen.KeepOnScreenCondition {
    public final int kind;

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

    public final String extract(Object obj) {
        Context context = (Context) obj;
        int i = Build.VERSION.SDK_INT;
        // Checks run in a fixed order and the first match wins: television, watch, automotive,
        // then embedded. The embedded check runs only from API 26, where that platform feature was
        // introduced. A device matching none of them gives "".
        return context.getPackageManager().hasSystemFeature("android.hardware.type.television") ? "tv" : context.getPackageManager().hasSystemFeature("android.hardware.type.watch") ? "watch" : context.getPackageManager().hasSystemFeature("android.hardware.type.automotive") ? "auto" : (i < 26 || !context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) ? "" : "embedded";
    }

    public IndexedFunction(int i) {
        this.kind = i;
    }

    public final Object call() {
        // Kinds 14 and 15 return an IllegalAccessException. Every other kind returns an
        // IllegalStateException. Neither is thrown.
        switch (this.kind) {
            case 14:
                return new IllegalAccessException();
            case 15:
                return new IllegalAccessException();
            default:
                return new IllegalStateException();
        }
    }

    public final void call(Object obj) {
        // Kind 9 only stops the codec without releasing it, and kind 10 releases it. Kind 12 and
        // every unlisted kind close a Cursor.
        switch (this.kind) {
            case 9:
                ((MediaCodec) obj).stop();
                return;
            case 10:
                ((MediaCodec) obj).release();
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
    public final boolean shouldKeepOnScreen() {
        return SplashScreenActivity.shouldKeepSplashOnScreen();
    }

    @Override
    public final boolean test(Object obj) throws Exception {
        // Kinds 23 and 27 unbox the Boolean, so a null argument throws NullPointerException. Kind
        // 26 is true for any non-null String, empty included. Kind 28 is true for any non-null
        // Boolean, even false. Other kinds must receive a Message.
        switch (this.kind) {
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
