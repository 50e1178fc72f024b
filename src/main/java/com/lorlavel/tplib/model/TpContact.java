/*
 * Pairs an address-book entry with an optional service member and a contact kind, and fixes a
 * display name at construction. When the entry's name is just the member's email or phone, the
 * name comes from the member's nickname or username; otherwise the username is appended in
 * parentheses. Equality and hashing look only at the member, while sorting uses the display name.
 */
package com.lorlavel.tplib.model;

import android.graphics.drawable.Drawable;

import com.lorlavel.tplib.data.EmailAddress;
import com.lorlavel.tplib.data.PhoneNumber;
import com.lorlavel.tplib.model.sms.SMSContacts;
import com.lorlavel.tplib.util.Objects;

public class TpContact implements Comparable<TpContact>
{
    public enum TpContactType
    {
        PHONE,
        EMAIL
    }

    private SMSContacts.SMSContact smsContact;
    private LorlavelMember member;
    private TpContactType type;
    private Drawable avatar;
    private String displayName;

    public TpContact(SMSContacts.SMSContact smsContact, LorlavelMember member, TpContactType type)
    {
        this(smsContact, member, type, null);
    }

    public TpContact(SMSContacts.SMSContact smsContact, LorlavelMember member, TpContactType type, Drawable avatar)
    {
        this.smsContact = smsContact;
        this.member = member;
        this.type = type;
        this.avatar = avatar;

        // With no member, the entry's own name is shown unchanged.
        if (member == null)
        {
            displayName = smsContact.getName();
        }
        else
        {
            if (type == TpContactType.EMAIL)
            {
                EmailAddress email = member.getEmail();
                // An entry named by the member's email string counts as unnamed: a nickname, when
                // present, is shown as e.g. "Bo (bo99)", and without one the username alone is
                // used.
                if (Objects.equals(smsContact.getName(), Objects.toString(email)))
                {
                    String nickname = member.getNickname();
                    if (Objects.isNullOrEmpty(nickname))
                        displayName = Objects.toString(member.getUsername());
                    else
                    {
                        // Writes back into the entry object itself, so anything else holding that
                        // entry sees the nickname too.
                        smsContact.setName(nickname);
                        displayName = String.format("%1$s (%2$s)", nickname, Objects.toString(member.getUsername()));
                    }
                }
                else
                {
                    displayName = String.format("%1$s (%2$s)", smsContact.getName(), Objects.toString(member.getUsername()));
                }
            }
            else
            {
                PhoneNumber phoneNumber = member.getPhone();
                // Phone contacts compare parsed numbers rather than strings, so the entry name is
                // parsed before matching the member's phone.
                if (phoneNumber.equals(PhoneNumber.parse(smsContact.getName())))
                {
                    String nickname = member.getNickname();
                    if (Objects.isNullOrEmpty(nickname))
                        displayName = Objects.toString(member.getUsername());
                    else
                    {
                        smsContact.setName(nickname);
                        displayName = String.format("%1$s (%2$s)", smsContact.getName(), Objects.toString(member.getUsername()));
                    }
                }
                else
                {
                    // A real entry name keeps priority: name "Ann" with username "ann99" gives
                    // "Ann (ann99)".
                    displayName = String.format("%1$s (%2$s)", smsContact.getName(), Objects.toString(member.getUsername()));
                }
            }
        }
    }

    public SMSContacts.SMSContact getSmsContact()
    {
        return smsContact;
    }

    public LorlavelMember getMember()
    {
        return member;
    }

    public TpContactType getType()
    {
        return type;
    }

    public Drawable getAvatar()
    {
        return avatar;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * Setters don't rebuild displayName, so changing the member or entry afterwards leaves the
     * shown name and sort order as they were.
     */
    public void setSmsContact(SMSContacts.SMSContact smsContact)
    {
        this.smsContact = smsContact;
    }

    public void setMember(LorlavelMember member)
    {
        this.member = member;
    }

    public void setType(TpContactType type)
    {
        this.type = type;
    }

    public void setAvatar(Drawable avatar)
    {
        this.avatar = avatar;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Only member feeds the hash, matching equals; two contacts without a member are equal and
        // both hash to 31 * 1 + 0 = 31.
        result = prime * result + ((member == null) ? 0 : member.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TpContact other = (TpContact) obj;
        if (member == null)
        {
            if (other.member != null)
                return false;
        }
        else if (!member.equals(other.member))
            return false;
        return true;
    }

    @Override
    public int compareTo(TpContact another)
    {
        // Ordering is case-insensitive by display name, so two different members with the same
        // name compare as 0 while equals is false.
        return displayName.compareToIgnoreCase(another.displayName);
    }
}
