package com.gartabex.android.database;

import java.util.ArrayList;

import reflection.TypeReference;

/**
 * Subclassing keeps ArrayList<String> visible at runtime despite erasure.
 */
public final class StringListTypeToken extends TypeReference<ArrayList<String>> {
}
