// Stand-in for Firebase App Indexing's entry point: keeps the indexed items in memory, by URL;
// nothing is sent to a search index.
package com.google.firebase.appindexing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAppIndex {

    private static FirebaseAppIndex instance;

    private final Map<String, Indexable> items = new LinkedHashMap<>();

    public static synchronized FirebaseAppIndex getInstance() {
        if (instance == null) {
            instance = new FirebaseAppIndex();
        }
        return instance;
    }

    /** Adds the items, replacing any kept under the same URL. */
    public synchronized void update(Indexable... indexables) {
        for (Indexable indexable : indexables) {
            items.put(indexable.getUrl(), indexable);
        }
    }

    public synchronized List<Indexable> getIndexed() {
        return new ArrayList<>(items.values());
    }
}
