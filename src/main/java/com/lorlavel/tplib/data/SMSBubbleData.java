/*
 * Carries the values for one bubble in an SMS thread view, created through three factories.
 * message builds a sent or received bubble, choosing TICK_ALT when self is true and TICK
 * otherwise, and derives the created label from the timestamp via TimeInterval. date makes a DATE
 * separator, and alert makes an ALERT bubble with a tag and text. Because created is derived,
 * setTimestamp recomputes it, and no setter writes created directly.
 */
package com.lorlavel.tplib.data;

import android.graphics.drawable.Drawable;

import com.lorlavel.tplib.model.sms.SMSContacts;

public class SMSBubbleData {
    public static enum SMSBubbleStyle {
        TICK,
        TICK_ALT,
        DATE,
        ALERT
    }

    private Object               tag;
    private SMSBubbleStyle       style;
    private String               type;
    /**
     * messageId, folderType and timestamp stay 0 for date and alert bubbles, whose factories do
     * not set them.
     */
    private long                 messageId;
    private long                 folderType;
    private String               mediaType;
    private SMSContacts.SMSContact contact;
    private Drawable             avatar;
    private String               text;
    private long                 timestamp;
    /**
     * Full-format text derived from timestamp, which changes only through message or setTimestamp.
     */
    private String               created;
    /**
     * No factory sets this field; only setImagePost fills it.
     */
    private Drawable             imagePost;

    private SMSBubbleData()
    {

    }

    public static SMSBubbleData message(Object tag, boolean self, String type, long messageId,
                                        long folderType, String mediaType, SMSContacts.SMSContact contact,
                                        Drawable avatar, String text,
                                        long timestamp)
    {
        SMSBubbleData data = new SMSBubbleData();

        data.tag = tag;
        // The self flag picks the style: true gives TICK_ALT and false gives TICK.
        data.style = self ? SMSBubbleStyle.TICK_ALT : SMSBubbleStyle.TICK;
        data.type = type;
        data.messageId = messageId;
        data.folderType = folderType;
        data.mediaType = mediaType;
        data.contact = contact;
        data.avatar = avatar;
        data.text = text;
        data.timestamp = timestamp;
        data.created = new TimeInterval(timestamp).toFullFormat();

        return data;
    }

    public static SMSBubbleData date(String text)
    {
        SMSBubbleData data = new SMSBubbleData();

        data.style = SMSBubbleStyle.DATE;
        data.text = text;

        return data;
    }

    public static SMSBubbleData alert(Object tag, String text)
    {
        SMSBubbleData data = new SMSBubbleData();

        data.tag = tag;
        data.style = SMSBubbleStyle.ALERT;
        data.text = text;

        return data;
    }

    public Object getTag()
    {

        return tag;
    }

    public SMSBubbleStyle getStyle()
    {

        return style;
    }

    public String getType()
    {
        return type;
    }

    public long getMessageId()
    {
        return messageId;
    }

    public long getFolderType()
    {
        return folderType;
    }

    public String getMediaType()
    {
        return mediaType;
    }

    public SMSContacts.SMSContact getContact()
    {
        return contact;
    }

    public Drawable getAvatar()
    {
        return avatar;
    }

    public String getText()
    {
        return text;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public String getCreated()
    {
        return created;
    }

    public Drawable getImagePost()
    {
        return imagePost;
    }

    public void setTag(Object tag)
    {
        this.tag = tag;
    }

    public void setStyle(SMSBubbleStyle style)
    {
        this.style = style;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setMessageId(long messageId)
    {
        this.messageId = messageId;
    }

    public void setFolderType(long folderType)
    {
        this.folderType = folderType;
    }

    public void setMediaType(String mediaType)
    {
        this.mediaType = mediaType;
    }

    /**
     * Stores the contact object that getContact returns.
     */
    public void setAddress(SMSContacts.SMSContact contact)
    {
        this.contact = contact;
    }

    public void setAvatar(Drawable avatar)
    {
        this.avatar = avatar;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
        // Recomputing here keeps getCreated in step with the new timestamp.
        this.created = new TimeInterval(timestamp).toFullFormat();
    }

    public void setImagePost(Drawable imagePost)
    {
        this.imagePost = imagePost;
    }
}
