/*
 * Keeps the shelf in the table book of book.db through one shared helper per process. Every public
 * method is synchronized on that single instance, so download threads and the UI never interleave
 * reads and writes. findbook returns books ordered by rowid. insert updates an existing id in
 * place, so a book keeps its place on the shelf when its progress changes. toBook maps a cursor
 * row back to a Book and leaves isupdate unread.
 */
package com.zalneren.freebook.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalneren.freebook.beans.Book;
import com.zalneren.freebook.db.biz.BookHandler;

import java.util.ArrayList;
import java.util.List;

public class BookSQLiteDao extends SQLiteOpenHelper implements BookHandler {
	private static final String TABLE = "book";
	private static BookSQLiteDao intances;

	private BookSQLiteDao(Context context) {
		super(context, "book.db", null, 1);
	}

	/**
	 * Built on the application context so the singleton does not hold on to an activity;
	 * synchronized so two threads cannot create two helpers.
	 */
	public static synchronized BookSQLiteDao getInstance(Context context) {
		if (intances == null) {
			intances = new BookSQLiteDao(context.getApplicationContext());
		}
		return intances;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// isupdate defaults to 1, so a newly added book carries the update mark until
		// updateisupdate clears it; insert never writes this column.
		db.execSQL("create table book (id text primary key, name text, description text, author text,"
				+ " source text, type text, url text, size integer, start_range integer,"
				+ " isupdate integer default 1)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public synchronized List<Book> findbook() {
		List<Book> books = new ArrayList<Book>();
		Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "rowid");
		while (cursor.moveToNext()) {
			books.add(toBook(cursor));
		}
		cursor.close();
		return books;
	}

	@Override
	public synchronized void insert(Book book) {
		ContentValues values = new ContentValues();
		values.put("name", book.BOOK_NAME);
		values.put("description", book.BOOK_DESC);
		values.put("author", book.BOOK_AUHOR);
		values.put("source", book.BOOK_SOURCE);
		values.put("type", book.BOOK_TYPE);
		values.put("url", book.BOOK_URL);
		values.put("size", book.BOOK_SIZE);
		values.put("start_range", book.START_RANGE);
		SQLiteDatabase db = getWritableDatabase();
		// Updates first and inserts only when no row has the id, so a known book keeps its
		// isupdate value and rowid while its progress changes. The id joins the values only for
		// the insert, since update's where clause already picks the row.
		if (db.update(TABLE, values, "id=?", new String[]{book.BOOK_ID}) == 0) {
			values.put("id", book.BOOK_ID);
			db.insert(TABLE, null, values);
		}
	}

	@Override
	public synchronized boolean isexists(String bookid) {
		return queryBookById(bookid) != null;
	}

	@Override
	public synchronized void deletebookbyid(String bookid) {
		getWritableDatabase().delete(TABLE, "id=?", new String[]{bookid});
	}

	@Override
	public synchronized void updateisupdate(String bookid) {
		ContentValues values = new ContentValues();
		values.put("isupdate", 0);
		getWritableDatabase().update(TABLE, values, "id=?", new String[]{bookid});
	}

	@Override
	public synchronized Book queryBookById(String bookid) {
		Book book = null;
		Cursor cursor = getReadableDatabase().query(TABLE, null, "id=?", new String[]{bookid},
				null, null, null);
		if (cursor.moveToFirst()) {
			book = toBook(cursor);
		}
		cursor.close();
		return book;
	}

	private Book toBook(Cursor cursor) {
		Book book = new Book();
		book.BOOK_ID = cursor.getString(cursor.getColumnIndex("id"));
		book.BOOK_NAME = cursor.getString(cursor.getColumnIndex("name"));
		book.BOOK_DESC = cursor.getString(cursor.getColumnIndex("description"));
		book.BOOK_AUHOR = cursor.getString(cursor.getColumnIndex("author"));
		book.BOOK_SOURCE = cursor.getString(cursor.getColumnIndex("source"));
		book.BOOK_TYPE = cursor.getString(cursor.getColumnIndex("type"));
		book.BOOK_URL = cursor.getString(cursor.getColumnIndex("url"));
		book.BOOK_SIZE = cursor.getLong(cursor.getColumnIndex("size"));
		book.START_RANGE = cursor.getLong(cursor.getColumnIndex("start_range"));
		return book;
	}
}
