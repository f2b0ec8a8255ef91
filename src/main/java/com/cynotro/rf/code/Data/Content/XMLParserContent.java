package com.cynotro.rf.code.Data.Content;

import android.content.res.Resources;

import com.cynotro.rf.code.Util.Analytics.GAHelper;
import com.cynotro.rf.version.normal.R;

import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Loads object data lists from XML resources with SAX.
 */
public class XMLParserContent {
	// simple static method for parsing objects data
	public static List<ObjectDataContent> parse(InputSource is) {
		//Create a new SAX parser.
		SAXParser saxparser;
		// This stays null if parsing fails, so callers must handle a null result.
		List<ObjectDataContent> objectsData = null;
		
		try {
			saxparser = SAXParserFactory.newInstance().newSAXParser();
			
			//Get the XML Reader of the SAX Parser we created.
			XMLReader xmlReader = saxparser.getXMLReader();
			
			//Create a new ContentHandler and apply it to the XML-Reader
			SAXXMLHandler saxHandler = new SAXXMLHandler();
			xmlReader.setContentHandler(saxHandler);
			
			//Parse the xml data.
			xmlReader.parse(is);
			
			//The handler now provides the parsed data to us.
			objectsData = saxHandler.getObjectsData();
			
		} catch (Throwable t) { GAHelper.SendE(t, true); }
		
		return objectsData;
	}
	
	/**
	 * Maps each group to its raw XML resource; any other group leaves the source null and gives a
	 * null result.
	 */
	public static List<ObjectDataContent> parse(ObjectDataHelper.ObjectDataGroup odg, Resources res) {
		
		InputSource is = null;
		
		switch(odg){
			case ZOMBIE	 : is = new InputSource(res.openRawResource(R.raw.objects_data_zombie)); 	break;
			case MASKS	 : is = new InputSource(res.openRawResource(R.raw.objects_data_masks)); 	break;
			case EVIL	 : is = new InputSource(res.openRawResource(R.raw.objects_data_evil)); 		break;
			case WEAPON	 : is = new InputSource(res.openRawResource(R.raw.objects_data_weapons));	break;
			case BODY	 : is = new InputSource(res.openRawResource(R.raw.objects_data_body)); 		break;
			case HOLIDAY : is = new InputSource(res.openRawResource(R.raw.objects_data_holiday));	break;
			case ALIENS  : is = new InputSource(res.openRawResource(R.raw.objects_data_aliens));	break;
			// With no resource the source stays null, and parse reports the error and returns
			// null.
			default      : break;
		}
		
		try {
			return parse(is);
		} finally {
			// The raw resource stream is closed once it has been parsed.
			if (is != null) {
				try { is.getByteStream().close(); } catch (java.io.IOException e) { GAHelper.SendE(e, false); }
			}
		}
	}
}
