package com.gartabex.util;

import app.messaging2.EmergencyNumbers;
import app.network.ServiceUrlBuilder;

import com.gartabex.data.ContactMethod;

public final class JidUtil {

   /**
    * Splits a JID at "@".
    * @param jid to split
    * @return element at index 0 is the local part, index 1 the domain part
    * @throws IllegalArgumentException if the string is not a JID
    */
   public static String[] splitJid(final String jid) throws IllegalArgumentException {

      // split drops trailing empty pieces, so "user@" yields one element and throws. "a@b@c"
      // yields three elements and passes, with index 1 being "b".
      String[] address = jid.split("@");
      if (address.length < 2) {
         throw new IllegalArgumentException("The passed in parameter is not a JID: " + jid);
      }
      return address;
   }

   /**
    * Checks if the given string is a JID
    *
    * @param jid that is checked
    * @return true if the provided string is a JID
    */
   public static boolean isJid(final String jid) {
      // Any "@" anywhere counts, including "@" alone. A null argument throws NullPointerException.
      return jid.contains("@");
   }

   /**
    * Returns the JID for a contact method, or null if there is none.
    */
   public static String toJid(final ContactMethod contactMethod) {

      String jid = null;

      if (contactMethod == null) {
         return jid;
      }

      final ContactMethod.ContactMethodType type = contactMethod.getContactMethodType();

      // A contact method whose type is null throws NullPointerException here.
      switch (type) {

         case PSTN_HOME:
         case PSTN_MOBILE:
         case PSTN_OTHER:
         case PSTN_WORK:
         case TPTN:
            // toE164 returns "" when parsing fails, so the result can be "@" and the SMS domain
            // with an empty local part.
            final String address = PhoneNumberHelper.toE164(contactMethod.getAddress());
            jid = address + "@" + ServiceUrlBuilder.smsDomain;
            break;
         // Falls into default, which only breaks, so the address is returned as stored. Any type
         // not listed returns null.
         case JID:
            jid = contactMethod.getAddress();
         default:
            break;
      }

      return jid;
   }


   /**
    * Normalizes the local part of the provided address to an E.164 phone number or an emergency number.
    *
    * @return the normalized address, or null if it is neither
    */
   public static String normalizeAddress(final String address) {

      // Throws IllegalArgumentException when there is no "@". Only the local part is examined; the
      // domain is ignored.
      final String[] splitedAddress = splitJid(address);
      String normalized = null;

      // The phone check runs first, so a string that passes both checks comes back in E.164 form.
      if (PhoneNumberHelper.isValidPhoneString(splitedAddress[0])) {
         normalized = PhoneNumberHelper.toE164(splitedAddress[0]);
      } else if (EmergencyNumbers.INSTANCE.isEmergencyNumber(splitedAddress[0])) {
         normalized = splitedAddress[0];
      }

      return normalized;
   }

   /**
    * Given a JID, will return if the JID is an sms domain or not.
    *
    * @return 1 if sms domain, 0 if not
    */
   public static int getSmsDomainFlag(final String address) {

      int smsDomainFlag;
      final String smsDomain = ServiceUrlBuilder.smsDomain;

      String[] splitedAddress;

      splitedAddress = JidUtil.splitJid(address);

      // A prefix test, so any domain beginning with the SMS domain also gets 1.
      if (splitedAddress[1].startsWith(smsDomain)) {
         smsDomainFlag = 1;
      } else {
         smsDomainFlag = 0;
      }
      return smsDomainFlag;
   }

   /**
    * Returns the group MMS JID for a sender.
    *
    * @param sender sender JID
    * @return groupMms JID
    */
   public static String toGroupMmsJid(final String sender) {

      String token = "@";
      return sender + token + "rooms.messages.example";
   }

   /* Names other callers use for the helpers above. */

   public static String getJid(final ContactMethod contactMethod) {
      return toJid(contactMethod);
   }

   public static int getJidType(final String jid) {
      return getSmsDomainFlag(jid);
   }

   public static String toGroupJid(final String sender) {
      return toGroupMmsJid(sender);
   }

   /**
    * The local part of a JID, or the address itself when it holds no "@".
    */
   public static String getUsername(final String jid) {
      if (jid == null || !isJid(jid)) {
         return jid;
      }
      return splitJid(jid)[0];
   }

   public static String getLocalPart(final String jid) {
      return getUsername(jid);
   }

   /**
    * The phone number held in the local part of an SMS-domain JID.
    */
   public static String formatJidNodeAsPstn(final String jid) {
      return getUsername(jid);
   }
}
