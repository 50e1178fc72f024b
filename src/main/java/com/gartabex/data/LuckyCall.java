package com.gartabex.data;

/**
 * Interface representing a lucky call
 * 
 * @see GartaBexCall
 */
public interface LuckyCall extends GartaBexCall {
	
	/**
	 * Starts false for LuckyCallImpl; only setFullyConnected changes it.
	 */
	boolean isFullyConnected();
	
	void setFullyConnected(boolean isFullyconnected);
	
}
