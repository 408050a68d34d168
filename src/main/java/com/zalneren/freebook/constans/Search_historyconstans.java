/*
 * Names for the search-history database file, its table and its id, book name and author name
 * columns.
 */
package com.zalneren.freebook.constans;

public class Search_historyconstans {

    public static final String DB_NAME = "history.db";

    public static final String TAB_NAME = "history ";

    public static final String ID = "id  ";
    public static final String BOOK_NAME = "book_name  ";
    public static final String AUTHOR_NAME = "author_name  ";


}
