/*
 * Reads, counts, deletes and writes SMS and MMS records through the Android telephony content
 * providers, and sends SMS text through SmsManager. Query methods build selection strings, walk
 * cursors and map rows into SMSGroup conversation summaries or SMSPost single messages.
 * getMMSSMSMessageGroups builds the SMS groups first, passes them to the MMS pass so threads
 * present in both are merged by thread id, then fills unread counts and sorts newest first. The
 * per-thread loaders stop at a row limit taken from user preferences and hand the remaining rows
 * to Recycler. Sending writes each text part to the outbox first, so that its row URI can travel
 * in the sent and delivered broadcasts. Instance methods share only the Context given at
 * construction; the static helpers take a resolver or context directly.
 */
package com.lorlavel.tplib.model.internal.mmssms;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lorlavel.tplib.BaseActivity;
import com.lorlavel.tplib.BaseApp;
import com.lorlavel.textplus.R;
import com.lorlavel.tplib.model.Contacts;
import com.lorlavel.tplib.model.SMSGroup;
import com.lorlavel.tplib.model.SMSPost;
import com.lorlavel.tplib.model.internal.cache.ImageCache;
import com.lorlavel.tplib.smslib.extra.SqliteWrapper;
import com.lorlavel.tplib.smslib.util.MmsUtil;
import com.lorlavel.tplib.smslib.util.Recycler;
import com.lorlavel.tplib.util.DebugOptions;
import com.lorlavel.tplib.util.Objects;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class SmsTransaction {

	public static final Uri SMS_CONTENT_URI = Uri.parse("content://sms");
	public static final Uri SMS_INBOX_CONTENT_URI = Uri.withAppendedPath(SMS_CONTENT_URI, "inbox");

	public static final Uri MMS_CONTENT_URI = Uri.parse("content://mms");
	public static final Uri MMS_INBOX_CONTENT_URI = Uri.withAppendedPath(MMS_CONTENT_URI, "inbox");

	public static final Uri MMSSMS_CONVO_CONTENT_URI = Uri.parse("content://mms-sms/conversations");

	/**
	 * Values of the SMS "type" column: a row with type 1 is treated as received (not a self post,
	 * address kept), and any other type as sent by the user. addToRecent also writes OUTGOING_TYPE
	 * as a call log type.
	 */
	public static final int INCOMING_TYPE = 1;
	public static final int OUTGOING_TYPE = 2;

	/**
	 * Values for the SMS "status" column; addMessageToUri writes STATUS_PENDING when a delivery
	 * report is requested.
	 */
	public static final int STATUS_COMPLETE = 0;
	public static final int STATUS_PENDING = 64;
	public static final int STATUS_FAILED = 128;
	public static final int STATUS_NONE = -1;

	/**
	 * Bit cleared from an MMS state before it is compared with the STATE_ values below, e.g. 133
	 * (129 | 0x04) & ~0x04 gives 129, STATE_DOWNLOADING.
	 */
	private static final int DEFERRED_MASK = 0x04;

	// MM_STATE's...
	public static final int STATE_UNSTARTED = 128; // Unstarted message: no attempt to download it has been made
	public static final int STATE_DOWNLOADING = 129; // Message downloading: cust message being downloaded
	public static final int STATE_TRANSIENT_FAILURE = 130; // Error during download
	public static final int STATE_PERMANENT_FAILURE = 135; // Error during download; this copy abandoned
	
	public static final Uri SMS_OUTBOX_CONTENT_URI = Uri.withAppendedPath(SMS_CONTENT_URI, "outbox");
	
	/**
	 * Tags stored on SMSPost via setType; deleteMessage treats only MESSAGE_TYPE_MMS as MMS and
	 * any other tag as SMS.
	 */
	public static String MESSAGE_TYPE_MMS = "mms";
	public static String MESSAGE_TYPE_SMS = "sms";
	
	public static String MESSAGE_TYPE_MMS_DOWNLOADING = "mmsDownloading";
	public static String MESSAGE_TYPE_MMS_NOT_DOWNLOADED = "mmsNotDownloaded";

	/**
	 * Folder codes written to the SMS "type" column by moveMessageToFolder, whose switch accepts 1
	 * to 6 and rejects MESSAGE_TYPE_ALL and any other value.
	 */
	public static final int MESSAGE_TYPE_ALL = 0;
	public static final int MESSAGE_TYPE_INBOX = 1;
	public static final int MESSAGE_TYPE_SENT = 2;
	public static final int MESSAGE_TYPE_DRAFT = 3;
	public static final int MESSAGE_TYPE_OUTBOX = 4;
	public static final int MESSAGE_TYPE_FAILED = 5;
	public static final int MESSAGE_TYPE_QUEUED = 6;
	
	/**
	 * Actions of the sent and delivered broadcast intents built when sending; the intent data
	 * carries the URI of the message row the broadcast refers to.
	 */
	public static String SMS_SENT_FILTER = "com.android.mms.transaction.MESSAGE_SENT";
	public static String SMS_DELIVER_FILTER = "com.android.mms.transaction.MESSAGE_DELIVERED";
			
	// ASCII encoded "insert-address-token".
	public static final String FROM_INSERT_ADDRESS_TOKEN_STR = "insert-address-token";

	/**
	 * APN errors starts here
	 */

	// Alreay started
	public static final int APN_ALREADY_ACTIVE = 0;
	// Request is started.
	public static final int APN_REQUEST_STARTED = 1;
	// APN type is not available.
	public static final int APN_TYPE_NOT_AVAILABLE = 2;
	// request of APN failed.
	public static final int APN_REQUEST_FAILED = 3;

	/**
	 * The one Context every instance method uses for content resolver queries, string resources
	 * and user preferences.
	 */
	private Context f_context;

	public SmsTransaction(Context context) {
		f_context = context;
	}

	/**
	 * Asks ConnectivityManager to start the mobile "enableMMS" network feature; the returned
	 * status code is not read.
	 */
	public void trySomething() {
		ConnectivityManager cm = (ConnectivityManager) f_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		cm.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS");
	}

	/**
	 * Counts by fetching the _id of each unread inbox MMS in the thread and taking the cursor row
	 * count. threadId is spliced into the selection as-is, so it must be a plain numeric id. A
	 * null cursor yields 0.
	 */
	public long getUnreadMMSCount(String threadId) { 
		
		String WHERE_CONDITION = " thread_id=" + threadId + " and read=0 ";
		String[] projection = new String[] { "_id" };

		long result = 0;
		Cursor cursor = f_context.getContentResolver().query(MMS_INBOX_CONTENT_URI, projection, WHERE_CONDITION, null, null);

		if(cursor != null) {
			try {
				result = cursor.getCount();
			}
			finally {
				cursor.close();
			}
		}
		
		return result;

	}

	/**
	 * Uses a count(_id) projection so the provider returns one aggregate row, whose first column
	 * is the count. A null or empty threadId returns 0 without a query.
	 */
	public long getUnreadSMSCount(String threadId) { 
		
		long count = 0;

		if ((threadId == null) || (threadId.length() <= 0)) return count;
		
		String WHERE_CONDITION = " thread_id=" + threadId + " and read=0 ";

		Cursor cursor = f_context.getContentResolver().query(SMS_INBOX_CONTENT_URI, new String[] { "count(_id)" }, WHERE_CONDITION, null, null);

		if(cursor != null) {
			try {
				// Since the COUNT function always returns a result, if the count is zero then
				// cursor.getCount will be 1
				int cnt = cursor.getCount();
				// Leaves count at 0 if the cursor unexpectedly has no row.
				if (cnt > 0)
				{
					cursor.moveToFirst();
					
					count = cursor.getLong(0);
				}
			}
			finally {
				cursor.close();
			}
		}

		return count;
	}

	/**
	 * Unread total for one thread, e.g. 2 unread SMS plus 1 unread MMS gives 3;
	 * getMMSSMSMessageGroups stores this on each group.
	 */
	public long getNewMessageCount(String threadId) {
		return getUnreadSMSCount(threadId) + getUnreadMMSCount(threadId) ;
	}

	/**
	 * Same row-count approach as getUnreadMMSCount, without the thread filter, so it covers every
	 * inbox MMS.
	 */
	public long getTotalUnreadMMSCount() {

		String WHERE_CONDITION = "read=0 ";
		String[] projection = new String[] { "_id" };

		long result = 0;
		Cursor cursor = f_context.getContentResolver().query(MMS_INBOX_CONTENT_URI, projection, WHERE_CONDITION, null, null);

		if(cursor != null) {
			try {
				result = cursor.getCount();
			}
			finally {
				cursor.close();
			}
		}
		
		return result;
	}

	/**
	 * Same aggregate count(_id) approach as getUnreadSMSCount, over the whole SMS inbox.
	 */
	public long getTotalUnreadSMSCount() {

		long count = 0;

		String WHERE_CONDITION = "read=0 ";

		Cursor cursor = f_context.getContentResolver().query(SMS_INBOX_CONTENT_URI, new String[] { "count(_id)" }, WHERE_CONDITION, null, null);

		if(cursor != null) {
			try {
				// Since the COUNT function always returns a result, if the count is zero then
				// cursor.getCount will be 1
				int cnt = cursor.getCount();
				if (cnt > 0)
				{
					cursor.moveToFirst();
					
					count = cursor.getLong(0);
				}
			}
			finally {
				cursor.close();
			}
		}

		return count;
	}

	public long getTotalNewMessageCount() {
		return getTotalUnreadSMSCount() + getTotalUnreadMMSCount() ;
	}

	public String getSMSAddressById(String threadId){
		//TODO: define here
		return null;
	}

	public void getPendingMessages(){
		//TODO: define here
	}
	
	public String getThreadIdByAddress(String address) {
		
		if (address == null) return null;
		
		String result = null;
		
		Uri.Builder b = Uri.parse("content://mms-sms/threadID").buildUpon();
		b.appendQueryParameter("recipient", address);

		Cursor cursor = f_context.getContentResolver().query(b.build(), new String[]{"_id"}, null, null, null);
		if(cursor != null) {
			try {
				if(cursor.moveToFirst()) {
					result = Long.toString(cursor.getLong(0));
				}
			} finally {
				cursor.close();
			}
		}
		return result;
	}
	
	
	/**
	 * Returns a group built from the first row of the result, copying only its thread id and date
	 * plus the address passed in. The address is bound as a selection argument rather than spliced
	 * in. A null or empty address returns null without querying.
	 */
	public SMSGroup getSMSMessageByAddress(String address, boolean inBoxOnly) {

		SMSGroup gm = null;

		if ((address == null) || (address.length() <= 0)) return gm;

		String WHERE_CONDITION;
		String[] WHERE_ARGS = new String[] { address };
		if (inBoxOnly)
		{
			// Restricts the lookup to received messages (type 1).
			WHERE_CONDITION = "type=" + INCOMING_TYPE + " and address=?";			
		}
		else
		{
			WHERE_CONDITION = "address=?";
		}
		String SORT_ORDER = "date DESC";

		Cursor cursor = f_context.getContentResolver().query(SMS_CONTENT_URI, new String[] {
				"_id",
				"thread_id",
				"address",
				"person",
				"date",
				"subject",
				"body",
				"type",
				"read",
				"status",
				"count(thread_id)"
        }, WHERE_CONDITION, WHERE_ARGS, SORT_ORDER);

		if(cursor != null) {
			try {
				if(cursor.getCount() > 0) {
					cursor.moveToFirst();
					
					gm = new SMSGroup();
					
					long id = cursor.getLong(0);
					long thread_id = cursor.getLong(1);
					long contact_id = cursor.getLong(3);
					String address2 = String.valueOf(contact_id);
					long timestamp = cursor.getLong(4);
					String subject = cursor.getString(5);
					String body = cursor.getString(6);
					long type = cursor.getLong(7);
					long read = cursor.getLong(8);
					long status = cursor.getLong(9);
					long rows = cursor.getLong(10);

					gm.setThreadId(Long.toString(thread_id));
					gm.setTimestamp(timestamp);
					gm.setAddress(address);

				}
			}
			finally {
				cursor.close();
			}
		}

		return gm;
	
	}
	
	
	
	
	/**
	 * Runs the SMS delete and then the MMS delete for the thread; both always run because each
	 * result is stored before the & combines them, and the method returns true only when both
	 * calls report success.
	 */
	public boolean deleteMMSSMSGroup(String threadId) {
		
		boolean trueOnSMSTrueOnMMS = deleteSMSGroup(threadId, true);
		
		boolean trueOnSMSTrueOnMMS2 = deleteSMSGroup(threadId, false);
		
		return trueOnSMSTrueOnMMS & trueOnSMSTrueOnMMS2 ;
		
	}
	

	/**
	 * Returns false for an empty or negative id and true whenever the resolver delete returns
	 * without throwing, even if it removed no rows. A non-numeric threadId makes Long.parseLong
	 * throw before the try block, so that exception reaches the caller; a null threadId fails on
	 * length().
	 */
	public boolean deleteSMSGroup(String threadId, boolean isSMS) {

		// States....
		//	0 - deleted successfully (true)
		// -1 - not deleted successfully (false)
		boolean deletedSuccessfully = false; // Assume the deletion didn't work

		int delCount = 0;
		if (threadId.length() <= 0) return deletedSuccessfully;
		
		// If thread id was passed in negative then assume something went wrong
		if (Long.parseLong(threadId) < 0) return deletedSuccessfully;

		try {
			if (isSMS) {
				delCount = f_context.getContentResolver().delete(SMS_CONTENT_URI, "thread_id=" + threadId, null);
			} else {
				delCount = f_context.getContentResolver().delete(MMS_CONTENT_URI, "thread_id=" + threadId, null);
			}
			
			// If the delete did work then set the result to true
			deletedSuccessfully = true ; 
		} 
		catch (Exception e) {
			return deletedSuccessfully;
		}

		return deletedSuccessfully;		
	}
	
	public boolean deleteMessage(long messageId, long threadId, String messageType) {

		boolean result = false;
		
		if ((messageId <= 0) || (threadId <= 0)) return false;
		
		Uri deleteUri;
		
		if (messageType.equals(MESSAGE_TYPE_MMS)) {
			deleteUri = Uri.withAppendedPath(MMS_CONTENT_URI, String.valueOf(messageId));
		} else {
			deleteUri = Uri.withAppendedPath(SMS_CONTENT_URI, String.valueOf(messageId));
		}
		
		int result2;
		try {
			result2 = 	f_context.getContentResolver()
								.delete(deleteUri, "thread_id=" + threadId, null);
			result = true;
		} 
		catch (Exception e) {
		}

		return result;
	}

	/**
	 * getMMSMessageGroups updates the SMS groups it receives in place and returns only threads
	 * that have no SMS group, so the addAll below does not duplicate a thread. The comparator
	 * orders by descending timestamp, e.g. 500 before 300. Collections.sort is stable, so equal
	 * timestamps keep their merged order.
	 */
	public List<SMSGroup> getMMSSMSMessageGroups() {
		List<SMSGroup> list1 =  getSMSMessageGroups();
		List<SMSGroup> list2 =  getMMSMessageGroups(list1);
		
		list1.addAll(list2);
		
		for (SMSGroup grp : list1){
			grp.setUnreadPosts(getNewMessageCount(grp.getThreadId()));
		}
		
		if (list1.size() > 0) {
			Collections.sort(list1, new Comparator<SMSGroup>() {
				public int compare(SMSGroup smsGroup1, SMSGroup smsGroup2) {
					return (smsGroup1.getTimestamp() > smsGroup2.getTimestamp() ? -1 : (smsGroup1.getTimestamp() < smsGroup2.getTimestamp() ? 1 : 0));
				}
			}); 
		}
		
		return list1;
	}
	/**
	 * Returns one group per SMS thread carrying the address, body and date of whichever row the
	 * grouped query returns for that thread.
	 */
	public List<SMSGroup> getSMSMessageGroups() {
		
		List <SMSGroup> threads = new ArrayList<SMSGroup>();
		
		// The selection closes the parenthesis the provider puts around it and opens one for the
		// GROUP BY, giving "(1=1) and type <> 3 group by (thread_id)": drafts (type 3) are left
		// out and rows collapse to one per thread. This only works while the provider wraps the
		// selection in parentheses.
		String WHERE_CONDITION = "1=1) and type <> 3 group by (thread_id";
		String SORT_ORDER = "date DESC";

		Cursor cursor = f_context.getContentResolver().query(SMS_CONTENT_URI, new String[] { 
				"_id", 
				"thread_id", 
				"address", 
				"person", 
				"date", 
				"subject", 
				"body", 
				"type", 
				"read", 
				"status", 
				"protocol",
				"count(thread_id)"
        }, WHERE_CONDITION, null, SORT_ORDER);
		
		if(cursor != null) {
		
			try {
				
				if(cursor.getCount() > 0) {
					cursor.moveToFirst();

					do {

						long id = cursor.getLong(0);
						long thread_id = cursor.getLong(1);
						String address = cursor.getString(2);
						long contact_id = cursor.getLong(3);
						String address2 = String.valueOf(contact_id);
						long timestamp = cursor.getLong(4);
						String subject = cursor.getString(5);
						String body = cursor.getString(6);
						long type = cursor.getLong(7);
						long read = cursor.getLong(8);
						long status = cursor.getLong(9);
						long protocol = cursor.getLong(10);
						long rows = cursor.getLong(11);

						SMSGroup gm = new SMSGroup();
						gm.setThreadId(Long.toString(thread_id));
						gm.setTimestamp(timestamp);
						gm.setAddress(address);
						gm.setPost(body);
						
						threads.add(gm);
						
					}
					while(cursor.moveToNext());
				}
				
			}
			finally {
				cursor.close();
			}
		}
		return threads;	
	}
	
	
	/**
	 * Reads the "addr" rows of one MMS with type >= 137, ordered by type, and returns the first
	 * address that is non-null and not the insert-address-token placeholder. If no row qualifies,
	 * the last value read is returned, which can be the token itself or null. For rows
	 * [insert-address-token, a number], the number is returned.
	 */
	public String getMMSAddress(long messageId) {

		String[] projection = new String[] { "address", "contact_id", "charset", "type" };
		Uri.Builder builder = MMS_CONTENT_URI.buildUpon();

		builder.appendPath(String.valueOf(messageId)).appendPath("addr");

		String returnVal = null;
		
		Cursor cursor = f_context.getContentResolver().query(builder.build(), projection, "type>=137", null, "type");
		
		if (cursor != null){
			try{
		    	if (cursor.moveToFirst()) {
		    	    do {
		    	    	returnVal = cursor.getString(0);
		    			if (returnVal != null && !returnVal.equals(FROM_INSERT_ADDRESS_TOKEN_STR)){
		    				break;
		    			}
		    	    } while (cursor.moveToNext());
		    	}
			}
			finally  {
				cursor.close();
			}
		}
		
		return returnVal;
	}
	
	
	/**
	 * Uses the same GROUP BY selection trick as getSMSMessageGroups on the MMS table, and for each
	 * grouped row loads the posts of that one message to find its timestamp and preview text. SMS
	 * groups are indexed by thread id so a thread that already has an SMS group is updated in
	 * place instead of added. Any exception inside the loop is printed and the threads built so
	 * far are returned.
	 */
	public List<SMSGroup> getMMSMessageGroups(List<SMSGroup> smsList) {

		List <SMSGroup> threads = new ArrayList<SMSGroup>();

		String WHERE_CONDITION = "1=1)   group by (thread_id";
		String SORT_ORDER = "date DESC";
		
		// Map from thread id to the SMS group of that thread; later SMS groups with the same id
		// replace earlier ones.
		Hashtable<String, SMSGroup> htSMSList = new Hashtable<String, SMSGroup>();

		if (smsList != null)
		{
			for (SMSGroup g: smsList)
			{
				htSMSList.put(g.getThreadId(), g);
			}
		}

		Cursor cursor = f_context.getContentResolver().query(MMS_CONTENT_URI, new String[] { 
				"_id", 
				"thread_id", 
				"date", 
				"sub",
				"sub_cs",
				"count(thread_id)"
        }, WHERE_CONDITION, null, SORT_ORDER);
		
		if(cursor != null) {
			
			try {
				if(cursor.getCount() > 0) {
					cursor.moveToFirst();

					do {
						long messageId = cursor.getLong(0);
						String address = getMMSAddress(messageId);

						String thread_id = Long.toString(cursor.getLong(1));
						long subject_cs = cursor.getLong(4);
						
						
						
						// Load up the messages for them (so that we can get the latest timestamp
						List<SMSPost> msgs = getMMSMessages(thread_id, Long.toString(messageId), false);	
					
						SMSGroup tempGroup = null;
						
						// For the MMS case - if we already have a thread in the SMS list for this contact
						// AND if the MMS is newer than the SMS thread then lets show that thread with the updated
						// timestamp - otherwise show the SMS thread as the newest posts is the SMS one
						if ((smsList != null) && (htSMSList.containsKey(thread_id)))
						{
							tempGroup = htSMSList.get(thread_id);
						}
						
						// A message whose load produced no posts is skipped and creates no group.
						if (msgs.size() > 0)
						{
							SMSPost msg = msgs.get(0);
							SMSPost msg2 = null;
							
							if (msgs.size() > 1)
							{
								msg2 = msgs.get(1);
							}
							
							boolean addToList = false ;
							
							// Previous thread doesn't exist so lets add the one we a processing currently
							if (tempGroup == null) 
							{
								tempGroup = new SMSGroup();
								tempGroup.setTimestamp(msg.getTimestamp());
								addToList = true;
							}
							else
							{
								// Other wise we have a previous thread - lets check it's time stamp to see if 
								// we need to replace the details on that thread - so that we show the newest info
								// in our thread list
								long oldTimeStamp = tempGroup.getTimestamp();
								long newTimeStamp = msg.getTimestamp();
								
								// If the previous time is after the current time then move to the next message
								if (newTimeStamp > oldTimeStamp)
								{
									tempGroup.setTimestamp(msg.getTimestamp());
									addToList = false;
								}
								else
								{
									// If neither logic above the set move to the next item in the list
									continue;
								}
							}
	
							
							tempGroup.setThreadId(thread_id);
							tempGroup.setAddress(address);
							
							// Now ensure that we have the right post details added
							if ((msg.getMediaType() != null) && (msg.getMediaType().equals("p")))
							{
								if ((msg2 == null) || ((msg2 != null) && (msg2.getMediaType() != null) && (msg2.getMediaType().equals("p"))))
								{
									tempGroup.setPost(msg.getText() );
								}
								else
								{
									tempGroup.setPost(msg.getText() + " " + msg2.getText());
								}
							}
							else
							{
								if (msg2 != null)
								{
									if ((msg2.getMediaType() != null) && (msg2.getMediaType().equals("p")))
									{
										tempGroup.setPost(msg2.getText() + " " + msg.getText() );
									}
									else
									{
										tempGroup.setPost(msg2.getText());
									}
								}
								else
								{
									// by default TODO: check if need to load the original text value 
									tempGroup.setPost(msg.getText() );							}
								}
							
							// If we need to add the group to the overall list then do so
							if (addToList){
								threads.add(tempGroup);
							}
						}
					}
					while(cursor.moveToNext());
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			finally {
				cursor.close();
			}
		}
		
		return threads;
	}
	
	
	/**
	 * Marks the whole conversation read before loading it, then merges the SMS and MMS posts and
	 * orders them newest first. Both loaders may hand old rows of the thread to Recycler as a side
	 * effect.
	 */
	public List<SMSPost> getMMSSMSMessage(String threadId) {
		

		setMessagesStatusRead(threadId);

		List<SMSPost> listAll = getSMSMessages(threadId, null, true);
		List<SMSPost> listMMS = getMMSMessages(threadId, null, true);	
		
		
		listAll.addAll(listMMS);
		
		if (listAll.size() > 0) {
			Collections.sort(listAll, new Comparator<SMSPost>() {
				public int compare(SMSPost smsPost1, SMSPost smsPost2) {
					return (smsPost1.getTimestamp() > smsPost2.getTimestamp() ? -1 : (smsPost1.getTimestamp() < smsPost2.getTimestamp() ? 1 : 0));
				}
			}); 
		}
		
		return listAll;
	}
	
	
	/**
	 * With a threadId (and optionally a messageId) the query is filtered; with a null threadId it
	 * returns every SMS, and messageId is only used together with threadId. Rows come newest
	 * first, so a row limit keeps the most recent messages.
	 */
	public List<SMSPost> getSMSMessages(String threadId, String messageId, boolean setToRead) {
		
		List<SMSPost> postList = new ArrayList<SMSPost>();
		
		String SORT_ORDER = "date DESC";		
		
		String WHERE_CONDITION = null;
		if (messageId!=null && threadId != null){
			WHERE_CONDITION = "thread_id =" + threadId + " and _id=" + messageId;
		}
		else
		if (threadId != null){
			WHERE_CONDITION = "thread_id =" + threadId;
		}

		Cursor cursor = f_context.getContentResolver().query(SMS_CONTENT_URI, new String[] {
				"_id",
				"thread_id",
				"address",
				"person",
				"date",
				"subject",
				"body",
				"type",
				"read",
				"status"
        }, WHERE_CONDITION, null, SORT_ORDER);

		if(cursor != null) {
			
			boolean lastRecordReached = false;
			
			try {
				if(cursor.getCount() > 0) {
					
					// When the delete-old-messages preference is on, the SMS limit comes from
					// preferences and falls back to 200 when it is zero or negative; otherwise it
					// is unlimited.
					boolean isPreference = BaseApp.from(f_context).getUserPrefs().getSMSDeleteOldMessage();
					
					long messageLimit = Long.MAX_VALUE;
					
					if (isPreference){
						messageLimit = BaseApp.from(f_context).getUserPrefs().getSMSLimit();
						if (messageLimit<=0){
							messageLimit = 200;
						}
					} 
					
					cursor.moveToFirst();
					
					long currentCount = 0;
					
					do {

						long lmessageId = cursor.getLong(0);
						String address = cursor.getString(2);
						long contact_id = cursor.getLong(3);
						String address2 = String.valueOf(contact_id);
						long timestamp = cursor.getLong(4);
						String subject = cursor.getString(5);
						String body = cursor.getString(6);
						long type = cursor.getLong(7);
						long read = cursor.getLong(8);
						long status = cursor.getLong(9);

						SMSPost post = new SMSPost();
						// Only received rows (type 1) keep their address; sent rows get a null
						// address and are marked as self posts.
						post.setSelfPost(type==1?false:true);
						post.setText(body);
						post.setTimestamp(timestamp);
						post.setAddress((type==1)?address:null);
						post.setFolderType(type);
						post.setMessageId(lmessageId);
						post.setType(MESSAGE_TYPE_SMS);
						postList.add(post);
						currentCount++;
						
					}
					while( (currentCount < messageLimit) && (cursor.moveToNext()));
					
					lastRecordReached = (currentCount >= messageLimit) && (cursor.moveToNext());
					
				}
			}
			finally {
				cursor.close();
			}
			
			// Runs after the cursor is closed. A null or non-numeric threadId makes parseLong
			// throw, which is logged, and no rows are deleted.
			if (lastRecordReached){
				try {
					long nthreadId = Long.parseLong(threadId);
					Recycler.getSmsRecycler().deleteOldMessagesByThreadId(f_context, nthreadId);
				} catch (Exception exx){
					Log.e(getClass().getSimpleName(), "Error: " + exx.getMessage());
				}
			}
		}
		return postList;	
	}
	
	
	
	/**
	 * The projection is null because rows are read by column name. An empty cursor is closed and
	 * dropped so the list stays empty. The limit counts MMS rows, not posts: one message can add
	 * several posts, one per supported part. The default limit is 20, gated by the same
	 * delete-old-messages preference as SMS.
	 */
	public List<SMSPost> getMMSMessages(String threadId, String messageId, boolean setToRead) {
		
		List<SMSPost> postList = new ArrayList<SMSPost>();

		String SORT_ORDER = "date DESC";
		
		String WHERE_CONDITION = null;
		if (messageId!=null && threadId != null){
			WHERE_CONDITION = "thread_id =" + threadId + " and _id=" + messageId;
		}
		else
		if (threadId != null){
			WHERE_CONDITION = "thread_id =" + threadId;
		}
		
		
		Cursor cur = f_context.getContentResolver().query(MMS_CONTENT_URI, null, WHERE_CONDITION , null, SORT_ORDER);
		if ((cur != null) && (cur.getCount() == 0)) {
			cur.close();
			cur = null;
		}

		// The parts buffer is sized from the first part cursor's column count and reused for every
		// later part and message.
		if ((cur != null) && (cur.getCount() > 0)) {

			String[] values = null;
			long currentCount = 0;

			boolean isPreference = BaseApp.from(f_context).getUserPrefs().getSMSDeleteOldMessage();
			
			long messageLimit = Long.MAX_VALUE;
			
			if (isPreference){
				messageLimit = BaseApp.from(f_context).getUserPrefs().getMMSLimit();
				if (messageLimit<=0){
					messageLimit = 20;
				}
			} 

			boolean lastRecordReached = false;
			
			try {
				cur.moveToFirst();
				
				do {
					Cursor curPart = null;
					
					long id = cur.getLong(cur.getColumnIndex("_id"));
					int status = cur.getInt(cur.getColumnIndex("st"));
					String address = getMMSAddress(id);
					String thread_id = cur.getString(cur.getColumnIndex("thread_id"));
					String subject = cur.getString(cur.getColumnIndex("sub"));
					long timestamp = cur.getLong(cur.getColumnIndex("date"));
					Long flags = cur.getLong(cur.getColumnIndex("msg_box"));
					String where = new String("msg_id = '" + id + "'");
					Long type = cur.getLong(cur.getColumnIndex("msg_box"));
					
					// Strip the "DEFERRED_MASK" flag, it is not part of the "mm_state" of the MMS
					int statusValue = status & (~DEFERRED_MASK);
					
					// A downloading message gets a placeholder post, an unstarted or failed download gets a
					// "not downloaded" post, and any other message is read from its parts
					if (statusValue ==  STATE_DOWNLOADING){
						
						SMSPost post = new SMSPost();
						// Placeholder post for a message still downloading, showing a localized
						// "downloading" string.
						post.setSelfPost(type==1?false:true);
						post.setText(f_context.getString(R.string.sms_downloading_mms));
						post.setTimestamp(timestamp);
						post.setAddress((type==1)?address:null);
						post.setFolderType(type);
						post.setType(MESSAGE_TYPE_MMS_DOWNLOADING);
						post.setMessageId(id);
						postList.add(post);						
					}
					
					else if ((statusValue == STATE_UNSTARTED) || (statusValue == STATE_TRANSIENT_FAILURE) || (statusValue == STATE_PERMANENT_FAILURE))  {
						
						
						// allow the user to restart the MMS download
						
						SMSPost post = new SMSPost();
						post.setSelfPost(type==1?false:true);
						post.setText("mms://"+Long.toString(id));
						post.setTimestamp(timestamp);
						post.setAddress((type==1)?address:null);
						post.setFolderType(type);
						post.setType(MESSAGE_TYPE_MMS_NOT_DOWNLOADED);
						post.setMessageId(id);
						postList.add(post);
					
					}
					else {
					
						where = new String("mid = '" + id + "'");
						// Loads the parts of the message, ordered by their "text" column
						// descending; the part cursor is closed and dropped when empty.
						curPart = f_context.getContentResolver().query(Uri.parse("content://mms/" + id + "/part"), null, null, null, "text desc");
						if ((curPart != null) && (curPart.getCount() == 0)) {
							curPart.close();
							curPart = null;
						}
						if ((curPart != null) && (curPart.getCount() > 0)) {
							try {
								curPart.moveToFirst();			
								do {
									String[] columns = curPart.getColumnNames(); 
									if (values == null) {
										values = new String[columns.length];
									}
										
									for (int i = 0; i < curPart.getColumnCount(); i++) {
										values[i] = curPart.getString(i);
									}
									
									String contact_idd = curPart.getString(0);
									String text = curPart.getString(curPart.getColumnIndex("text"));

									if (values[3].startsWith("image/")) {
										SMSPost post = new SMSPost();
										String idd = contact_idd;
										post.setSelfPost(type==1?false:true);
										post.setText("mms://"+idd);
										post.setTimestamp(timestamp);
										post.setAddress((type==1)?address:null);
										post.setMediaType("p");
										post.setFolderType(type);
										post.setType(MESSAGE_TYPE_MMS);
										post.setMessageId(id);
										postList.add(post);
										
									}
									else
									if (values[3].equals("text/plain")) {
										
										SMSPost post = new SMSPost();
										post.setSelfPost(type==1?false:true);
										post.setText(text);
										post.setTimestamp(timestamp);
										post.setAddress((type==1)?address:null);
										post.setFolderType(type);
										post.setType(MESSAGE_TYPE_MMS);
										post.setMessageId(id);
										postList.add(post);
										
									}
									else 
									if (values[3].startsWith("video/") || values[3].startsWith("audio/")) {
										SMSPost post = new SMSPost();
										post.setSelfPost(type==1?false:true);
										post.setText(f_context.getString(R.string.sms_video_audio_not_supported));
										post.setTimestamp(timestamp);
										post.setAddress((type==1)?address:null);
										post.setFolderType(type);
										post.setType(MESSAGE_TYPE_MMS);
										post.setMessageId(id);
										postList.add(post);
									} 		

								} while(curPart.moveToNext());
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								curPart.close();
							}
						}
					} 

					currentCount++;
					
				}
				while( (currentCount < messageLimit) && (cur.moveToNext()));
				
				// Same end-of-limit test as in getSMSMessages; when more rows follow, the MMS
				// Recycler trims the thread.
				lastRecordReached = (currentCount >= messageLimit) && (cur.moveToNext());
				
			} catch (Exception ex) {
				ex.printStackTrace();
			} 
			finally {
				cur.close();
			}
			
			if (lastRecordReached){
				try {
					long nthreadId = Long.parseLong(threadId);
					Recycler.getMmsRecycler().deleteOldMessagesByThreadId(f_context, nthreadId);
				} catch (Exception exx){
					Log.e(getClass().getSimpleName(), "Error: " + exx.getMessage());
				}
			}
		}


		return postList;

	}

	/**
	 * Loads one SMS by id, also filtered by thread when threadId is given. Unlike getSMSMessages
	 * it keeps the address for sent rows too, which rePostSMSMessage needs as the recipient, and
	 * it does not set the message id on the post. A null or empty messageId or a missing row
	 * returns null.
	 */
	public SMSPost getSMSMessage(String threadId, String messageId)	{
	
		SMSPost postMsg = null;

		if (messageId!=null && messageId.length() > 0){
			
			String where;
			if (threadId!=null){
				where = new String("thread_id =" + threadId + " and _id=" + messageId);
			}
			else{
				where = new String("_id=" + messageId );
			}
			
			Cursor cursor = f_context.getContentResolver().query(SMS_CONTENT_URI, new String[] { 
					"_id", 
					"thread_id", 
					"address", 
					"person", 
					"date", 
					"subject", 
					"body", 
					"type", 
					"read", 
					"status" 
	        }, where, null, null);
			
			if(cursor != null) {
			
				try {
					int cnt = cursor.getCount();
	
					if(cnt > 0) {
						
						cursor.moveToFirst();
	
						String address = cursor.getString(2);
						long contact_id = cursor.getLong(3);
						String address2 = String.valueOf(contact_id);
						long timestamp = cursor.getLong(4);
						String subject = cursor.getString(5);
						String body = cursor.getString(6);
						long type = cursor.getLong(7);
						long read = cursor.getLong(8);
						long status = cursor.getLong(9);
	
						SMSPost post = new SMSPost();
	
						post.setSelfPost(type != INCOMING_TYPE);
						post.setText(body);
						post.setTimestamp(timestamp);
						post.setAddress(address);
						post.setFolderType(type);
						post.setType(MESSAGE_TYPE_SMS);
	
						postMsg = post;
					}
				}
				finally {
					cursor.close();
				}
			}
		}
		
		return postMsg;
	}
	
	/**
	 * Stores the message in the outbox, marked read, so it has a URI before it is sent.
	 */
	public static Uri addOutBoxMessage(ContentResolver resolver, String address, String body, String subject, Long date, boolean deliveryReport, long threadId) {
        return addMessageToUri(resolver, SMS_OUTBOX_CONTENT_URI, address, body, subject, date, true, deliveryReport, threadId);
    }
	
	/**
     * Add an SMS to the given URI.
     */
    public static Uri addMessageToUri(ContentResolver resolver, Uri uri, String address, String body, String subject, Long date, boolean read, boolean deliveryReport, long threadId) {
        ContentValues values = new ContentValues(7);
        values.put("address", address);
        if (date != null) {
            values.put("date", date);
        }
        values.put("read", read ? 1 : 0);
        values.put("subject", subject);
        values.put("body", body);
        if (deliveryReport) {
            values.put("status", STATUS_PENDING);
        }
        if (threadId != -1L) {
            values.put("thread_id", threadId);
        }
        return resolver.insert(uri, values);
    }
    
	/**
	 * Passes -1 as the error, which leaves the status column unchanged.
	 */
	public static boolean moveMessageToFolder(Context activity, Uri uri, int folder) {
        return moveMessageToFolder(activity, uri, folder, -1);
    }
    
	/**
	 * Outbox and sent mark the row read, failed and queued mark it unread, and inbox and draft
	 * leave the read flag alone; any other folder returns false without an update. An exception
	 * from update is swallowed and counts as zero rows. The screen refresh is scheduled whether or
	 * not the update worked, and the result is true only when exactly one row changed.
	 */
	public static boolean moveMessageToFolder(Context context, Uri uri, int folder, int error) {
        if (uri == null) {
            return false;
        }

        boolean markAsUnread = false;
        boolean markAsRead = false;
        switch(folder) {
	        case MESSAGE_TYPE_INBOX:
	        case MESSAGE_TYPE_DRAFT:
	            break;
	        case MESSAGE_TYPE_OUTBOX:
	        case MESSAGE_TYPE_SENT:
	            markAsRead = true;
	            break;
	        case MESSAGE_TYPE_FAILED:
	        case MESSAGE_TYPE_QUEUED:
	            markAsUnread = true;
	            break;
	        default:
	            return false;
        }

        // Initial capacity hint; ContentValues grows when the status is also put.
        int totalValues = 2;

        ContentValues values = new ContentValues(totalValues);
        values.put("type", folder);
        if (markAsUnread) {
            values.put("read", 0);
        } else if (markAsRead) {
            values.put("read", 1);
        }

        if (error != -1) {
            values.put("status", error);
        }

        int result = 0;

        try {
        	result = context.getContentResolver().update(uri, values, null, null);
        } 
        catch (Exception exx){
        	//TODO: ignore this - fix it later
        }

        // Refresh the screen
        BaseApp app = BaseApp.from(context);
        if (app.getCurrentActivity() instanceof BaseActivity) {
        	final BaseActivity activity = (BaseActivity)app.getCurrentActivity();

        	// A Handler built with no arguments binds to the calling thread's Looper, so this
        	// method must run on a thread that has one, or the constructor throws.
        	Handler handler = new Handler();

        	Runnable r = new Runnable() {

        		public void run() {

        			activity.runOnUiThread(new Runnable() {

        				public void run() {

        					activity.refresh();

        				}
        			});
        		}
        	};

        	// After one second the current activity is refreshed on its UI thread.
        	handler.postDelayed(r, 1000);
        }

        return (1 == result);
    }
	
	/**
	 * Decodes an MMS image part in two passes: the first reads only the bounds, the second decodes
	 * with a sample size taken from the longer side. For a 1600x1200 image at UI scale 1, FULL
	 * targets 800x800, so inSampleSize = 1600/800 = 2, giving 800x600. THUMB targets 100 wide by
	 * 80 high, giving 1600/100 = 16 and 100x75, which is then scaled to 100x80 with rounded
	 * corners. An IOException is printed and the method returns null.
	 */
	public Bitmap getMMSPicture(String _id, String _data, String fileName, ImageCache.IMAGE_SIZE imageSize) {

		Bitmap pic = null;

		Uri partURI = Uri.parse("content://mms/part/" + _id); 

		InputStream is = null;

		try {
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
		    is = f_context.getContentResolver().openInputStream(partURI);
		    BitmapFactory.decodeStream(is, null, options);
		    options.inJustDecodeBounds = false;
		    
		    int desiredHeight = 0;
		    int desiredWidth = 0;
		    
		    BaseApp app = BaseApp.getBaseApplication();
		    
		    if (imageSize == ImageCache.IMAGE_SIZE.IMAGE_CACHE_THUMB) {
		    	desiredHeight = (int)(80.0f * app.getUIScale());
		    	desiredWidth = (int)(100.0f * app.getUIScale());
		    }
		    else
		    if (imageSize == ImageCache.IMAGE_SIZE.IMAGE_CACHE_FULL) {
		    	desiredHeight = (int)(800.0f * app.getUIScale());
		    	desiredWidth = (int)(800.0f * app.getUIScale());
		    }
		    else {
		    	desiredHeight =(int)(80.0f * app.getUIScale());
		    	desiredWidth = (int)(100.0f * app.getUIScale());
		    }
		    
		    if (options.outHeight > 0 && options.outWidth > 0
		    		&& (options.outHeight > desiredHeight || options.outWidth > desiredWidth) ) {

		    	if (options.outHeight > options.outWidth) {
		    		options.inSampleSize = options.outHeight / desiredHeight;
		    	} else {
		    		options.inSampleSize = options.outWidth / desiredWidth;
		    	}
		    }
		    
		    // The bounds pass consumes the stream, so it is closed and the part is opened again
		    // for the real decode.
		    is.close();
		    
		    is = f_context.getContentResolver().openInputStream(partURI);
			pic = BitmapFactory.decodeStream(is, null, options);
			
			if (imageSize == ImageCache.IMAGE_SIZE.IMAGE_CACHE_THUMB) {
				pic = Contacts.scaleAndRoundCorners(BaseApp.from(f_context), pic, 100, 80);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally{
			if (is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return pic;
	}

	/**
	 * Sets read=1 on every message of the conversation through the mms-sms conversation URI; a
	 * null or empty threadId does nothing, and a failing update is only logged.
	 */
	public void setMessagesStatusRead(String threadId) {

		   if ((threadId != null) && (threadId.length() > 0)) 
		   {
			   ContentValues values = new ContentValues(1);
			   values.put("read", Integer.valueOf(1));
		     
			   ContentResolver cr = f_context.getContentResolver();
			   try
			   {
				   cr.update(Uri.parse("content://mms-sms/conversations/" + threadId), values, null, null);
		   }
		   catch (Exception localException)
		   {
		     DebugOptions.zlog("error marking thread read");
		   }
		}

	}
	
	/**
	 * Turns the "pdus" extra of a received-SMS intent into one SmsMessage per PDU, so a message
	 * sent in several parts yields several entries. A missing or empty extra returns null.
	 */
	public static final SmsMessage[] getMessagesFromIntent(Intent intent)
    {
        Object messages[] = (Object[])(Object[])intent.getSerializableExtra("pdus");
        if(messages == null)
            return null;
        if(messages.length == 0)
            return null;
        byte pduObjs[][] = new byte[messages.length][];
        for(int i = 0; i < messages.length; i++)
             pduObjs[i] = (byte[])(byte[])messages[i];

        byte pdus[][] = new byte[pduObjs.length][];
        int pduCount = pdus.length;
        SmsMessage msgs[] = new SmsMessage[pduCount];
        
        for(int i = 0; i < pduCount; i++)
        {
            pdus[i] = pduObjs[i];
            msgs[i] = SmsMessage.createFromPdu(pdus[i]);
        }
        return msgs;
    }
	
	
	/**
	 * "-1" becomes -1L in postSMSMessage, so the outbox rows are stored without a thread id and
	 * the provider picks the thread.
	 */
	public void createSMSMessage(String phoneNumber, String message) {
		postSMSMessage("-1", phoneNumber, message);
	}
	
	public void createSMSMessage(List<String> phoneNumbers, String message) {
		postSMSMessage("-1", phoneNumbers, message);
	}

	/**
	 * A null or empty number sends nothing.
	 */
	public void postSMSMessage(String threadId, String phoneNumber, String message) {
		
		if (phoneNumber != null && phoneNumber.length() > 0) {
			ArrayList<String> phoneNumbers = new ArrayList<String>();				
			phoneNumbers.add(phoneNumber);	
			postSMSMessage(threadId, phoneNumbers, message);
		}
		
	}
	
	
	public void postSMSMessage(String threadId, List<String> phoneNumbers, String message){
		postSMSMessage(threadId, phoneNumbers, message, 1);
	}
	
	
	/**
	 * Nothing is sent unless threadId, the numbers and the text are all non-empty. For each part
	 * from divideMessage and each number, the part is stored in the outbox and sent, so 2 parts to
	 * 2 numbers give 4 rows and 4 sends. A number with '@' after its first character goes as one
	 * MMS carrying the whole text, sent only on the first part. The text must split into at least
	 * one part, since get(0) runs only inside the loop.
	 */
	public void postSMSMessage(String threadId, List<String> phoneNumbers, String message, long retryCount){
		
		//we need to check parameters here
		if (threadId!=null && threadId.length() > 0){
			if (phoneNumbers!=null && phoneNumbers.size() > 0){
				if (message!=null && message.length() > 0){
					boolean deliveryReport = BaseApp.from(f_context).getUserPrefs().getSMSDeliveryReport();

					SmsManager smsManager = SmsManager.getDefault();

					ArrayList<String> messages = smsManager.divideMessage(message);
					
					for (String divideMsg: messages){
						
						for (String phoneNumber: phoneNumbers){
							boolean sendMMS = false;
							if (phoneNumber.indexOf("@")>0){ //looks like email... sending as MMS (throug email)
								sendMMS = true;
							}
							
							if (sendMMS) {
								if (divideMsg == messages.get(0)) {
									MmsUtil.sendMMS(f_context, phoneNumber, null, message, null, MmsUtil.AttachmentType.NONE);
								}
							} else { //cannot be subject 
								// A non-numeric threadId makes parseLong throw here, after any
								// earlier parts were already sent.
								Uri sentUri = SmsTransaction.addOutBoxMessage(f_context.getContentResolver(), phoneNumber, divideMsg, null, System.currentTimeMillis(), false, Long.parseLong(threadId));
							    Intent sentIntent = new Intent(SMS_SENT_FILTER, sentUri);
								
							    Bundle parameters = new Bundle();
		        				parameters.putLong("SMSUtil.retryCount",retryCount);
								sentIntent.putExtras(parameters);
							    sentIntent.setClass(BaseApp.getBaseApplication(), BaseApp.getBaseApplication().getReceiverClass());
							    // Each outbox URI is different, so each sent intent yields a
							    // distinct PendingIntent even with request code 0; with flags 0,
							    // an existing PendingIntent for the same URI would be reused with
							    // its original extras.
							    PendingIntent sentPI = PendingIntent.getBroadcast(f_context, 0, sentIntent, 0);
							    PendingIntent deliveredPI = null;
							    if (deliveryReport) {
							        Intent deliverIntent = new Intent(SMS_DELIVER_FILTER, sentUri);
							        deliverIntent.setClass(BaseApp.getBaseApplication(), BaseApp.getBaseApplication().getReceiverClass());
							        deliveredPI = PendingIntent.getBroadcast(f_context, 0, deliverIntent, 0);
								}
							    	                 		    
							    smsManager.sendTextMessage(phoneNumber, null, divideMsg, sentPI, deliveredPI);
							}
						}
					}					
				}
			}
		}
	}
	
	
	public void rePostSMSMessage(String threadId, String messageId, String msgType) {
		// Sends again with a retry count of 1.
		rePostSMSMessage(threadId, messageId, msgType, 1);//defaulting retryCount to 1
	}
	
	
	public void rePostSMSMessage(String threadId, String messageId, String msgType, long retryCount) {

		SMSPost post = getSMSMessage(threadId, messageId);

		if (post!=null){
		    
			Uri resentUri = Uri.withAppendedPath(SMS_CONTENT_URI, messageId);
			Intent sentIntent = new Intent(SMS_SENT_FILTER, resentUri);

			sentIntent.setClass(BaseApp.getBaseApplication(), BaseApp.getBaseApplication().getReceiverClass());

			Bundle parameters = new Bundle();
			parameters.putLong("SMSUtil.retryCount",retryCount);
			sentIntent.putExtras(parameters);
			
			PendingIntent sentPI = PendingIntent.getBroadcast(f_context, 0, sentIntent, 0);


		    PendingIntent deliveredPI = null;//intent with messageId
			boolean deliveryReport = BaseApp.from(f_context).getUserPrefs().getSMSDeliveryReport();

			if (deliveryReport) {
				Intent deliverIntent = new Intent(SMS_DELIVER_FILTER, resentUri);
				deliverIntent.putExtras(parameters);
			    deliveredPI = PendingIntent.getBroadcast(f_context, 0, deliverIntent, 0);
			}
			SmsManager smsManager = SmsManager.getDefault();		    	                 		    
		    smsManager.sendTextMessage(post.getAddress(), null, post.getText(), sentPI, deliveredPI);
		}
	}

	
	/**
	 * Returns the first non-empty SMS address in the thread and, failing that, the first non-empty
	 * MMS address from getMMSAddress. An empty or negative id returns null; a non-numeric one
	 * makes parseLong throw. Exceptions while reading either cursor are ignored, leaving whatever
	 * was found so far.
	 */
	public String getAddressFromThreadId(String threadId) {
	
		String returnAddress = null;
		
		if (threadId.length() <= 0) return returnAddress;
		
		// If thread id was passed in negative then assume something went wrong
		if (Long.parseLong(threadId) < 0) return returnAddress;
		
		Cursor cursor = f_context.getContentResolver().query(SMS_CONTENT_URI, new String[] { 
				"_id",
				"thread_id",
				"address"
        }, "thread_id =" + threadId, null, null);
		
		if(cursor != null) {
			
			try {
				if(cursor.getCount() > 0) {
					cursor.moveToFirst();
					
					do {
	
						String address = cursor.getString(2);
						
						if ((address != null) && (address.length() > 0))
						{
							returnAddress = address;
							break;
						}
					}
					while(cursor.moveToNext());
				}
			}
			catch (Exception exx){
				
			}
			finally
			{
				cursor.close();
			}
		}

		if (returnAddress == null){
			Cursor curPdu = f_context.getContentResolver().query(MMS_CONTENT_URI, new String[] { 
					"_id",
					"thread_id"
	        }, "thread_id =" + threadId, null, null);
			
			
			if (curPdu != null)	{
				
				try{
					if (curPdu.getCount() > 0) {
						curPdu.moveToFirst();
						do {
							long id = curPdu.getLong(0);
							String address = getMMSAddress(id);
							
							if ((address != null) && (address.length() > 0))
							{
								returnAddress = address;
								break;
							}
						} 
						while (curPdu.moveToNext());
					}
				}
				catch (Exception exx){
					
				}
				finally{
					curPdu.close();
				}
			}
		}
		return returnAddress;
	}

	/**
	 * Maps the network operator name to a gateway number string: three names are compared ignoring
	 * case, and a fourth also with spaces removed. An empty name, any other name or an exception
	 * gives null.
	 */
	private String getOperatorEmailGatewayNumber() {

		String gatewayNumber = null;

		try {

			TelephonyManager tm1 = BaseApp.getBaseApplication().getTelephonyManager();
			String operatorName = tm1.getNetworkOperatorName();

			if (Objects.isNullOrEmpty(operatorName)) {
				return gatewayNumber;
			}

			if (operatorName.equalsIgnoreCase("MetroPCS") || operatorName.equalsIgnoreCase("Sprint") || operatorName.equalsIgnoreCase("Verizon Wireless")) {
				gatewayNumber = "6245";
			}
			else if(operatorName.replace(" ", "").equalsIgnoreCase("T-Mobile")) {
				gatewayNumber = "500";
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return gatewayNumber;
	}

	/**
	 * Reads the "status" column of the given row and strips the deferred bit. A null cursor or a
	 * missing row reports STATE_UNSTARTED.
	 */
	public int getState(Uri uri) {
	    Cursor cursor = SqliteWrapper.query(f_context
	    		, f_context.getContentResolver()
	    		, uri, new String[] { "status" }, null, null, null);
	    if (cursor != null) {
		try {
		    if (cursor.moveToFirst()) {
			return cursor.getInt(0) & ~DEFERRED_MASK;
		    }
		} finally {
		    cursor.close();
		}
	    }
	    return STATE_UNSTARTED;
	}
	
	
/**
     * Add the number to the call log.
     */
	public static void addToRecent(Context activity, String number) {
        // Writes an outgoing call-log entry for the number, dated now, with a duration of 1 and
        // flagged as new.
        ContentValues values = new ContentValues(3);

        // number
        values.put("number", number);
        values.put("type", OUTGOING_TYPE);

        // date
        values.put("date", (new Date()).getTime());

        // duration
        values.put("duration", 1);

        values.put("new", 1);

        activity.getContentResolver().insert(Uri.parse("content://call_log/calls"), values);

    }



}
