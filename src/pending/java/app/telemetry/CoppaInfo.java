package app.telemetry;

/**
 * Unlike the other consent parts, this flag is a primitive and cannot be null.
 */
public final class CoppaInfo {

    @a7.a_2
    @a7.c_2("is_coppa")
    private boolean isCoppa;

    public CoppaInfo(boolean isCoppa) {
        this.isCoppa = isCoppa;
    }
}
