package com.gartabex.data;

import java.io.Serializable;
import java.util.List;

/**
 * A profile of a user on the network, known by its JID contact method.
 */
public interface Persona extends Serializable {

    String getAvatarUrl();

    List<ContactMethod> getContactMethods();

    String getDisplayName();

    String getDisplayString();

    String getFirstName();

    String getId();

    ContactMethod getJidContactMethod();

    String getLastName();

    String getLastSeen();

    String getSex();

    List<Tptn> getTptns();

    String getUserName();

    boolean hasTptn();

    /**
     * The persona's first own number, or null when it has none.
     */
    default String getPhoneNumber() {
        List<Tptn> tptns = getTptns();
        if (tptns != null) {
            for (Tptn tptn : tptns) {
                if (tptn.getPhoneNumber() != null && tptn.getPhoneNumber().length() > 0) {
                    return tptn.getPhoneNumber();
                }
            }
        }
        return null;
    }
}
