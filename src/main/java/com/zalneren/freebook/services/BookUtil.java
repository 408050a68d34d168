/*
 * Parses a book file with an XmlPullParser into one attribute map per matching element. getItems
 * wraps this for the chapter list and turns any read or parse error into an empty list, which
 * callers see as a book with no chapters.
 */
package com.zalneren.freebook.services;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a downloaded book file: &lt;book&gt; with one &lt;chapter id content/&gt; a chapter.
 */
public class BookUtil {
	private static final BookUtil ourInstance = new BookUtil();

	public static BookUtil getInstance() {
		return ourInstance;
	}

	/**
	 * The chapters in order, each a map with "id" and "content" (the chapter's title); none when
	 * the file cannot be read.
	 */
	public List<Map<String, String>> getItems(File file) {
		try {
			return parseList(Files.readAllBytes(file.toPath()), "chapter");
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<Map<String, String>>();
		}
	}

	/**
	 * One map of attributes for each element named tag, in document order.
	 */
	public static List<Map<String, String>> parseList(byte[] xml, String tag) throws Exception {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new ByteArrayInputStream(xml), "utf-8");
		// Walks every event to the end of the document. Any element named tag, at any depth, adds
		// a map, so <chapter id="7" content="One"/> gives {id=7, content=One}.
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type == XmlPullParser.START_TAG && parser.getName().equals(tag)) {
				Map<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					// An attribute the element lacks is simply absent from the map.
					map.put(parser.getAttributeName(i), parser.getAttributeValue(i));
				}
				list.add(map);
			}
		}
		return list;
	}
}
