/*
 * Declares the calls that screens make on the book download service, plus a Binder stub that
 * serves them within the process. The stub registers itself under its descriptor when constructed,
 * so asInterface hands back that same stub object through queryLocalInterface. A binder from
 * another process yields null from queryLocalInterface, so asInterface returns null there as well.
 */
package com.zalneren.freebook;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.zalneren.freebook.beans.Book;

/**
 * The download service's interface to the screens that bind it (in this process).
 */
public interface IMyAidlInterface extends IInterface {
	/**
	 * Whether the book's file is in its cache.
	 */
	boolean existsBookFile(Book book) throws RemoteException;

	/**
	 * True when the book is not downloading now, so that a start would start it.
	 */
	boolean getDownloadStatus(Book book) throws RemoteException;

	/**
	 * Stops the book's download, with no broadcast.
	 */
	void delete(Book book) throws RemoteException;

	abstract class Stub extends Binder implements IMyAidlInterface {
		private static final String DESCRIPTOR = "com.zalneren.freebook.IMyAidlInterface";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IMyAidlInterface asInterface(IBinder obj) {
			// Null in gives null out; a local binder gives back the stub itself, cast to the
			// interface.
			return obj == null ? null : (IMyAidlInterface) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
