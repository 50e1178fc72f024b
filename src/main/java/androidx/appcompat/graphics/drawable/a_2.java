package androidx.appcompat.graphics.drawable;

import com.gartabex.data.Persona;

import java.util.ArrayList;
import java.util.HashMap;

import app.services.AppServices;

/** Static helpers the app's classes share: new collections, builders and the current persona. */
public final class a_2 {

    private a_2() {
    }

    /** The signed-in user's current persona. */
    public static Persona c(AppServices services) {
        return services.getUserService().getUser().getCurrentPersona();
    }

    /** A builder that starts with text. */
    public static StringBuilder h(String text) {
        return new StringBuilder().append(text);
    }

    /** A map with one entry, as the analytics events take them. */
    public static <K, V> HashMap<K, V> i(K key, V value) {
        HashMap<K, V> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /** A new empty list. */
    public static <T> ArrayList<T> j() {
        return new ArrayList<>();
    }
}
