/*
 * Simple XML model of a search answer: the root's totalpage attribute plus one Book for each
 * inline list entry, with four string attributes. strict=false lets unknown elements and
 * attributes pass, and every field is optional.
 */
package com.zalneren.phone.params.persists;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * search.action: &lt;nr totalpage="P"&gt; with one &lt;list/&gt; a book
 */
@Root(name = "nr", strict = false)
public class Booklist {
    /**
     * A missing totalpage leaves 0.
     */
    @Attribute(required = false)
    private int totalpage;

    /**
     * Inline means the list entries sit directly under the root with no wrapping element; when
     * there are none the field stays null.
     */
    @ElementList(inline = true, entry = "list", required = false)
    private List<Book> books;

    public int getTotalpage() {
        return totalpage;
    }

    public List<Book> getBooks() {
        // Null becomes a fresh empty list, so callers can loop without a check, but adding to that
        // list does not change this object.
        return books == null ? new ArrayList<Book>() : books;
    }

    @Root(name = "list", strict = false)
    public static class Book {
        @Attribute(required = false)
        private String id;
        @Attribute(required = false)
        private String name;
        @Attribute(required = false)
        private String author;
        /**
         * Kept as the attribute's text; no number parsing happens here.
         */
        @Attribute(required = false)
        private String focuson_num;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAuthor() {
            return author;
        }

        public String getFocuson_num() {
            return focuson_num;
        }
    }
}
