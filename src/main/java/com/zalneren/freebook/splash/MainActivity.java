/*
 * Shows the launch layout for one second, then opens the bookshelf screen and closes itself.
 */
package com.zalneren.freebook.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zalneren.freebook.R;
import com.zalneren.freebook.bookshelf.activity.BookShelfActivity;

/**
 * 启动页：显示片刻后进入书架
 */
public class MainActivity extends Activity {
	/**
	 * 广告位的key
	 */
	public static final String[] keySet = {"SDK_freebook_reader"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The Handler uses the looper of the thread running onCreate, the main thread, so the
		// start runs on the UI thread about 1000 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(MainActivity.this, BookShelfActivity.class));
				// Finishing takes the splash off the back stack, so Back from the shelf does not
				// return here.
				finish();
			}
		}, 1000);
	}
}
