package androidx.appcompat.view;

/** Static helper the app's classes share for names built from a class. */
public final class ClassNames {

    private ClassNames() {
    }

    /** The class's full name followed by suffix, appended to builder. */
    public static String nameWithSuffix(Class<?> type, StringBuilder builder, String suffix) {
        builder.append(type.getName());
        builder.append(suffix);
        return builder.toString();
    }
}
