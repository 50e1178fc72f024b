// Stand-in for Remote Config's instance (an older build's R8 name); only the members its activate continuation uses.
package x6;

import com.google.firebase.abt.AbtException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class c_2 {

    public y6.d_2 d;
    public Experiments b;

    /** Turns the fetched experiments into string maps. */
    public static List<Map<String, String>> f(JSONArray experiments) throws JSONException {
        List<Map<String, String>> maps = new ArrayList<>();
        for (int i = 0; i < experiments.length(); i++) {
            JSONObject experiment = experiments.getJSONObject(i);
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = experiment.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, experiment.getString(key));
            }
            maps.add(map);
        }
        return maps;
    }

    /** The A/B testing experiments holder. */
    public static final class Experiments {

        public void e(List<Map<String, String>> experiments) throws AbtException {
        }
    }
}
