package com.elnezo.cuebiqsdk.sdk2.storage;

import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError;
import com.elnezo.cuebiqsdk.kotlinfeat.QTry;

import kotlin.Unit;

/**
 * Holds a single string. Read and write failures come back as ElnezoError inside QTry.
 */
public interface Storage {

    QTry<String, ElnezoError> read();

    QTry<Unit, ElnezoError> write(String value);
}
