// Stand-in for Remote Config's container file (an older build's R8 name).
package y6;

import android.content.Context;

public final class i_2 {

    public final Context a;
    public final String b;

    public i_2(Context context, String fileName) {
        this.a = context;
        this.b = fileName;
    }
}
