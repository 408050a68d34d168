/*
 * Runs one download thread per book id, registered in tasks, so a second start for the same id is
 * ignored and a pause only sets that thread's flag. Each thread writes from START_RANGE onward and
 * saves the book through BookHandler.insert after every chunk. It then removes itself from tasks
 * and sends a final broadcast. The bound interface reads the same map: a book with no registered
 * thread counts as idle, and delete flags the thread so it stops without a closing broadcast.
 */
package com.zalneren.freebook.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalneren.freebook.IMyAidlInterface;
import com.zalneren.freebook.beans.Book;
import com.zalneren.freebook.db.biz.BookHandler;
import com.zalneren.freebook.db.dao.BookSQLiteDao;
import com.zalneren.freebook.library.ZLlibrary;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads books into their cache file &lt;cache&gt;/&lt;id&gt;/&lt;id&gt;.xml. Started with the extras
 * "book" and "start" it starts (or resumes from START_RANGE) or pauses that book's download,
 * keeps the book and its progress in the database, and broadcasts STARTDOWNACTION,
 * UPDATENOTICEACTION, PAUSESUCCESSFUL and NETWORKNOTICEACTION with the book under "THREAD_KEY".
 */
public class TaskService extends Service {
	private final Map<String, Task> tasks = new ConcurrentHashMap<String, Task>();
	private BookHandler bookHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		bookHandler = BookSQLiteDao.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getExtras() != null) {
			Book book = intent.getExtras().getParcelable("book");
			Task task = tasks.get(book.BOOK_ID);
			if (intent.getBooleanExtra("start", false)) {
				if (task == null) {
					// A saved row wins over the incoming book, so the download resumes from the
					// stored START_RANGE rather than from the caller's copy.
					Book saved = bookHandler.queryBookById(book.BOOK_ID);
					task = new Task(saved != null ? saved : book);
					tasks.put(book.BOOK_ID, task);
					bookHandler.insert(task.book);
					send("STARTDOWNACTION", task.book);
					task.start();
				}
			} else if (task != null) {
				task.paused = true;
			} else {
				// No thread is running, so the pause is answered at once, with the stored progress
				// when a row exists.
				Book saved = bookHandler.queryBookById(book.BOOK_ID);
				send("PAUSESUCCESSFUL", saved != null ? saved : book);
			}
		}
		return START_NOT_STICKY;
	}

	private void send(String action, Book book) {
		Intent intent = new Intent(action);
		// Limits the broadcast to receivers in this app's package.
		intent.setPackage(getPackageName());
		intent.putExtra("THREAD_KEY", book);
		sendBroadcast(intent);
	}

	private static File bookFile(Book book) {
		return new File(ZLlibrary.getInstance().getBookCache(book.BOOK_ID), book.BOOK_ID + ".xml");
	}

	private class Task extends Thread {
		final Book book;
		volatile boolean paused, deleted;

		Task(Book book) {
			this.book = book;
		}

		@Override
		public void run() {
			String action = null;
			try {
				File file = bookFile(book);
				file.getParentFile().mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(book.BOOK_URL).openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(10000);
				// Asks for the rest of the file; with START_RANGE 3000 the header is bytes=3000-.
				conn.setRequestProperty("Range", "bytes=" + book.START_RANGE + "-");
				int code = conn.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + code);
				}
				// A 200 means the server ignored the range and sends the whole file, so writing
				// restarts at offset 0 instead of appending the full file after the bytes already
				// kept.
				if (code == HttpURLConnection.HTTP_OK) {
					book.START_RANGE = 0;
				}
				InputStream in = conn.getInputStream();
				RandomAccessFile out = new RandomAccessFile(file, "rw");
				out.seek(book.START_RANGE);
				byte[] buffer = new byte[1024];
				int n;
				// Both flags are checked before each read, so a pause or delete stops the loop
				// within one 1024-byte chunk.
				while (!paused && !deleted && (n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					book.START_RANGE += n;
					bookHandler.insert(book);
					send("UPDATENOTICEACTION", book);
				}
				out.close();
				in.close();
				if (paused) {
					action = "PAUSESUCCESSFUL";
				} else if (book.START_RANGE != book.BOOK_SIZE) {
					throw new IOException("ended at " + book.START_RANGE + " of " + book.BOOK_SIZE);
				}
			} catch (IOException e) {
				action = "NETWORKNOTICEACTION";
			}
			// Removes the entry only if it still maps to this thread, so a newer task started for
			// the same book after a delete is not dropped.
			tasks.remove(book.BOOK_ID, this);
			if (action != null && !deleted) {
				send(action, book);
			}
		}
	}

	private final IMyAidlInterface.Stub binder = new IMyAidlInterface.Stub() {
		@Override
		public boolean existsBookFile(Book book) {
			return bookFile(book).exists();
		}

		@Override
		public boolean getDownloadStatus(Book book) {
			return !tasks.containsKey(book.BOOK_ID);
		}

		@Override
		public void delete(Book book) {
			// Removing the entry first lets a new start for the same book create a fresh thread
			// while the old one winds down.
			Task task = tasks.remove(book.BOOK_ID);
			if (task != null) {
				task.deleted = true;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
