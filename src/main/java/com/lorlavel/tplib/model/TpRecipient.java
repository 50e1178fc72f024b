/*
 * Models a message recipient made of a display name, a phone number and a username, any of which
 * may be absent. Its ID, used for equality, prefers the username over the phone number. The
 * printed form prefers a non-guest username and otherwise falls back to name and phone, optionally
 * censoring a phone not found in the given contacts.
 */
package com.lorlavel.tplib.model;

import com.lorlavel.tplib.data.PhoneNumber;
import com.lorlavel.tplib.data.Username;
import com.lorlavel.tplib.util.Objects;

public class TpRecipient extends AbstractRecipient {
	private boolean existing = false;
	private boolean full = false;
	private String age;
	private String location;
	
	private final Username username;

	public TpRecipient(String name, PhoneNumber phoneNumber, Username username, String typeValue, String avatarUrl) {
		super(name, phoneNumber, typeValue, avatarUrl);

		this.username = username;
	}
	
	public TpRecipient(String name, PhoneNumber phoneNumber, String typeValue) {
		this(name, phoneNumber, null, typeValue, "");
	}
	
	/**
	 * The same string goes to both parsers, so the recipient keeps whatever phone number and
	 * username each parser yields from it.
	 */
	public TpRecipient(String name, String numberOrUsername, String typeValue, String avatarUrl) {
		this(name,
			 PhoneNumber.parse(numberOrUsername),
			 Username.parse(numberOrUsername, true),
			 typeValue, avatarUrl);
	}

	/**
	 * True when the username matches the stored username, or when the phone number matches either
	 * phone number held in the preferences.
	 */
	public boolean isSelf(UserPrefs userPrefs) {
		return (username != null && username.equals(userPrefs.getUsername())) ||
			   (phoneNumber != null && phoneNumber.equals(userPrefs.getPhone())) ||
			   (phoneNumber != null && phoneNumber.equals(userPrefs.getTptnPhoneNumber()));
	}

	/**
	 * Valid if at least one of a non-empty name, a username or a phone number is present.
	 */
	public boolean isValid() {
		return (!Objects.isNullOrEmpty(name) || username != null || phoneNumber != null);
	}
	
	public boolean isExisting() {
		return existing;
	}
	
	public void setExisting(boolean existing) {
		this.existing = existing;
	}
	
	public boolean isFull() {
		return full;
	}
	
	public void setFull(boolean full) {
		this.full = full;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public Username getUsername() {
		return username;
	}
	
	@Override
	public String getID() {
		// Username wins over phone number; with neither the ID is null, and equals then compares
		// names.
		return username != null ? username.getUsername() : (phoneNumber != null ? phoneNumber.getNumber() : null);
	}

	@Override
	public String toString() {
		return toString(null, false);
	}

	public String toStringCensored(Contacts contacts) {
		return toString(contacts, true);
	}

	/**
	 * Guest usernames fall through to the name and phone branches. The phone is censored only when
	 * cleansePhone is set and the contacts are null or lack that number, so with null contacts any
	 * shown phone is censored.
	 */
	public String toString(Contacts contacts, boolean cleansePhone) {
		// pretty print the recipient

		if (username != null && !username.isGuest()) {
			if (Objects.isNullOrEmpty(name)) {
				return username.toString();
			} else {
				return name + " (" + username + ")";
			}
		} else if (name == null && phoneNumber == null) {
			return "null";
		} else if (name == null) {
			return (cleansePhone && (contacts == null || !contacts.containsPhone(phoneNumber)) ? phoneNumber.getFriendlyFormattedNumberCensored() : phoneNumber.getFriendlyFormattedNumber());
		} else if (phoneNumber == null) {
			return (name);
		} else {
			return name + " (" + (cleansePhone && (contacts == null || !contacts.containsPhone(phoneNumber)) ? phoneNumber.getFriendlyFormattedNumberCensored() : phoneNumber.getFriendlyFormattedNumber()) +")";
		}
	}

	@Override
	public boolean equals(Object object) {
		boolean isEqual = false;

		if (object instanceof TpRecipient) {
			TpRecipient recipient = (TpRecipient) object;
			// Only the ID is compared, so two recipients with the same username but different
			// names are equal; recipients without an ID are compared by name.
			String id = getID();
			isEqual = id != null ? id.equals(recipient.getID())
					: (recipient.getID() == null && Objects.equals(name, recipient.name));
		}

		return isEqual;
	}
}
