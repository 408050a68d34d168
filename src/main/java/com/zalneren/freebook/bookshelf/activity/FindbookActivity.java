/*
 * Collects a book name and an author and submits them as a book request through
 * HttpClient.GET_FINDBOOK. Each pair that succeeds is stored in a local search database so that
 * the same pair is refused later. The right title view runs the checks and sends the request. The
 * left title view and the back key close the screen with a slide animation. A static flag, set in
 * the response handler's onStart and cleared in onFinish, blocks a second submit while one is in
 * flight.
 */
package com.zalneren.freebook.bookshelf.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneren.freebook.HttpClient.HttpClient;
import com.zalneren.freebook.MyApplication;
import com.zalneren.freebook.R;
import com.zalneren.freebook.baseactivity.BaseActivity;
import com.zalneren.freebook.db.biz.SearchSQLitehandler;
import com.zalneren.freebook.db.dao.SearchSQLiteDao;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class FindbookActivity extends BaseActivity {
	private TextView titleLeft, titleRight;
	private EditText etFindBookName, etFindBookAuthor;
	/**
	 * Static, so it is shared by every instance of this activity; it is true from the handler's
	 * onStart until its onFinish.
	 */
	private static boolean isCommitUnfinished = false;
	/**
	 * Static fields that the success callback reads when the response arrives, so it records
	 * whatever values they hold at that moment.
	 */
	private static String authorname, bookName;
	private SearchSQLitehandler searchSQLitehandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findbook);
		// The database helper must exist before any click, since the submit path queries it first.
		searchSQLitehandler = new SearchSQLiteDao(this);
		findview();
		init();
		setclicklistener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void findview() {
		titleLeft = (TextView) findViewById(R.id.titleLeft);
		titleRight = (TextView) findViewById(R.id.titleRight);
		etFindBookName = (EditText) findViewById(R.id.etFindBookName);
		etFindBookAuthor = (EditText) findViewById(R.id.etFindBookAuthor);
	}

	private void init() {

	}

	private void setclicklistener() {
		titleLeft.setOnClickListener(clickListener);
		titleRight.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleLeft:
				finish();
				overridePendingTransition(R.anim.enter_left_to_right,
						R.anim.exit_left_to_right);
				break;
			case R.id.titleRight:
				// Both inputs are trimmed, so text made only of whitespace counts as empty in the
				// checks below.
				authorname = etFindBookAuthor.getText().toString().trim();
				bookName = etFindBookName.getText().toString().trim();
				// The duplicate check runs before the in-flight and empty checks, so a pair
				// already recorded gets the committed message first.
				if (searchSQLitehandler.isexists(authorname, bookName)) {
					Toast.makeText(FindbookActivity.this,
							R.string.hasebean_commit, Toast.LENGTH_LONG).show();
				} else if (isCommitUnfinished) {
					Toast.makeText(FindbookActivity.this,
							R.string.is_commit_unfinish, Toast.LENGTH_LONG)
							.show();
				} else if (TextUtils.isEmpty(bookName)) {
					Toast.makeText(FindbookActivity.this,
							R.string.please_input_book_name, Toast.LENGTH_LONG)
							.show();
				} else if (TextUtils.isEmpty(authorname)) {
					Toast.makeText(FindbookActivity.this,
							R.string.please_input_authoe_name,
							Toast.LENGTH_LONG).show();
				} else {
					// The shared parameter set from getParams_2 gets the two search fields added
					// before the GET request.
					RequestParams params = MyApplication.getinstance()
							.getParams_2();
					params.put("bookname", bookName);
					params.put("author", authorname);
					HttpClient.GET_FINDBOOK(params,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									// Only a successful response records the pair and clears both
									// fields; a failure leaves them so the same pair can be sent
									// again.
									searchSQLitehandler.insert(authorname,
											bookName);
									// The response body is shown as text, decoded with the
									// platform's default charset.
									Toast.makeText(FindbookActivity.this,
											new String(responseBody), Toast.LENGTH_LONG)
											.show();
									etFindBookAuthor.setText("");
									etFindBookName.setText("");
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									Toast.makeText(FindbookActivity.this,
											R.string.commit_fail,
											Toast.LENGTH_LONG).show();
								}

								@Override
								public void onStart() {
									isCommitUnfinished = true;
								}

								@Override
								public void onFinish() {
									isCommitUnfinished = false;
								}
							});
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the slide animation, and the event is then still passed to the
		// superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.enter_left_to_right,
					R.anim.exit_left_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}

}
