package androidx.appcompat.graphics.drawable;

import com.gartabex.data.Persona;

import java.util.ArrayList;
import java.util.HashMap;

import app.services.AppServices;

/** Static helpers the app's classes share: new collections, builders and the current persona. */
public final class Shorthands {

    private Shorthands() {
    }

    /** The signed-in user's current persona. */
    public static Persona currentPersona(AppServices services) {
        return services.getUserService().getUser().getCurrentPersona();
    }

    /** A builder that starts with text. */
    public static StringBuilder builderOf(String text) {
        return new StringBuilder().append(text);
    }

    /** A map with one entry, as the analytics events take them. */
    public static <K, V> HashMap<K, V> singleEntryMap(K key, V value) {
        HashMap<K, V> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /** A new empty list. */
    public static <T> ArrayList<T> newList() {
        return new ArrayList<>();
    }
}
