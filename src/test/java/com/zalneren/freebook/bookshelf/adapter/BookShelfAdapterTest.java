/*
 * Checks how BookShelfAdapter mixes banners into the book rows. With enough books one banner leads
 * the list and a second sits at row 5; with three books only the leading one appears, and an empty
 * shelf shows none. updateBook replaces the data and, when its last argument is true, moves on to
 * the next pair of banners. Row positions count banners, so code that maps a row to a book must
 * skip them.
 */
package com.zalneren.freebook.bookshelf.adapter;

import com.zalneren.freebook.TestSupport;
import com.zalneren.freebook.beans.Banner;
import com.zalneren.freebook.beans.Book;
import com.zalneren.freebook.db.dao.BookSQLiteDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class BookShelfAdapterTest extends TestSupport {
    private final List<Book> books = new ArrayList<>();
    private final List<Banner> banners = new ArrayList<>();
    private BookShelfAdapter adapter;
    /**
     * Collects each flag the adapter passes to the listener's call; the flag is true when the
     * adapter is given no books.
     */
    private final List<Boolean> empty = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < 6; i++) {
            Book book = new Book();
            book.BOOK_ID = "b" + i;
            books.add(book);
        }
        for (int i = 0; i < 4; i++) {
            // Four banners with ids 0 to 3, enough to rotate through two pairs.
            banners.add(new Banner(i, "t" + i, "d", false, "x.png", "x.png"));
        }
        adapter = new BookShelfAdapter(books, banners, RuntimeEnvironment.getApplication());
        adapter.setBookListener(new BookShelfAdapter.BookListener() {
            public void call(boolean isnullbook) {
                empty.add(isnullbook);
            }

            public void delete(Book book) {
            }

            public boolean getStatus(Book book) {
                return false;
            }

            public void CheckBoxCount(int checkCount) {
            }
        });
    }

    private String row(int position) {
        Object item = adapter.getItem(position);
        // Names a row by its book id, or by "banner" plus the banner id.
        return item instanceof Book ? ((Book) item).BOOK_ID : "banner" + ((Banner) item).getId();
    }

    @Test
    public void twoBannersSitAtRowsZeroAndFiveAndRotateInPairs() {
        assertEquals(8, adapter.getCount());
        assertEquals("banner0 b0 b1 b2 b3 banner1 b4 b5", rows());
        // Rotation advances two banners at a time and wraps around. Pair 0/1 becomes 2/3, an
        // update with false keeps 2/3, and the next true returns to 0/1.
        adapter.updateBook(books, banners, true);
        assertEquals("banner2", row(0));
        assertEquals("banner3", row(5));
        adapter.updateBook(books, banners, false);
        assertEquals("banner2", row(0));
        adapter.updateBook(books, banners, true);
        assertEquals("banner0", row(0));
        banners.remove(3);
        // With three banners the step still moves two places modulo the list size: from 0/1 it
        // lands on 2, then wraps to 0 for row 5.
        adapter.updateBook(books, banners, true);
        assertEquals("banner2", row(0));
        assertEquals("banner0", row(5));
    }

    @Test
    public void fewBooksGetOneBannerAndNoneGetNone() {
        // Three books get only the leading banner, 4 rows in all.
        adapter.updateBook(new ArrayList<>(books.subList(0, 3)), banners, false);
        assertEquals("banner0 b0 b1 b2", rows());
        // No books give no rows, not even banners, and the listener is told the shelf is empty.
        adapter.updateBook(new ArrayList<Book>(), banners, true);
        assertEquals(0, adapter.getCount());
        assertEquals(true, empty.get(empty.size() - 1));
    }

    private String rows() {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.append(i == 0 ? "" : " ").append(row(i));
        }
        return rows.toString();
    }

    @Test
    public void removeSelectedBookSkipsBannerRows() {
        BookSQLiteDao dao = BookSQLiteDao.getInstance(RuntimeEnvironment.getApplication());
        for (Book book : books) {
            dao.insert(book);
        }
        // Books are read back from the database and all checks are cleared before rows 0, 1 and 5
        // are checked; of these, only row 1 is a book.
        adapter.updateBook(dao.findbook(), banners, true);
        adapter.setAllChecked(false);
        checkRows(0, 1, 5);
        // Only b0 is removed. The database keeps 5 books starting at b1, and those 5 books plus
        // two banners make 7 rows.
        adapter.removeSelectedBook(dao, "1");
        assertEquals(5, dao.findbook().size());
        assertEquals("b1", dao.findbook().get(0).BOOK_ID);
        assertEquals(7, adapter.getCount());
    }

    /** Checks rows the way the checkboxes do. */
    private void checkRows(int... positions) {
        try {
            java.lang.reflect.Field field = BookShelfAdapter.class.getDeclaredField("checkedRows");
            field.setAccessible(true);
            boolean[] checkedRows = (boolean[]) field.get(adapter);
            for (int position : positions) {
                checkedRows[position] = true;
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
