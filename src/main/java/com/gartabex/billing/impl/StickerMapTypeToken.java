package com.gartabex.billing.impl;

import com.gartabex.data.MyStickerDetails;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

/**
 * The shape the owned sticker packs' details are stored in: entitlement id to details.
 */
public final class StickerMapTypeToken extends TypeToken<Map<String, ArrayList<MyStickerDetails>>> {

    public final Type type = getType();
}
