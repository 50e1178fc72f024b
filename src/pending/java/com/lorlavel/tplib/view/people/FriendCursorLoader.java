/*
 * Loads a single friends-list cursor in the background. For ALL_FRIENDS, new TP users from native
 * contacts and Facebook friends are sorted together by display name. They are placed ahead of a
 * sorted mix of device contacts and registered Facebook friends. newFriendCount records how many
 * new friends lead the result, so getNewFriendCount is meaningful only after loadInBackground has
 * run. The counts of users found are recorded as analytics events along the way.
 */
package com.lorlavel.tplib.view.people;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.provider.ContactsContract;

import com.lorlavel.tplib.BaseApp;
import com.lorlavel.tplib.analytics.Analytics;
import com.lorlavel.tplib.model.internal.cache.PersistedDataModelList;

public class FriendCursorLoader extends SimpleCursorLoader {

	// __ tweaks ______________________________________________________
	public static final boolean DO_INVITE_VIA_EMAIL = true;
  
	public static final boolean HAS_FACEBOOK = true;
  
    public static final boolean HAS_SEGMENT_CONTROL = false; 
    
    /**
     * Unlike the flags above, this one is not final and can change at run time.
     */
    public static boolean HAS_NEW_FRIEND = false;
  
  // __ allowed types _______________________________________________
	public static final int
	  ALL_FRIENDS         = 100;
	
// CONFIGURABLE PROPERTIES /////////////////////////////////////////
	public static final boolean
	  SORT_CURSOR_ASC     = true;
	  
	
// FIELDS //////////////////////////////////////////////////////////
	private int loaderType;
	private Context context;
	/**
	 * Only the three-argument constructor sets database; the one-argument one leaves loaderType at
	 * 0, for which loadInBackground returns null.
	 */
	private PersistedDataModelList database;
	private int newFriendCount;
// CONSTRUCTOR /////////////////////////////////////////////////////
	
	public FriendCursorLoader(Context context) {
		super(context);
		this.context = context;
		this.newFriendCount = 0;
	}

// CONSTRUCTOR / PUBLIC ////////////////////////////////////////////
	  public FriendCursorLoader(Context context, int LoaderType, 
	      PersistedDataModelList database) {
	    super(context);
	    this.context = context;
	    this.database = database;
	    this.loaderType = LoaderType;
	    this.newFriendCount = 0;
	  }

// FUNCTION ////////////////////////////////////////////////////////
	public int getNewFriendCount(){
		return newFriendCount;
	}

// CLASS LOADER / PUBLIC ///////////////////////////////////////////  
	  @Override
	  public Cursor loadInBackground() {
	    Cursor newTPUsersFromNativeContacts = null;
	    Cursor newTPUsersWhoAreFbFriends = null;
	    Cursor cursor = null;
	    
	    Cursor allTPUsersWhoAreFbFriends = null;
	    Cursor mergedCursor = null;
	    
	    // For type 0 or any other value except ALL_FRIENDS, mergedCursor stays null and null is
	    // returned.
	    switch(this.loaderType) {
	    case ALL_FRIENDS: 
	      
          // New friends: Facebook friends and native contacts who have TP
	      newTPUsersWhoAreFbFriends = database.getAllNewFacebookFriendsWhoHaveTP();
	      // The event is recorded only when at least one new Facebook friend is found.
	      if(newTPUsersWhoAreFbFriends != null && newTPUsersWhoAreFbFriends.getCount() > 0){
	    	  BaseApp.getBaseApplication().getAnalytics().record(Analytics.AnalyticsEvent.PEOPLE_FIND_FACEBOOK_FRIENDS_X_FRIENDS_FOUND, newTPUsersWhoAreFbFriends.getCount() + "");
	      }
	      newTPUsersFromNativeContacts = database.getNewTPUsersFromNativeContact();
	      
	      // The count is set only when both cursors are non-null, otherwise it keeps its earlier
	      // value; for example, 3 new Facebook friends and 2 native contacts give 5.
	      if (null != newTPUsersWhoAreFbFriends && newTPUsersFromNativeContacts != null){
	    	  newFriendCount = newTPUsersWhoAreFbFriends.getCount() + newTPUsersFromNativeContacts.getCount(); 
	      }
	      
	      if(newTPUsersFromNativeContacts != null && newTPUsersFromNativeContacts.getCount() > 0){
	    	  BaseApp.getBaseApplication().getAnalytics().record(Analytics.AnalyticsEvent.PEOPLE_GO_TO_CONTACTS_2, newTPUsersFromNativeContacts.getCount() + "");
	      }
	        
	      Cursor[] newUserCursors = new Cursor[]{newTPUsersFromNativeContacts, newTPUsersWhoAreFbFriends};
	      // The variable is reused to hold the two new-user cursors combined and sorted ascending
	      // by display name.
	      newTPUsersFromNativeContacts = new SortCursor(newUserCursors, FriendCursorColumn.DISPLAY_NAME, 0, SORT_CURSOR_ASC);
	      
	      // Regular friends: already registered friends
          allTPUsersWhoAreFbFriends = database.getAllFacebookFriendsWhoHaveTP();
          
          cursor = combineWithLocalContact(allTPUsersWhoAreFbFriends);
          // MergeCursor appends cursors in order, so the first newFriendCount rows are the new
          // friends and the regular list follows them.
          mergedCursor = mergeCursor(newTPUsersFromNativeContacts, cursor);
          
	      break;
	      
	    // No cursor, it's a bad request.	
	    case 0:
	      break;
	    }
	    
	    return mergedCursor;
	  }
	  
// CLASS LOADER / PRIVATE //////////////////////////////////////////	  
	  private Cursor mergeCursor(Cursor... cursors) {
	    // Copies the varargs into a fresh array in the same order for MergeCursor.
	    Cursor[] mergedCursor = new Cursor[cursors.length];
	    
	    int i = 0;
	    for (Cursor cursor : cursors)
	      mergedCursor[i++] = cursor;
	    
	    return new MergeCursor(mergedCursor);
	  }
	
// CLASS LOADER / PRIVATE //////////////////////////////////////////	  
	  private Cursor combineWithLocalContact(Cursor facebookCursor) {
	    Cursor mergeWithMyFriend;
	    
	      // Retrieve data from it
	      ContentResolver cr = context.getContentResolver();
	      
	      // Bound to the empty-string argument below, this selection excludes contacts whose
	      // display name is empty.
	      String selection = ContactsContract.Contacts.DISPLAY_NAME + " != ?";
	      
	      if(!BaseApp.isKindleFire()){
	    	  // When BaseApp.isKindleFire() is false, only contacts in visible groups are kept.
	    	  selection +=" and " +  ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1";
	      }
	      
	      // Only contacts with a display name, limited to visible groups except on Kindle Fire
	      Cursor phonesCursor = cr.query(
	          ContactsContract.Contacts.CONTENT_URI, 
	          null, 
	          selection,  
	          new String[]{""}, 
	          ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC");
	      
	      Cursor[] contactCursors = new Cursor[]{phonesCursor, facebookCursor};
	      // Device contacts and registered Facebook friends are interleaved by display name, in
	      // ascending order.
	      mergeWithMyFriend = new SortCursor(contactCursors,
	          FriendCursorColumn.DISPLAY_NAME, 0, true);
	      
	      if(phonesCursor != null){
	    	 // Records the number of device contacts returned by the query.
	    	 BaseApp.getBaseApplication().getAnalytics().record(Analytics.AnalyticsEvent.PEOPLE_GO_TO_CONTACTS_1, phonesCursor.getCount() + "");
	      }
	    	  
	    return mergeWithMyFriend;
	  }
	  
} // __ end class _________________________________________________
