package com.velvotro.android.phoenix.advertising.providers;

import com.velvotro.android.phoenix.utility.tools.PMLog;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
 	There is the constraint that this parser must be used for a service where the result
 	is only one ad. The reason is that, the parser puts both the website url and the url of the image in the same
 	hash map, making it impossible to know which one belongs to which ad.
 */

public class PMMOceanParser extends DefaultHandler {

	/**
	 * Maps local element names to codes. It is static, so all parsers share it, and it is filled
	 * once by the static block.
	 */
	private static Hashtable<String, Short> _elementList = new Hashtable<String, Short>();

	private final static short ELEMENT_CLICK_URL = 2;
	private final static short ELEMENT_IMAGE = 3;

	private StringBuffer _characters;

	/**
	 * If an element repeats, a later one overwrites the earlier value under the same key.
	 */
	private HashMap<String, String> _output = new HashMap<String, String>(); 

	private InputStream _inputStream;
	private SAXParser _parser;

	static {
		_elementList.put("url", ELEMENT_CLICK_URL);
		_elementList.put("img", ELEMENT_IMAGE);
	}

	public PMMOceanParser(InputStream data) {
		_inputStream = data;

		try
		{		
			// Always null in a fresh instance, so each parser builds its own SAXParser.
			if (_parser == null) {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				// Refuse external entities in the downloaded ad XML
				try {
					spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception ex) {
					// If a feature cannot be set, parsing still goes ahead with the factory's
					// defaults.
					PMLog.e("PMMOceanParser: Could not disable external entities", ex);
				}
				_parser = spf.newSAXParser();
			}

		} 		
		catch(SAXException ex) {
			System.out.println("SAXException: " + ex);
			ex.printStackTrace();
		}

		catch(ParserConfigurationException ex) {
			System.out.println("ParseConfigurationException: " + ex);
			ex.printStackTrace();
		}

	}

	/*
	returns a hash map with the ad's website url under "website"
	and the image url under "imageURL"
	 */
	public HashMap<String, String> parse() {
		try {
			if (_parser != null) {
				// Must exist before parsing starts, because characters() appends to it.
				_characters = new StringBuffer();
				_parser.parse(_inputStream, this);
			}
		}
		catch (Exception ex) {
			PMLog.e("PMMOceanParser/parse: Exception parsing xml content from mOcean", ex);
		}

		// Never null. After an error it holds whatever was collected before the failure, possibly
		// nothing.
		return _output;
	}


	@Override
	public void startDocument() throws SAXException {

	}

	//this method fires every time an xml tag is found
	@Override
	public void startElement(String uri, String name,
			String qName, Attributes atts) throws SAXException {
		// Text before the element, such as indentation, is not part of its value
		_characters.setLength(0);
	}

	//this is triggered by characters inside the current tag
	@Override
	public void characters(char[] buf, int offset, int len)
			throws SAXException {
		_characters.append(buf, offset, len);
	}

	@Override
	public void endElement(String uri, String name, String qName)
			throws SAXException {
		if (_elementList.containsKey(qName)) {
			switch (_elementList.get(qName)) {
			case ELEMENT_CLICK_URL:
				_output.put("website", _characters.toString());
				break;
			case ELEMENT_IMAGE:
				_output.put("imageURL", _characters.toString());
				break;
			}
		}

		_characters.setLength(0);
	}

	@Override
	public void endDocument() throws SAXException {
	}
}
