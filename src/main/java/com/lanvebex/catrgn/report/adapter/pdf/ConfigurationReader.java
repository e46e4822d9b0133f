package com.lanvebex.catrgn.report.adapter.pdf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX XML reader to read an FOP configuration file.
 */
public class ConfigurationReader extends DefaultHandler
{
  /**
   * Holds the attributes of the latest searched element started; SAX parsers may reuse this
   * object, so it is read in endElement while it is still for the same element.
   */
  private Attributes attributes;
  
	/**
	 * Results Map.
	 */
  private Map<String,String> parameters = new HashMap<>();
  
	/**
	 * List of Strings indicating the parameters to search for.
	 */
	private List<String> searchedParameters;
	
	/**
	 * Special Object allowing to concatenate the different results during the reading process.
	 */
	private StringBuffer stringBuffer;

	/**
	 * Structor sets the parameters to search for.
	 */
	public ConfigurationReader(List<String> parameters)
	{
		this.searchedParameters = parameters;
	}

	/**
	 * Fills the special class-scoped Object with the data comprised from the beginning to the end of the current statement.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		// Text is only collected inside a searched element; any other text is ignored.
		if(stringBuffer!=null) 
		{
			String data = new String(ch,start,length);
			stringBuffer.append(data);
		}
	}

	/**
	 * Indicates the end of current statement and searches for its inclusion in the list of searched parameters to complete the result Map.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// Nested searched elements share one buffer, so the inner end clears it and the outer end
		// then hits a null buffer.
		if(searchedParameters.contains(qName))
		{
			// fill result map with results
			parameters.put(qName,stringBuffer.toString());
      
      for (int i=0;i<attributes.getLength();i++)
        parameters.put(qName+"@"+attributes.getQName(i),attributes.getValue(i));
      
			// purge special Object
			stringBuffer = null;
		}
	}

	/**
	 * Returns the searched parameters and their values if any found.
	 * 
	 * @return A Map of String.
	 */
	public Map<String,String> getParameters()
	{
		return parameters;
	}

	/**
	 * Sets the special Object as a new StringBuffer when a someone of the searched parameters is found.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if(searchedParameters.contains(qName))
		{
      this.attributes = attributes;
			// A new buffer drops any text collected for an earlier element with no matching end.
			stringBuffer = new StringBuffer();
		}
	}
}
