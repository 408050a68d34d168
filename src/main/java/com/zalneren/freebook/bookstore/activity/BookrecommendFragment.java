/*
 * Recommended-books list. Each time the view is created it requests the first page of ten novel
 * recommendations and passes mydialog and ivNoNetwork, with a callback, to the listHandler of the
 * base fragment, which delivers the rows to show. Tapping a row opens the detail screen with that
 * row's id, name, author and info and the source "recommend"; tapping ivNoNetwork repeats the
 * request.
 */
package com.zalneren.freebook.bookstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.zalneren.freebook.HttpClient.HttpClient;
import com.zalneren.freebook.MyApplication;
import com.zalneren.freebook.R;
import com.zalneren.freebook.baseactivity.BaseFragment;
import com.zalneren.freebook.book.activity.BookdetailActivity;
import com.zalneren.freebook.book.adapter.BooklistAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 推荐：推荐的书籍，点击进入详情
 */
public class BookrecommendFragment extends BaseFragment {
	/**
	 * Starts empty and is replaced, not filled, by each response, so the click listener reads the
	 * same list the adapter last received.
	 */
	private List<Map<String, String>> books = new ArrayList<Map<String, String>>();
	private BooklistAdapter adapter;
	private ListView listView;
	private View mydialog, ivNoNetwork;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, container, false);
		listView = (ListView) view.findViewById(R.id.list);
		mydialog = view.findViewById(R.id.mydialog);
		ivNoNetwork = view.findViewById(R.id.ivNoNetwork);
		// The adapter is created before the first request, so any response has an adapter to
		// update.
		adapter = new BooklistAdapter(getActivity(), books);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), BookdetailActivity.class);
				intent.putExtra("into_info", "recommend");
				// position indexes books, which matches the rows on screen because adapter.update
				// is always given this same list.
				intent.putExtra("id", books.get(position).get("id"));
				intent.putExtra("name", books.get(position).get("name"));
				intent.putExtra("author", books.get(position).get("author"));
				intent.putExtra("info", books.get(position).get("info"));
				startActivity(intent);
			}
		});
		ivNoNetwork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getRecommend();
			}
		});
		getRecommend();
		return view;
	}

	private void getRecommend() {
		RequestParams params = MyApplication.getinstance().getParams_2();
		params.put("cat", "novel");
		// Always page 1 of 10 items; no later pages are requested.
		params.put("pageidx", 1);
		params.put("numperpage", 10);
		HttpClient.GET_RECOMMENDTITLE(params, listHandler("book", listView, mydialog, ivNoNetwork, new OnList() {
			@Override
			public void onList(List<Map<String, String>> list) {
				// The field and the adapter get the new list together, keeping clicks and rows in
				// step.
				books = list;
				adapter.update(books);
			}
		}));
	}
}
