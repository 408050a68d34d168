package com.zalneren.freebook.splash;

import android.app.Activity;

public class MainActivity extends Activity {
	/**
	 * 广告位的key
	 */
	public static final String[] keySet = {"SDK_freebook_reader"};
}
