package com.BELRELIO;

import android.app.Activity;
import android.content.Context;
import android.service.wallpaper.WallpaperService;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

public class WDAMain
{
	private String _storeFront;
	private String _id;
	private Boolean _openBrowser;
	private Boolean _staging;
	private Context _c;
	private ApplicationTracker appt;
	private Exception _currentException;
	private Boolean _hasError = false;
	Boolean _isValid;
	String orderID;
	
	
	/**
	 * Initialise the WDAMain object.
	 *
	 * @param id your agent ID.
	 * @param storeFront the StoreFront which you have your application in.
	 * @param openBrowser if set to false the agent will not open the default web browser.
	 * @param a the current Activity.
	 */
	public WDAMain(String id, String storeFront, Boolean openBrowser, Activity a)
	{
		Boolean staging = false;
		Setup(id,storeFront,openBrowser, a.getBaseContext(),staging);

	}
	
	/**
	 * Initialise the WDAMain object.
	 *
	 * @param id your agent ID.
	 * @param storeFront the StoreFront which you have your application in.
	 * @param openBrowser if set to false the agent will not open the default web browser.
	 * @param a the current Activity.
	 * @param staging for enabling the apps Staging Cloud server or set to false for live operations.
	 */
	public WDAMain(String id, String storeFront, Boolean openBrowser, Activity a, Boolean staging)
	{
		Setup(id,storeFront,openBrowser, a.getBaseContext(), staging);
	}
	
	/**
	 * Initialise the WDAMain object.
	 *
	 * @param id your agent ID.
	 * @param storeFront the StoreFront which you have your application in.
	 * @param openBrowser if set to false the agent will not open the default web browser.
	 * @param c the current context.
	 */
	public WDAMain(String id, String storeFront, Boolean openBrowser, Context c)
	{
		Boolean staging = false;
		Setup(id,storeFront,openBrowser, c, staging);

	}
	
	/**
	 * Initialise the WDAMain object.
	 *
	 * @param id your agent ID.
	 * @param storeFront the StoreFront which you have your application in.
	 * @param openBrowser if set to false the agent will not open the default web browser.
	 * @param c the current context.
	 * @param staging for enabling the apps Staging Cloud server or set to false for live operations. 
	 */
	public WDAMain(String id, String storeFront, Boolean openBrowser, Context c, Boolean staging)
	{		
		Setup(id,storeFront,openBrowser, c, staging);
	}	
	
	/**
	 * Initialise the WDAMain object.
	 *
	 * @param id your agent ID.
	 * @param storeFront the StoreFront which you have your application in.
	 * @param openBrowser if set to false the agent will not open the default web browser.
	 * @param a the current Service.
	 */
	public WDAMain(String id, String storeFront, Boolean openBrowser, WallpaperService a)
	{
		Boolean staging = false;
		Setup(id,storeFront,openBrowser, a.getBaseContext(),staging);

	}
	
	/**
	 * Initialise the WDAMain object.
	 *
	 * @param id your agent ID.
	 * @param storeFront the StoreFront which you have your application in.
	 * @param openBrowser if set to false the agent will not open the default web browser.
	 * @param a the current Service.
	 * @param staging for enabling the apps Staging Cloud server or set to false for live operations.
	 */
	public WDAMain(String id, String storeFront, Boolean openBrowser, WallpaperService a, Boolean staging)
	{
		Setup(id,storeFront,openBrowser, a.getBaseContext(), staging);
	}
		
	/**
	 * Gets the last exception caught by this object.
	 *
	 * @return the current exception
	 */
	public Exception CurrentException()
	{
		return _currentException;
	}
	

	/**
	 * Checks if the service is ready.
	 *
	 */
	public Boolean isReady()
	{
		return _isValid;
	}

	/**
	 * Gets the context in use.
	 *
	 */
	public Context getContext()
	{
		return _c;
	}
	
	
	/**
	 * Checks if the WDA has failed.
	 *
	 * @return true if the WDA has failed.
	 */
	public Boolean HasFailed()
	{
		return _hasError;
	}
	
	
	protected void Setup(String id, String storeFront, Boolean openBrowser, Context c, Boolean staging)
	{
		_id = id;
		_storeFront = storeFront;
		_openBrowser = openBrowser;				
		_c = c;
		_staging = staging;
		_isValid = false;
		_hasError = false;
		appt = new ApplicationTracker(_id, _storeFront, _openBrowser, _c, this,_staging);
		
	}

	/**
	 * Sets the unique device identifier.
	 *
	 * @param newDeviceIdentifier the Unique Device Identifier.
	 */
	public void SetDeviceUniqueIdentifier(String newDeviceIdentifier)
	{
		appt.SetDeviceUniqueIdentifier(newDeviceIdentifier);
	}
	
	/**
	 * Gets the unique device identifier.
	 *
	 * @return the Unique Device Identifier currently set.
	 */
	public String GetDeviceUniqueIdentifier()
	{
		return appt.GetDeviceUniqueIdentifier();
	}
	
	
	/**
	 *  Starts the application tracker.
	 */
	public void Start()
	{
		appt.start();	
		if(appt.HasError())
		{
			_hasError = true;
			_currentException = appt.CurrentException();
		}
			
	}
	
	/**
	 *  Returns the given URL with the orderId added as the "oid" parameter.
	 *
	 * @param url The App Cloud URL you are accessing
	 * @return the orderid preceded by the parameter "oid=" added on the end of the App Cloud URL.
	 */
	public String AppendOrderIDtoURL(String url)
	{
		/*Perform simple URL parsing to avoid appending duplicate parameters*/
		
		if (url.contains("oid="))
		{
			/*Rename the existing oid parameter*/
			String newUrl = url.replace("oid=", "old_oid=");
			/*Append a new, unique oid*/
			newUrl = newUrl + "&oid=" + appt.getOrderID();
			return newUrl;
		}
		else
		{
			if (url.contains("?"))
			{
				return (url + "&oid=" + appt.getOrderID());
			}
			else
			{
				return (url + "?oid=" + appt.getOrderID());
			}
		}
		
	}
	
	/**
	 *  Returns a Directory Listing from your App Cloud.
	 *
	 * @param Path the path name of the directory you wish to list.
	 * @return the directory listing.
	 */
	public DirectoryListing listFiles(String Path)
	{
		orderID = appt.getOrderID();
		DirectoryListing temp = null;
		if (_isValid && Path != "")
		{
			HTTPUtility hflu = new HTTPUtility();
			try
            {
				 temp = (DirectoryListing)hflu.sendGetRequest("https://api.appcloud.example/public/apptracker/listdirectory.asmx/GetDirectoryListing","app_id=" + _id + "&order_id=" +orderID +"&path=" + encodeURLComponent(Path)+"&stage="+_staging.toString(),"", true, 2);
            }
            catch (Exception e)
            {            	
            	_hasError = true;
            	_currentException = e;
            }
		}
		return temp;	
	}

	/**
	 *  Returns a URL for retrieving a Directory Listing from your App Cloud.
	 * 
	 * @param Path the path name of the directory you wish to list.
	 * @return the directory listing path.
	 */
	public String getDirListingURL(String Path)
	{
		return "https://api.appcloud.example/public/apptracker/listdirectory.asmx/GetDirectoryListing?app_id=" + _id + "&order_id=" +appt.getOrderID() +"&path=" + Path +"&stage="+_staging.toString();		
	}
	
	/**
	 *  Returns a URL for retrieving a file from your App Cloud.
	 * 
	 * @param Path the path name of the file you wish to return.
	 * @return the file path.
	 */
	public String getFileURL(String Path)
	{				
		String s =encodeURLComponent(Path.replace("&amp;", "amperseand").replace("&", "amperseand")).replace(" ", "%20");
		String p = "https://api.appcloud.example/public/apptracker/getfile.ashx?app_id=" + _id + "&order_id=" + appt.getOrderID() +"&path=" + s +"&stage="+_staging.toString();
		return p;
	}
	
	/**
	 *  Returns an InputStream for reading a file from your App Cloud.
	 *
	 * @param Path the path name of the file you wish to return.
	 * @return the file, or null if it could not be retrieved.
	 */
	public InputStream getFile(String Path)
	{
		InputStream temp = null;
		if (_isValid && Path != "")
		{
			Path = Path.replace("&amp;", "amperseand").replace("&", "amperseand");	
			Path = encodeURLComponent(Path).replace(" ", "%20");
		
			HTTPUtility hflu = new HTTPUtility();
			try
            {				
				 temp = hflu.sendGetFileRequest("app_id=" + _id + "&order_id=" + appt.getOrderID() +"&path=" + Path+"&stage="+_staging.toString(),"https://api.appcloud.example/public/apptracker/getfile.ashx");
            }
            catch (Exception e)
            {           	
            	_hasError = true;
            	_currentException = e;
            }
		}
		return temp;	
	}
	
	/**
	 *  Closes the cloud agent by sending an "Application Close" event.
	 */
	public void Stop()
	{	
		CustomEvent("Application Close", " ");
	}
	
	/**
	 *  Sends a custom event, made of a title and a message.
	 *
	 * @param title the custom title of this event.
	 * @param message the related message of this event.
	 */
	public void CustomEvent(String title, String message)
	{	
		try
		{
			String type;
			String s = message.replaceAll(" ", "%20");
			
			String s1 = encodeURLComponent(title);
			
			if (s1.equals("Application%20Close"))
			{
				type = "10"; //CLOSE THE APP
			}
			else
			{
				type = "4"; //CUSTOM EVENT
			}
     				  									  
			URL url2 = new URL("https://api.appcloud.example/public/apptracker/applicationtracking.asmx/LogApplicationEvent3?title=" + s1 + 
									"&orderid=" + appt.getOrderID() + "&type=" + URLEncoder.encode(type, "UTF-8")+ "&message=" + URLEncoder.encode(s, "UTF-8") +"&stage="+_staging.toString());
			HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
			InputStream in = conn.getInputStream();
			   
			in.close();
		}
		catch (MalformedURLException e) {
			_hasError = true;
        	_currentException = e;
		}
		catch (IOException e) {
			_hasError = true;
        	_currentException = e;
		}
		catch (Exception e)
        {            	
        	_hasError = true;
        	_currentException = e;
        }		         
		
	}

	public enum EventType
    {
        Custom,
        InAppPurchase,
        Foreground,
        Background
    }
	
	public void LogEvent(EventType e, String Title, String Message, Double price)
	{
		int type;

		switch (e)
        {
            case InAppPurchase:
                type = 9;
                break;
            case Foreground:
                type = 12;
                break;
            case Background:
                type = 11;
                break;
            default:
                type = 4;
                break;
        }
		
		if (type > 0)
		{
			try
			{			
				/*Encode spaces, then encode the entire message*/
				String s = Message.replaceAll(" ", "%20");
				 				
				URL url2 = new URL("https://api.appcloud.example/public/apptracker/applicationtracking.asmx/LogApplicationEvent4?title=" + encodeURLComponent(Title) + 
										"&orderid=" + appt.getOrderID() + "&type=" + type + "&message=" + URLEncoder.encode(s, "UTF-8") +"&stage="+_staging.toString()+"&price="+URLEncoder.encode(price.toString(), "UTF-8"));

	       		HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
	       		InputStream in = conn.getInputStream();
	       			
	       		in.close();
			}
			catch (MalformedURLException e1)
	        {
				_hasError = true;
	        	_currentException = e1;
	        }
			catch (IOException e2)
	        {
				_hasError = true;
	        	_currentException = e2;
	        }
			catch (Exception e3)
	        {
				_hasError = true;
	        	_currentException = e3;
	        }
		}		
	}
	
	
	
	
	/**
	 *  Sets up the agent again with the same settings and starts it.
	 */
	public void RestartWDA()
	{
		Setup(_id, _storeFront, _openBrowser, _c, _staging);
		Start();
	}

	
	/**
	 * Clears the OpenBrowserURL property value.
	 */
	public void ClearOpenBrowserURL()
	{
		appt.ClearOpenBrowserURL();
	}
		
	/**
	 *  Gets the URL to open in the web browser, if one is set.
	 *
	 * @return the redirect url
	 */
	public String GetOpenBrowserURL()
	{
		return appt.GetOpenBrowserURL();
	}
	
	public String encodeURLComponent(String s)
	{
		if (s == null)
		{
			return("");
		}
	    StringBuilder sb = new StringBuilder();
	    try 
	    {
	        for (int i = 0; i < s.length(); i++)
	        {
	            char c = s.charAt(i);
	            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') ||
	                    c == '-' || c == '.' || c == '_' || c == '~' )
	            {
	                sb.append(c);
	            } 
	            else
	            {
	            	String part = "" + c;
	            	if (Character.isHighSurrogate(c) && i + 1 < s.length() && Character.isLowSurrogate(s.charAt(i + 1)))
	            	{
	            		part = s.substring(i, i + 2);
	            		i++;
	            	}
	            	byte[] bytes = part.getBytes("UTF-8");
	                for (byte b : bytes)
	                {
	                    sb.append('%');
	                    int upper = ((int) b >> 4) & 0xf;
	                    sb.append(Integer.toHexString(upper).toUpperCase(Locale.US));
	                    int lower = (int) b & 0xf;
	                    sb.append(Integer.toHexString(lower).toUpperCase(Locale.US));
	                }
	            }
	        }
	        return sb.toString();
	    }
	    catch (UnsupportedEncodingException uee) 
	    {
	    	_hasError = true;
	    	_currentException = uee;
	    }
	    return(s);
	}
	

}
