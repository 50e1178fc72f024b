package app.auth;

import com.gartabex.data.ContactMethod;
import com.gartabex.data.Persona;

import java.util.List;

/**
 * The signed-in user's block list.
 */
public interface BlockContext {

    boolean isBlocked(ContactMethod contactMethod);

    boolean isAddressBlocked(String address);

    void markBlocked(List<String> addresses);

    void setContactMethodsBlocked(List<ContactMethod> contactMethods, Persona persona, boolean blocked);
}
