package com.cynotro.rf.code.Data.Content;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a sticker catalogue: one &lt;object resname="..." asin="..." demo="true|false"
 * highlighted="true|false"/&gt; element per sticker. A missing asin means "none", and missing
 * flags mean false.
 */
public class SAXXMLHandler extends DefaultHandler {
	private final List<ObjectDataContent> objectsData = new ArrayList<ObjectDataContent>();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Without namespace awareness localName may be empty, and qName is used then.
		String name = localName == null || localName.length() == 0 ? qName : localName;
		if ("object".equals(name)) {
			objectsData.add(new ObjectDataContent(
					attributes.getValue("resname"),
					attributes.getValue("asin"),
					Boolean.parseBoolean(attributes.getValue("demo")),
					Boolean.parseBoolean(attributes.getValue("highlighted"))));
		}
	}

	public List<ObjectDataContent> getObjectsData() {
		return objectsData;
	}
}
