/*
 * Adds one connection flag to the base call. It starts false and changes only through the setter,
 * while all other call data is passed to the superclass unchanged.
 */
package com.gartabex.data.impl;

import com.gartabex.data.LuckyCall;
import com.gartabex.data.GartaBexCall;
import com.gartabex.data.RateData;

public class LuckyCallImpl extends GartaBexCallImpl implements LuckyCall {

	
	
	private boolean isFullyConnected;
	
	public LuckyCallImpl(GartaBexCall.CallState callState, String uncleanedOtherPartyAddress, String cleanedOtherPartyAddress,
			boolean isCallIncoming, RateData rate, long timeConnected,
			String pickUpId, String callHost) {
		super(callState, uncleanedOtherPartyAddress, cleanedOtherPartyAddress,
				isCallIncoming, rate, timeConnected, pickUpId, callHost);
		// A new call is never fully connected until setFullyConnected(true) is called, whatever
		// callState is passed.
		isFullyConnected = false;
	}

	@Override
	public boolean isFullyConnected() {
		return isFullyConnected;
	}

	@Override
	public void setFullyConnected(boolean isFullyconnected) {
		this.isFullyConnected = isFullyconnected;
	}

	
}
