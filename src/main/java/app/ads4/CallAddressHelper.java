package app.ads4;

import app.services.AppServices;

import com.gartabex.data.ContactMethod;
import com.gartabex.data.Persona;
import com.gartabex.data.User;
import com.gartabex.voice.CallingService;

import java.util.List;

/**
 * Whether reaching an address (a call, an SMS message or invite) needs a phone number of the
 * user's own (TPTN) that the user does not have yet: phone (PSTN) addresses do, app users (JID)
 * do not.
 */
public final class CallAddressHelper {

    private CallAddressHelper() {
    }

    public static boolean needsTptn(CallingService.CallAddressType type, AppServices services) {
        return type == CallingService.CallAddressType.PSTN && !hasTptn(services);
    }

    public static boolean needsTptn(ContactMethod contactMethod, AppServices services) {
        return contactMethod != null && isPhone(contactMethod.getContactMethodType()) && !hasTptn(services);
    }

    /** True when any of the addresses needs the number. */
    public static boolean needsTptn(List<ContactMethod> contactMethods, AppServices services) {
        if (contactMethods != null) {
            for (ContactMethod contactMethod : contactMethods) {
                if (needsTptn(contactMethod, services)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isPhone(ContactMethod.ContactMethodType type) {
        return type == ContactMethod.ContactMethodType.PSTN_MOBILE || type == ContactMethod.ContactMethodType.PSTN_HOME
                || type == ContactMethod.ContactMethodType.PSTN_OTHER || type == ContactMethod.ContactMethodType.PSTN_WORK;
    }

    private static boolean hasTptn(AppServices services) {
        User user = services.getUserService().getUser();
        Persona persona = user == null ? null : user.getCurrentPersona();
        return persona != null && persona.hasTptn();
    }
}
