// Stand-in for a Firebase component event publisher (R8-renamed internal).
package e5;

import java.util.ArrayList;
import java.util.List;

public final class a_2 {

    public h5.b_2 c = new h5.c_2();
    public final List<h5.a_2> d = new ArrayList<>();
}
