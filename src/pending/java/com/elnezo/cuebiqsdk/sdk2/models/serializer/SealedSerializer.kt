/*
 * Stores each value of a sealed hierarchy as a two-field JSON object and reads it back. serialize
 * puts the value's own subtype key under "subtype" and its normal Gson serialization under "body".
 * deserialize looks that key up in the fixed map and has the Gson context decode the body as the
 * matching class. Only forCategory builds a map, so the keys each Category subtype writes must
 * match it for a round trip.
 */
package com.elnezo.cuebiqsdk.sdk2.models.serializer

import com.elnezo.cuebiqsdk.sdk2.models.Category
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import kotlin.reflect.KClass

/**
 * Writes a sealed hierarchy as an object holding the subtype key and the serialized body,
 * and reads it back by looking the key up in [subtypeMap].
 */
internal class SealedSerializer<T : JsonSerializable> private constructor(private val subtypeMap: Map<String, KClass<out T>>) :
    JsonSerializer<T>, JsonDeserializer<T> {

    companion object {
        const val subtypeProperty = "subtype"
        const val bodyProperty = "body"

        fun forCategory() = SealedSerializer(
            mapOf(
                "location" to Category.Location::class,
                "event" to Category.Event::class,
                "both" to Category.Both::class
            )
        )

    }

    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): T =
        deserializez(json, context, subtypeMap)

    private fun <T> deserializez(
        element: JsonElement?,
        context: JsonDeserializationContext?,
        map: Map<String, KClass<out JsonSerializable>>
    ): T {
        // The element must be a JSON object; any other element type fails this cast.
        val jsonElement = element as JsonObject

        val key = jsonElement.get(subtypeProperty).asString ?: throw JsonParseException("No subtype key found")
        // For example {"subtype":"both","body":{...}} resolves to Category.Both, while an
        // unregistered key such as "other" raises JsonParseException.
        val className: KClass<out JsonSerializable> = map[key] ?: throw JsonParseException("No type found for key: $key")

        context?.let {
            // Decoding with the concrete class lets Gson build the right subtype from a body that
            // carries no type information itself.
            return it.deserialize(jsonElement.get(bodyProperty), className.java)
        } ?: throw JsonParseException("No context found")
    }

    private fun <T> serializez(src: T?, context: JsonSerializationContext?, key: String?): JsonElement? {
        val jsonElement = JsonObject()
        jsonElement.addProperty(subtypeProperty, key)
        context?.let {
            // A null context is rejected, so no object is ever produced that lacks a body.
            jsonElement.add(bodyProperty, it.serialize(src))
        } ?: throw JsonParseException("No context found")
        return jsonElement
    }

    /**
     * The key comes from the value itself, so a null src writes a null subtype.
     */
    override fun serialize(src: T?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? =
        serializez(src, context, src?.subtype)
}
