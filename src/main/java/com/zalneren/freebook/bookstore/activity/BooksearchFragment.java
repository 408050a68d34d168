/*
 * Search tab. The search button trims the typed keyword and either shows a toast when it is empty
 * or opens the book list with the keyword and no category id. Below it, a grid of hot words is
 * fetched when the view is created and again on each tap of ivNoNetwork. A tapped hot word opens
 * the detail screen by name only, with the source "search".
 */
package com.zalneren.freebook.bookstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.zalneren.freebook.HttpClient.HttpClient;
import com.zalneren.freebook.MyApplication;
import com.zalneren.freebook.R;
import com.zalneren.freebook.baseactivity.BaseFragment;
import com.zalneren.freebook.book.activity.BookListActivity;
import com.zalneren.freebook.book.activity.BookdetailActivity;

import java.util.List;
import java.util.Map;

/**
 * 搜索：按关键字搜索书籍，以及热门搜索词
 */
public class BooksearchFragment extends BaseFragment {
	private EditText etSearch;
	private GridView gvHotWords;
	private View mydialog, ivNoNetwork;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_booksearch, container, false);
		etSearch = (EditText) view.findViewById(R.id.etSearch);
		gvHotWords = (GridView) view.findViewById(R.id.gvHotWords);
		mydialog = view.findViewById(R.id.mydialog);
		ivNoNetwork = view.findViewById(R.id.ivNoNetwork);
		view.findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed so a keyword of only spaces counts as empty and shows the toast.
				String keyword = etSearch.getText().toString().trim();
				if (keyword.length() == 0) {
					Toast.makeText(getActivity(), R.string.please_input_keyword, Toast.LENGTH_SHORT).show();
				} else {
					// The category id is null here, while the sort tab passes an id and a null
					// keyword.
					BookListActivity.start(getActivity(), getString(R.string.serach_result), null, keyword);
				}
			}
		});
		gvHotWords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				Map<String, String> word = (Map<String, String>) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), BookdetailActivity.class);
				intent.putExtra("into_info", "search");
				// Only the name is sent; unlike the recommend tab there is no id, author or info.
				intent.putExtra("name", word.get("name"));
				startActivity(intent);
			}
		});
		ivNoNetwork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getHotWords();
			}
		});
		getHotWords();
		return view;
	}

	private void getHotWords() {
		// The shared parameters are sent with no keys added.
		HttpClient.GET_TOPHOST(MyApplication.getinstance().getParams_2(),
				listHandler("keyword", gvHotWords, mydialog, ivNoNetwork, new OnList() {
					@Override
					public void onList(List<Map<String, String>> list) {
						// A new SimpleAdapter for each response shows each map's "name" value in a
						// one-line row and replaces any previous adapter.
						gvHotWords.setAdapter(new SimpleAdapter(getActivity(), list, android.R.layout.simple_list_item_1,
								new String[]{"name"}, new int[]{android.R.id.text1}));
					}
				}));
	}
}
