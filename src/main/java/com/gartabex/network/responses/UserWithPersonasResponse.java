/*
 * Holds the server payload for one user and their personas as plain value classes. The outer class
 * hands User.class to Response, and User reaches the other nested classes through its fields.
 * Apart from Subscription, which supplies a default status and checks expiry against ServerClock,
 * the classes hold data and offer only getters and a few setters. Fields without setters, and
 * classes with private constructors, can be assigned only from inside this outer class or by
 * reflection, so their values come from whatever fills the response.
 */
package com.gartabex.network.responses;

import com.gartabex.data.TPSubscription;
import com.gartabex.util.ServerClock;

/**
 * Generic type arguments are erased at run time, so the constructor passes User.class to Response
 * as the run-time name of the payload class that the type argument names.
 */
public class UserWithPersonasResponse extends Response<UserWithPersonasResponse.User> {

   /**
    * Constructor for the response.
    */
   public UserWithPersonasResponse() {
      super(User.class);
   }

   /**
    * Groups a persona JID with that persona's block list. Nothing here assigns either field, so
    * both stay null when the payload leaves them out.
    */
   public static class BlockedJids {
      private String personaJid;
      private String[] blockList;

      public String getPersonaJid() {
         return personaJid;
      }

      public String[] getBlockList() {
         return blockList;
      }
   }

   /**
    * Exactly half of its 20 fields have setters. The rest hold whatever the payload filled in, or
    * the Java defaults (null for objects, 0 for longs) when they are absent.
    */
   public static class User {

      private String id;
      private String locale;
      private Matchable[] matchables;
      private String country;
      private String currency;
      private Persona[] personas;
      private Entitlement[] entitlements;
      private String status;
      private Credential credential;
      private BlockedJids[] blockedJids;
      /**
       * Kept apart from the personas array. Nothing here checks that it is one of that array's
       * elements, so setPersonas and setPrimaryPersona have to be kept in step by their callers.
       */
      private Persona primaryPersona;
      private Balance[] balances;
      private String network;
      private Subscription[] subscriptions;
      /**
       * createdDate and dob are numbers, unlike Persona's string createdDate. An absent value
       * reads as 0, which cannot be told apart from a real zero.
       */
      private long createdDate;
      private long dob;
      private PersonaVerification [] verifications;
      private String lastLogin;
      private String lastSeen;
      private Device [] devices;

      public String getId() {
         return id; 
      }

      public String getLocale() {
         return locale;
      }

      /**
       * Returns the stored array itself, not a copy, so edits made through it change this User.
       * Every array getter in this file works the same way.
       */
      public Matchable[] getMatchables() {
         return matchables;
      }

      public String getCountry() {
         return country;
      }

      public String getCurrency() {
         return currency;
      }
      public Persona[] getPersonas() {
         return personas;
      }

      public Entitlement[] getEntitlements() { return entitlements; }

      public Credential getCredential()
      {
         return credential;
      }

      public BlockedJids[] getBlockedJids() {
         return blockedJids;
      }

      public void setLocale(String locale) {
         this.locale = locale;
      }

      public void setCountry(String country) {
         this.country = country;
      }

      public void setEntitlements(Entitlement[] entitlements) {
         this.entitlements = entitlements;
      }

      public Balance[] getBalances() {
         return balances;
      }

      public String getNetwork() {
         return network;
      }

      public Subscription[] getSubscriptions() {
         return subscriptions;
      }

      public void setPersonas(Persona [] personas) {
         this.personas = personas;
      }

      public Persona getPrimaryPersona() {
         return primaryPersona;

      }

      public void setPrimaryPersona(Persona primaryPersona) {
         this.primaryPersona = primaryPersona;
      }

      public long getCreatedDate() {
         return createdDate;
      }

      public long getDateOfBirth() {
         return dob;
      }

      public PersonaVerification[] getVerifications() {
         return verifications;
      }

      public void setMatchables(Matchable [] matchables) {
         this.matchables = matchables;
      }

      public void setId(String userId) {
         this.id = userId;
      }

      public void setCredential(Credential credential) {
         this.credential = credential;
      }

      public void setCreatedDate(long createdDate){
         this.createdDate = createdDate;
      }

      public void setSubscriptions(Subscription[] subscriptions) {
         this.subscriptions = subscriptions;
      }
   };

   /**
    * All of its date fields are strings, while Tptn, Balance and Entitlement hold dates as longs,
    * so Persona dates cannot be compared with those without parsing.
    */
   public static class Persona {
      private String id;
      private String createdDate;
      private String lastModifiedDate;
      private String handle;
      private String handleBase;
      private String handleIncrement;
      private String jid;
      private String firstName;
      private String lastName;
      private String displayName;
      private String sex;
      private String avatarUrl;
      /**
       * Phone-number records tied to this persona. The field is null, not an empty array, when the
       * payload has none.
       */
      private Tptn[] tptns;


      public String getSex() {
         return sex;
      }

      public String getAvatarUrl() {
         return avatarUrl;
      }

      public String getId() {
         return id;
      }

      public String getHandle() {
         return handle;
      }

      public String getJid() {
         return jid;
      }

      public String getFirstName() { return firstName;}

      public String getLastName() {
         return lastName;
      }

      public String getDisplayName() {
         return displayName;
      }

      public Tptn[] getTptns() { return tptns; }

      public void setJid(String jid) {
         this.jid = jid;
      }

      public void setFirstName(String firstName) {
         this.firstName = firstName;
      }

      public void setLastName(String lastName) {
         this.lastName = lastName;
      }

      public void setDisplayName(String displayName) {
         this.displayName = displayName;
      }

      public void setSex(String gender) {
         this.sex = gender;
      }

   }

   /**
    * Read-only here: with a private constructor and no setters, instances come only from this
    * outer class or from reflective filling. Its times are longs that read 0 when absent.
    */
   public static class Tptn {
      private String id;
      private String phoneNumber;
      private String country;
      private String carrier;
      private String status;
      private long lastUse;
      private long createdDate;
      private long lastModifiedDate;

      private Tptn(){

      }

      public String getId() {
         return id;
      }

      public String getPhoneNumber() {
         return phoneNumber;
      }

      public String getCountry() {
         return country;
      }

      public String getCarrier() {
         return carrier;
      }

      public String getStatus() {
         return status;
      }

      public long getLastUse() {
         return lastUse;
      }

      public long getCreatedDate() {
         return createdDate;
      }

      public long getLastModifiedDate() {
         return lastModifiedDate;
      }
   }

     /**
      * Wraps a matchable array on its own, separate from User.matchables. Nothing in this class
      * copies values between the two.
      */
     public static class Matchables {
      private Matchable[] matchables;

      public Matchables() {
      }

      public Matchable[] getMatchables() {
         return matchables;
      }

   }

   /**
    * Unlike most nested classes, it has a public constructor and setters for status, type and
    * value, so callers can build one locally. Its remaining fields stay null unless the payload
    * fills them.
    */
   public static class Matchable {
      private String status;
      private String type;
      private String value;
      private String createdDate;
      private String lastModifiedDate;
      private String matchable;
      private String expirationDate;

      public Matchable() {

      }

      public String getStatus() {
         return status;
      }

      public String getType() {
         return type;
      }

      public String getValue() {
         return value;
      }

      public String getCreatedDate() {
         return createdDate;
      }

      public String getLastModifiedDate() {
         return lastModifiedDate;
      }

      public String getMatchable() {
         return matchable;
      }

      public String getExpirationDate() {
         return expirationDate;
      }

      public void setStatus(String status) {
         this.status = status;
      }

      public void setType(String type) {
         this.type = type;
      }

      public void setValue(String value) {
         this.value = value;
      }

   }

   /**
    * Carries only a username, which is the one credential value this payload holds.
    */
   public static class Credential {

      private String username;

      public String getUsername() {
         return username;
      }

      public void setUsername(String username) {
         this.username = username;
      }

   }
   public static class Balance {
      private String balanceType;
      /**
       * Held as a double, so amounts are binary floating point and may not hold decimal fractions
       * exactly.
       */
      private double value;
      private long createdDate;
      private long lastModifiedDate;
      private String creditType;
      private String currencyType;

      private Balance() {

      }

      public String getBalanceType() { return balanceType; }

      public double getValue() { return value; }

      public long getCreatedDate() {
         return createdDate;
      }

      public long getLastModifiedDate() {
         return lastModifiedDate;
      }

      public String getCreditType() {
         return creditType;
      }

      public String getCurrencyType() {
         return currencyType;
      }

   }

   public static class Entitlement {
      private String code;
      private String skuId;
      private String skuName;
      private long createdDate;
      private long lastModifiedDate;
      private long expirationDate;

      /**
       * Has a private constructor and only getters, so a single entitlement cannot be changed
       * here; User.setEntitlements replaces the whole array instead.
       */
      private Entitlement () {};

      public String getCode() { return code; }

      public String getSkuId() { return skuId; }

      public String getSkuName() { return skuName; }

      public long getCreatedDate() { return createdDate; }

      public long getLastModifiedDate() { return lastModifiedDate; }

      /**
       * Reads 0 when the payload has no expiration. Nothing in this class compares it with the
       * clock, unlike Subscription.isExpired.
       */
      public long getExpirationDate() { return expirationDate;  }
   }

   /**
    * Every getter overrides TPSubscription, so callers can work with these objects through that
    * interface without knowing this class.
    */
   public static class Subscription implements TPSubscription {
      private String externalProductId;
      private String skuId;
      private String skuName;
      private long createdDate;
      private long lastModifiedDateDate;
      private long terminationDate;
      private String recurrenceType;
      private long startDate;
      private String subscriptionStatus;

      private Subscription (){

      }

      @Override
      public long getStartDate() {
         return startDate;
      }

      @Override
      public String getSkuName() {
         return skuName;
      }

      @Override
      public String getExternalProductId() { return externalProductId; }

      @Override
      public String getSkuId() {
         return skuId;
      }

      @Override
      public long getCreatedDate() {
         return createdDate;
      }

      @Override
      public long getLastModifiedDate() {
         return lastModifiedDateDate;
      }

      @Override
      public String getSubscriptionStatus() {
         // A missing status reads as "OK", so this getter never returns null; any non-null status
         // comes back as it is.
         return subscriptionStatus != null ? subscriptionStatus : "OK";
      }

      @Override
      public long getTerminationDate() {
         return terminationDate;
      }

      @Override
      public String getRecurrenceType() {
         return recurrenceType;
      }

      @Override
      public boolean isExpired() {
         // Compares against server time from ServerClock, not the device clock, and ServerClock
         // throws a RuntimeException when its source is unset. Only a strictly earlier time
         // counts: terminationDate 1000 with server time 2000 is expired, while equal times are
         // not. A missing terminationDate reads 0, so it counts as expired once server time is
         // positive.
         return terminationDate < ServerClock.getCurrentTimeMillis();
      }
   }

   /**
    * A read-only record of one verification. It has the default constructor and no setters, and
    * verified reads false when the payload leaves it out.
    */
   public static class PersonaVerification {
      private String id;
      private String value;
      private String verificationType;
      private boolean verified;
      private long createdDate;
      private long lastModifiedDate;

      public long getCreatedDate() { return createdDate; }

      public String getId() { return id; }

      public long getLastModifiedDate() { return lastModifiedDate; }

      public String getValue() { return value; }

      public String getVerificationType() { return verificationType; }

      public boolean isVerified() { return verified; }
   }

   public static class Device {
      private String pushToken;
      private String pushTokenType;
      private String appName;
      private String platform;
      private String appVersion;
      private String deviceUDID;
      private String model;
      private String createdDate;
      private String lastModifiedDate;
      private String lastAccess;
      private boolean pushEnabled;

      private Device() {
      }
   }

}
