package com.lorlavel.tplib.model;

/**
 * A community as a search lists it: its conversation id and handle (name), member and pending
 * counts, who it is from, its post count, and its latest message and when that came.
 */
public class Group {

    private final String convoId;
    private final String handle;
    private final String memberId;
    private final int memberCount;
    private final int pendingCount;
    private final String from;
    private final int postCount;
    private final String message;
    private final String lastPost;

    public Group(String convoId, String handle, String memberId, int memberCount, int pendingCount, String from,
            int postCount, String message, String lastPost) {
        this.convoId = convoId;
        this.handle = handle;
        this.memberId = memberId;
        this.memberCount = memberCount;
        this.pendingCount = pendingCount;
        this.from = from;
        this.postCount = postCount;
        this.message = message;
        this.lastPost = lastPost;
    }

    public String getConvoId() {
        return convoId;
    }

    public String getHandle() {
        return handle;
    }

    public String getMemberId() {
        return memberId;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public String getFrom() {
        return from;
    }

    public int getPostCount() {
        return postCount;
    }

    public String getMessage() {
        return message;
    }

    public String getLastPost() {
        return lastPost;
    }
}
