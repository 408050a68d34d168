/*
 * Gives every activity the shelf database handler, the private "setting" preferences and the
 * screen width in pixels, all set in onCreate, so subclasses must call super.onCreate before using
 * them. Exit finishes only this activity.
 */
package com.zalneren.freebook.baseactivity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zalneren.freebook.db.biz.BookHandler;
import com.zalneren.freebook.db.dao.BookSQLiteDao;

/**
 * Activity基类：书架数据库、设置和屏幕宽度
 */
public class BaseActivity extends FragmentActivity {
	protected BookHandler bookHandler;
	protected SharedPreferences sp;
	/**
	 * 屏幕宽度(px)
	 */
	protected int w;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bookHandler = BookSQLiteDao.getInstance(this);
		sp = getSharedPreferences("setting", MODE_PRIVATE);
		w = getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 退出程序
	 */
	protected void Exit() {
		finish();
	}
}
