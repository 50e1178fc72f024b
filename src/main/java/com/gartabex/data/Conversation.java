package com.gartabex.data;

import android.content.Context;

import java.util.List;

/**
 * A one-to-one (type 1) or group (type 2) conversation with its participants and messages.
 */
public interface Conversation {

    int TYPE_SINGLE = 1;
    int TYPE_GROUP = 2;

    String getId();

    String getRemoteId();

    int getType();

    String getTopic();

    List<ContactMethod> getContactMethods();

    ContactMethod getToContactMethod();

    List<Message> getMessages();

    String getBackgroundImageUri();

    default String getBackgroundImage() {
        return getBackgroundImageUri();
    }

    String getGroupConversationAvatarUrl();

    long getLastActivityTimestamp();

    int getNrOfUnreadConversationMessages();

    int getStatus();

    boolean isInactive();

    String getTitle(Context context);

    boolean removeMessage(Message message);

    void addContactMethodToConversation(ContactMethod contactMethod);

    void setContactMethods(List<ContactMethod> contactMethods);

    void setTopic(String topic);

    void setType(int type);

    void setBackgroundImageUri(String backgroundImageUri);

    void setCurrentlyLoggedInPersona(Persona persona);

    void setRemoteId(String remoteId);

    void setNrOfUnreadMessages(int count);

    boolean isSelected();

    boolean isMember(Contact contact);

    void setSelected(boolean selected);
}
