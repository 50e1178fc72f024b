package com.lorlavel.tplib.view.people;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.widget.SectionIndexer;

import com.lorlavel.tplib.model.LorlavelMember;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class adds UI sugar to the friends list
 * 1. Insert groups of friends by the name's starting letter
 * 2. group non alphabetical friends under a single # section
 *
 */

public class FriendCursorWrapper extends CursorWrapper implements SectionIndexer {
    private boolean skipNonAlphabet = false;
    /**
     * Maps each wrapper position to a kept row of the wrapped cursor; dropped rows never appear
     * here.
     */
    private ArrayList<Integer> index = new ArrayList<Integer>();
    private Map<String, Integer> indexer = new TreeMap<String, Integer>();
    private Map<Integer, Integer> sectionIndexToPosition = new TreeMap<Integer, Integer>();
	private int i = 0;
	private int sectionIndex = 0;
	private int newFriendCount;
	private Object[] sections;
		  
	public FriendCursorWrapper(Cursor cursor, Map<String, LorlavelMember> nativeContactsWhoAreNotTPUsers, int newFriendCount) {
		super(cursor);
		this.newFriendCount = newFriendCount;
		setupFilter(cursor, nativeContactsWhoAreNotTPUsers);
	}
		  
	/**
	 * A native contact with has_phone_number 0 is kept only if its lookup key is in the map; rows
	 * without that column, with a phone number, or from Facebook are always kept.
	 */
	private void setupFilter(Cursor cursor, Map<String, LorlavelMember> nativeContactsWhoAreNotTPUsers) {
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				// move through all records; native contacts without a phone number are kept only if they are in the map.
				do {
					// This method tells whether cursor contains contacts from Facebook or the contacts from Android phone contacts
					boolean isNative = isNativeContact(cursor);
				      
					if(isNative){
						int columnIndex = cursor.getColumnIndex("has_phone_number");
						if(columnIndex != -1){
							int phoneNumber = cursor.getInt(columnIndex);
							if(phoneNumber == 0){
								String lookup = cursor.getString(cursor.getColumnIndex("lookup"));
								if(nativeContactsWhoAreNotTPUsers.containsKey(lookup)){
									index.add(i);                    
									//create the index, in order
									indexRow(cursor);
								}
							} else {
								index.add(i);
								//create the index, in order
								indexRow(cursor);							
							}					      
						} else {
							index.add(i);
							//create the index, in order
							indexRow(cursor);	
						}				      

					}else {
						index.add(i);
						//create the index, in order
						indexRow(cursor);
					}
						        
					i += 1;
				} while( cursor.moveToNext() );
			}
			//set index back 0, just to be safe
			i = 0;
			
			// Mods the section array index to account for the break characters.
			int sectionSize = sectionIndexToPosition.size();
			// Each earlier section adds a header row, so a section's start moves down by its
			// section number; starts 0, 3, 7 become 0, 4, 9.
			for (i=0; i < sectionSize; i++)
				sectionIndexToPosition.put(i, sectionIndexToPosition.get(i) + i);
			
			// With new friends, "+" is put ahead of the letter keys, which the TreeMap keeps
			// sorted. Otherwise sections stays null, and callers use indexer instead.
			if (newFriendCount > 0){
				Object[] temp = indexer.keySet().toArray();
				sections = new Object[temp.length + 1];
				Map<String, Integer> tempMap = new TreeMap<String, Integer>();
				tempMap.put("+", 0);
				sections[0] = tempMap.keySet().toArray()[0];
				
				for (i = 0; i < temp.length; i++){
					sections[i + 1] = temp[i];
				}
			}

		}
	}
	
	private void indexRow(Cursor c) {
		int currentSize = index.size() - 1;
		// The first kept row opens the "+" section, but only when there are new friends.
		if((currentSize) == 0 && newFriendCount > 0){
			sectionIndexToPosition.put(sectionIndex++, currentSize);
		}
		// Rows before newFriendCount belong to the "+" section and get no letter section.
		if (currentSize >= newFriendCount){
			String s = c.getString(c.getColumnIndex(FriendCursorColumn.DISPLAY_NAME)).substring(0, 1).toUpperCase();
			// Characters from 'A' upwards get a section of their own
			if (((Character)s.charAt(0)).charValue() >= 65) {
			    // the letter is not in the indexer
				if (!indexer.containsKey(s)) {
				    sectionIndexToPosition.put(sectionIndex++, currentSize);
					indexer.put(s, currentSize);
				}
			} else if (!skipNonAlphabet){
				// add # index to top of list
				indexer.put("#", currentSize);
				sectionIndexToPosition.put(sectionIndex++, currentSize);
				skipNonAlphabet = true;
			}
		}
	}
	  
	@Override
	public int getCount() {
		// every section adds one header row
		  if (newFriendCount > 0)
			  return index.size() + sections.length;
		  return index.size() + indexer.keySet().size();

	}
	  
	@Override
	public boolean moveToPosition(int position) {
	// Positions past the kept rows return false, even though getCount also counts the header rows.
	if (position < 0 || position > getCount() - 1 || position > index.size() - 1)
	      return false;
	    
	    int super_moveToPosition = index.get(position);
	    return super.moveToPosition( super_moveToPosition );
	  }
	  
	  // sectionIndexToPosition value is associated with indexer whose value is the 
	  // group label index in row 
	  @Override
	  public int getPositionForSection(int section) {
	    // Section 0 and any negative section map to position 0.
	    if(section <= 0) {
	      return 0;
	    } else {
	      return sectionIndexToPosition.get(section);
	    }
	  }
	
	  @Override
	  public int getSectionForPosition(int position) {
	    int i = 0;
	    int size = indexer.size();
	    
	    // If there are new friends, use the new size of indexer(which is sections.length)
	    if(newFriendCount > 0)
	      size = sections.length;
	    
	    // Finds the last section whose start is at or before the position; with starts 0, 4, 9,
	    // position 5 gives 1, and positions past the last start give the last section.
	    for (i = 0; i < size; i++)
	      // one group is bound by [i, i+1) position
	      // keep increasing the position till the position is fold in
	      // one group range 
	      if (position < sectionIndexToPosition.get(i))
	        break;
	      
	    // equivalent to get i - 1 in that the increment of the loop should be restored
	    i -= 1;
	    return i;
	  }
	  
	  @Override
	  public Object[] getSections() {
		  if (newFriendCount > 0){
			  return sections;
		  }
		  return indexer.keySet().toArray();
	  }
	  
// CLASS CURSOR WRAPPER / PUBLIC ///////////////////////////////////
	  public String getSection(int index) {
		  if (newFriendCount > 0){
			  // With new friends, section 0 is "+", which is not in indexer, so the label comes
			  // from sections, which holds "+" ahead of the indexer keys.
			  return (String) sections[getSectionForPosition(index)];
		  }
	    return (String) indexer.keySet().toArray()[getSectionForPosition(index)];
	  }
	
// CLASS CURSOR WRAPPER / PRIVATE //////////////////////////////////
	  private boolean isNativeContact(Cursor cursor) {
	    // Facebook friend cursors carry a facebookId column and native contact cursors do not;
	    // inside a merged cursor this checks the cursor of the current row.
	    return cursor.getColumnIndex(FriendCursorColumn.FACEBOOK_ID) == -1;
	  }
	
	// __ android ___________________________________________________
  @Override
  protected void finalize() throws Throwable {
  }

}
