/*
 * Gson type token for the map from SKU to translation list, so parsing keeps the generic element
 * types.
 */
package com.gartabex.billing.impl;

import com.gartabex.data.EntitlementTranslation;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

public final class TranslationMapType extends TypeToken<Map<String, ArrayList<EntitlementTranslation>>> {
}
