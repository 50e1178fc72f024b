package com.gartabex.data.impl;

import android.content.Context;

import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.Message;
import com.gartabex.data.Persona;
import com.gartabex.util.JidUtil;
import com.gartabex.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A conversation as the app holds it. Its id is made from its participants, so the same set of
 * people always gives the same conversation; the server's id is kept as the remote id.
 */
public class ConversationImpl implements Conversation {

    /**
     * Hears that a message was added to or removed from a conversation.
     */
    public interface UpdateListener {
        void onConversationChanged(String conversationId);

        void timestampUpdated(ConversationImpl conversation);
    }

    private String id;
    private String remoteId;
    private int type = TYPE_SINGLE;
    private String topic;
    private int status;
    private String backgroundImageUri;
    private String groupConversationAvatarUrl;
    private long lastActivityTimestamp;
    private int nrOfUnreadMessages;
    private boolean selected;
    private Persona currentlyLoggedInPersona;
    private final List<ContactMethod> contactMethods = Collections.synchronizedList(new ArrayList<>());
    private final List<Message> messages = Collections.synchronizedList(new ArrayList<>());
    private final List<UpdateListener> updateListeners = new ArrayList<>();

    public ConversationImpl() {
    }

    public ConversationImpl(String id, int type, Persona currentlyLoggedInPersona) {
        this.id = id;
        this.type = type;
        this.currentlyLoggedInPersona = currentlyLoggedInPersona;
    }

    /**
     * The JIDs in lower case, sorted and joined, then hashed (MD5, hex), so the id can stand as
     * the local part of a room JID.
     */
    public static String sortAndGenerateConversationIdFromJids(List<String> jids) {
        List<String> sorted = new ArrayList<>();
        for (String jid : jids) {
            if (jid != null) {
                sorted.add(jid.toLowerCase(Locale.US));
            }
        }
        Collections.sort(sorted);
        StringBuilder sb = new StringBuilder();
        for (String jid : sorted) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(jid);
        }
        return StringUtils.hashString(sb.toString()).toLowerCase(Locale.US);
    }

    public static String sortAndGenerateConversationId(List<ContactMethod> contactMethods) {
        List<String> jids = new ArrayList<>();
        synchronized (contactMethods) {
            for (ContactMethod contactMethod : contactMethods) {
                jids.add(JidUtil.toJid(contactMethod));
            }
        }
        return sortAndGenerateConversationIdFromJids(jids);
    }

    @Override
    public String getId() {
        if (id != null) {
            return id;
        }
        return sortAndGenerateConversationId(contactMethods);
    }

    @Override
    public String getRemoteId() {
        return remoteId;
    }

    @Override
    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String getTopic() {
        return topic;
    }

    @Override
    public void setTopic(String topic) {
        this.topic = topic;
    }

    @Override
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Any status but 0 (active) means the conversation can no longer be written to.
     */
    @Override
    public boolean isInactive() {
        return status != 0;
    }

    /**
     * The live list of participants.
     */
    @Override
    public List<ContactMethod> getContactMethods() {
        return contactMethods;
    }

    @Override
    public void setContactMethods(List<ContactMethod> contactMethods) {
        synchronized (this.contactMethods) {
            this.contactMethods.clear();
            this.contactMethods.addAll(contactMethods);
        }
    }

    @Override
    public void addContactMethodToConversation(ContactMethod contactMethod) {
        synchronized (contactMethods) {
            if (contactMethod != null && !contactMethods.contains(contactMethod)) {
                contactMethods.add(contactMethod);
            }
        }
    }

    @Override
    public void setCurrentlyLoggedInPersona(Persona persona) {
        this.currentlyLoggedInPersona = persona;
    }

    private boolean isSelf(ContactMethod contactMethod) {
        if (currentlyLoggedInPersona == null || contactMethod == null) {
            return false;
        }
        ContactMethod self = currentlyLoggedInPersona.getJidContactMethod();
        return self != null && self.getAddress() != null && self.getAddress().equalsIgnoreCase(contactMethod.getAddress());
    }

    /**
     * The first participant that is not the signed-in persona.
     */
    @Override
    public ContactMethod getToContactMethod() {
        synchronized (contactMethods) {
            for (ContactMethod contactMethod : contactMethods) {
                if (!isSelf(contactMethod)) {
                    return contactMethod;
                }
            }
        }
        return null;
    }

    /**
     * The topic, else the other participants' names joined by commas.
     */
    @Override
    public String getTitle(Context context) {
        if (!StringUtils.isEmpty(topic)) {
            return topic;
        }
        StringBuilder sb = new StringBuilder();
        synchronized (contactMethods) {
            for (ContactMethod contactMethod : contactMethods) {
                if (isSelf(contactMethod)) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(contactMethod.getDisplayString());
            }
        }
        return sb.toString();
    }

    /**
     * A copy of the messages, oldest first: the conversation screen's adapter reverses the list it
     * is given in place.
     */
    @Override
    public List<Message> getMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    public void setMessages(List<Message> messages) {
        synchronized (this.messages) {
            this.messages.clear();
            this.messages.addAll(messages);
            for (Message message : messages) {
                updateLastActivityTimestampIfNeeded(message);
            }
        }
    }

    /**
     * Adds the message in timestamp order unless it is already held (same id and conversation).
     *
     * @return whether the message was added
     */
    public boolean addMessage(Message message) {
        synchronized (messages) {
            if (message == null || messages.contains(message)) {
                return false;
            }
            int index = messages.size();
            while (index > 0 && messages.get(index - 1).getTimestamp() > message.getTimestamp()) {
                index--;
            }
            messages.add(index, message);
            updateLastActivityTimestampIfNeeded(message);
        }
        notifyChanged();
        return true;
    }

    @Override
    public boolean removeMessage(Message message) {
        boolean removed = messages.remove(message);
        if (removed) {
            notifyChanged();
        }
        return removed;
    }

    public void updateLastActivityTimestampIfNeeded(Message message) {
        if (message != null && message.getTimestamp() > lastActivityTimestamp) {
            lastActivityTimestamp = message.getTimestamp();
            notifyTimestampUpdated();
        }
    }

    @Override
    public long getLastActivityTimestamp() {
        return lastActivityTimestamp;
    }

    @Override
    public String getBackgroundImageUri() {
        return backgroundImageUri;
    }

    @Override
    public void setBackgroundImageUri(String backgroundImageUri) {
        this.backgroundImageUri = backgroundImageUri;
    }

    @Override
    public String getGroupConversationAvatarUrl() {
        return groupConversationAvatarUrl;
    }

    public void setGroupConversationAvatarUrl(String groupConversationAvatarUrl) {
        this.groupConversationAvatarUrl = groupConversationAvatarUrl;
    }

    @Override
    public int getNrOfUnreadConversationMessages() {
        return nrOfUnreadMessages;
    }

    @Override
    public void setNrOfUnreadMessages(int count) {
        this.nrOfUnreadMessages = count;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void addUpdateListener(UpdateListener listener) {
        synchronized (updateListeners) {
            if (!updateListeners.contains(listener)) {
                updateListeners.add(listener);
            }
        }
    }

    public void removeUpdateListener(UpdateListener listener) {
        synchronized (updateListeners) {
            updateListeners.remove(listener);
        }
    }

    private void notifyTimestampUpdated() {
        List<UpdateListener> copy;
        synchronized (updateListeners) {
            copy = new ArrayList<>(updateListeners);
        }
        for (UpdateListener listener : copy) {
            listener.timestampUpdated(this);
        }
    }

    @Override
    public boolean isMember(Contact contact) {
        if (contact == null) {
            return false;
        }
        synchronized (contactMethods) {
            for (ContactMethod contactMethod : contactMethods) {
                if (contactMethod != null && contact.equals(contactMethod.getContact())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void notifyChanged() {
        List<UpdateListener> copy;
        synchronized (updateListeners) {
            copy = new ArrayList<>(updateListeners);
        }
        String conversationId = getId();
        for (UpdateListener listener : copy) {
            listener.onConversationChanged(conversationId);
        }
    }

    /**
     * Two conversations are equal when their ids match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof ConversationImpl && getId().equals(((ConversationImpl) o).getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}
