/*
 * A plain holder for a reading position; every field is public and mutable, filled once by the
 * constructor.
 */
package com.zalneren.freebook.beans;

/**
 * A place in a book: the chapter (its order and id), the page in it, and the page's first text,
 * which finds the page again after the text size has changed.
 */
public class Mark {
	public int order;
	public String chapterId;
	public int position;
	public String text;

	public Mark(int order, String chapterId, int position, String text) {
		this.order = order;
		this.chapterId = chapterId;
		this.position = position;
		this.text = text;
	}
}
