package com.gartabex.billing;

/**
 * A purchase as the older store listener reports it; its callers only pass it along.
 */
public class Order {
}
