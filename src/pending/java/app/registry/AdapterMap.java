/*
 * Builds a lookup from adapter class to AdapterConfig out of a set of entries.
 */
package app.registry;

import androidx.annotation.NonNull;

import app.result.AdapterConfig;

import com.google.android.gms.common.annotation.KeepForSdk;

import java.util.HashMap;
import java.util.Set;

public final class AdapterMap {

    @KeepForSdk
    public AdapterMap(
            @NonNull Set<AdapterEntry> entries) {
        m_entries = new HashMap();
        for (AdapterEntry entry : entries) {
            // Every entry's class is RegisteredAdapter.class, so each put replaces the same key.
            // The map ends with at most one entry, holding the config of whichever entry the set
            // yields last; an empty set gives an empty map.
            m_entries.put(entry.m_adapterClass, entry.m_config);
        }
    }

    public final HashMap m_entries;

    @KeepForSdk
    public static final class AdapterEntry {

        /**
         * Fixed for every instance, whatever config is passed in.
         */
        public final Class m_adapterClass = RegisteredAdapter.class;
        public final AdapterConfig m_config;

        @KeepForSdk
        public AdapterEntry(final @NonNull AdapterConfig config)
        {
            m_config = config;
        }
    }
}
