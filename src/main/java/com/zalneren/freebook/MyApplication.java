/*
 * Sets up process-wide state when the application starts. It records itself in a static field,
 * initialises the shared image loader with its defaults, and builds display options that cache in
 * memory and on disk. Other classes reach these through getinstance and getContext, so they work
 * only after onCreate has run. It also hands out request parameters for the network calls and the
 * path of the book cache under the app's files directory. It keeps one listener that fades each
 * image in only on its first successful load.
 */
package com.zalneren.freebook;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MyApplication extends Application {
	/**
	 * Set in onCreate; until then getinstance returns null and getContext throws a
	 * NullPointerException.
	 */
	private static MyApplication instance;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstDisplayListener = new AnimateFirstDisplayListener();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	public static MyApplication getinstance() {
		return instance;
	}

	public static Context getContext() {
		return instance.getApplicationContext();
	}

	public DisplayImageOptions getOptions() {
		return options;
	}

	public ImageLoadingListener getAnimateFirstDisplayListener() {
		return animateFirstDisplayListener;
	}

	/**
	 * 每次返回新的请求参数，带上公共参数
	 */
	public RequestParams getParams_2() {
		// Because each call builds its own object, callers such as the store fragments add their
		// category and paging keys to it without touching other requests.
		RequestParams params = new RequestParams();
		params.put("imei", "");
		params.put("imsi", "");
		params.put("iccid", "");
		params.put("ver", "1.0");
		params.put("lan", "zh");
		params.put("ua", "android");
		params.put("platform", "android");
		params.put("chan", "android");
		params.put("profileid", "2020");
		return params;
	}

	/**
	 * 书籍缓存目录，每本书一个以书号命名的子目录
	 */
	public String getBookCachePath() {
		// Only the path is built; the directory is not created here.
		return new File(getFilesDir(), "books").getPath();
	}

	/**
	 * 图片第一次显示时淡入
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Synchronized so concurrent callers share one set; entries are never removed, so it grows
		 * by one per distinct URI shown.
		 */
		private final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// add returns false for a URI already recorded, so a later load of the same image, for
			// example in a reused list row, shows without the 500 ms fade; a failed load with a
			// null bitmap leaves the URI unrecorded so it can still fade next time.
			if (loadedImage != null && displayedImages.add(imageUri)) {
				FadeInBitmapDisplayer.animate((ImageView) view, 500);
			}
		}
	}
}
