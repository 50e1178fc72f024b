package com.BELRELIO;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public class HTTPUtility {

private Boolean _hasError = false;
private Exception _currentException;
	
	public HTTPUtility()
	{
		
	}
	
	public Exception CurrentException()
	{
		return _currentException;
	}
	
	public Boolean HasError()
	{
		return _hasError;
	}
	
	public  Object sendGetRequest(String endpoint, String requestParameters, String headers, Boolean par, int type) throws Exception
	{
		Object result = new Object();
	
		result = sendRequest(null, null, headers, par, type, "", "GET", requestParameters, endpoint);
		
		return result;
	}
	
	public Object sendPostRequest(Reader data, URL endpoint, String headers, Boolean par, int type, String postLength) throws Exception
	{
		Object result = new Object();
		
		result = sendRequest(data, endpoint, headers, par, type, postLength, "POST", "", "");
		
		return result;
	}
	
	private Object sendRequest(Reader data, URL endpoint, String headers, Boolean par, int type, String postLength, String method, String requestParameters, String url) throws Exception
	{
		HttpURLConnection connection = null;
		Object result = new Object();
		XMLParser xmlParser = new XMLParser();
		
		if(method == "POST")
		{
			try
			{
				connection = (HttpURLConnection)endpoint.openConnection();
				if(headers.length() > 0)
				{
					String headersSplit[] = headers.split("#");
					for(int i = 0; i < headersSplit.length; i++)
					{
						String keyValPair[] = headersSplit[i].split(":");
						connection.setRequestProperty(keyValPair[0], keyValPair[1]);
					}
				}			
				try
				{
					connection.setRequestMethod("POST");
				}
				catch(ProtocolException pe)
				{
				}
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setUseCaches(false);
				connection.setAllowUserInteraction(false);
				connection.setRequestProperty("Content-type", "text/xml; charset=" + "UTF-8");
				connection.setRequestProperty("Content-Length", postLength);
				
	            OutputStream out = connection.getOutputStream();
	            try
	            {
	            	Writer writer = new OutputStreamWriter(out, "UTF-8");
		            pipe(data, writer);
		            writer.close();
	            }
                catch (IOException e)
                {
                	_hasError = true;
                	_currentException = e;
                }
                finally
                {
                	if (out != null)
                	{ 
                		out.close(); 
                	}
                }
                
                if(par == true)
                {
                	if(type == 1)
                	{
                		new WDA().init();
                		result = (WDA)xmlParser.readWDAConfig(connection.getInputStream());
                		if(xmlParser.HasError() == true)
                		{
                			_hasError = true;
                			_currentException = xmlParser.CurrentException();	
                		}
                	}
                	else if(type == 2)
                	{
                		result = new DirectoryListing();
                		result = (DirectoryListing)xmlParser.readFileListConfig(connection.getInputStream());
                		if(xmlParser.HasError() == true)
                		{
                			_hasError = true;
                			_currentException = xmlParser.CurrentException();	
                		}
                	}
                	else
                	{
                		result = connection.getInputStream();
                	}
                }
			}
			catch(IOException ie)
			{
				_hasError = true;
				_currentException = ie;
			}
			finally
			{
				if(connection != null && !(result instanceof InputStream))
				{
					connection.disconnect();
				}
			}
		}
		else
		{
			if(url != "" && (url.startsWith("http://") || url.startsWith("https://")))
			{
				try
				{
					String urlString = url;
					if(requestParameters != null && requestParameters.length()>0) 
					{
						urlString += "?" + requestParameters;
					}
					HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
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
	                	if(type == 1)
	                	{
	                		new WDA().init();
	                		
	                		result = (WDA)xmlParser.readWDAConfig(xml);
	                		
	                		if(xmlParser.HasError() == true)
	                		{
	                			_hasError = true;
	                			_currentException = xmlParser.CurrentException();	
	                		}
	                	}
	                	else if(type == 2)
	                	{
	                		result = new DirectoryListing();
	                		result = (DirectoryListing)xmlParser.readFileListConfig(xml);
	                		if(xmlParser.HasError() == true)
	                		{
	                			_hasError = true;
	                			_currentException = xmlParser.CurrentException();	
	                		}
	                	}
	                	if(type == 3)
	                	{
	                		result = xml;
	                		if(xmlParser.HasError() == true)
	                		{
	                			_hasError = true;
	                			_currentException = xmlParser.CurrentException();	
	                		}
	                	}
	                }
				}
				catch(Exception ex)
				{
					_hasError = true;
					_currentException = ex;
				}
			}
		}
		
		return result;
	}

    private static void pipe(Reader reader, Writer writer) throws IOException
    {
            char[] buf = new char[1024];
            int read = 0;
            while ((read = reader.read(buf)) >= 0)
            {
                    writer.write(buf, 0, read);
            }
            writer.flush();
    }
    
	 public InputStream sendGetFileRequest(String requestParameters, String url) throws Exception
	{
		InputStream result = null;
		
		if(url != "" && (url.startsWith("http://") || url.startsWith("https://")))
		{
			try
			{
				String urlString = url;
				if(requestParameters != null && requestParameters.length()>0) 
				{
					urlString += "?" + requestParameters;
				}
				URL myURL = new URL(urlString);
				HttpURLConnection myURLConnection = (HttpURLConnection)myURL.openConnection();
				result = myURLConnection.getInputStream();
			}
			catch(Exception ex)
			{
				_hasError = true;
				_currentException = ex;
			}
		}
		
		return result;
	}

}
