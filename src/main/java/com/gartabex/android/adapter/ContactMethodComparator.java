package com.gartabex.android.adapter;

import com.gartabex.data.ContactMethod;
import com.gartabex.util.StringUtils;

import java.util.Comparator;

/**
 * 
 * Comparator used to sort contact methods case-insensitively by their display string. Methods without a display
 * string come first; ties are broken by {@link StringUtils#CONTACT_METHOD_ORDER}.
 * 
 */
public final class ContactMethodComparator implements Comparator {
    
    @Override
    public int compare(Object item1, Object item2) {
        
    	// The raw Comparator casts both arguments. Anything other than a ContactMethod throws
    	// ClassCastException.
    	ContactMethod method1 = (ContactMethod) item1;
    	ContactMethod method2 = (ContactMethod) item2;
    	
    	int result = 0;
    	
    	String name1 = method1.getDisplayString(); 
		String name2 = method2.getDisplayString();
		
		// Methods without a display string are sorted first
		if (name1 == null ^ name2 == null) {
			result = (name1 == null) ? -1 : 1;
		} else if (name1 == null && name2 == null) { // Both missing: treated as equal
			return 0;
		} else { // If the display strings are present, then alphabetical order is imposed
			// Case is ignored, so "alice" sorts before "Bob".
			result = name1.toLowerCase().compareTo(name2.toLowerCase());
			if (result != 0) {
				return result;
			}
			
			// If there is a tie, the contact method order decides
			return StringUtils.CONTACT_METHOD_ORDER.compare(method1, method2);
		}
    	
        return (result);
        
    }

}
