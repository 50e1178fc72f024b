/*
 * Static helpers that build Android bundles and options objects, join strings and numbers, pass
 * messages to loggers and list coroutine dispatchers, plus two shared instances that act as an
 * RxJava consumer and as a creator callback. The class has no fields, so no call keeps state for a
 * later one. The helpers that take a StringBuilder or StringBuffer change the one the caller
 * passes in.
 */
package androidx.ads.identifier;

import android.os.Bundle;

import components.ActionBarBackClickListener;
import components.AdActivityContext;

import com.zalnomex.core.contentmanagement.NSFWContentManagerImpl;
import com.google.android.gms.internal.ads.zzer;
import com.google.android.gms.internal.mlkit_smart_reply_common.zzaj;
import com.google.android.gms.internal.mlkit_smart_reply_common.zzan;
import com.google.firebase.abt.component.AbtRegistrar;
import com.inmobi.media.x1_2;
import com.inmobi.media.x2_2;
import com.ironsource.mediationsdk.logger.IronLog;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.internal.l_2;

import retrofit2.Response;

/** Static string, bundle and logging helpers, plus two shared callback instances. */
public final class AdsHelpers implements io.reactivex.functions.Consumer<Object>, AdActivityContext {
    /**
     * The class has no per-instance state, so consumer and creator behave the same and either one
     * can serve both interfaces.
     */
    public static final AdsHelpers consumer = new AdsHelpers();
    public static final AdsHelpers creator = new AdsHelpers();

    /**
     * Returns a new Bundle that holds only this one key/value pair.
     */
    public static Bundle makeBundle(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }

    /**
     * Each call uses its own builder: it gives the builder value, then returns what the builder's
     * zzb call yields.
     */
    public static zzan createOptions(int value) {
        zzaj b = new zzaj();
        b.zza(value);
        return b.zzb();
    }

    /**
     * Java string concatenation writes a null base as "null", so appendChar(null, 'x') gives
     * "nullx"; the same holds for the other concat helpers.
     */
    public static String appendChar(String base, char c) {
        return base + c;
    }

    public static String concatObject(String base, Object obj) {
        return base + obj;
    }

    public static String concatStrings(String base, String other) {
        return base + other;
    }

    /**
     * Concatenation runs left to right, so ("a", "b", 3) yields "ab3"; n is appended as text and
     * never added as a number.
     */
    public static String concatWithInt(String base, String other, int n) {
        return base + other + n;
    }

    /**
     * Returns the whole builder content, including any text sb already held: sb "x", fmt "%d",
     * args {5} gives "x5". String.format uses the default locale and throws IllegalFormatException
     * when fmt and args don't match.
     */
    public static String formatInto(String fmt, Object[] args, StringBuilder sb) {
        sb.append(String.format(fmt, args));
        return sb.toString();
    }

    /**
     * For example, ("w=", 3, "px") gives a builder holding "w=3px".
     */
    public static StringBuilder buildStringBuilder(String a, int n, String b) {
        return new StringBuilder().append(a).append(n).append(b);
    }

    public static StringBuilder buildLongStringBuilder(String a, int n, String b, int n2, String c) {
        return new StringBuilder().append(a).append(n).append(b).append(n2).append(c);
    }

    public static StringBuilder concatToBuilder(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    /**
     * Changes both sb and buf: n and str go onto sb, then all of sb's text is copied into buf.
     * With sb "a", n 1 and str "b", sb ends as "a1b" and buf gets "a1b". The returned builder is
     * new and holds only seed.
     */
    public static StringBuilder appendAndCreate(StringBuilder sb, int n, String str, StringBuffer buf, String seed) {
        sb.append(n);
        sb.append(str);
        buf.append(sb.toString());
        return new StringBuilder().append(seed);
    }

    /**
     * The exception is wrapped in a new object and passed to the callback's a method at once, on
     * the caller's thread.
     */
    public static void reportError(Exception e, x2_2 callback) {
        callback.a(new x1_2(e));
    }

    /**
     * No separator goes between message and code, so ("fail", 42, tag) logs "fail42".
     */
    public static void logError(String msg, int code, String tag) {
        zzer.zze(tag, msg + code);
    }

    public static void appendAll(StringBuilder sb, int n, String a, int n2, String b) {
        sb.append(n);
        sb.append(a);
        sb.append(n2);
        sb.append(b);
    }

    /**
     * sb may already hold text; tag and message are appended after it, with no separator, and all
     * of sb's text is logged.
     */
    public static void logVerbose(StringBuilder sb, String tag, String message, IronLog logger) {
        sb.append(tag);
        sb.append(message);
        logger.verbose(sb.toString());
    }

    /**
     * Integer arithmetic, with the multiply done before the truncating divide: (7, 3, 2, 1) gives
     * 21 / 2 = 10, plus 1 = 11. div 0 throws ArithmeticException, and a large value * mul wraps
     * around in int.
     */
    public static int scaleAndOffset(int value, int mul, int div, int offset) {
        return value * mul / div + offset;
    }

    /**
     * Each call builds a fixed one-element list, so the iterator's remove throws
     * UnsupportedOperationException. Any throwable raised while the dispatcher is built is
     * rethrown as ServiceConfigurationError, with its message kept.
     */
    public static Iterator<l_2> loadDispatchers() {
        try {
            l_2[] dispatchers = new l_2[]{new kotlinx.coroutines.android.a_2()};
            List<l_2> list = Arrays.asList(dispatchers);
            return list.iterator();
        } catch (Throwable throwable) {
            throw new ServiceConfigurationError(throwable.getMessage(), throwable);
        }
    }

    /**
     * Each item must be a retrofit Response, or the cast throws ClassCastException.
     */
    @Override
    public void accept(Object obj) {
        NSFWContentManagerImpl.d((Response) obj);
    }

    /**
     * Passes the listener to the registrar's a method and returns its result unchanged.
     */
    @Override
    public Object create(ActionBarBackClickListener listener) {
        return AbtRegistrar.a(listener);
    }
}
