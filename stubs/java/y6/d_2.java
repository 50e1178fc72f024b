// Stand-in for Remote Config's container cache (an older build's R8 name).
package y6;

import com.google.android.gms.tasks.Task;

public final class d_2 {

    public Task c;
    public final i_2 b;

    public d_2(i_2 storage) {
        this.b = storage;
    }
}
