package helpers;

import app.contactmethods.ContactMethodsSource;

import com.gartabex.data.ContactMethod;
import com.gartabex.data.Persona;
import com.gartabex.data.User;
import com.gartabex.user.UserService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Names conversations after their members: a group's topic is the members' names other than the
 * signed-in user's, in order.
 */
public final class ContactMethodHelper implements ContactMethodsSource {

    /**
     * The members that are not one of the user's own personas.
     */
    /** Whether the list holds a contact method with the same address (case ignored). */
    public static boolean containsContactMethod(List<ContactMethod> contactMethods, ContactMethod contactMethod) {
        if (contactMethods != null && contactMethod != null && contactMethod.getAddress() != null) {
            for (ContactMethod member : contactMethods) {
                if (member != null && contactMethod.getAddress().equalsIgnoreCase(member.getAddress())) {
                    return true;
                }
            }
        }
        return false;
    }

    public final List<ContactMethod> resolveMembers(UserService userService, List<ContactMethod> contactMethods) {
        User user = userService == null ? null : userService.getUser();
        List<ContactMethod> members = new ArrayList<>();
        for (ContactMethod contactMethod : contactMethods) {
            if (!isOwn(user, contactMethod)) {
                members.add(contactMethod);
            }
        }
        return members;
    }

    public final List<ContactMethod> sortMembers(List<ContactMethod> members) {
        List<ContactMethod> sorted = new ArrayList<>(members);
        Collections.sort(sorted, (a, b) -> String.valueOf(a.getDisplayString()).compareToIgnoreCase(String.valueOf(b.getDisplayString())));
        return sorted;
    }

    public final String buildGroupTopic(List<ContactMethod> otherParticipants) {
        StringBuilder topic = new StringBuilder();
        for (ContactMethod contactMethod : otherParticipants) {
            if (topic.length() > 0) {
                topic.append(", ");
            }
            topic.append(contactMethod.getDisplayString());
        }
        return topic.toString();
    }

    public final String buildTopic(UserService userService, List<ContactMethod> contactMethods) {
        return buildGroupTopic(resolveMembers(userService, contactMethods));
    }

    public final String getContactMethodsName(UserService userService, List<ContactMethod> contactMethods) {
        return buildTopic(userService, contactMethods);
    }

    private static boolean isOwn(User user, ContactMethod contactMethod) {
        if (user == null || user.getPersonas() == null) {
            return false;
        }
        for (Persona persona : user.getPersonas()) {
            ContactMethod jid = persona.getJidContactMethod();
            if (jid != null && jid.getAddress() != null && jid.getAddress().equals(contactMethod.getAddress())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void destroy() {
    }
}
