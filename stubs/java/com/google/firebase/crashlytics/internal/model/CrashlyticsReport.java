// Stand-in for Crashlytics' report model.
package com.google.firebase.crashlytics.internal.model;

import java.nio.charset.Charset;

public abstract class CrashlyticsReport {

    public static final Charset a = Charset.forName("UTF-8");
}
