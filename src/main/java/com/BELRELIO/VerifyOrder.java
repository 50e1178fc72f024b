package com.BELRELIO;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class VerifyOrder {

	// These are the instance variables
	private String _currElement = "";
	private int curr = 0; 
	private Boolean ret;
	private String _orderID;
	private Exception _currentException;
	private Boolean _hasError = false;
	
	public VerifyOrder()
	{}
	
	public Exception CurrentException()
	{
		return _currentException;
	}
	
	public String getOrderID()
	{
		return _orderID;
	}
	
	public Boolean HasError()
	{
		return _hasError;
	}
	
	public Boolean sendGetRequest(String endpoint, String requestParameters, String headers, Boolean par)
	{
		Boolean result = false;
		
		if(!"".equals(endpoint))
		{
			boolean isURL = endpoint.startsWith("http://");
			if(isURL == true)
			{
				try
				{
					String urlString = endpoint;
					if(requestParameters != null && requestParameters.length()>0) { 
						urlString += "?" + requestParameters;
					}
					URL url = new URL(urlString);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					if(headers.length() > 0)
					{
						String headersSplit[] = headers.split("#");
						for(int i = 0; i < headersSplit.length; i++)
						{
							String keyValPair[] = headersSplit[i].split(":");
							urlConnection.setRequestProperty(keyValPair[0], keyValPair[1]);
						}
					}
					
					InputStream xml = urlConnection.getInputStream();

					if(par == true)
					{
						result = readConfig(xml);
					}
					
					urlConnection.disconnect();
				}
				catch(Exception ex)
				{
					_hasError = true;
					_currentException = ex;
					_orderID = "";
				}
			}
		}
	
		return result;
	}
	
	// Parses the order verification XML
	public Boolean readConfig(InputStream inputStream)
	{
		try 
		{
			ret=false;
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true); // the handler reads element names from localName
			SAXParser sp = spf.newSAXParser();
			
			XMLReader xr = sp.getXMLReader();
			try
			{
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch(SAXException e)
			{
				// parser does not support these features; keep its defaults
			}
			InputSource input = new InputSource(inputStream);
			
			// Now for the actual Handler class 
			DefaultHandler handler = new DefaultHandler() {
				// Called at the start of each element
				public void startElement(String nsURL, String lName, String eName, Attributes att) throws SAXException {
					
					_currElement = lName;
				}
				
				// Called at the end of each element
				public void endElement(String nsURL, String lName, String eName) throws SAXException {
				
					curr++;				
					_currElement = "";
				}
			
				// Called with the text content of an element
				public void characters(char[] buf, int offset, int len) throws org.xml.sax.SAXException {
			    	if(!new String(buf, offset, len).equals(System.getProperty("line.separator")) && !new String(buf, offset, len).equals("\n") )
			    	{
						if("Success".equals(_currElement) && len > 0){
							if(new String(buf, offset, len).equals("true"))
							{
								ret = true;
							}
			    		}
						
						if("OrderID".equals(_currElement) && !new String(buf, offset, len).isEmpty()){
							
			    			if(ret == true)
			    			{
			    				_orderID = new String(buf, offset, len);
			    			}
			    		}
			    	}
				}
			};
			
			if(input.toString().length() > 0)
			{
				xr.setContentHandler(handler);
				xr.parse(input);
			}
		}
		catch (ParserConfigurationException e)
		{
			_hasError = true;
			_currentException = e;
		}
		catch(SAXException e)
		{
			_hasError = true;
			_currentException = e;
		}
		catch (FactoryConfigurationError e)
		{
			_hasError = true;
		}
		catch (IOException e)
		{
			_hasError = true;
			_currentException = e;
		}
		catch (Exception e)
		{
			_hasError = true;
			_currentException = e;
		}
		
		return ret;
		
	}
	
}
