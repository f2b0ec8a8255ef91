/*
 * Parses a raw XML resource with SAX into one ScreamfaceProject per project element, in document
 * order; an absent attribute is passed on as null.
 */
package com.cynotro.rf.code.Ad.Crosspromo.XML;

import android.content.res.Resources;

import com.cynotro.rf.code.Ad.Crosspromo.ScreamfaceProject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the samples list: one &lt;project left="drawable" right="drawable" sound="raw"/&gt;
 * element per sample.
 */
public class ProjectDataXMLParser {
	public static List<ScreamfaceProject> Parse(Resources res, int rawId) throws Exception {
		final List<ScreamfaceProject> projects = new ArrayList<ScreamfaceProject>();
		InputStream in = res.openRawResource(rawId);
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					// Both names are checked because the element name arrives in qName or in
					// localName, depending on whether the parser is namespace-aware.
					if ("project".equals(qName) || "project".equals(localName)) {
						projects.add(new ScreamfaceProject(attributes.getValue("left"), attributes.getValue("right"),
								new ScreamfaceProject.SoundData(attributes.getValue("sound"))));
					}
				}
			});
		} finally {
			// Runs even when parsing throws; the exception still reaches the caller.
			in.close();
		}
		return projects;
	}
}
