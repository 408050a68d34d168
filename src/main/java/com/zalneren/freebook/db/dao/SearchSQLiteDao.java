/*
 * Records author and title pairs in the table named by Search_historyconstans and answers whether
 * a pair is already there, opening the database on each call. Unlike BookSQLiteDao, it is not a
 * singleton and its methods are not synchronized.
 */
package com.zalneren.freebook.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalneren.freebook.constans.Search_historyconstans;
import com.zalneren.freebook.db.biz.SearchSQLitehandler;

public class SearchSQLiteDao extends SQLiteOpenHelper implements SearchSQLitehandler {

	public SearchSQLiteDao(Context context) {
		super(context, Search_historyconstans.DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + Search_historyconstans.TAB_NAME + "("
				+ Search_historyconstans.ID + "integer primary key autoincrement, "
				+ Search_historyconstans.BOOK_NAME + "text, "
				+ Search_historyconstans.AUTHOR_NAME + "text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public boolean isexists(String authorname, String bookname) {
		// Both values must match; the bind values follow the order of the placeholders, title
		// first, then author.
		Cursor cursor = getReadableDatabase().query(Search_historyconstans.TAB_NAME, null,
				Search_historyconstans.BOOK_NAME + "=? and " + Search_historyconstans.AUTHOR_NAME + "=?",
				new String[]{bookname, authorname}, null, null, null);
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}

	@Override
	public void insert(String authorname, String bookname) {
		ContentValues values = new ContentValues();
		values.put(Search_historyconstans.BOOK_NAME, bookname);
		values.put(Search_historyconstans.AUTHOR_NAME, authorname);
		// Nothing prevents duplicates: a second call with the same pair adds a second row, and
		// isexists still reports true.
		getWritableDatabase().insert(Search_historyconstans.TAB_NAME, null, values);
	}
}
