/*
 * Base class for MMS PDUs that carry a body. The body is kept in a field, while subject,
 * recipients, priority and date live in the inherited mPduHeaders, and each accessor reads or
 * writes one header.
 */
package com.lorlavel.tplib.model.internal.mmssms;

public class MultimediaMessagePdu extends GenericPdu
	{

	private PduBody mMessageBody;

	public MultimediaMessagePdu()
		{
		super();
		}
	
	
	public MultimediaMessagePdu(PduHeaders pduHeaders, PduBody body)
		{
		super(pduHeaders);
		mMessageBody = body;
		}

	
	/**
	 * Leaves the body null until setBody is called.
	 */
	MultimediaMessagePdu(PduHeaders pduHeaders)
		{
		super(pduHeaders);
		}

	
	public PduBody getBody()
		{
		return mMessageBody;
		}

	
	public void setBody(PduBody body)
		{
		mMessageBody = body;
		}
	
	
	public EncodedStringValue getSubject()
		{
		return mPduHeaders.getEncodedStringValue(PduHeaders.SUBJECT);
		}

	
	public void setSubject(EncodedStringValue value)
		{
		mPduHeaders.setEncodedStringValue(value, PduHeaders.SUBJECT);
		}

	
	public EncodedStringValue[] getTo()
		{
		return mPduHeaders.getEncodedStringValues(PduHeaders.TO);
		}

	
	public void addTo(EncodedStringValue value)
		{
		mPduHeaders.appendEncodedStringValue(value, PduHeaders.TO);
		}

	
	/**
	 * The array form passes the whole array to setEncodedStringValues, while the single form
	 * appends. MMSTransaction uses the array form.
	 */
	public void addTo(EncodedStringValue[] value)
		{
		mPduHeaders.setEncodedStringValues(value, PduHeaders.TO);
		}
	
	
	public int getPriority()
		{
		return mPduHeaders.getOctet(PduHeaders.PRIORITY);
		}

	
	/**
	 * Throws InvalidHeaderValueException when setOctet rejects the value.
	 */
	public void setPriority(int value) throws InvalidHeaderValueException
		{
		mPduHeaders.setOctet(value, PduHeaders.PRIORITY);
		}
	
	
	public long getDate()
		{
		return mPduHeaders.getLongInteger(PduHeaders.DATE);
		}

	
	public void setDate(long value)
		{
		mPduHeaders.setLongInteger(value, PduHeaders.DATE);
		}

	}
