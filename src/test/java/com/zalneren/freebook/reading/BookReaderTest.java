/*
 * Checks BookReader's text layout with a Paint whose breakText fits one character per pixel, so
 * widths read as character counts. paginate splits the text into trimmed paragraphs and drops
 * blank ones. It indents each paragraph's first line with two ideographic spaces, wraps to the
 * width and groups the lines into pages. findPage then picks a page for a Mark.
 */
package com.zalneren.freebook.reading;

import android.graphics.Paint;

import com.zalneren.freebook.beans.Mark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BookReaderTest {
    /** One character a pixel. */
    private final Paint paint = new Paint() {
        @Override
        public int breakText(String text, boolean measureForwards, float maxWidth, float[] measuredWidth) {
            return Math.min(text.length(), (int) maxWidth);
        }
    };

    @Test
    public void paginateIndentsBreaksAndGroupsLines() {
        // At width 4 and 3 lines a page, "abcdef" gives the indent plus "ab", then "cdef". The
        // blank paragraph vanishes, and "  gh " is trimmed. The six lines make two pages.
        List<List<String>> pages = BookReader.paginate("abcdef\n\n  gh \nijklmnop", paint, 4, 3);
        assertEquals(Arrays.asList(
                Arrays.asList("\u3000\u3000ab", "cdef", "\u3000\u3000gh"),
                Arrays.asList("\u3000\u3000ij", "klmn", "op")), pages);
        // Whitespace-only text still yields one empty page.
        assertEquals(Arrays.asList(Arrays.<String>asList()), BookReader.paginate(" \n", paint, 4, 3));
    }

    @Test
    public void findPageFollowsTheTextElseTheKeptPage() {
        // Two lines a page give [ab, cdef], [gh, ij] and [klmn, op]. A Mark whose text is found
        // goes to that page. Unmatched text falls back to the Mark's page index, and index 9, past
        // the end, goes to the last page.
        List<List<String>> pages = BookReader.paginate("abcdef\ngh\nijklmnop", paint, 4, 2);
        assertEquals(2, BookReader.findPage(pages, new Mark(0, "c", 0, "klmn")));
        assertEquals(1, BookReader.findPage(pages, new Mark(0, "c", 1, "nothing like it")));
        assertEquals(2, BookReader.findPage(pages, new Mark(0, "c", 9, null)));
    }
}
