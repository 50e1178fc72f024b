/*
 * Adapts a contacts cursor for a recipient auto-complete field and builds the recipient row views
 * used elsewhere in composing. The initial cursor lists device contacts having a phone number,
 * while filtering is delegated to the app's Contacts object as the FilterQueryProvider. Every
 * reader here takes fixed column positions (name, number, type, optional avatar), so any cursor
 * handed in must follow that layout. bindView and all static newRecipientView overloads funnel
 * into fillRecipientView, which decides how the ID is shown; convertToString and getFirstRecipient
 * turn rows into field text and a TpRecipient.
 */
package com.lorlavel.textplus.view.compose;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlavel.textplus.App;
import com.lorlavel.textplus.R;
import com.lorlavel.tplib.data.PhoneNumber;
import com.lorlavel.tplib.data.Username;
import com.lorlavel.tplib.model.Contacts;
import com.lorlavel.tplib.model.LorlavelMember;
import com.lorlavel.tplib.model.Recipient;
import com.lorlavel.tplib.model.TpRecipient;
import com.lorlavel.tplib.util.Objects;

public class ContactsAutoCompleteCursorAdapter extends CursorAdapter {
    /**
     * Column positions shared by bindView, convertToString and getFirstRecipient; index 0 is never
     * read here.
     */
    private static final int NAME_INDEX = 1;
    private static final int NUMBER_INDEX = 2;
    private static final int TYPE_INDEX = 3;
    private static final int AVATAR_INDEX = 4;

    protected App app;

    public ContactsAutoCompleteCursorAdapter(App app)
    {
        super(app, app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts.HAS_PHONE_NUMBER + " > 0", null, null));

        this.app = app;

        setFilterQueryProvider(app.getContacts());
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.compose_recipient, parent, false);
    }

    @Override
    public void bindView(View recipientView, Context context, Cursor cursor) {
        String name = cursor.getString(NAME_INDEX);
        String idValue = cursor.getString(NUMBER_INDEX);
        String idType = cursor.getString(TYPE_INDEX);
        // The avatar column is optional: a cursor with four or fewer columns has no index 4, so
        // the avatar becomes an empty string.
        String avatar = cursor.getColumnCount() <= AVATAR_INDEX ? "" : cursor.getString(AVATAR_INDEX);
        
        // A numeric type code is replaced with its readable label before display.
        idType = getDisplayLabel(idType);
        
        fillRecipientView(context, recipientView, name, idType, idValue, avatar, false);
    }
    
    @Override
	public String convertToString(Cursor cursor) {
    	// Produces the text placed in the field when a suggestion is picked; with no avatar column
    	// the result ends in a NUL followed by an empty string.
    	String name = cursor.getString(NAME_INDEX);
        String idValue = cursor.getString(NUMBER_INDEX);
        String idType = cursor.getString(TYPE_INDEX);
        String avatar = cursor.getColumnCount() <= AVATAR_INDEX ? "" : cursor.getString(AVATAR_INDEX);
        
        idType = getDisplayLabel(idType);
        
        // Fields are joined with NUL separators
        return name + "\0" + idValue + "\0" + idType + "\0" + avatar;
	}
    
    /**
     * Converts a numeric phone-type code to its localized label through ContactsContract, passing
     * "Phone" as the custom-type label; null, empty and non-numeric values are returned unchanged.
     */
    public String getDisplayLabel(String idType) {    	
        if (idType != null && idType.length() > 0) {
            try {
            	idType = ContactsContract.CommonDataKinds.Phone.getTypeLabel(app.getResources(), Integer.parseInt(idType), "Phone").toString(); 
            } catch (NumberFormatException nfe) {}
        }
    	
    	return idType;
    }

    public static View newRecipientView(Context context, ViewGroup container, Recipient recipient, boolean censorPhone) {
        // The recipient's type is passed through as given; it does not go through getDisplayLabel.
        return newRecipientView(context, container, recipient.getName(), recipient.getType(), recipient.getID(), recipient.getAvatarUrl(), censorPhone);
    }

    public static View newRecipientView(Context context, ViewGroup container, LorlavelMember recipient, boolean censorPhone) {
    	// Members always enter with the type string "textPlus" and their username as the ID to
    	// parse.
    	return newRecipientView(context, container, recipient.getNickname(), "textPlus", Objects.toString(recipient.getUsername()), recipient.getAvatarURL(), censorPhone);
    }

    public static View newRecipientView(Context context, ViewGroup container, String name, String idType, String idValue, String avatar, boolean censorPhone) {

        // Inflated with attachToRoot false, so the caller adds the view to the container.
        View recipientView = LayoutInflater.from(context).inflate(R.layout.compose_recipient, container, false);

        fillRecipientView(context, recipientView, name, idType, idValue, avatar, censorPhone);

        return recipientView;
    }

    public static void fillRecipientView(Context context, View recipientView, LorlavelMember recipient, boolean censorPhone) {
    	fillRecipientView(context, recipientView, recipient.getNickname(), "textPlus", Objects.toString(recipient.getUsername()), recipient.getAvatarURL(), censorPhone);
    }
    
    public static void fillRecipientView(Context context, View recipientView, String name, String idType, String idValue, String avatar, boolean censorPhone) {        
        App app = App.from(context);
        Contacts contacts = app.getContacts();

        String idString = idValue;
        boolean isTP = false;

        // Both parses are attempted; the branch order below gives a non-guest username precedence
        // over a phone reading of the same value.
        PhoneNumber phone = PhoneNumber.parse(idValue);
        Username username = Username.parse(idValue, true);

   		if(username != null && !username.isGuest()) {
    		idString = username.getUsername();
    		// For a member username the shown phone is replaced by the one Contacts maps to it,
    		// and the type is forced to textPlus, which hides the type label and selects the
    		// textPlus icon.
    		phone = contacts.getPhoneForUsername(username);
    		idType = "textPlus";
    		isTP = true;
    	} else if(phone != null) {
    		// The censored format is used only when censorPhone is set and the number is not among
    		// the user's contacts.
    		idString = censorPhone && !contacts.containsPhone(phone) ? phone.getFriendlyFormattedNumberCensored() : phone.getFriendlyFormattedNumber();
    	} else if(username != null && username.isGuest()) {
    		// Reached only for a guest username that did not parse as a phone; such a row shows no
    		// ID and an empty type.
    		idString = "";
    		idType = "";
    	}

        // A null or empty name falls back to the ID string, so an unnamed phone entry shows its
        // formatted number as the name.
        String nameString = Objects.isNullOrEmpty(name) ? idString : name;

        ImageView recipientAvatar = (ImageView) recipientView.findViewById(R.id.recipient_avatar);

        LorlavelMember gm = new LorlavelMember((String)null);
		gm.setUsername(username);
		gm.setPhone(phone);
		gm.setAvatarURL(avatar);

		recipientAvatar.setVisibility(View.GONE);

        TextView recipientText = (TextView) recipientView.findViewById(R.id.recipient_name);
        TextView contactType = (TextView)recipientView.findViewById(R.id.recipient_type);
        TextView contactNumber = (TextView)recipientView.findViewById(R.id.recipient_number);
        ImageView typeIcon = (ImageView)recipientView.findViewById(R.id.recipient_type_icon);

        recipientText.setText(nameString);
        contactNumber.setText(idString);

        // The type label is hidden only for textPlus; for a guest row it is visible but empty.
        if("textPlus".equals(idType)) {
            contactType.setVisibility(View.GONE);
        } else {
            contactType.setVisibility(View.VISIBLE);
            contactType.setText(idType);
        }
    
        if(isTP) {
            typeIcon.setImageResource(R.drawable.buddy_textplus_mini);
        } else {
            // Cleared explicitly because bindView reuses row views, and a recycled row could
            // otherwise keep a previous textPlus icon.
            typeIcon.setImageDrawable(null);
        }
    }
    
    /**
     * CursorAdapter.getItem returns null when there is no valid cursor, and moveToFirst fails on
     * an empty one, so in both cases the result is null. A row whose ID does not parse as a
     * username becomes a phone recipient with no avatar; otherwise it becomes a textPlus recipient
     * carrying the avatar.
     */
    public TpRecipient getFirstRecipient() {
    	Cursor cursor = (Cursor)getItem(0);
    	
    	TpRecipient recipient = null;
        if(cursor != null && cursor.moveToFirst()) {
            String name = cursor.getString(NAME_INDEX);
            String idValue = cursor.getString(NUMBER_INDEX);
            String avatar = cursor.getColumnCount() <= AVATAR_INDEX ? "" : cursor.getString(AVATAR_INDEX);
            
            // Uses the one-argument parse, unlike fillRecipientView, which passes true as a second
            // argument.
            if(Username.parse(idValue) == null) {
            	recipient = new TpRecipient(name, idValue, Recipient.RecipientType.PHONE.getTypeValue(), null);
            } else {
            	recipient = new TpRecipient(name, idValue, Recipient.RecipientType.TP.getTypeValue(), avatar);
            }
        }

        return recipient;
    }
}
