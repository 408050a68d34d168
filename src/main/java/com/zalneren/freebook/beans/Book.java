/*
 * A book record that travels between components as a Parcelable. The Parcel constructor reads the
 * seven strings and two longs in exactly the order writeToParcel writes them, so a field added to
 * one must go at the same place in the other or every later field is read wrongly. toString shows
 * the id, the name and the progress as downloaded/total bytes, for example Book{12, Name,
 * 2048/8192}.
 */
package com.zalneren.freebook.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 书籍，START_RANGE 为已下载的字节数，BOOK_SIZE 为总字节数
 */
public class Book implements Parcelable {
	public String BOOK_ID;
	public String BOOK_NAME;
	public String BOOK_DESC;
	public String BOOK_AUHOR;
	public String BOOK_SOURCE;
	public String BOOK_TYPE;
	public String BOOK_URL;
	public long BOOK_SIZE;
	public long START_RANGE;

	public Book() {
	}

	protected Book(Parcel in) {
		BOOK_ID = in.readString();
		BOOK_NAME = in.readString();
		BOOK_DESC = in.readString();
		BOOK_AUHOR = in.readString();
		BOOK_SOURCE = in.readString();
		BOOK_TYPE = in.readString();
		BOOK_URL = in.readString();
		BOOK_SIZE = in.readLong();
		START_RANGE = in.readLong();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(BOOK_ID);
		dest.writeString(BOOK_NAME);
		dest.writeString(BOOK_DESC);
		dest.writeString(BOOK_AUHOR);
		dest.writeString(BOOK_SOURCE);
		dest.writeString(BOOK_TYPE);
		dest.writeString(BOOK_URL);
		dest.writeLong(BOOK_SIZE);
		dest.writeLong(START_RANGE);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	public static final Creator<Book> CREATOR = new Creator<Book>() {
		@Override
		public Book createFromParcel(Parcel in) {
			return new Book(in);
		}

		@Override
		public Book[] newArray(int size) {
			return new Book[size];
		}
	};

	@Override
	public String toString() {
		return "Book{" + BOOK_ID + ", " + BOOK_NAME + ", " + START_RANGE + "/" + BOOK_SIZE + "}";
	}
}
