/*
 * Contract for recording author and title pairs and checking whether a pair was already recorded.
 */
package com.zalneren.freebook.db.biz;

/**
 * 找书的提交记录
 */
public interface SearchSQLitehandler {
	boolean isexists(String authorname, String bookname);

	void insert(String authorname, String bookname);
}
