package com.lorlavel.tplib.provider;

/**
 * The old app's chat log: the kinds of conversation its posts belong to.
 */
public final class ChatLog {

    private ChatLog() { }

    /** A one-to-one or group chat, or a community. */
    public enum ConvoType { CHAT, COMMUNITY }
}
