package com.gartabex.data;

/**
 * This class represents a Lucky Call Request, carrying the action together
 * with the push service registration data.
 * 
 */
public interface LuckyCallRequest {
	/**
	 * Register takes push data, Block takes a pid, and Unregister and LuckyInit take neither.
	 */
	public enum LuckyCallAction {
		Register, 
		Unregister, 
		Block,
		LuckyInit
	}

	LuckyCallAction getLuckyCallAction();

	String getPushSercice();

	String getPushToken();

	int getAdult();
	

}
