/*
 * Gson adapter that writes Date values as text in a fixed millisecond pattern ending in a literal
 * Z, and reads such text back into the requested Date subtype. A single formatter, set to the zone
 * in TimeExtensionKt.UTC, serves both directions, so writing and parsing use the same zone.
 */
package com.elnezo.cuebiqsdk.sdk2.models.serializer;

import com.elnezo.cuebiqsdk.sdk2.extension.TimeExtensionKt;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public final class DateSerializer implements JsonDeserializer<Date>, JsonSerializer<Date> {

    public final SimpleDateFormat formatter;

    public DateSerializer() {
        // The Z is quoted, so it is printed and expected as a fixed character, not as a zone
        // offset; the zone comes only from setTimeZone below.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeExtensionKt.UTC);
        formatter = format;
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        try {
            // Anything other than a JSON primitive (an object, an array or JsonNull) leaves parsed
            // null and ends in the JsonParseException below.
            JsonPrimitive primitive = json instanceof JsonPrimitive ? (JsonPrimitive) json : null;
            String asString = primitive != null ? primitive.getAsString() : null;
            Date parsed = asString != null ? formatter.parse(asString) : null;
            Date date = null;
            if (parsed != null) {
                // The parsed instant is rewrapped as the exact Date subtype requested; any other
                // target type fails with IllegalArgumentException rather than a Gson exception.
                if (Objects.equals(typeOfT, Date.class)) {
                    date = parsed;
                } else if (Objects.equals(typeOfT, java.sql.Date.class)) {
                    date = new java.sql.Date(parsed.getTime());
                } else if (Objects.equals(typeOfT, Timestamp.class)) {
                    date = new Timestamp(parsed.getTime());
                } else if (Objects.equals(typeOfT, Time.class)) {
                    date = new Time(parsed.getTime());
                } else {
                    throw new IllegalArgumentException("The type of Date is not correct: " + typeOfT);
                }
            }
            if (date == null) {
                throw new JsonParseException("Failed to parsing Date object");
            }
            return date;
        } catch (ParseException e) {
            // Text that does not match the pattern surfaces as the original ParseException, thrown
            // unchecked; the call never returns, and the throw keyword is there only to satisfy
            // the compiler.
            throw DateSerializer.<RuntimeException>rethrowUnchecked(e);
        }
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // A null Date becomes JsonNull instead of a string.
        String formatted = src != null ? formatter.format(src) : null;
        return formatted != null ? new JsonPrimitive(formatted) : JsonNull.INSTANCE;
    }

    // Propagates a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
