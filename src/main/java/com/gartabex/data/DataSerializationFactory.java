package com.gartabex.data;

import com.google.gson.Gson;

/**
 * Turns stored text back into objects.
 */
public abstract class DataSerializationFactory {

    public enum SerializationFramework {
        GSON
    }

    public static DataSerializationFactory getFactory(SerializationFramework framework) {
        return new GsonFactory();
    }

    /**
     * The object the text describes, or null for null or empty text.
     */
    public abstract <T> T toObject(Class<T> type, String text);

    private static final class GsonFactory extends DataSerializationFactory {
        private final Gson gson = new Gson();

        @Override
        public <T> T toObject(Class<T> type, String text) {
            if (text == null || text.isEmpty()) {
                return null;
            }
            return gson.fromJson(text, type);
        }
    }
}
