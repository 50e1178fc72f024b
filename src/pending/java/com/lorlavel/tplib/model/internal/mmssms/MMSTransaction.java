/*
 * Sends an MMS with an optional subject and text and a JPEG image to one or more recipients, doing
 * the work on an AsyncTask thread. The static sendMMS methods join the recipients into one string
 * and ask for the mobile MMS network feature. If that network is not already active and connected,
 * they schedule an alarm broadcast to retry later, waiting longer as the retry count grows;
 * otherwise they start a transaction. retrySendMMS reads that broadcast's extras back and retries,
 * or, once the limit is reached, saves the message and marks its box. In the background,
 * processMMS picks an APN, builds and stores a SendReq in the outbox, posts the encoded bytes to
 * the MMSC, and uses the SendConf reply to mark the message sent or record its status. The
 * instance fields carry the message from executeMMS or saveMMS to processMMS.
 */
package com.lorlavel.tplib.model.internal.mmssms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.lorlavel.tplib.BaseActivity;
import com.lorlavel.tplib.BaseApp;
import com.lorlavel.tplib.data.PhoneNumber;
import com.lorlavel.tplib.model.SMSRecipient;
import com.lorlavel.tplib.util.BitmapUtil;
import com.lorlavel.tplib.util.Objects;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Each instance drives one send, because an AsyncTask can be executed only once. The raw AsyncTask
 * type means doInBackground takes and returns plain Objects.
 */
public class MMSTransaction extends AsyncTask
	{

	private Context mContext = null;
	private String mSubject = null;
	/**
	 * Holds all recipients as one string. sendMMS joins several with ';', and
	 * EncodedStringValue.extract turns the string into the To header values.
	 */
	private String mRecipients = null;
	/**
	 * Parsed as a Uri to load the image. sendMMS also puts it into the retry intent's data Uri and
	 * extras.
	 */
	private String mImageUrl = null;
	private String mText = null;
	/**
	 * Created lazily by processMMS and set as not reference-counted, so one release ends the hold
	 * no matter how many acquires came before.
	 */
	PowerManager.WakeLock mWakeLock = null;
	
	
	public MMSTransaction(Context context)
		{
		mContext = context;
		}

	/**
	 * Releases the wake lock only if the instance is collected while still holding it; the send
	 * path releases it when the send ends.
	 */
	protected void finalize() throws Throwable
		{
		if (mWakeLock != null)
			{
			mWakeLock.release();
			}
		super.finalize();
		}


	/**
	 * Reads the MMS type, MMSC, proxy and port columns of each carrier row. The result is empty,
	 * never null, when the query fails.
	 */
	public List<APN> getMMSApns()
		{
		Cursor apnCursor = mContext.getContentResolver().query(Uri.withAppendedPath(Telephony.Carriers.CONTENT_URI, "current"), null, null, null, null);

		// An immutable empty list is returned if the cursor is null.
		List <APN> results = Collections.emptyList();

		if (apnCursor == null)
			{
			Log.e(getClass().getSimpleName(), "Could not fetch the list carriers");
			}
		else
			{
			try
				{
				// If an exception is thrown partway through the loop, the rows read so far are
				// still returned, because results is already assigned.
				results = new ArrayList<APN>();
				while (apnCursor.moveToNext())
					{
					APN currentAPN = new APN();
					currentAPN.MMSType = apnCursor.getString(apnCursor.getColumnIndex("type"));
					currentAPN.MMSCenterUrl = apnCursor.getString(apnCursor.getColumnIndex("mmsc"));
					currentAPN.MMSProxy = apnCursor.getString(apnCursor.getColumnIndex("mmsproxy"));
					currentAPN.MMSPort = apnCursor.getString(apnCursor.getColumnIndex("mmsport"));
					// HasProxy is true only for a non-empty mmsproxy value. ensureRouteToHost and
					// the HTTP call both choose their target from it.
					if (!Objects.isNullOrEmpty(currentAPN.MMSProxy))
						{
						currentAPN.HasProxy = true;
						}
					results.add(currentAPN);
					}
				}
			catch (Exception x)
				{
				x.printStackTrace();
				}
			finally
				{
				apnCursor.close();
				}
			}

		return results;
		}



	/**
	 * Resolves either the proxy host or the URL's own host to a packed int with lookupHost, then
	 * asks for a route over the MMS network type. It throws IOException when the host does not
	 * resolve (-1) or when the route is refused, which ends the send in processMMS.
	 */
	private void ensureRouteToHost(String url, boolean hasProxy, String proxyAddress) throws IOException
		{
		ConnectivityManager connMgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (hasProxy)
			{
			int inetAddr = lookupHost(proxyAddress);
			if (inetAddr == -1)
				{
				throw new IOException("Cannot establish route for " + url + ": Unknown host");
				}
			if (!connMgr.requestRouteToHost(TYPE_MOBILE_MMS, inetAddr))
				{
				throw new IOException("Cannot establish route to proxy " + inetAddr);
				}
			}
		else
			{
			Uri uri = Uri.parse(url);
			int inetAddr = lookupHost(uri.getHost());
			if (inetAddr == -1)
				{
				throw new IOException("Cannot establish route for " + url + ": Unknown host");
				}
			if (!connMgr.requestRouteToHost(TYPE_MOBILE_MMS, inetAddr))
				{
				throw new IOException("Cannot establish route to " + inetAddr + " for " + url);
				}
			}
		}



	/**
	 * Loads the image with BitmapUtil within the bounds passed here, then compresses it as JPEG at
	 * quality 45 in memory. It returns null if loading throws FileNotFoundException or
	 * IOException, and callers then leave out the image part.
	 */
	private byte[] getImageByteArray(Uri uri)
		{
		byte[] data = null;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try
			{
			Bitmap b = BitmapUtil.getBitmapFromUri(mContext, uri, 720, 720, 4000000);
			b.compress(Bitmap.CompressFormat.JPEG, 45, os);

			data = os.toByteArray();

			os.close();
			}
		catch (FileNotFoundException e)
			{
			e.printStackTrace();
			}
		catch (IOException e)
			{
			e.printStackTrace();
			}

		return data;
		}



	/**
	 * Stores a message into the given folder without sending it, and returns its Uri. The result
	 * is null when imageUrl is empty, when no recipient values can be extracted, or when any
	 * exception occurs. An image is required here, while the text is optional.
	 */
	public Uri saveMMS(String recipient, String subject, String message, String imageUrl, Uri mmsFolder)
		{
		mRecipients = recipient;
		mSubject = subject;
		mText = message;
		mImageUrl = imageUrl;

		Uri sendReqURI = null;

		try
			{
			if (Objects.isNullOrEmpty(mImageUrl))
				{
				return null;
				}

			SendReq sendRequest = new SendReq();

			if (!Objects.isNullOrEmpty(mSubject))
				{
				// Only the first extracted value becomes the subject.
				EncodedStringValue sub[] = EncodedStringValue.extract(mSubject);
				if ((sub != null) && (sub.length > 0))
					{
					sendRequest.setSubject(sub[0]);
					}
				}

			EncodedStringValue[] encodedNumbers = EncodedStringValue.extract(mRecipients);
			if ((encodedNumbers != null) && (encodedNumbers.length > 0))
				{
				sendRequest.addTo(encodedNumbers);
				PduBody pduBody = new PduBody();
				PduPersister persister = PduPersister.getPduPersister(mContext);

				if (!Objects.isNullOrEmpty(mText))
					{
						//part / text
					MMSPart part = new MMSPart();
					part.Name = "text";
					part.MimeType = "text/plain";
					part.Data = mText.getBytes();

					PduPart partPdu = new PduPart();
					partPdu.setCharset(CharacterSets.UTF_8);
					partPdu.setName(part.Name.getBytes());
					partPdu.setContentType(part.MimeType.getBytes());
					partPdu.setData(part.Data);

					pduBody.addPart(partPdu);
					}

					//part / image
				MMSPart mmsPart = new MMSPart();
				mmsPart.Name = "image";
				mmsPart.MimeType = "image/jpeg";
				mmsPart.Data = getImageByteArray(Uri.parse(mImageUrl));

				if (mmsPart.Data != null)
					{
					PduPart partPdu = new PduPart();
					partPdu.setName(mmsPart.Name.getBytes());
					partPdu.setContentType(mmsPart.MimeType.getBytes());
					partPdu.setData(mmsPart.Data);

					pduBody.addPart(partPdu);
					}

				sendRequest.setBody(pduBody);

				new PduComposer(mContext, sendRequest);

				// persist receives a one-element array. processMMS checks afterwards whether the
				// value still equals Long.MAX_VALUE.
				Long[] threadId = new Long[1];
				threadId[0] = Long.MAX_VALUE;
				sendReqURI = persister.persist(sendRequest, mmsFolder, threadId);
				// Writes the body parts under the Uri that persist returned.
				persister.updateParts(sendReqURI, pduBody);


				}
			else
				{
				Log.e(getClass().getSimpleName(), "Can't save mms without recipient");
				}

			}
		catch (Exception exception)
			{
			exception.printStackTrace();
			sendReqURI = null;
			}

		return sendReqURI;
		}




	/**
	 * Runs on the AsyncTask thread from doInBackground. Every failure is caught and logged, and no
	 * retry is scheduled from here.
	 */
	private void processMMS()
		{
		try
			{
			List<APN> apns = getMMSApns();
			APN apn;

			// The first carrier row with an MMSC is used, else the first row; the default settings
			// are a fallback when there are none.
			if ((apns != null) && (apns.size() > 0))
				{
				apn = apns.get(0);
				for (APN candidate : apns)
					{
					if (!Objects.isNullOrEmpty(candidate.MMSCenterUrl))
						{
						apn = candidate;
						break;
						}
					}
				}
			else
				{
				apn = APN.getDefaultAPNSettings(mContext);
				}

			// apn can be null here only when the default settings return null.
			if (apn == null)
				{

				Log.e(getClass().getSimpleName(), "Unable to fetch MMS settings. Message not set");
				}
			else
				{
				if (Objects.isNullOrEmpty(mRecipients))
					{
					Log.e(getClass().getSimpleName(), "Can't send mms without recipient");
					}
				else
					{
					// The lock is created once per instance. It is held across the network I/O
					// below and released in the finally block.
					if (mWakeLock == null)
						{
						PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
						mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MMS Connectivity");
						mWakeLock.setReferenceCounted(false);
						}
					mWakeLock.acquire();


					SendReq sendRequest = new SendReq();

					if (!Objects.isNullOrEmpty(mSubject))
						{
						EncodedStringValue sub[] = EncodedStringValue.extract(mSubject);
						if ((sub != null) && (sub.length > 0))
							{
							sendRequest.setSubject(sub[0]);
							}
						}

					EncodedStringValue[] encodedNumbers = EncodedStringValue.extract(mRecipients);
					if ((encodedNumbers != null) && (encodedNumbers.length > 0))
						{
						sendRequest.addTo(encodedNumbers);
						PduBody pduBody = new PduBody();
						PduPersister persister = PduPersister.getPduPersister(mContext);

						if (!Objects.isNullOrEmpty(mText))
							{
								//part / text
							MMSPart part = new MMSPart();
							part.Name = "text";
							part.MimeType = "text/plain";
							part.Data = mText.getBytes();

							PduPart partPdu = new PduPart();
							partPdu.setCharset(CharacterSets.UTF_8);
							partPdu.setName(part.Name.getBytes());
							partPdu.setContentType(part.MimeType.getBytes());
							partPdu.setData(part.Data);
							pduBody.addPart(partPdu);
							}

						// Unlike saveMMS, this path sends without an image when mImageUrl is null.
						if (mImageUrl != null)
							{
								//part / image
							MMSPart mmsPart = new MMSPart();
							mmsPart.Name = "image";
							mmsPart.MimeType = "image/jpeg";
							mmsPart.Data = getImageByteArray(Uri.parse(mImageUrl));

							if (mmsPart.Data != null)
								{
								PduPart partPdu = new PduPart();
								partPdu.setName(mmsPart.Name.getBytes());
								partPdu.setContentType(mmsPart.MimeType.getBytes());
								partPdu.setData(mmsPart.Data);
								pduBody.addPart(partPdu);
								}
							}

						sendRequest.setBody(pduBody);

						PduComposer composer = new PduComposer(mContext, sendRequest);
						// These encoded bytes are the HTTP POST body sent to the MMSC.
						byte[] bytesToSend = composer.make();

						//put to outbox
						Long[] threadId = new Long[1];
						threadId[0] = Long.MAX_VALUE;
						// The message is stored in the outbox before it is sent, so the reply
						// handling below has a Uri to update or move.
						Uri sendReqURI = persister.persist(sendRequest, Telephony.Mms.Outbox.CONTENT_URI, threadId);
						persister.updateParts(sendReqURI, pduBody);


						// The broadcast is sent only when persist changed the thread id. Its
						// extras carry that id and the message Uri.
						if (threadId[0] != Long.MAX_VALUE)
							{
							Intent sentIntent = new Intent("com.android.mms.transaction.MESSAGE_MMS_SAVED", sendReqURI);

							Log.e("eeeee","zzz broadcasting message sending");
							Bundle parameters = new Bundle();
							parameters.putLong("com.android.mms.transaction.threadidd",  threadId[0]);
							parameters.putString("com.android.mms.transaction.senduri", sendReqURI.toString());
							sentIntent.putExtras(parameters);

							mContext.sendBroadcast(sentIntent);
							}

						//send to apn
						String url = apn.MMSCenterUrl;
						ensureRouteToHost(url, apn.HasProxy, apn.MMSProxy);
						// With a proxy, the request goes to MMSProxy on mmsport: an mmsport of
						// "8080" gives 8080, and an empty one gives 80. Without a proxy, the host
						// is null and the port 0. A non-numeric port throws NumberFormatException,
						// which the generic catch logs.
						byte[] response = HttpUtils.httpConnection(mContext, 4444L, url, bytesToSend, HttpUtils.HTTP_POST_METHOD, apn.HasProxy, apn.HasProxy ? apn.MMSProxy : null, apn.HasProxy ? (Objects.isNullOrEmpty(apn.MMSPort) ? 80 : Integer.parseInt(apn.MMSPort)) : 0);
						// If the parser returns something other than a SendConf, the cast throws
						// ClassCastException, which falls to the generic catch.
						SendConf conf = (SendConf) new PduParser(response).parse();
						byte[] reqId = sendRequest.getTransactionId();
						byte[] confId = conf.getTransactionId();
						// Arrays.equals treats two null ids as equal.
						if (!Arrays.equals(reqId, confId))
							{
							Log.e(getClass().getSimpleName(), "Inconsistent Transaction-ID: req=" + new String(reqId) + ", conf=" + new String(confId));
							}
						else
							{
							// Sized for the two columns it may hold, resp_st and m_id.
							ContentValues values = new ContentValues(2);
							int respStatus = conf.getResponseStatus();
							values.put("resp_st", respStatus);
							// On a non-OK status, the status is stored, msg_box is set to 5, and
							// the current view is refreshed.
							if (respStatus != PduHeaders.RESPONSE_STATUS_OK)
								{
								SqliteWrapper.update(mContext, mContext.getContentResolver(), sendReqURI, values, null, null);
								Log.e(getClass().getSimpleName(), new StringBuilder().append("Server returned an error code: ").append(respStatus).toString());
								updateMessageBox(sendReqURI, 5);
								updateCurrentView();
								}
							else
								{
								// On success, the message id is stored and the row is moved to the
								// sent folder.
								String messageId = PduPersister.toIsoString(conf.getMessageId());
								values.put("m_id", messageId);
								SqliteWrapper.update(mContext, mContext.getContentResolver(), sendReqURI, values, null, null);
								persister.move(sendReqURI, Telephony.Mms.Sent.CONTENT_URI);
								if (mWakeLock != null)
									{
									mWakeLock.release();
									}
								updateCurrentView();
								}
							}
						}
					else
						{
						Log.e(getClass().getSimpleName(), "Can't send mms without recipient");
						}
					}
				}
			}
		catch (IOException e)
			{
			Log.e(getClass().getSimpleName(), "error:" + e.getMessage());
			e.printStackTrace();
			}
		catch (MmsException e)
			{
			Log.e(getClass().getSimpleName(), "error:" + e.getMessage());
			e.printStackTrace();
			}
		catch (Exception e)
			{
			Log.e(getClass().getSimpleName(), "error:" + e.getMessage());
			e.printStackTrace();
			}
		finally
			{
			// Runs on every path, including after exceptions. Because the lock is not
			// reference-counted, one release ends the hold.
			if (mWakeLock != null)
				{
				mWakeLock.release();
				}
			}
		}



	/**
	 * Posts refresh() to the UI thread, since callers may run on the background thread. It does
	 * nothing unless the current activity is a BaseActivity.
	 */
	private void updateCurrentView()
		{
			//update message/call view if they are current
		BaseApp app = BaseApp.from(mContext);
		if (app.getCurrentActivity() instanceof BaseActivity)
			{
			final BaseActivity activity = (BaseActivity)app.getCurrentActivity();
			activity.runOnUiThread(new Runnable()
				{
				public void run()
					{
					activity.refresh();
					}
				});
			}
		}


	/**
	 * Writes only the msg_box column. A null uri makes this a no-op, while a failed update is
	 * logged and the view is still refreshed.
	 */
	public void updateMessageBox(Uri uri, int msgBox)
		{
		if (uri != null)
			{
			final ContentValues values = new ContentValues(1);
			values.put("msg_box", msgBox);

			try
				{
				mContext.getContentResolver().update(uri, values, null, null);
				}
			catch (Exception e)
				{
				Log.e("MMSTransaction", "move update error:" + e.getMessage());
				}
			updateCurrentView();
			}
		}



	/**
	 * A missing or zero retryCount extra makes getLong return 0, which does nothing. For example,
	 * count 3 is below the limit and resends with 4, while count 10 saves the message to the
	 * outbox and sets its box. saveMMS returns null when there is no image, and then nothing is
	 * marked.
	 */
	public static void retrySendMMS(Context context, Intent intent)
		{
		Bundle bdl = intent.getExtras();
		long retryCount = bdl.getLong("com.android.mms.transaction.retryCount");

		if (retryCount > 0)
			{
			String recipient = bdl.getString("com.android.mms.transaction.recipient");
			String subject = bdl.getString("com.android.mms.transaction.subject");
			String message = bdl.getString("com.android.mms.transaction.message");
			String imageUrl = bdl.getString("com.android.mms.transaction.imageUrl");

			if (retryCount < MMS_Retry_Limit)
				{
				sendMMS(context, recipient, subject, message, imageUrl, ++retryCount);
				}
			else
				{
				MMSTransaction mmsSend = new MMSTransaction(context);
				Uri sendReqURI = mmsSend.saveMMS(recipient, subject, message, imageUrl, Telephony.Mms.Outbox.CONTENT_URI);
				if (sendReqURI != null)
					{
					mmsSend.updateMessageBox(sendReqURI, 5);
					mmsSend.updateCurrentView();
					}
				}
			}
		}



	public static void sendMMS(Context context, ArrayList<SMSRecipient> recipients, String subject, String message, String imageUrl)
		{
		if ((recipients == null) || (recipients.size() <= 0))
			{
			Toast.makeText(context, "Can't send mms without recipient", Toast.LENGTH_LONG).show();
			return;
			}


		String recipient = null;
		for(SMSRecipient sr : recipients)
			{
			String contactValue = null;
			PhoneNumber phoneNumber = sr.getPhoneNumber();
			if (phoneNumber != null)
				{
				contactValue = phoneNumber.getNumber();
				}

			if (contactValue == null)
				{
				contactValue = sr.getEmail();
				}

			if (recipient == null)
				{
				recipient = contactValue;
				}
			else
				{
				recipient = recipient + ";" + contactValue;
				}
			}

		sendMMS(context, recipient, subject, message, imageUrl, 1);
		}



	/**
	 * An empty recipient only shows a toast. Otherwise the send starts with retry count 1.
	 */
	public static void sendMMS(Context context, String recipient, String subject, String message, String imageUrl)
		{
		if (Objects.isNullOrEmpty(recipient))
			{
			Toast.makeText(context, "Can't send mms without recipient", Toast.LENGTH_LONG).show();
			return;
			}

		sendMMS(context, recipient, subject, message, imageUrl, 1);
		}



	/**
	 * Sends at once only when startUsingNetworkFeature returns APN_ALREADY_ACTIVE and the MMS
	 * network is connected. Otherwise it schedules a retry broadcast.
	 */
	private static void sendMMS(Context context, String recipient, String subject, String message, String imageUrl, long retryCount)
		{
		ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		int result = connMgr.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
				"enableMMS");
		boolean isConnected = false;
		//check the mobile data is connected or not
		if (result == APN_ALREADY_ACTIVE)
			{
			NetworkInfo info = connMgr.getNetworkInfo(TYPE_MOBILE_MMS);
			isConnected = info.isConnected();
			}

		if ((result != APN_ALREADY_ACTIVE) || (!isConnected))
			{
			Calendar now = Calendar.getInstance();
			// The delay grows linearly: count 1 waits 2000 ms and count 3 waits 6000 ms.
			long triggerAtTime = 2000L * retryCount + now.getTimeInMillis();

			// The data Uri carries the retry count so each retry's intent is distinct for AlarmManager.
			Intent sentIntent = new Intent("com.android.mms.transaction.SEND_MMS", Uri.parse(imageUrl + "/" + retryCount));
			Bundle parameters = new Bundle();
			parameters.putLong("com.android.mms.transaction.retryCount", retryCount);
			if (recipient != null)
				{
				parameters.putString("com.android.mms.transaction.recipient", recipient);
				}
			if (subject != null)
				{
				parameters.putString("com.android.mms.transaction.subject", subject);
				}
			if (message != null)
				{
				parameters.putString("com.android.mms.transaction.message", message);
				}
			if (imageUrl != null)
				{
				parameters.putString("com.android.mms.transaction.imageUrl", imageUrl);
				}
			sentIntent.putExtras(parameters);

			PendingIntent operation = PendingIntent.getBroadcast(context, 0, sentIntent, 0);
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP fires at wall-clock time and wakes the device. The broadcast carries the
			// extras that retrySendMMS reads.
			am.set(AlarmManager.RTC_WAKEUP, triggerAtTime, operation);
			}
		else
			{
			MMSTransaction mmsSend = new MMSTransaction(context);
			mmsSend.executeMMS(recipient, subject, message, imageUrl);
			}
		}



	/**
	 * Sets the fields that processMMS reads, then starts the task. As with any AsyncTask, an
	 * instance can be executed only once.
	 */
	public void executeMMS(String recipient, String subject, String message, String imageUrl)
		{
		mRecipients = recipient;
		mSubject = subject;
		mText = message;
		mImageUrl = imageUrl;

		execute();
		}

	public int lookupHost(String hostname)
		{
		InetAddress inetAddress;
		try
			{
			inetAddress = InetAddress.getByName(hostname);
			}
		catch (UnknownHostException e)
			{
			return -1;
			}
		byte[] addrBytes;
		int addr;
		addrBytes = inetAddress.getAddress();
		addr = ((addrBytes[3] & 0xff) << 24)
				| ((addrBytes[2] & 0xff) << 16)
				| ((addrBytes[1] & 0xff) << 8)
				| (addrBytes[0] & 0xff);
		return addr;
		}


	@Override
	protected Object doInBackground(Object... params)
		{
		processMMS();
		return null;
		}

	/**
	 * These values are compared with the result of startUsingNetworkFeature, and only
	 * APN_ALREADY_ACTIVE is checked here.
	 */
	final static int APN_ALREADY_ACTIVE = 0;
	final static int APN_REQUEST_STARTED = 1;
	final static int APN_TYPE_NOT_AVAILABLE = 2;
	final static int APN_REQUEST_FAILED = 3;
	static final int TYPE_MOBILE_MMS = 2;

	/**
	 * The retry count at which retrySendMMS stops rescheduling and saves the message instead.
	 */
	final static int MMS_Retry_Limit = 10;

	}
