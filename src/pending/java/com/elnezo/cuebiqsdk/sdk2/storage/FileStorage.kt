/*
 * Stores one string as a whole file named fileName in the app's internal files directory. write
 * makes sure the file exists and then replaces its content, while read opens the same path without
 * creating it.
 */
package com.elnezo.cuebiqsdk.sdk2.storage

import android.content.Context
import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError
import com.elnezo.cuebiqsdk.kotlinfeat.QTry
import java.io.File

class FileStorage(val fileName: String, val context: Context) : Storage {

    companion object {
        @JvmStatic
        fun buffer(context: Context): FileStorage {
            // Every instance made here uses the fixed name "buffer", so they all share one file.
            return FileStorage("buffer", context)
        }
    }

    override fun write(data: String): QTry<Unit, ElnezoError> {
        // writeText replaces any earlier content rather than appending to it.
        return createFileIfNeeded().flatMap { file ->
            QTry.catching { file.writeText(data) }
        }
    }

    private fun createFileIfNeeded(): QTry<File, ElnezoError> {
        return QTry.catching { File(context.filesDir, fileName) }
            .flatMap { file ->
                QTry.catching { Pair(file, file.exists()) }
            }.flatMap { pair ->
                val (file, exists) = pair
                if (exists)
                    QTry.succeeded(file)
                else
                    QTry.catching { file.createNewFile() }.map { file }
            }
    }

    override fun read(): QTry<String, ElnezoError> {
        return QTry.catching { File(context.filesDir, fileName) }
            .flatMap { file ->
                QTry.catching {
                    file.readText()
                }
            }
    }
}
