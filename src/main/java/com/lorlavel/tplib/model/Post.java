package com.lorlavel.tplib.model;

/**
 * A post of a conversation or community. Media travel inside a post's text as a link under the
 * picture message URL; these helpers find that link.
 */
public class Post {

    private Post() { }

    /**
     * Where the media link starts in the text, or -1. With ignoreCase the URL is looked for in any
     * letter case.
     */
    public static int getMediaPos(String message, String pictureMessageUrl, boolean ignoreCase) {
        if (message == null || pictureMessageUrl == null || pictureMessageUrl.length() == 0) {
            return -1;
        }
        return ignoreCase ? message.toLowerCase().indexOf(pictureMessageUrl.toLowerCase())
                : message.indexOf(pictureMessageUrl);
    }

    /** The position of the space that ends the media link starting at start, or -1 when it runs to the end. */
    public static int getMediaSpace(String message, int start) {
        return message.indexOf(' ', start);
    }
}
