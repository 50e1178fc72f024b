package com.BELRELIO;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

public class ApplicationTracker extends Thread{
	private String _baseURL = "https://api.apptracking.example/public/apptracker/applicationtracking.asmx/getAppInfoClass2";
	private String _returnDataURL = "https://api.apptracking.example/public/apptracker/applicationtracking.asmx/getAppReturnData";
	
	private String _deviceID = "";
	private int _current=1;
	private String _method="GET";
	private String _appID;
	private String _orderID;
	private Boolean _isValid;
	private String _appVersionName;
	private String _deviceOS;
	private String _phone;
	private String _deviceType;
	private Boolean _openBrowser;
	private int _launchNum = 0;
	private Boolean _staging = false;
	private String _storeFront = "";
	private String _deviceName="";
	private String _packageName="";
	private String _appVersionCode="";
	private String _ThankYouURL="";
	private Context _context;
	private String _bundleName;
	private WDAMain _main;
	private Boolean _hasError=false;
	private Exception _currentException;
	private Boolean Succeeded;
	private SharedPreferences _settings;
	private SharedPreferences.Editor _editor;
	
	public ApplicationTracker(String appid, String storeFront, Boolean OpenBrowser, Context context, WDAMain main, Boolean staging)
	{
		_appID = appid;
		_storeFront = storeFront;
		_openBrowser = OpenBrowser;
		_context = context;
		_staging = staging;
		_main=main;
		PackageManager packMngr = _context.getPackageManager();
		PackageInfo packInfo = null;
		
		try
		{
			packInfo = packMngr.getPackageInfo(_context.getPackageName(), 0);
			_appVersionName = packInfo.versionName;
			_deviceName = Build.MODEL;
			_packageName = packInfo.packageName;
			_appVersionCode = String.valueOf(packInfo.versionCode);
	        _deviceOS = Build.VERSION.RELEASE;
		}
		catch(PackageManager.NameNotFoundException ne)
		{
			_hasError = true;
			_currentException = ne;
		}
        
        _bundleName = _context.getPackageName();
        
        _settings = context.getSharedPreferences("WDAOrderID", Context.MODE_PRIVATE);
		_editor = _settings.edit();
		
		_settings.contains("WDALaunchCount");
		_settings.contains("OrderID");
		
		_launchNum = _settings.getInt("WDALaunchCount", 0);
		_launchNum += 1;
		
		_editor.putInt("WDALaunchCount", _launchNum);
		if(_editor.commit() == true)
		{
			_settings.contains("WDALaunchCount");
		}
		
		_orderID = _settings.getString("OrderID", "");
        if("".equals(_orderID))
        {
        	AssetManager assetMngr = context.getAssets();
    		InputStream inputStream = null;
    		 
    		try {
    			inputStream = assetMngr.open("wda/parameters/orderid/orderid.txt");
    		} catch (IOException e) {
    			inputStream = null;
    		}
    		if(inputStream != null)
    		{
    			StringBuilder sb = new StringBuilder();
    			String line = null;
    			try 
    			{
    				BufferedReader reader = null;
    				try {
    					reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 1000000);
    				} catch (UnsupportedEncodingException e) {
    				}
    				while ((line = reader.readLine()) != null) 
    				{
    					if (sb.length() > 0) sb.append("\n");
    					sb.append(line);
    				}
    			}
    			catch (IOException e) 
    			{
    				// keep what was read so far; the stream is closed below
    			} 
    			finally 
    			{
    				try 
    				{
    					inputStream.close();
    				} 
    				catch (IOException e) 
    				{
    				}
    			}
    			_orderID = sb.toString();
    			_isValid = true;
				SetMainOrder();
    		}
        }
        else
        {
        	_isValid = true;
        	SetMainOrder();
        }
	}
	
	public void ClearOpenBrowserURL()
	{
		_ThankYouURL = "";
	}
	
	public String GetDeviceUniqueIdentifier()
	{
		return _deviceID;
	}
	
	public String GetOpenBrowserURL()
	{
		return _ThankYouURL;
	}
	
	public Exception CurrentException()
	{
		return _currentException;
	}
	
	public Boolean getIsValid()
	{
		return _isValid;
	}
	
	public String getOrderID()
	{
		return _orderID;
	}
	
	public Boolean getSucceeded()
	{
		return Succeeded;
	}
	
	public Boolean HasError()
	{
		return _hasError;
	}
	
	public void SetDeviceUniqueIdentifier(String newDeviceIdentifier)
	{
		_deviceID = newDeviceIdentifier;
	}
	
	public void SetMainOrder()
	{
		_main.orderID = _orderID;
		_main._isValid = _isValid;
	}	
	
	public void run()
	{
		try
		{
			WDA temp = new WDA();
			if(TextUtils.isEmpty(_deviceOS))
			{
				_deviceOS = "";
			}
			
			if(TextUtils.isEmpty(_deviceID))
			{
				_deviceID = "";
			}
			
			_deviceType = "android";
			int CurrentCall = 12; //always starts at 12
			temp.initWithValues("", _appID,_appVersionName,1,"",_deviceID,_deviceType,false,
					"",CurrentCall,_method,_orderID,_deviceOS,_phone,"","","",_openBrowser,_baseURL);
			
			temp.setqueryString(CreateWDAQueryString(temp));
			temp.setAppVersionCode(_appVersionCode);
			temp.setDeviceName(_deviceName);
			temp.setPackageName(_packageName);
			temp.setStoreFront(_storeFront);
			for(int i=0;i<15;i++)
			{
				if (_method != "STOP")
				{
					temp.setCurrentCall(_current);
					temp.setqueryString(CreateWDAQueryString(temp));
					Connect(temp); //currentCall becomes whatever the returned data dictates// 
				}
				
				if(i==1 && !"".equals(_orderID))
				{
					_isValid = true;
					SetMainOrder();
				}	
			}
			
			if(!"".equals(_orderID))
			{
				_isValid = true;
				SetMainOrder();
			}
		}
		catch(Exception ex)
		{
			_hasError = true;
			_currentException = ex;
		}
	}
	
	private String CreateWDAQueryString(WDA SessionControlVariables)
	{
		String ty = "YES";
		
        if (!SessionControlVariables.getThankYou())
        {
            ty = "NO";
        }
        
        // a random lowercase letter is prepended to the base64 encoded parameters
        char randomChar = doRandomCharacters();
        
        return ("data=" + randomChar + Base64.encodeToString(("deviceID=" + SessionControlVariables.getDeviceID() + "&appVersion=" + SessionControlVariables.getAppVersionName() + "&deviceos=" + SessionControlVariables.getOSVersion() + "&appVersionCode=" + SessionControlVariables.getAppVersionCode() + "&deviceName=" + SessionControlVariables.getDeviceName() + "&packageName=" + SessionControlVariables.getPackageName() + "&storefront=" + SessionControlVariables.getStoreFront() + "&appid=" + SessionControlVariables.getAppID() + "&stage=" + Integer.toString(SessionControlVariables.getCurrentCall()) + "&deviceType=" + SessionControlVariables.getDeviceType() + "&phoneNumber=" + SessionControlVariables.getPhone() + "&ThankYou=" + ty + "&orderid=" + SessionControlVariables.getOrderID() + "&bundleName=" + _bundleName + "&launchNum=" + Integer.toString(_launchNum) + "&staging=" + _staging.toString()).getBytes(), false));
	}
	
	private void ResponseConnect(WDA wdaObj)
	{
        if(wdaObj.getOrderID().equals(_orderID))
        {
        	if (_orderID == null || _orderID.length() <= 10)
        	{
        		//Nothing Here		
        	}
        	else
        	{
        		Succeeded = true;
        	}
        }
        
        HTTPUtility httpUtility = new HTTPUtility();
        WDA tempWDA = new WDA();
        tempWDA.init();
        
        //Evaluate URL/Method
        Boolean par = false;
        int type = 1;
        
        if (wdaObj.getHasData())
        {
        	if(wdaObj.getMode().equals("WEB"))
        	{
        		_ThankYouURL = wdaObj.getURL();
                
        		if (wdaObj.getThankYou())
        		{
        			_method = "WEB";
        			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(wdaObj.getURL()));
        			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			_context.startActivity(browserIntent);
        			tempWDA.setCurrentCall(_current); //At this point, force currentCall from last Return Data from webservices//           	
        		}
        	}
        	else if(wdaObj.getMode().equals("GET"))
         	{
        		_method = "GET";
        		try
        		{
        			Object tmp = (Object)httpUtility.sendGetRequest(wdaObj.getURL(), wdaObj.getqueryString(), wdaObj.getHeaderString(), par, type);
        			tempWDA =new WDA((WDA)tmp); 
        			if(httpUtility.HasError() == true)
	    			{
	    				_hasError = true;
	    				_currentException = httpUtility.CurrentException();	
	    			}
        		}
        		catch(Exception ex)
        		{
        			_hasError = true;
        			_currentException = ex;
        		}
        		tempWDA.setCurrentCall(_current); //At this point, force currentCall from last Return Data from webservices//           	
        		tempWDA.setAppID(_appID);
        		tempWDA.setAppVersionName(_appVersionName);
        		tempWDA.setThankYou(wdaObj.getThankYou());
        		tempWDA.setDeviceID(_deviceID);
        		tempWDA.setOSVersion(_deviceOS);
        		tempWDA.setPhoneNumber(_phone);
        		tempWDA.setOrderID(_orderID);
        		tempWDA.setDeviceType(_deviceType);	                        
         	}
        	else if(wdaObj.getMode().equals("POST"))
        	{
        		_method = "POST";
        		StringReader strReader = new StringReader (wdaObj.getPostData());
	            URL myURL = null;
	            try
	            {
	            	myURL = new URL(wdaObj.getURL());
	            	try
	            	{
	            		tempWDA = new WDA((WDA)httpUtility.sendPostRequest(strReader, myURL, wdaObj.getHeaderString(), false, 1, Integer.toString(wdaObj.getPostData().length())));
	            		if(httpUtility.HasError() == true)
		    			{
		    				_hasError = true;
		    				_currentException = httpUtility.CurrentException();	
		    			}
	            	}
	            	catch(Exception ex)
	            	{
	            		_hasError = true;
	            		_currentException = ex;
	            	}
	            }
	            catch(MalformedURLException eU)
	            {
	            	_hasError = true;
        			_currentException = eU;
	            }
	            	 
	            tempWDA.setAppID(_appID);
	            tempWDA.setAppVersionName(_appVersionName);
	            tempWDA.setThankYou(wdaObj.getThankYou());
	            tempWDA.setDeviceID(_deviceID);
	            tempWDA.setOSVersion(_deviceOS);
	            tempWDA.setPhoneNumber(_phone);
	            tempWDA.setOrderID(_orderID);
	            tempWDA.setDeviceType(_deviceType);	      
        	}
        	if (wdaObj.getAltURL() != "")//Use Alternative Server (if needed) and repeat with same info//
            {
                wdaObj.setURL(wdaObj.getAltURL());
                wdaObj.setAltURL("");
                ResponseConnect(wdaObj);//< a recursive loop essentially until altURL is found to be ""//
            }
        }
	}
	
	private void Connect(WDA wdaObj)
	{
		HTTPUtility httpUtility = new HTTPUtility();
        WDA returnWDAobj = new WDA();
        returnWDAobj.init();        
        
        Boolean par = false;
        int type = 1;
        
        try
	    {
        	if (wdaObj.getCurrentCall() <= wdaObj.getMaxCalls())
	        {
        		if (wdaObj.getMode() != "STOP")
        		{
        			if (wdaObj.getReturnData() == "YES") //use alternative URL 
	            	{
	                    wdaObj.setURL(_returnDataURL);
	                    wdaObj.setqueryString(CreateWDAQueryString(wdaObj));
	            	}
        			if(wdaObj.getMode() == "GET")
	           		{	
        				_method = "GET";
            			par=true;
            			type=1;   
            			returnWDAobj = (WDA) httpUtility.sendGetRequest(wdaObj.getURL(),wdaObj.getqueryString(), wdaObj.getHeaderString(), par, type);
            			_current = returnWDAobj.getCurrentCall();// currentCall taken from last return.. keeps changing each time...//
            			returnWDAobj.setAppID(_appID);
            			returnWDAobj.setAppVersionName(_appVersionName);
            			returnWDAobj.setThankYou(wdaObj.getThankYou());
            			returnWDAobj.setDeviceID(_deviceID);
            			returnWDAobj.setOSVersion(_deviceOS);
            			returnWDAobj.setPhoneNumber(_phone);
            			returnWDAobj.setDeviceType(_deviceType);
            			_orderID = returnWDAobj.getOrderID();
            			
            			String tmpOrderID = _settings.getString("OrderID", "");
            			if(tmpOrderID != _orderID) 
            			{
            				_editor.putString("OrderID", _orderID);
            				if(_editor.commit() == true)
            				{
            					_settings.contains("OrderID");
            				}
            			}
            			if(httpUtility.HasError() == true)
            			{
            				_hasError = true;
            				_currentException = httpUtility.CurrentException();	
            			}
	            	}
	            	
        		}
        		else
        		{
        			_method = "STOP";
        		}
            	
        		if (!(returnWDAobj.getURL().equals("")))
        		{
        			ResponseConnect(returnWDAobj);//Make Actual Connection
        		}
	        }
	    }
	    catch(Exception iCallsExcep)
	    {
	    	_hasError = true;
	    	_currentException = iCallsExcep;
	    }
	}
	
	private char doRandomCharacters()
    {
		char c=0;
		
        for (int i=0; i<10; i++)
        {
        	double randno=Math.random();
            double d  = randno*26.0  + 97;
            c = (char)d;
        }
        return c;
    }
}
