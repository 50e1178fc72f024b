package androidx.ads.identifier;

import android.os.Bundle;

import com.ironsource.mediationsdk.logger.IronLog;

/** Static string, bundle and logging helpers. */
public final class AdsHelpers {
    public static Bundle makeBundle(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }

    public static String appendChar(String base, char c) {
        return base + c;
    }

    public static String concatObject(String base, Object obj) {
        return base + obj;
    }

    public static String concatStrings(String base, String other) {
        return base + other;
    }

    public static String concatWithInt(String base, String other, int n) {
        return base + other + n;
    }

    /**
     * Appends the formatted text to sb and returns the whole builder, not just the new part. For
     * example, sb "x=" with fmt "%d" and args {5} returns "x=5".
     */
    public static String formatInto(String fmt, Object[] args, StringBuilder sb) {
        sb.append(String.format(fmt, args));
        return sb.toString();
    }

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
     * sb keeps everything appended to it. Its full contents are copied into buf, and the result is
     * a separate new builder that starts with seed.
     */
    public static StringBuilder appendAndCreate(StringBuilder sb, int n, String str, StringBuffer buf, String seed) {
        sb.append(n);
        sb.append(str);
        buf.append(sb.toString());
        return new StringBuilder().append(seed);
    }

    public static void appendAll(StringBuilder sb, int n, String a, int n2, String b) {
        sb.append(n);
        sb.append(a);
        sb.append(n2);
        sb.append(b);
    }

    /**
     * Anything already in sb goes into the logged line ahead of tag and message.
     */
    public static void logVerbose(StringBuilder sb, String tag, String message, IronLog logger) {
        sb.append(tag);
        sb.append(message);
        logger.verbose(sb.toString());
    }

    /**
     * Integer math: multiplying before dividing keeps precision, and the quotient truncates toward
     * zero. For example, 7*3/2+1 = 21/2+1 = 10+1 = 11. A div of zero throws ArithmeticException,
     * and a large value*mul can overflow.
     */
    public static int scaleAndOffset(int value, int mul, int div, int offset) {
        return value * mul / div + offset;
    }
}
