/*
 * Keeps a model in memory backed by JSON in a Storage. The constructor loads any stored value and
 * keeps the default when the file is empty or reading or parsing fails.
 */
package com.elnezo.cuebiqsdk.sdk2.storage

import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError
import com.elnezo.cuebiqsdk.kotlinfeat.QTry
import com.elnezo.cuebiqsdk.sdk2.JsonParser
import java.io.IOException

internal class CacheStorage<Model>(
    private val defaultValue: Model,
    private val modelClassType: Class<Model>,
    private val storage: Storage,
    private val jsonParser: JsonParser
) {
    var currentValue: Model = defaultValue

    init {
        storage.read()
            .filter({ it.isNotEmpty() }, { ElnezoError.GenericError(IOException("Empty file")) })
            .flatMap { jsonParser.fromJsonToObject(it, modelClassType) }
            .onSuccess {
                currentValue = it
            }
    }

    fun updateValue(v: Model) {
        jsonParser.fromObjectToJson(v, modelClassType)
            .flatMap { storage.write(it) }
            .onSuccess { currentValue = v }
    }

}
