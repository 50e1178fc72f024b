package com.gartabex.billing.impl;

import com.gartabex.data.EntitlementTranslation;

import java.util.ArrayList;
import java.util.Map;

/**
 * Its type argument, a map from SKU id to translation list, is the shape loadTranslations parses.
 */
public final class TranslationMapType extends e7.a_2<Map<String, ArrayList<EntitlementTranslation>>> {
}
