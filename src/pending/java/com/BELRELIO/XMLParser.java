/*
 * Parses XML responses with SAX into the library's model objects. readWDAConfig fills a WDA from
 * elements such as URL, OrderID, MaxStages and Method, and readFileListConfig builds a
 * DirectoryListing of directory names and file entries. Each method creates its own parser and an
 * anonymous handler whose callbacks write into state shared through this object's fields: the
 * current element name, the FileList being filled and the directory and file lists. Neither method
 * throws; failures set _hasError and _currentException, which callers read through HasError and
 * CurrentException.
 */
package com.BELRELIO;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParser  
{
	// names of the XML tags
	static final String ITEM = "Class1";
	static final String URL = "URL";
	static final String ORDER = "OrderID";
	static final String ALTURL = "AlternateURL";
	static final String MAX = "MaxStages";
	static final String METHOD = "Method";
	static final String POSTDATA = "PostData";
	static final String CURRENT = "CurrentStage";
	static final String RETURNDATA = "ReturnData";
	static final String HEADERS = "Headers";
	
	/**
	 * Holds the interned name of the element most recently opened and is set back to "" at every
	 * end tag, so text after a closing tag matches no field.
	 */
	private String _currElement ="";
	
	
	/**
	 * The FileList that readFileListConfig is currently filling; it is swapped for a new one after
	 * each File element and is not reset at the start of a call.
	 */
	private FileList items = new FileList();
	private Exception _currentException;
	private DirectoryListing ret;
	/**
	 * True from a Directories start tag until a Files start tag, and picks which branch of the
	 * file-list handler receives character text.
	 */
	private Boolean Dir;
	private ArrayList<String> d;
	private ArrayList<FileList> f;
	private int curr = 0;		
	/**
	 * Nothing in this class sets it back to false, so once a parse fails it stays true for the
	 * life of the object.
	 */
	private Boolean _hasError = false;
	
	
	public  Exception CurrentException()
	{
		return _currentException;
	}
			
	public  Boolean HasError()
	{
		return _hasError;
	}
	
	/**
	 * Returns the WDA in every case, holding whatever values were read before any error stopped
	 * the parse.
	 */
	public WDA readWDAConfig(InputStream in)
	{		
		WDA items  = new WDA();
		items.init();
    	try
    	{
    		// First create a new XMLReader from JAXP
    		SAXParserFactory  inputFactory = SAXParserFactory.newInstance();
    		SAXParser sx = inputFactory.newSAXParser();
    		XMLReader xr = sx.getXMLReader();
    		// do not resolve external entities; ignore readers that do not know these features
    		try
    		{
    			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
    			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		}
    		catch (SAXException ignored)
    		{
    		}

    		// create our own DefaultHandler to catch parsing events
    		InputSource is = new InputSource(in); 
    		
    		items.init();
    		DefaultHandler handler = new DefaultHandler()
    		{    			
    			
    			private StringBuilder _text = new StringBuilder();

    			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
                {                    

                    // Interning makes the == comparisons below against the string constants match
                    // names that are equal in content.
                    _currElement = qName.intern();
                    // Clears the numeric buffer so digits from an earlier element do not run into
                    // this one.
                    _text.setLength(0);
                }

                public void endElement(String uri, String localName, String qName) throws SAXException
                {
                	curr++;
                	_currElement = "";
                }

                public void characters(char[] ch, int start, int length) throws SAXException
                {
                // try to add to the item info here                    
                	// ignore white space between elements
	                 if (new String(ch, start, length) != System.getProperty("line.separator") && new String(ch, start, length)  != "\n") 
	                 {	                	
		                 if(_currElement == URL && length > 0 && new String(ch, start, length) != "")
		                 {
		                	 // Appends rather than replaces, so a value the parser hands over in
		                	 // several chunks is joined back into one string.
		                	 items.setURL(items.getURL() + (new String(ch, start, length)));
		                	 items.setHasData( true);		                	
		                 }
		                 if(_currElement == ALTURL && new String(ch, start, length) != "")
		                 {
		                	 items.setAltURL(items.getAltURL() + (new String(ch, start, length)));
		                 }
		                 if(_currElement == MAX && length > 0)
		                 {
		                	 // Digits build up across chunks and the value is parsed again on each
		                	 // one: chunks "1" then "2" set 1 and then 12. Text that is not a
		                	 // number makes parseInt throw, which the general catch turns into
		                	 // _hasError.
		                	 _text.append(ch, start, length);
		                	 if (_text.toString().trim().length() > 0)
		                	 {
		                		 items.setMaxCalls(Integer.parseInt(_text.toString().trim()));
		                	 }
		                 }
		                 if(_currElement == METHOD && new String(ch, start, length) != "")
		                 {		                	 
		                	 // Each chunk replaces the previous value, so the stored mode is the
		                	 // last chunk delivered for the element; the same holds for PostData,
		                	 // ReturnData and Headers.
		                	 items.setMode((new String(ch, start, length)));
		                 }
		                 if(_currElement == POSTDATA && new String(ch, start, length) != "")
		                 {		                	 
		                	 items.setPostData((new String(ch, start, length)));
		                 }
		                 if(_currElement == CURRENT && length > 0)
		                 {
		                	 _text.append(ch, start, length);
		                	 if (_text.toString().trim().length() > 0)
		                	 {
		                		 items.setCurrentCall(Integer.parseInt(_text.toString().trim()));
		                	 }
		                 }
		                 if(_currElement == RETURNDATA && new String(ch, start, length) != "")
		                 {
		                	 items.setReturnData(new String(ch, start, length));
		                 }
		                 if(_currElement == HEADERS && new String(ch, start, length) != "")
		                 {
		                	 items.setHeaderString(new String(ch, start, length));
		                 }
		                 if(_currElement == ORDER && new String(ch, start, length) != "")
		                 {
			                 if(_currElement == ORDER && length > 0)
				             {
		                	 	if (new String(ch, start, length) != "")
		                	 	{
		                	 		// Appended like URL, and marks the WDA as holding data.
		                	 		items.setOrderID(items.getOrderID() + (new String(ch, start, length)));
		                	 		items.setHasData( true);
		                	 	}
				             }
		                 }
		            }
                }
            };
  
          if (is.toString().length() > 0)
          {// Set the ContentHandler on our XMLReader
        	xr.setContentHandler(handler);
          // launch the parser for out input source
        	xr.parse(is);
          }
    	}
    	catch (ParserConfigurationException e)
    	{
    		 _hasError = true;
	         _currentException = e;
    	}
		catch (SAXException e)
		{
			 _hasError = true;
	         _currentException = e;
		}
		catch (FactoryConfigurationError e)
		{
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
        return items;
	}
	

    
	/**
	 * Returns a listing with directory names in one list and FileList entries in the other; its
	 * path is always set to "".
	 */
	public DirectoryListing readFileListConfig(InputStream in)
	{	
    	try
    	{
    		// The listing and both lists are created before parsing begins, so after a parse error
    		// the returned listing still holds the entries gathered up to that point.
    		Dir = false;
    		ret = new DirectoryListing();
    		f = new ArrayList<FileList>();
    		d = new ArrayList<String>();

    		// First create a new XMLReader from JAXP
    		SAXParserFactory  inputFactory = SAXParserFactory.newInstance();
    		SAXParser sx = inputFactory.newSAXParser();
    		XMLReader xr = sx.getXMLReader();
    		// do not resolve external entities; ignore readers that do not know these features
    		try
    		{
    			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
    			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		}
    		catch (SAXException ignored)
    		{
    		}

    		// create our own DefaultHandler to catch parsing events
    		InputSource is = new InputSource(in);
    		DefaultHandler handler = new DefaultHandler()
    		{
    			
    			
    			private StringBuilder _text = new StringBuilder();

            	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
                {                    

                    _currElement = qName.intern();
                    _text.setLength(0);
                    // Only these two section tags change Dir; tags nested inside a section leave
                    // it as it is.
                    if (_currElement.equals("Directories"))
                    {
                    	Dir = true;
                    }
                    if (_currElement.equals("Files"))
                    {
                    	Dir = false;
                    }

                    
                }

                public void endElement(String uri, String localName, String qName) throws SAXException
                {                                

                    // each finished File element is one entry of the list
                    if (qName.equals("File")) 
                    {
                    	// Ending a File element closes one entry: the filled FileList goes into f
                    	// and a new one takes its place for the next entry.
                    	f.add(items);
                         
                    	items = new FileList();
                    }
                    curr++;
                    _currElement = "";
                    
                }

                public void characters(char[] ch, int start, int length) throws SAXException
                {
                // try to add to the item info here
                	if (Dir == true)
                	{
                		if (new String(ch, start, length) != System.getProperty("line.separator") && new String(ch, start, length)  != "\n" && new String(ch, start, length)  != "")
                		{
                			// ignore white space between elements
                            if (_currElement == "string")
                            {
                            	// Each character chunk of a string element in the Directories
                            	// section is added as its own entry of d.
                            	d.add(new String(ch, start, length));
                            }
                            
                		} 
                	}
                	else 
                	{
        	                // ignore white space between elements
        	                if (new String(ch, start, length) != System.getProperty("line.separator") && new String(ch, start, length)  != "\n") 
        	                {
        		                 // Text builds up from the element's start tag, so the setters
        		                 // below receive the whole value seen so far even when it arrives
        		                 // in pieces.
        		                 _text.append(ch, start, length);
        		                 if(_currElement == "Path" && length > 0 && new String(ch, start, length) != "")
        		                 {
        		                	 items.setPath(_text.toString());
        		                 }
        		                 if(_currElement == "size_bytes" && new String(ch, start, length) != "")
        		                 {
        		                	 items.setSize_Bytes(_text.toString());
        		                 }
        		                 if(_currElement == "modification_timestamp" && length > 0)
        		                 {
        		                	 items.setMod_Time(_text.toString());
        		                 }
        		            }
                		}
                	}
        };
  
          if (is.toString().length() > 0)
          {// Set the ContentHandler on our XMLReader
        	  xr.setContentHandler(handler);
          // launch the parser for out input source
        	  xr.parse(is);
          }
    	}
		catch (ParserConfigurationException e)
    	{
    		 _hasError = true;
	         _currentException = e;
    	}
		catch (SAXException e)
		{
			 _hasError = true;
	         _currentException = e;
		}
		catch (FactoryConfigurationError e)
		{
			 // Only the flag is set here, so CurrentException may still return an earlier
			 // exception or null.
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
    	// The listing gets the lists being filled by the handler rather than copies.
    	ret.set_directories(d);
		ret.set_files(f);
		ret.set_path("");		
		return ret;
    }		
}
