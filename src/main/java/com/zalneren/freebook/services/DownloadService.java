/*
 * IntentService handles requests one after another on a worker thread, so several taps queue
 * rather than download at once. The whole response is copied in 8 KB chunks into the app's
 * external files folder.
 */
package com.zalneren.freebook.services;

import android.app.IntentService;
import android.content.Intent;

import com.zalneren.freebook.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the apk of the extra "apkurl" into the app's files as "apkname".apk.
 */
public class DownloadService extends IntentService {
	private static final String TAG = "DownloadService";

	public DownloadService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		File apk = new File(getExternalFilesDir(null), intent.getStringExtra("apkname") + ".apk");
		try {
			InputStream in = new URL(intent.getStringExtra("apkurl")).openStream();
			OutputStream out = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			L.i(TAG, "下载完成:" + apk);
		} catch (Exception e) {
			// A failed copy deletes the partial file, so only complete downloads remain under that
			// name.
			apk.delete();
			L.i(TAG, "下载失败:" + e);
		}
	}
}
