package com.gartabex.data.impl;

import com.gartabex.data.MessageContent;

import java.io.Serializable;

/**
 * The text of a message and, for a sticker or link, the extra data that came with it.
 */
public class MessageContentImpl implements MessageContent, Serializable {

    private String text;
    private String extra;

    public MessageContentImpl() {
    }

    public MessageContentImpl(String text, String extra) {
        this.text = text;
        this.extra = extra;
    }

    @Override
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setMessage(String text) {
        this.text = text;
    }

    public String getExtra() {
        return extra;
    }
}
