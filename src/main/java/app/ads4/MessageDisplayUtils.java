/*
 * Turns messaging model objects into display text: an SMS length counter, labels for
 * contact-method types and message statuses, contact addresses, and titles for conversations,
 * contacts and personas. The methods share no state. Most of them fall back to a caller-supplied
 * default or an "unknown" string resource when the input is null or empty.
 */
package app.ads4;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.services.AppServices;
import helpers.ContactMethodHelper;

import com.lorlavel.textplus.R;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.Message;
import com.gartabex.data.Persona;
import com.gartabex.util.LogHelper;
import com.gartabex.util.PhoneNumberHelper;
import com.gartabex.util.StringUtils;

public final class MessageDisplayUtils {

    /**
     * Shows "remaining/segments" based on 160-character segments. For 170 characters, 170/160 = 1,
     * so the text is "150/2". Exactly 160 characters gives "160/2". 155 characters is within 10 of
     * the limit and gives "5/1". 100 characters hides the counter.
     */
    public static void updateSmsCounter(@NonNull final String editTextString, final TextView smsCounter) {
        if (editTextString.length() / 160 >= 1) {
            smsCounter.setVisibility(View.VISIBLE);
            smsCounter.setText(String.format("%1$s/%2$s", (160 - (editTextString.length() % 160)), ((editTextString.length() / 160) + 1)));
        } else if (160 - editTextString.length() <= 10) {
            smsCounter.setVisibility(View.VISIBLE);
            smsCounter.setText(String.format("%1$s/%2$s", (160 - editTextString.length()), (1)));
        } else if (smsCounter.getVisibility() == View.VISIBLE) {
            smsCounter.setVisibility(View.GONE);
            smsCounter.setText("");
        }
    }

    /**
     * The same counter, but the length counted is the text length plus 1 plus smsOffset. For
     * example, 150 characters with an offset of 5 counts as 156 and shows "4/1".
     */
    public static void updateSmsCounterWithOffset(@NonNull final String editTextString, final TextView smsCounter, int smsOffset) {
        if ((editTextString.length() + 1 + smsOffset) / 160 >= 1) {
            smsCounter.setVisibility(View.VISIBLE);
            smsCounter.setText(String.format("%1$s/%2$s", (160 - ((editTextString.length() + 1 + smsOffset) % 160)), (((editTextString.length() + 1 + smsOffset) / 160) + 1)));
        } else if (160 - (editTextString.length() + 1 + smsOffset) <= 10) {
            smsCounter.setVisibility(View.VISIBLE);
            smsCounter.setText(String.format("%1$s/%2$s", (160 - (editTextString.length() + 1 + smsOffset)), (1)));
        } else if (smsCounter.getVisibility() == View.VISIBLE) {
            smsCounter.setVisibility(View.GONE);
            smsCounter.setText("");
        }
    }

    /**
     * Has no HANDLER case, so a handler type gets the "unknown" label here, unlike in
     * getContactMethodLabel.
     */
    public static String getContactMethodTypeLabel(@NonNull final ContactMethod.ContactMethodType contactMethodType, @NonNull final Context context) {
        switch (contactMethodType) {
            case TPTN:
                return context.getString(R.string.label_contact_method_type_gartabex_number);
            case JID:
                return context.getString(R.string.label_contact_method_type_gartabex);
            case PSTN_HOME:
                return context.getString(R.string.label_contact_method_type_phone_home);
            case PSTN_WORK:
                return context.getString(R.string.label_contact_method_type_phone_work);
            case PSTN_MOBILE:
                return context.getString(R.string.label_contact_method_type_phone_mobile);
            case PSTN_OTHER:
                return context.getString(R.string.label_contact_method_type_phone_other);
            case EMAIL:
                return context.getString(R.string.label_contact_method_type_email);
            default:
                return context.getString(R.string.label_contact_method_unknown);
        }
    }

    /**
     * Returns a short human readable label for the specified {@link com.gartabex.data.ContactMethod}
     *
     * @param contactMethod the contact method
     * @return human readable string label for the contact method
     */
    public static String getContactMethodLabel(final ContactMethod contactMethod, @NonNull final Context context) {
        if (contactMethod == null) {
            return context.getString(R.string.label_contact_method_unknown);
        }

        switch (contactMethod.getContactMethodType()) {
            case TPTN:
                return context.getString(R.string.label_contact_method_type_gartabex_number);
            case JID:
                return context.getString(R.string.label_contact_method_type_gartabex);
            case PSTN_HOME:
                return context.getString(R.string.label_contact_method_type_phone_home);
            case PSTN_WORK:
                return context.getString(R.string.label_contact_method_type_phone_work);
            case PSTN_MOBILE:
                return context.getString(R.string.label_contact_method_type_phone_mobile);
            case PSTN_OTHER:
                return context.getString(R.string.label_contact_method_type_phone_other);
            case EMAIL:
                return context.getString(R.string.label_contact_method_type_email);
            // A handler is labelled with the profile user-name string.
            case HANDLER:
                return context.getResources().getString(R.string.profile_user_name);
            default:
                return context.getString(R.string.label_contact_method_unknown);
        }
    }

    /**
     * Returns a short human readable string representing an address for the specified
     * {@link com.gartabex.data.ContactMethod}
     *
     * @param contactMethod the contact method instance
     * @param context       the context for accessing string resources
     * @return human readable string representing the contact address
     */
    public static String getContactMethodDisplayAddress(final ContactMethod contactMethod, @NonNull final Context context) {
        if (contactMethod == null) {
            return context.getString(R.string.label_contact_method_unknown);
        }

        // Phone types and TPTN are formatted by PhoneNumberHelper, and email addresses are shown
        // as stored. JID, HANDLER and any other type show the "unknown" label instead of an
        // address.
        switch (contactMethod.getContactMethodType()) {
            case PSTN_HOME:
            case PSTN_WORK:
            case PSTN_MOBILE:
            case PSTN_OTHER:
            case TPTN:
                return PhoneNumberHelper.formatAddress(contactMethod.getAddress());
            case EMAIL:
                return contactMethod.getAddress();
            default:
                return context.getString(R.string.label_contact_method_unknown);
        }
    }

    public static String getMessageStatusLabel(final Message message, @NonNull final Context context) {

        if (message == null) {
            return context.getString(R.string.label_message_status_unknown);
        }

        // Maps the integer status codes to labels. Codes with no case, such as 0, 5 and 9, fall to
        // the "unknown" label, and code 10 shows the missing-entitlement error text.
        switch (message.getMessageStatus()) {
            case 7:
                return context.getString(R.string.label_message_status_composing);
            case 2:
                return context.getString(R.string.label_message_status_sending);
            case 1:
                return context.getString(R.string.label_message_status_sent);
            case 4:
                return context.getString(R.string.label_message_status_received);
            case 6:
                return context.getString(R.string.label_message_status_delivered);
            case 8:
                return context.getString(R.string.label_message_status_read);
            case 3:
                return context.getString(R.string.label_message_status_failed);
            case 10:
                return context.getResources().getString(R.string.error_message_missing_entitlement);
            default:
                return context.getString(R.string.label_message_status_unknown);
        }
    }

    /**
     * Returns the best representation of a conversation display title.
     *
     * @param conversation         the conversation instance
     * @param conversationTopicUrl the value to return in case no better topic name is available
     *                             from the conversation instance.
     * @return the best representation of a conversation display title
     */
    public static String getConversationTopicName(final Conversation conversation, final String conversationTopicUrl, final AppServices appServices) {
        // A null conversation or an empty topic returns conversationTopicUrl immediately, so the
        // code below can assume a non-empty topic.
        if ((conversation == null) || StringUtils.isEmpty(conversation.getTopic())) {
            return conversationTopicUrl;
        }

        conversation.getTopic();
        LogHelper.logDebug();

        // The topic is used only when it differs from conversationTopicUrl (ignoring case) and is
        // not "null" and holds no "null" member name.
        if (!conversation.getTopic().equalsIgnoreCase(conversationTopicUrl) && !conversation.getTopic().equals("null") && !conversation.getTopic().contains("null,") && !conversation.getTopic().contains(",null")) {
            return conversation.getTopic();
        } else {

            String participantsDisplayString = "";
            if (appServices != null && appServices.getUserService() != null) {
                if (appServices.getContactMethodHelper() != null) {
                    // Participant names are built only when app services, the user service and the
                    // contact-method helper are all present and the conversation has at least one
                    // contact method. Otherwise the string stays empty, which leads to the URL
                    // fallback.
                    if (conversation.getContactMethods() != null && conversation.getContactMethods().size() > 0) {
                        // Requires getContactMethodHelper() to return a ContactMethodHelper. The cast throws
                        // for any other implementation.
                        participantsDisplayString = ((ContactMethodHelper) appServices.getContactMethodHelper()).getContactMethodsName(appServices.getUserService(), conversation.getContactMethods());
                    }
                }
            }


            // Any participant string that contains "null" anywhere, for example "Bob, null", is
            // replaced by conversationTopicUrl, as is an empty string.
            if (TextUtils.isEmpty(participantsDisplayString) || (participantsDisplayString.contains("null")) || participantsDisplayString.contains("null,") || participantsDisplayString.contains(",null")) {
                participantsDisplayString = conversationTopicUrl;
            }

            return participantsDisplayString;
        }
    }

    public static String getConversationTitle(final Conversation conversation, final String defaultConversationName) {
        // The title is the topic or the other members' names; building it needs no Context.
        String title = conversation == null ? null : conversation.getTitle(null);
        // A null conversation, or a null or empty title, returns defaultConversationName.
        if (StringUtils.isEmpty(title)) {
            return defaultConversationName;
        }
        return title;
    }

    public static String getContactMethodDisplayName(final ContactMethod contactMethod, final String defaultMethodName) {
        // contactMethod must be non-null because it is dereferenced directly. An empty or null
        // display string returns defaultMethodName.
        if (StringUtils.isEmpty(contactMethod.getDisplayString())) {
            return defaultMethodName;
        }
        return contactMethod.getDisplayString();
    }

    public static String getPersonaDisplayName(final Persona persona, final String defaultPersonaName) {
        // Returns defaultPersonaName when persona is null or its display string is null or empty.
        if (persona == null || StringUtils.isEmpty(persona.getDisplayString())) {
            return defaultPersonaName;
        }
        return persona.getDisplayString();
    }
}
