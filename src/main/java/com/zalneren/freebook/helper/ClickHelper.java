/*
 * Turns an ad link into an intent. DOWNLOAD starts DownloadService with the link and title, and
 * WEB opens WebActivity with the link under the same key, apkurl. Any other type does nothing.
 */
package com.zalneren.freebook.helper;

import android.content.Context;
import android.content.Intent;

import com.zalneren.freebook.custormview.WebActivity;
import com.zalneren.freebook.services.DownloadService;

/**
 * Follows a link of the ad service: type 2 downloads an apk, type 3 opens a web page.
 */
public class ClickHelper {
	public static final int DOWNLOAD = 2;
	public static final int WEB = 3;

	public static void click(Context context, String title, String link, int linkType) {
		if (linkType == DOWNLOAD) {
			Intent intent = new Intent(context, DownloadService.class);
			intent.putExtra("apkurl", link);
			intent.putExtra("apkname", title);
			// DownloadService saves the file under the title plus .apk.
			context.startService(intent);
		} else if (linkType == WEB) {
			Intent intent = new Intent(context, WebActivity.class);
			intent.putExtra("apkurl", link);
			context.startActivity(intent);
		}
	}
}
