/*
 * Category tab. It fetches the store's categories when the view is created, or again when
 * ivNoNetwork is tapped, and lists their names. Tapping a category opens the book list titled with
 * its name and filtered by its id, with no keyword.
 */
package com.zalneren.freebook.bookstore.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zalneren.freebook.HttpClient.HttpClient;
import com.zalneren.freebook.MyApplication;
import com.zalneren.freebook.R;
import com.zalneren.freebook.baseactivity.BaseFragment;
import com.zalneren.freebook.book.activity.BookListActivity;

import java.util.List;
import java.util.Map;

/**
 * 分类：书城的分类，点击进入分类的书籍列表
 */
public class BooksortFragment extends BaseFragment {
	private ListView listView;
	private View mydialog, ivNoNetwork;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, container, false);
		listView = (ListView) view.findViewById(R.id.list);
		mydialog = view.findViewById(R.id.mydialog);
		ivNoNetwork = view.findViewById(R.id.ivNoNetwork);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				Map<String, String> sort = (Map<String, String>) parent.getItemAtPosition(position);
				BookListActivity.start(getActivity(), sort.get("name"), sort.get("id"), null);
			}
		});
		ivNoNetwork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSort();
			}
		});
		getSort();
		return view;
	}

	private void getSort() {
		// The shared parameters are sent with no keys added.
		HttpClient.GET_BOOKSORT(MyApplication.getinstance().getParams_2(),
				listHandler("category", listView, mydialog, ivNoNetwork, new OnList() {
					@Override
					public void onList(List<Map<String, String>> list) {
						// Each response replaces the list's adapter, so after a retry only the
						// latest categories show.
						listView.setAdapter(new SimpleAdapter(getActivity(), list, android.R.layout.simple_list_item_1,
								new String[]{"name"}, new int[]{android.R.id.text1}));
					}
				}));
	}
}
