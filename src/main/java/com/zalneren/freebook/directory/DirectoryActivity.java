/*
 * Reads the chapter list from <cache>/<bookid>/<bookid>.xml, the file TaskService downloads, and
 * shows each chapter's title in a single-choice list with the current chapter checked and scrolled
 * into view. When the file is missing or unreadable, BookUtil returns no items and the list is
 * empty.
 */
package com.zalneren.freebook.directory;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalneren.freebook.baseactivity.BaseActivity;
import com.zalneren.freebook.beans.Mark;
import com.zalneren.freebook.library.ZLlibrary;
import com.zalneren.freebook.services.BookUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The book's chapters; the chosen one becomes the reading position and the result is 1.
 */
public class DirectoryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String bookid = getIntent().getStringExtra("bookid");
		// Defaults to the first chapter when the caller gives no order.
		int order = getIntent().getIntExtra("order", 0);
		final List<Map<String, String>> items = BookUtil.getInstance().getItems(
				new File(ZLlibrary.getInstance().getBookCache(bookid), bookid + ".xml"));
		List<String> titles = new ArrayList<String>();
		for (Map<String, String> item : items) {
			titles.add(item.get("content"));
		}
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1, titles));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setItemChecked(order, true);
		listView.setSelection(order);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The mark takes the list position as the chapter order, page 0 and no text.
				// BookReader.findPage therefore has no text to search, falls back to the page
				// number and opens the chosen chapter at its first page.
				ZLlibrary.getInstance().saveautomark(bookid,
						new Mark(position, items.get(position).get("id"), 0, null));
				setResult(1);
				finish();
			}
		});
		setContentView(listView);
	}
}
