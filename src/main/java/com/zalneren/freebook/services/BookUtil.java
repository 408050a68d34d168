package com.zalneren.freebook.services;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a downloaded book file: &lt;book&gt; with one &lt;chapter id content/&gt; a chapter.
 */
public class BookUtil {
	private static final BookUtil ourInstance = new BookUtil();

	public static BookUtil ourInstace() {
		return ourInstance;
	}

	/**
	 * The chapters in order, each a map with "id" and "content" (the chapter's title); an
	 * unreadable file gives the chapters read before the fault.
	 */
	public List<Map<String, String>> getItems(File file) {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "utf-8");
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && parser.getName().equals("chapter")) {
					Map<String, String> item = new HashMap<String, String>();
					item.put("id", parser.getAttributeValue(null, "id"));
					item.put("content", parser.getAttributeValue(null, "content"));
					items.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
		return items;
	}
}
