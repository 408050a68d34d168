/*
 * Contract for the shelf's book store; BookSQLiteDao implements it on SQLite, and TaskService
 * calls insert after every downloaded chunk to save progress.
 */
package com.zalneren.freebook.db.biz;

import com.zalneren.freebook.beans.Book;

import java.util.List;

/**
 * 书架上的书籍
 */
public interface BookHandler {
	List<Book> findbook();

	/**
	 * 新书加入书架，已有的书更新其信息和下载进度
	 */
	void insert(Book book);

	boolean isexists(String bookid);

	void deletebookbyid(String bookid);

	/**
	 * 书籍被打开后清除其更新标记
	 */
	void updateisupdate(String bookid);

	Book queryBookById(String bookid);
}
