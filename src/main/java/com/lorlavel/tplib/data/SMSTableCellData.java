/*
 * Describes one row of the SMS thread list: a THREAD row for a conversation, a CREATE row for
 * starting one, or a MORE row whose message is held in post. messageCell fills a thread row and
 * derives display strings from its contacts, joining every address and every name with ", " in
 * list order. It also derives a short time label from the timestamp. setTimestamp keeps that label
 * in step, but setContacts does not rebuild the joined addresses and names, which change only
 * through their own setters.
 */
package com.lorlavel.tplib.data;

import android.graphics.drawable.Drawable;

import com.lorlavel.tplib.model.sms.SMSContacts;

import java.util.List;

public class SMSTableCellData
{
    public static enum CellType
    {
        THREAD,
        CREATE,
        MORE
    }

    private CellType                type;
    private String                  threadId;
    private String                  addresses;
    private String                  names;
    private List<SMSContacts.SMSContact> contacts;
    private Drawable                avatar;
    private String                  post;
    private long                    timestamp;
    /**
     * Short-format time text derived from timestamp by messageCell and setTimestamp.
     */
    private String                  lastPost;
    private long                    unreadPosts;
    private boolean                 attachment;
    private boolean                 error;

    private SMSTableCellData()
    {
    
    }

    /**
     * contacts must be non-null and hold at least one entry; with an empty list both builders stay
     * null and the toString calls below throw NullPointerException.
     */
    public static SMSTableCellData messageCell(String threadId, List<SMSContacts.SMSContact> contacts,
                                               Drawable avatar, String post,
                                               long timestamp, long unreadPosts,
                                               boolean attachment, boolean error)
    {
        SMSTableCellData data = new SMSTableCellData();

        data.type = CellType.THREAD;
        data.timestamp = timestamp;
        data.lastPost = new TimeInterval(timestamp).toShortFormat();
        data.threadId = threadId;
        data.contacts = contacts;
        data.avatar = avatar;
        data.post = post;
        data.unreadPosts = unreadPosts;
        data.attachment = attachment;
        data.error = error;

        StringBuilder addresses = null;
        StringBuilder names = null;
        
        for(SMSContacts.SMSContact contact : contacts)
        {
            // The first contact starts each builder with no separator, and every later contact is
            // prefixed with ", ". For example, addresses "111" and "222" give "111, 222", and
            // names are joined the same way.
            if(addresses == null)
            {
                addresses = new StringBuilder(contact.getAddress());
            }
            else
            {
                addresses.append(String.format(", %1$s", contact.getAddress()));
            }
            
            if(names == null)
            {
                names = new StringBuilder(contact.getName());
            }
            else
            {
                names.append(String.format(", %1$s", contact.getName()));                
            }
        }
        
        data.addresses = addresses.toString();
        data.names = names.toString();

        return data;
    }

    /**
     * Sets only the type, so every other field keeps its default, including a null contacts list.
     */
    public static SMSTableCellData createCell()
    {
        SMSTableCellData data = new SMSTableCellData();

        data.type = CellType.CREATE;

        return data;
    }

    public static SMSTableCellData moreCell(String message)
    {
        SMSTableCellData data = new SMSTableCellData();

        data.type = CellType.MORE;
        // A MORE row reuses post for its message text, while timestamp, lastPost and contacts stay
        // unset.
        data.post = message;

        return data;
    }
    
    public CellType getType()
    {
        return type;
    }

    public String getThreadId()
    {
        return threadId;
    }
    
    public String getAddresses()
    {
        return addresses;
    }

    public String getNames()
    {
        return names;
    }
    
    public List<SMSContacts.SMSContact> getContacts()
    {
        return contacts;
    }
    
    public Drawable getAvatar()
    {
        return avatar;
    }

    public String getPost()
    {
        return post;
    }
    
    public long getTimestamp()
    {
        return timestamp;
    }
    
    public String getLastPost()
    {
        return lastPost;
    }

    public long getUnreadPosts()
    {
        return unreadPosts;
    }

    public boolean isAttachment()
    {
        return attachment;
    }

    public boolean isError()
    {
        return error;
    }

    public void setType(CellType type)
    {
        this.type = type;
    }

    public void setThreadId(String threadId)
    {
        this.threadId = threadId;
    }

    public void setAddresses(String addresses)
    {
        this.addresses = addresses;
    }

    public void setNames(String names)
    {
        this.names = names;
    }

    public void setContacts(List<SMSContacts.SMSContact> contacts)
    {
        this.contacts = contacts;
    }

    public void setAvatar(Drawable avatar)
    {
        this.avatar = avatar;
    }

    public void setPost(String post)
    {
        this.post = post;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
        this.lastPost = new TimeInterval(timestamp).toShortFormat();
    }

    public void setUnreadPosts(long unreadPosts)
    {
        this.unreadPosts = unreadPosts;
    }

    public void setAttachment(boolean attachment)
    {
        this.attachment = attachment;
    }

    public void setError(boolean error)
    {
        this.error = error;
    }
}
