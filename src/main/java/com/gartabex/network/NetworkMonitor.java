package com.gartabex.network;

/**
 * Watches whether the device is online.
 */
public interface NetworkMonitor {
}
