/*
 * Backs a compose-message recipient picker: it turns contacts' or given contact methods into a
 * deduplicated, sorted list, narrows it as the user types, and draws each row with an avatar, a
 * highlighted name and a method label. The constructors and addPersonaMethods fill contactMethods
 * and rebuild filteredMethods through buildSortedMethods, which passes every method through
 * addIfEligible and sorts with ContactMethodComparator. ContactMethodFilter finds matches, may
 * create phone, e-mail, emergency or handler methods from the typed text, and publishResults swaps
 * in filteredMethods and filterText before notifying. getView reads filteredMethods by position
 * and compares each row with the one before it, so that a contact's methods share one avatar.
 */
package com.gartabex.android.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlavel.textplus.R;
import com.gartabex.android.view.CharacterDrawable;
import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.ContactMethod.ContactMethodType;
import com.gartabex.data.Persona;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.util.AddressTypeUtil;
import com.gartabex.util.JidUtil;
import com.gartabex.util.LogHelper;
import com.gartabex.util.PhoneNumberHelper;
import com.gartabex.util.StringUtils;
import app.ads4.KeyboardUtils;
import app.ads4.MessageDisplayUtils;
import app.contacts.ContactManager;
import app.elretec.ImageLoaderWrapperImpl;
import app.messaging2.EmergencyNumbers;
import app.services.AppServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Contact method adapter used to compose messages.
 * 
 */
public final class ContactMethodAdapter extends ArrayAdapter<ContactMethod> {
	
	public static final String TAG = ContactMethodAdapter.class.getSimpleName();

	public final Context context;
	public final LayoutInflater inflater;
	public final AppServices services;

	/**
	 * Every method the adapter knows about, before eligibility rules and filtering; the filter
	 * always searches this list.
	 */
	public List<ContactMethod> contactMethods = new ArrayList<>();
	/**
	 * The rows actually shown, already passed through addIfEligible and sorted; replaced whole on
	 * each rebuild or filter publish.
	 */
	public List<ContactMethod> filteredMethods = new ArrayList<>();
	/**
	 * Last published filter text, used by getView to highlight the name; null until a filter
	 * result has been published.
	 */
	public String filterText;
	/**
	 * Read by addIfEligible: when true, e-mail methods with no contact are kept.
	 */
	public boolean includeUnlinked;

	/**
	 * Gathers the methods of every contact into one list; a null contact list leaves both lists
	 * empty, so the adapter shows its single empty row.
	 */
	public ContactMethodAdapter(Context context, List<Contact> contacts, AppServices services) {
		super(context, -1);
		this.includeUnlinked = true;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        List<ContactMethod> allContactMethods = new ArrayList<>();
        if (contacts != null) {
            for (Contact contact : contacts) {
                allContactMethods.addAll(contact.getContactMethods());
            }
        }
        this.contactMethods = allContactMethods;
		this.filteredMethods = buildSortedMethods(allContactMethods);
        this.services = services;
	}

    public ContactMethodAdapter(Context context, List<ContactMethod> contactMethods, int dummy,
                                AppServices services, boolean includeUnlinked) {
        super(context, -1);
        // The flag argument is not used; unlinked e-mail methods are always excluded here
        this.includeUnlinked = false;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The caller's list is kept by reference, so addPersonaMethods later appends to that same
        // list.
        this.contactMethods = contactMethods;
        this.filteredMethods = buildSortedMethods(contactMethods);
        this.services = services;
    }

	@Override
	public int getCount() {
		// When there is nothing at all, one row is still reported so the list is not blank;
		// getItem returns null for it and getView leaves that row's views unbound. If methods
		// exist but the filter matched none, the count is 0.
		if (filteredMethods.isEmpty() && contactMethods.isEmpty()) {
			return 1;
		} else {
			return filteredMethods.size();
		}
	}

	@Override
	public ContactMethod getItem(int position) {
		if (filteredMethods.isEmpty() && contactMethods.isEmpty()) {
			return null;
		}
		return filteredMethods.get(position);
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Both styled attributes are read on every call and recycled at the end, so the colors
		// follow the current theme.
		ContactViewHolder holder = null;
		//Load custom styling for available views
		int [] color = { R.attr.inboxTitleUnread };
		int [] color2 = { R.attr.inboxSubtitleRead };
		TypedArray a = this.context.obtainStyledAttributes(color);
		TypedArray b = this.context.obtainStyledAttributes(color2);
		int titleColor = a.getColor(0, R.color.next_plus_text_color);
		int subtitleColor = b.getColor(0, R.color.next_plus_subtitle_color);
		
		
			
	
// Build the holder during first run
		if (view == null) {
			// A new row is inflated only when no recycled view is given; the holder stored in the
			// tag saves the findViewById lookups on reuse.
			view = inflater.inflate(R.layout.compose_full_picker_item, parent, false);
	        holder = new ContactViewHolder();
	        holder.avatar = (ImageView)view.findViewById(R.id.contactAvatar);
	        holder.nameView = (TextView)view.findViewById(R.id.composeContactName);
	        holder.firstMethodView = (TextView)view.findViewById(R.id.composeFirstContactMethod);
	        ImageView contact_presence= (ImageView)view.findViewById(R.id.contact_presence);
			
	        holder.divider = view.findViewById(R.id.compose_full_divider);
	        holder.subDivider = view.findViewById(R.id.compose_sub_divider);
	        view.setTag(holder);
		} else {
	        holder = (ContactViewHolder) view.getTag();
		}

//populate the items in the holder row: avatar, name, method label, separators
		if (getItem(position) == null){}
			
		else {
			
			// The linked contact takes precedence over the persona for the row's name and avatar.
			Persona persona;
			if (getItem(position).getContact() != null) {
				persona = getItem(position).getContact();
			} else {
				persona = getItem(position).getPersona();
			}
		
		
			if (persona != null) {
			
				// The name is highlighted with filterText, so the matched part of the name shows
				// bold and colored after a filter is published.
				holder.nameView.setText(highlightMatch(MessageDisplayUtils.getPersonaDisplayName(persona,context.getString(R.string.unknown_contact)), this.filterText, titleColor));
				holder.firstMethodView.setText(buildLabel(getItem(position)));
				
				// Set the text color for the methods based on whether the method is a gartabex method or not 
				if (getItem(position).getContactMethodType() == ContactMethod.ContactMethodType.JID){
					holder.firstMethodView.setTextColor(context.getResources().getColor(R.color.next_plus_color));        	
				} else {
					holder.firstMethodView.setTextColor(subtitleColor);        	
				}
				
				// If the previous row has the same contact (or either row has none) and the two rows are not both JID methods,
				// hide the avatar and divider for this row, otherwise show the avatar
				if (position >= 1 
					&& (getItem(position - 1).getContact() == null || getItem(position).getContact() == null || getItem(position - 1).getContact().equals(getItem(position).getContact()))
					&& !(getItem(position - 1).getContactMethodType().equals(ContactMethodType.JID) && getItem(position - 1).getContactMethodType().equals(getItem(position).getContactMethodType()))){	
						// Example: rows 0 and 1 both belong to the same contact, row 0 is a phone
						// method and row 1 an e-mail; row 1 takes this branch, so only row 0 shows
						// the avatar and row 1 shows the sub-divider. If both rows were JID
						// methods the avatar branch would run instead.
						holder.avatar.setImageDrawable(null);
						holder.avatar.setVisibility(View.INVISIBLE);
						holder.divider.setVisibility(View.GONE);
						holder.subDivider.setVisibility(position <= 0 ? View.GONE : View.VISIBLE);
					} else {
					// Create and set avatar
					CharacterDrawable avatarDrawable = KeyboardUtils.createAvatarDrawable(persona, context, true);
					holder.avatar.setVisibility(View.VISIBLE);
					holder.avatar.setImageDrawable(avatarDrawable);
			        ImageLoaderService service = this.services.getImageLoaderService();
	
			        List<String> keys = KeyboardUtils.getAvatarUrls(persona);
			        ((ImageLoaderWrapperImpl) service).loadCircleAvatar(keys, avatarDrawable, holder.avatar,  (int) this.context.getResources().getDimension(R.dimen.avatar_size), (int) this.context.getResources().getDimension(R.dimen.avatar_size));
	
					// Row 0 never shows a divider because nothing sits above it.
					holder.divider.setVisibility(position <= 0 ? View.GONE : View.VISIBLE);
					holder.subDivider.setVisibility(View.GONE);
				}
			} else {
				// With neither contact nor persona, the raw address serves as the title and as the
				// source of the letter avatar.
				String address = getItem(position).getAddress();
				holder.nameView.setText(highlightMatch(address, this.filterText, titleColor));
				holder.firstMethodView.setText(buildLabel(getItem(position)));
				if (getItem(position).getContactMethodType() == ContactMethod.ContactMethodType.JID) {
					holder.firstMethodView.setTextColor(context.getResources().getColor(R.color.next_plus_color));
				} else {
					holder.firstMethodView.setTextColor(subtitleColor);
				}
				CharacterDrawable avatarDrawable = KeyboardUtils.createCharacterDrawable(getItem(position).getAddress(), context, true);
				holder.avatar.setVisibility(View.VISIBLE);
				holder.avatar.setImageDrawable(avatarDrawable);
			}
		}
		
		// Both TypedArrays must be recycled once the colors are read; every path through the
		// method reaches here.
		a.recycle();
        b.recycle();
       
		return view;
	}
		
	@Override
	public View getDropDownView(final int position, View view, final ViewGroup parent) {
		// Drop-down rows reuse the normal row layout and binding.
		return getView(position, view, parent);
	}
	
	
	@SuppressWarnings("deprecation")
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Case-insensitive search for every occurrence of filter in text, starting each search where
	 * the last match ended so matches do not overlap. Example: text "banana", filter "an" finds
	 * index 1 (span 1..3), then searches from 3 and finds index 3 (span 3..5), then none from 5.
	 * Empty text or filter returns text unchanged, as a plain String.
	 */
	public static CharSequence highlightMatch(String text, String filter, int color) {
		if (TextUtils.isEmpty(text)) {
			return text;
		}

		if (TextUtils.isEmpty(filter)) {
			return text;
		}
		
		StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
		SpannableString ss = null;
		CharSequence outText = text;
		String lowerCaseText = text.toLowerCase();
		String lowerCaseFilter = filter.toLowerCase();
		int filterLength = filter.length();
		int lastIndex = 0;
		int index = 0;
		
		while ((index = lowerCaseText.indexOf(lowerCaseFilter, lastIndex)) >= 0) {
			
			// The SpannableString is only built on the first match, so text with no match comes
			// back as the original String.
			if (ss == null) {
				ss = new SpannableString(text);
				outText = ss;
			}
			
			lastIndex = index + filterLength;
			ss.setSpan(colorSpan, index, lastIndex, 0);
			ss.setSpan(boldSpan, index, lastIndex, 0);
		}
		
		return outText;
	}
	
 	/**
    *
    * Filters the contact methods by the typed text and adds directly-typed phone, e-mail and handler methods.
    *
    */
   public final class ContactMethodFilter extends Filter {

   	@Override
   	public FilterResults performFiltering(CharSequence constraint) {
   		// Android runs performFiltering on a worker thread and publishResults on the UI thread, so
   		// only publishResults touches filteredMethods and filterText.
   		FilterResults results = new FilterResults();
   		if (TextUtils.isEmpty(constraint)) {
            // An empty query restores the full eligible, sorted list.
            results.values = buildSortedMethods(ContactMethodAdapter.this.contactMethods);
            results.count = ((List<ContactMethod>)results.values).size();
        } else {
            // A set keeps a method from being added twice when it matches through more than one
            // route.
            HashSet<ContactMethod> opponentsHashSet = new HashSet<ContactMethod>();
            for (ContactMethod m : contactMethods) {
                Contact c = m.getContact();
                Persona p = m.getPersona();
                final String jid = JidUtil.toJid(m);

               // E-mail and TPTN methods of a GartaBex contact are never shown themselves: a
               // partial address match adds that contact's JID method instead. For any other
               // e-mail or TPTN method only an exact match on the lowercased query adds it, and
               // that add skips addIfEligible.
               if (m.getContactMethodType().equals(ContactMethodType.EMAIL) ||
            	   m.getContactMethodType().equals(ContactMethodType.TPTN)){
            	   if(c != null && c.isGartaBexContact() &&  m.getAddress().contains(constraint.toString().toLowerCase())){
            		   ContactMethod jidcm = c.getJidContactMethod();
            		   if (jidcm != null){
            			   addIfEligible(jidcm,  opponentsHashSet);
            		   }
            	   }else if (m.getAddress().equals(constraint.toString().toLowerCase())){  
            		   opponentsHashSet.add(m);
            	   }
            	   
               } else if (c != null) {
                  // For a contact the fields are tried in order (display name, first name, last
                  // name, address with or without separators, JID), and the first hit adds the
                  // method once through addIfEligible.
                  if (!StringUtils.isEmptyText(c.getDisplayName()) && c.getDisplayName().toLowerCase().contains(constraint.toString().toLowerCase()))
                      addIfEligible(m,  opponentsHashSet);
                  else if (!StringUtils.isEmptyText(c.getFirstName()) && c.getFirstName().toLowerCase().contains(constraint.toString().toLowerCase()))
                      addIfEligible(m,  opponentsHashSet);
                  else if (!StringUtils.isEmptyText(c.getLastName()) && c.getLastName().toLowerCase().contains(constraint.toString().toLowerCase()))
                      addIfEligible(m,  opponentsHashSet);
                  else if ((!StringUtils.isEmptyText(m.getAddress()) && m.getAddress().toLowerCase().contains(constraint.toString().toLowerCase())) ||
                          PhoneNumberUtils.stripSeparators(m.getAddress().toLowerCase()).contains(constraint.toString().toLowerCase()))
                      addIfEligible(m,  opponentsHashSet);
                  else if (!StringUtils.isEmptyText(jid) && jid.toLowerCase().contains(constraint.toString().toLowerCase()))
                      addIfEligible(m,  opponentsHashSet);
                  
               } else if (p != null) {
            	   // Same checks as for a contact, using the persona's names.
            	   if (!StringUtils.isEmptyText(p.getDisplayName()) && p.getDisplayName().toLowerCase().contains(constraint.toString().toLowerCase()))
                	   addIfEligible(m,  opponentsHashSet);
            	   else if (!StringUtils.isEmptyText(p.getFirstName()) && p.getFirstName().toLowerCase().contains(constraint.toString().toLowerCase()))
                       addIfEligible(m,  opponentsHashSet);
                   else if (!StringUtils.isEmptyText(p.getLastName()) && p.getLastName().toLowerCase().contains(constraint.toString().toLowerCase()))
                       addIfEligible(m,  opponentsHashSet);
                   else if ((!StringUtils.isEmptyText(m.getAddress()) && m.getAddress().toLowerCase().contains(constraint.toString().toLowerCase())) ||
                           PhoneNumberUtils.stripSeparators(m.getAddress().toLowerCase()).contains(constraint.toString().toLowerCase()))
                       addIfEligible(m,  opponentsHashSet);
                   else if (!StringUtils.isEmptyText(jid) && jid.toLowerCase().contains(constraint.toString().toLowerCase()))
                       addIfEligible(m,  opponentsHashSet);
               }  else {
               	// Methods with neither contact nor persona can match only on the address or the
               	// JID.
               	if ((!StringUtils.isEmptyText(m.getAddress()) && m.getAddress().toLowerCase().contains(constraint.toString().toLowerCase())) || PhoneNumberUtils.stripSeparators(m.getAddress().toLowerCase()).contains(constraint.toString().toLowerCase()))
                      addIfEligible(m,  opponentsHashSet);
                  else if (!StringUtils.isEmptyText(jid) && jid.toLowerCase().contains(constraint.toString().toLowerCase()))
                      addIfEligible(m,  opponentsHashSet);
                  
               }
           }

            //Holds a contact method created directly from the typed text
            ContactMethod createdContactMethod = null;
            
            //Prefixes the search string with the default country code when it starts with a digit
            StringBuilder builder = new StringBuilder();         
            // Example: a query of "5551234" with a country code of 1 becomes "+15551234", so a
            // bare local number can pass the phone check below.
            builder.append(constraint.toString().toLowerCase());
            if(!builder.toString().startsWith("+") && Character.isDigit(constraint.charAt(0))){
            	builder.insert(0, "+" + PhoneNumberHelper.getCountryCode(services.getSettingsStore().getAddressBookCountryCode()));
            }
            // New methods are created from the typed text only when nothing already known matched.
            if (opponentsHashSet.isEmpty()){	
            	
            	if (PhoneNumberHelper.isValidPhoneString(builder.toString())){
	            	// If no method found and the text is a valid phone number, then we create a PSTN contact method
	            	final String address = PhoneNumberHelper.formatAddress(builder.toString());
	               
	            	// A valid phone string yields a PSTN_MOBILE method for the formatted number;
	            	// it stays in the list through addIfEligible because phone types are allowed.
	            	createdContactMethod = ((ContactManager) services.getContactService()).getOrCreateContactMethod(null, address, ContactMethod.ContactMethodType.PSTN_MOBILE, null, null);
	            	 opponentsHashSet.add(createdContactMethod);
					
	            	}
	                // Address type 1 is handled as an e-mail address
	                else if(AddressTypeUtil.getAddressType(constraint.toString().toLowerCase()) == 1){
	                	// This created e-mail method later survives buildSortedMethods only if it
	                	// has no contact and includeUnlinked is true.
	                	createdContactMethod = ((ContactManager) services.getContactService()).getOrCreateContactMethod(null, constraint.toString().toLowerCase(), ContactMethod.ContactMethodType.EMAIL, null, null);
		               	opponentsHashSet.add(createdContactMethod);
	                }
	            	
            }    
            
            // Create a handler contact-method to allow users to treat this address as a directly-typed contact method
            ContactMethod newHandler = null;
            // A handler row is offered for queries of three or more characters that are neither a
            // valid phone string, an address of type 1, nor an emergency number; it is created
            // even when known methods matched.
            if (constraint.length() >= 3 && 
            	!PhoneNumberHelper.isValidPhoneString(builder.toString()) && 
            	AddressTypeUtil.getAddressType(constraint.toString().toLowerCase()) != 1 && 
            	!EmergencyNumbers.INSTANCE.isEmergencyNumber(constraint.toString().toLowerCase())) {
               // The handler is kept apart because addIfEligible drops HANDLER methods, so it
               // would not survive buildSortedMethods.
               newHandler = ((ContactManager) services.getContactService()).getOrCreateContactMethod(null, constraint.toString().toLowerCase(), ContactMethod.ContactMethodType.HANDLER, null, null);
            } else if (EmergencyNumbers.INSTANCE.isEmergencyNumber(constraint.toString().toLowerCase())) {
                //In case of an emergency number, we want to create a direct add PSTN Contact method
                createdContactMethod = ((ContactManager) services.getContactService()).getOrCreateContactMethod(null, constraint.toString().toLowerCase(), ContactMethod.ContactMethodType.PSTN_MOBILE, null, null);
                // Emergency numbers always get a direct PSTN_MOBILE method, whether or not other
                // methods matched.
                opponentsHashSet.add(createdContactMethod);
            }
            
            ArrayList opponents = new ArrayList(opponentsHashSet);
            results.values = buildSortedMethods(opponents);
            results.count = opponentsHashSet.size();
            // Appending after sorting places the handler last, below all sorted matches.
            if (results.values instanceof List && newHandler != null) {
                ((List<ContactMethod>) results.values).add(((List<ContactMethod>) results.values).size(), newHandler);
            }
        }
        
   		return results;
   	}

   	@Override
   	public void publishResults(CharSequence constraint, FilterResults results) {
        LogHelper.logDebug();
   		// The published list replaces the shown rows, and the constraint becomes the highlight
   		// text for getView.
   		filteredMethods = (List<ContactMethod>)results.values;
   		filterText = constraint == null ? null : constraint.toString();
   		notifyDataSetChanged();
   	}
   }
   
   @Override
   public Filter getFilter() {
   	// Each call returns a new filter, so no filter state carries over between callers.
   	return new ContactMethodFilter();
   }
   
   /**
   *
   * Individual view holder for search picker items. Contains all of components to be bound to.
   *
   */
   public final class ContactViewHolder {
       /**
        * Views of one row, looked up once at inflation and kept in the row's tag.
        */
       public ImageView avatar;
       public TextView nameView;
       public TextView firstMethodView;
       public View divider;
       public View subDivider;
   }
   
   /**
    * The condition reads as (not EMAIL, TPTN or HANDLER) or (EMAIL with no contact and
    * includeUnlinked). Examples: PSTN or JID is added; an e-mail linked to a contact is skipped;
    * an unlinked e-mail is added only when includeUnlinked is true; TPTN and HANDLER are never
    * added.
    */
   public void addIfEligible(ContactMethod m, Set<ContactMethod> opponentsHashSet){
	   //include everything except email, tptn and handler methods, plus email methods of unlinked contacts when allowed
	   if (!m.getContactMethodType().equals(ContactMethodType.EMAIL) && !m.getContactMethodType().equals(ContactMethodType.TPTN) && !m.getContactMethodType().equals(ContactMethodType.HANDLER)
			   || m.getContactMethodType().equals(ContactMethodType.EMAIL) && m.getContact() == null && includeUnlinked){
		   opponentsHashSet.add(m);
	   }
   }
   
   /**
    * 
    * Builds a {@link List} of the eligible {@link ContactMethod}s sorted by display string. Methods that do not have a 
    * display string are sorted before those that have one. Ties are broken by applying {@link StringUtils#CONTACT_METHOD_ORDER}.
    * 
    * @param methods The {@link ContactMethod} {@link List} to sort.
    * 
    * @return The sorted {@link List}.
    * 
    */
	public List<ContactMethod> buildSortedMethods(List<ContactMethod> methods) {
        LogHelper.logDebug();
		// Deduplication depends on ContactMethod's equals and hashCode.
		final Set<ContactMethod> eligibleMethods = new HashSet<ContactMethod>();	//Used to prevent double inserting contact methods
		if (methods == null) {
			// A null input gives an empty list, not null, so getCount and getItem can still call
			// size and get.
			return new ArrayList<>(eligibleMethods);
		}
		
		//Filters out disallowed contact methods
		for (ContactMethod method: methods) {
			addIfEligible(method, eligibleMethods);
		}
		final List<ContactMethod> sortedMethods = new ArrayList<>(eligibleMethods);
		// Set order is arbitrary, so this sort is what fixes the row order.
		Collections.sort(sortedMethods, new ContactMethodComparator());
		return sortedMethods;
	}
   
	/**
	 * Builds the label for the subtitle line of the conversation row
	 * @param m - The contact method we need to generate the label for
	 */
	public String buildLabel(ContactMethod m){
		
    	// GartaBex names are displayed as next+, not as phone numbers
        if (m.getContactMethodType() == ContactMethod.ContactMethodType.JID) {
            // JID methods show a fixed label in place of their address.
            return this.context.getResources().getString(R.string.label_contact_method_type_gartabex);
            // Phone Numbers have formatting applied
        }
        else if (m.getContactMethodType() == ContactMethod.ContactMethodType.TPTN || StringUtils.isBlankAddress(m)){
        	// A blank address also takes this branch, so its label gets the address formatted as a
        	// phone number.
        	return MessageDisplayUtils.getContactMethodLabel(m, context) + " " + PhoneNumberHelper.formatAddress(m.getAddress());
        }
        //Handler contact method are not to be displayed as a phone number, and instead displayed under a different verbiage
        else if (m.getContactMethodType() == ContactMethod.ContactMethodType.HANDLER) {
            // The address is inserted into the format string, so handler rows read as a search for
            // that text.
            return String.format(this.context.getResources().getString(R.string.contact_list_find_user_label), m.getAddress());
            // All other contacts show their label followed by the address
        }
        else {
            return MessageDisplayUtils.getContactMethodLabel(m, context) + " " + m.getAddress();	
        }		
	}
		
	/**
	 * Appends the friends' methods to contactMethods and rebuilds filteredMethods from scratch,
	 * dropping any current filter results; it does not notify, so the caller must call
	 * notifyDataSetChanged. A null friends list throws when contactMethods is not null.
	 */
	public void addPersonaMethods(List<Persona> friends) {
		
		if (this.contactMethods != null) {
			for (Persona friend : friends) {
				this.contactMethods.addAll(friend.getContactMethods());
			}
		}
		this.filteredMethods = buildSortedMethods(this.contactMethods);
	}
	
}
