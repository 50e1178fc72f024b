/*
 * Describes one row of a conversation or community list. A ConvoType gives the row's kind, and
 * which of the other fields are used depends on that kind. Each static factory creates an instance
 * through the private constructor, sets the type and copies only the fields that kind needs. Every
 * other field keeps its default of null, zero or false, so readers must check getType before
 * trusting a field. The tag field serves as a free-form key holding a caller tag, a category id, a
 * conversation id or a message text, and it has no setter, so it cannot change after construction.
 */
package com.lorlavel.tplib.data;

import android.graphics.drawable.Drawable;

public class ConvoTableCellData
{
    /**
     * Each value is set by exactly one factory below. errorCellWithTitle sets none of them, so its
     * cells report a null type.
     */
    public static enum ConvoType
    {
        INVITE,
        GROUP,
        SOLO,
        EMPTY,
        CREATE,
        INVITE_COMMUNITY,
        COMMUNITY,
        COMMUNITY_SEARCH_RESULT,
        FEATURED_COMMUNITY_CATEGORY,
        FEATURED_COMMUNITY,
        MESSAGE
    }

    private ConvoType          type;
    private String             timestamp;
    /**
     * These counts stay 0 for kinds whose factory does not take them. numMembers and numPending
     * are filled only by groupCellWithTitle and the three community-list factories.
     */
    private int                numPosts;
    private int                numMembers;
    private int                numPending;
    private String             postFrom;
    private String             post;
    /**
     * Holds whatever key the factory was given: the caller's tag for most kinds, categoryId for
     * category cells, the conversation id for featured cells and the message text for MESSAGE
     * cells. errorCellWithTitle sets it to null.
     */
    private String             tag;
    private String             title;
    private String             memberId;
    private String             avatarUrl;
    private Drawable           avatar;
    /**
     * Only communityCellWithTitle sets this flag, so it is false for every other kind.
     */
    private boolean            isCommunityOwner;
    /**
     * from, to and convoId are filled only by inviteCellWithTitle. featuredCommunityCell keeps its
     * conversation id in tag instead.
     */
    private String             from;
    private String             to;
    private String             convoId;
    
    private ConvoTableCellData()
    {
    
    }

    /**
     * Builds an INVITE row. It is the only factory that sets from, to and convoId, and it also
     * carries memberId and avatarUrl while leaving the post counts and text at their defaults.
     */
    public static ConvoTableCellData inviteCellWithTitle(String title,
                                                         String from,
                                                         String to,
                                                         String timestamp,
                                                         String convoId,
                                                         String tag,
                                                         String memberId,
                                                         String avatarUrl,
                                                         Drawable avatar)
    {
        ConvoTableCellData data = new ConvoTableCellData();

        data.tag = tag;
        data.title = title;
        data.type = ConvoType.INVITE;
        data.timestamp = timestamp;
        data.from = from;
        data.to = to;
        data.convoId = convoId;
        data.memberId = memberId;
        data.avatarUrl = avatarUrl;
        data.avatar = avatar;

        return data;
    }

    /**
     * Builds a GROUP row with member, pending and post counts plus the latest post text and its
     * author. from, to and convoId stay null.
     */
    public static ConvoTableCellData groupCellWithTitle(String title,
                                                        int numMembers,
                                                        int numPending,
                                                        String postFrom,
                                                        int numPosts,
                                                        String post,
                                                        String timestamp,
                                                        String tag,
                                                        String memberId,
                                                        String avatarUrl,
                                                        Drawable avatar)
    {
        ConvoTableCellData data = new ConvoTableCellData();

        data.tag = tag;
        data.title = title;
        data.type = ConvoType.GROUP;
        data.timestamp = timestamp;
        data.numMembers = numMembers;
        data.numPending = numPending;
        data.postFrom = postFrom;
        data.numPosts = numPosts;
        data.post = post;
        data.memberId = memberId;
        data.avatarUrl = avatarUrl;
        data.avatar = avatar;

        return data;
    }

    /**
     * Fills the same fields as groupCellWithTitle except memberId and avatarUrl, which stay null.
     * The type is INVITE_COMMUNITY.
     */
    public static ConvoTableCellData inviteCommunityCellWithTitle(String title,
                                                                  int numMembers,
                                                                  int numPending,
                                                                  String postFrom,
                                                                  int numPosts,
                                                                  String post,
                                                                  String timestamp,
                                                                  String tag,
                                                                  Drawable avatar)
    {
        ConvoTableCellData data = new ConvoTableCellData();

        data.tag = tag;
        data.title = title;
        data.type = ConvoType.INVITE_COMMUNITY;
        data.timestamp = timestamp;
        data.numMembers = numMembers;
        data.numPending = numPending;
        data.postFrom = postFrom;
        data.numPosts = numPosts;
        data.post = post;
        data.avatar = avatar;

        return data;
    }

    /**
     * Works like inviteCommunityCellWithTitle but is typed COMMUNITY and also carries
     * isCommunityOwner. It is the only factory that can make that flag true.
     */
    public static ConvoTableCellData communityCellWithTitle(String title,
                                                            int numMembers,
                                                            int numPending,
                                                            String postFrom,
                                                            int numPosts,
                                                            String post,
                                                            String timestamp,
                                                            String tag,
                                                            boolean isCommunityOwner,
                                                            Drawable avatar)
    {
        ConvoTableCellData data = new ConvoTableCellData();

        data.tag = tag;
        data.title = title;
        data.type = ConvoType.COMMUNITY;
        data.timestamp = timestamp;
        data.numMembers = numMembers;
        data.numPending = numPending;
        data.postFrom = postFrom;
        data.numPosts = numPosts;
        data.post = post;
        data.avatar = avatar;
        data.isCommunityOwner = isCommunityOwner;

        return data;
    }

    /**
     * Fills exactly the same fields as inviteCommunityCellWithTitle, with only the type differing,
     * so readers can tell the two kinds apart by getType alone.
     */
    public static ConvoTableCellData searchCommunityCellWithTitle(String title,
                                                                  int numMembers,
                                                                  int numPending,
                                                                  String postFrom,
                                                                  int numPosts,
                                                                  String post,
                                                                  String timestamp,
                                                                  String tag,
                                                                  Drawable avatar)
    {
        ConvoTableCellData data = new ConvoTableCellData();

        data.tag = tag;
        data.title = title;
        data.type = ConvoType.COMMUNITY_SEARCH_RESULT;
        data.timestamp = timestamp;
        data.numMembers = numMembers;
        data.numPending = numPending;
        data.postFrom = postFrom;
        data.numPosts = numPosts;
        data.post = post;
        data.avatar = avatar;

        return data;
    }

    /**
     * Sets only type, title and tag: the category name becomes the title and categoryId is stored
     * in tag, so getTag returns the id.
     */
    public static ConvoTableCellData featuredCommunityCategoryCell(String categoryName,
                                                                   String categoryId)
    {
        ConvoTableCellData data = new ConvoTableCellData();
        data.type = ConvoType.FEATURED_COMMUNITY_CATEGORY;
        data.title = categoryName;
        data.tag = categoryId;
        return data;
    }
    /**
     * The convoId argument goes into tag, not into the convoId field, so callers must read it with
     * getTag and getConvoId returns null for these cells.
     */
    public static ConvoTableCellData featuredCommunityCell(String title,
                                                           String convoId)
    {
        ConvoTableCellData data = new ConvoTableCellData();
        data.type = ConvoType.FEATURED_COMMUNITY;
        data.title = title;
        data.tag = convoId;
        return data;
    }

    /**
     * Builds a SOLO row with the post author, count and text plus memberId and avatarUrl, but
     * without member or pending counts.
     */
    public static ConvoTableCellData soloCellWithTitle(String title,
                                                       String postFrom,
                                                       int numPosts,
                                                       String post,
                                                       String timestamp,
                                                       String tag,
                                                       String memberId,
                                                       String avatarUrl,
                                                       Drawable avatar)
    {
        ConvoTableCellData data = new ConvoTableCellData();

        data.tag = tag;
        data.title = title;
        data.type = ConvoType.SOLO;
        data.timestamp = timestamp;
        data.postFrom = postFrom;
        data.numPosts = numPosts;
        data.post = post;
        data.memberId = memberId;
        data.avatarUrl = avatarUrl;
        data.avatar = avatar;

        return data;
    }

    /**
     * Takes the same arguments as soloCellWithTitle and fills the same fields, with only the EMPTY
     * type differing.
     */
    public static ConvoTableCellData emptyCellWithTitle(String title,
                                                        String postFrom,
                                                        int numPosts,
                                                        String post,
                                                        String timestamp,
                                                        String tag,
                                                        String memberId,
                                                        String avatarUrl,
                                                        Drawable avatar)
    {
        ConvoTableCellData data = new ConvoTableCellData();

        data.tag = tag;
        data.title = title;
        data.type = ConvoType.EMPTY;
        data.timestamp = timestamp;
        data.postFrom = postFrom;
        data.numPosts = numPosts;
        data.post = post;
        data.memberId = memberId;
        data.avatarUrl = avatarUrl;
        data.avatar = avatar;

        return data;
    }

    /**
     * A CREATE row carries post data and a tag but no member id, avatar URL or drawable, so
     * getAvatar returns null.
     */
    public static ConvoTableCellData createCellWithTitle(String title,
                                                         String postFrom,
                                                         int numPosts,
                                                         String post,
                                                         String timestamp,
                                                         String tag)
    {
        ConvoTableCellData data = new ConvoTableCellData();

        data.tag = tag;
        data.title = title;
        data.type = ConvoType.CREATE;
        data.timestamp = timestamp;
        data.postFrom = postFrom;
        data.numPosts = numPosts;
        data.post = post;

        return data;
    }

    /**
     * Sets only the title. The type stays null, so any code that branches on getType has to allow
     * for null.
     */
    public static ConvoTableCellData errorCellWithTitle(String title)
    {
        ConvoTableCellData data = new ConvoTableCellData();

        data.tag = null;
        data.title = title;

        return data;
    }

    /**
     * Keeps the message text in tag, while title holds the heading.
     */
    public static ConvoTableCellData messageCellWithTitle(String title, String message)
    {
        ConvoTableCellData data = new ConvoTableCellData();

        data.tag = message;
        data.type = ConvoType.MESSAGE;
        data.title = title;

        return data;
    }

    public ConvoType getType()
    {
        return type;
    }

    public void setType(ConvoType type)
    {
        this.type = type;
    }

    public String getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(String timestamp)
    {
        this.timestamp = timestamp;
    }

    public int getNumPosts()
    {
        return numPosts;
    }

    public void setNumPosts(int numPosts)
    {
        this.numPosts = numPosts;
    }

    public String getPost()
    {
        return post;
    }

    public void setPost(String post)
    {
        this.post = post;
    }

    public int getNumMembers()
    {
        return numMembers;
    }

    public void setNumMembers(int numMembers)
    {
        this.numMembers = numMembers;
    }

    public int getNumPending()
    {
        return numPending;
    }

    public void setNumPending(int numPending)
    {
        this.numPending = numPending;
    }

    public String getPostFrom()
    {
        return postFrom;
    }

    public void setPostFrom(String postFrom)
    {
        this.postFrom = postFrom;
    }

    public String getFrom()
    {
        return from;
    }

    public void setFrom(String from)
    {
        this.from = from;
    }

    public String getTo()
    {
        return to;
    }

    public void setTo(String to)
    {
        this.to = to;
    }

    public String getConvoId()
    {
        return convoId;
    }

    public void setConvoId(String convoId)
    {
        this.convoId = convoId;
    }

    public String getTag()
    {
        return tag;
    }

    public String getTitle()
    {
        return title;
    }

    public String getMemberId()
    {
        return memberId;
    }

    /**
     * Writes memberId, the value that getMemberId returns.
     */
    public void setMember(String memberId)
    {
        this.memberId = memberId;
    }

    public String getAvatarURL()
    {
        return avatarUrl;
    }

    public void setAvatarURL(String avatarUrl)
    {
        this.avatarUrl = avatarUrl;
    }

    public Drawable getAvatar()
    {
        return avatar;
    }

    public void setAvatar(Drawable avatar)
    {
        this.avatar = avatar;
    }

    public boolean getIsCommunityOwner() {
        return isCommunityOwner;
    }

    /**
     * Stores the drawable in avatar, the same field setAvatar writes. Title has no String setter,
     * so it keeps the value its factory gave it.
     */
    public void setTitle(Drawable avatar)
    {
        this.avatar = avatar;
    }
}
