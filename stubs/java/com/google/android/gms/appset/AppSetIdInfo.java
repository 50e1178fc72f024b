// Stand-in for Play services' app-set id.
package com.google.android.gms.appset;

public final class AppSetIdInfo {
}
