/*
 * Holds the display values for one bubble in a conversation view. Instances come only from the two
 * static factories, because the constructor is private. item fills a message bubble with the
 * caller's style, text, avatar, headers and media fields. date makes a separator bubble that has
 * the DATE style and only text. imagePost is filled only through setImagePost, since neither
 * factory assigns it.
 */
package com.lorlavel.tplib.data;

import android.graphics.drawable.Drawable;

public class ConvoBubbleData
{
    /**
     * The item factory takes any of these values from its caller, while date always uses DATE.
     */
    public static enum ConvoBubbleStyle
    {
        TICK,
        TICK_ALT,
        DATE,
        ALERT
    }

    private Object            tag;
    private ConvoBubbleStyle  style;
    private String            title;
    private String            text;
    private Drawable          avatar;
    /**
     * Neither factory sets this field, so it stays null until setImagePost is called.
     */
    private Drawable          imagePost;
    private String            leftHeader;
    private String            rightHeader;
    private String            mediaType;
    private String            thumbnailUrl;

    private ConvoBubbleData()
    {
    
    }

    /**
     * Copies each argument into a new instance without any checks, so null arguments stay null and
     * imagePost is left null.
     */
    public static ConvoBubbleData item(Object tag,
                                       ConvoBubbleStyle style,
                                       String title,
                                       String text,
                                       Drawable avatar,
                                       String leftHeader,
                                       String rightHeader,
                                       String mediaType,
                                       String thumbnailUrl)
    {
        ConvoBubbleData data = new ConvoBubbleData();

        data.tag = tag;
        data.style = style;
        data.title = title;
        data.text = text;
        data.avatar = avatar;
        data.leftHeader = leftHeader;
        data.rightHeader = rightHeader;

        // Additional media post data
        data.mediaType = mediaType;
        data.thumbnailUrl = thumbnailUrl;

        return data;
    }

    /**
     * Sets only style and text, so tag, title, avatar, both headers and both media fields stay
     * null.
     */
    public static ConvoBubbleData date(String text)
    {
        ConvoBubbleData data = new ConvoBubbleData();

        data.style = ConvoBubbleStyle.DATE;
        data.text = text;

        return data;
    }

    public Object getTag()
    {
        return tag;
    }

    public void setTag(Object tag)
    {
        this.tag = tag;
    }

    public ConvoBubbleStyle getStyle()
    {
        return style;
    }

    public void setStyle(ConvoBubbleStyle style)
    {
        this.style = style;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public Drawable getAvatar()
    {
        return avatar;
    }

    public void setAvatar(Drawable avatar)
    {
        this.avatar = avatar;
    }

    public Drawable getImagePost()
    {
        return imagePost;
    }

    public void setImagePost(Drawable imagePost)
    {
        this.imagePost = imagePost;
    }

    public String getLeftHeader() {
        return leftHeader;
    }

    public void setLeftHeader(String leftHeader) {
        this.leftHeader = leftHeader;
    }

    public String getRightHeader() {
        return rightHeader;
    }

    public String getMediaType()
    {
        return mediaType;
    }

    public String getThumbnailUrl()
    {
        return thumbnailUrl;
    }

    public void setRightHeader(String rightHeader) {
        this.rightHeader = rightHeader;
    }
}
