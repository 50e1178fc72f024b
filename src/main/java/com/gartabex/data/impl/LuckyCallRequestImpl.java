package com.gartabex.data.impl;

import com.google.gson.annotations.SerializedName;
import com.gartabex.data.LuckyCallRequest;

/**
 * This class represents a Lucky Call Request to the server, in charge of anything related with the subscription to the push notification service.
 * 
 */
public class LuckyCallRequestImpl implements LuckyCallRequest {
	/**
	 * Gson uses these names as the JSON keys; null fields are left out under Gson's default
	 * settings.
	 */
	@SerializedName("Action")
	private LuckyCallAction luckyCallAction;
	@SerializedName("PushService")
	private String pushService;
	@SerializedName("PushToken")
	private String pushToken;
	@SerializedName("Adult")
	private Integer adult;
	@SerializedName("pid")
	private String pid;

	/**
	 * This constructor will make only sense if the request is for registrating to the push service
	 * 
	 * @param luckyCallAction
	 * @param pushSercice
	 * @param pushToken
	 * @param adult
	 */
	public LuckyCallRequestImpl(LuckyCallAction luckyCallAction,
			String pushSercice, String pushToken, int adult) {
		// This constructor accepts any action and always leaves pid null.
		this.luckyCallAction = luckyCallAction;
		this.pushService = pushSercice;
		this.pushToken = pushToken;
		// adult is boxed so that the other constructors can leave it null.
		this.adult = Integer.valueOf(adult);
		this.pid = null;
	}

	/**
	 * This constructor make sense only when the request is the unregistration
	 * or lucky init action.
	 * 
	 * @param luckyCallAction
	 */
	public LuckyCallRequestImpl(LuckyCallAction luckyCallAction) {
		// Only Unregister and LuckyInit pass; a null action also throws.
		if (luckyCallAction != LuckyCallAction.Unregister && luckyCallAction != LuckyCallAction.LuckyInit) {
			throw new IllegalArgumentException(
					"If you wants to register, you need to use the other constructor");
		}
		this.luckyCallAction = luckyCallAction;
		this.pushService = null;
		this.pushToken = null;
		this.adult = null;
		this.pid = null;
	}
	
	
	/**
	 * This constructor make sense only when the request is the block action then we need the blocked id
	 * 
	 * @param luckyCallAction
	 * @param pid
	 */
	public LuckyCallRequestImpl(LuckyCallAction luckyCallAction, String pid) {
		// Only Block is accepted; pid itself may still be null.
		if (luckyCallAction != LuckyCallAction.Block) {
			throw new IllegalArgumentException(
					"If you wants to register, you need to use the other constructor");
		}
		this.luckyCallAction = luckyCallAction;
		this.pushService = null;
		this.pushToken = null;
		this.adult = null;
		this.pid = pid;
	}	
	

	@Override
	public LuckyCallAction getLuckyCallAction() {
		return luckyCallAction;
	}

	@Override
	public String getPushSercice() {
		return pushService;
	}

	@Override
	public String getPushToken() {
		return pushToken;
	}

	@Override
	public int getAdult() {
		// Throws NullPointerException on unboxing for requests built without adult, which are
		// Unregister, LuckyInit and Block.
		return adult.intValue();
	}

}
