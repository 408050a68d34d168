/*
 * Runs one GET on a background thread with the app's common params plus bookid and push, and
 * returns true only for HTTP 200. The request URL is the chosen address with the params' string
 * form appended as the query.
 */
package com.zalneren.freebook.services;

import android.os.AsyncTask;

import com.loopj.android.http.RequestParams;
import com.zalneren.freebook.HttpClient.HttpUrls;
import com.zalneren.freebook.MyApplication;
import com.zalneren.freebook.utils.L;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tells the server that a book joined the shelf ("JOIN", carebook) or left it ("MOVE",
 * deletebook); execute takes the push flag, "1" or "0".
 */
public class RemoveAndJoin extends AsyncTask<String, Void, Boolean> {
	private static final String TAG = "RemoveAndJoin";
	private final String type;
	private final String bookId;

	public RemoveAndJoin(String type, String bookId) {
		this.type = type;
		this.bookId = bookId;
	}

	@Override
	protected Boolean doInBackground(String... push) {
		RequestParams params = MyApplication.getinstance().getParams_2();
		params.put("bookid", bookId);
		// execute must be given at least one argument, because this read sits outside the try.
		params.put("push", push[0]);
		// Any type other than JOIN goes to the removal URL.
		String uri = "JOIN".equals(type) ? HttpUrls.PUSH_TO_BOOKSHELF : HttpUrls.REMOVE_FROM_BOOKSHELF_URI;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(uri + "?" + params).openConnection();
			boolean ok = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
			conn.disconnect();
			return ok;
		} catch (Exception e) {
			L.i(TAG, type + " " + bookId + " 失败:" + e);
			return false;
		}
	}
}
