/*
 * Gson type token that keeps the generic ArrayList<String> type for reading JSON string arrays.
 */
package com.gartabex.android.database;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

public final class StringListTypeToken extends TypeToken<ArrayList<String>> {
}
