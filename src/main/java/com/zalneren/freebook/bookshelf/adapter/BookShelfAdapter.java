/*
 * Feeds a bookshelf list that mixes books with up to two banner rows and inflates a separate row
 * layout for each type. getBannerCount decides how many banners appear from the book count,
 * getItem maps each position to a Banner or a Book around them, and getindexs rotates which
 * banners fill the slots. A checkedRows array sized to getCount tracks the delete checkboxes by
 * position. updateBook rebuilds it and tells the BookListener whether the shelf is empty. The
 * listener also supplies each book's status icon choice, receives deleted books and hears the
 * running checked count.
 */
package com.zalneren.freebook.bookshelf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneren.freebook.MyApplication;
import com.zalneren.freebook.R;
import com.zalneren.freebook.beans.Banner;
import com.zalneren.freebook.beans.Book;
import com.zalneren.freebook.db.biz.BookHandler;
import com.zalneren.freebook.library.ZLlibrary;
import com.zalneren.freebook.services.RemoveAndJoin;
import com.zalneren.freebook.utils.L;
import com.zalneren.freebook.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class BookShelfAdapter extends BaseAdapter {

	/**
	 * View type ids returned by getItemViewType; they must stay below getViewTypeCount, which is
	 * 2.
	 */
	public final static int ISBOOK = 0;
	public final static int ISBANNER = 1;
	private List<Book> mBooks;
	private List<Banner> mBanners;
	private Context mContext;
	private LayoutInflater layoutInflater;
	/**
	 * One flag per list position, banner positions included; updateBook replaces it with a fresh
	 * all-false array, so checks do not survive a data change.
	 */
	private boolean[] checkedRows;
	private boolean isShowCheckbox = false;
	private static final String TAG = "BookShelfAdapter";
	private BookListener booklistener;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	/**
	 * index_one is the banner shown at position 0 and index_two the one at position 5; only
	 * index_two is initialised to -1, so the constructor's getindexs(-1) yields 0 and 1 when there
	 * are two or more banners.
	 */
	private int index_one, index_two = -1;

	public BookShelfAdapter(List<Book> books, List<Banner> banner,
			Context mContext) {
		super();
		options = MyApplication.getinstance().getOptions();
		animateFirstListener = MyApplication.getinstance()
				.getAnimateFirstDisplayListener();
		this.mBooks = books;
		this.mBanners = banner;
		this.mContext = mContext;
		layoutInflater = LayoutInflater.from(mContext);
		// Sized after both lists are assigned, because getCount reads them.
		checkedRows = new boolean[getCount()];
		// getindexs calls mBanners.size(), so the banner list passed in must not be null.
		index_one = getindexs(index_two);
	}

	@Override
	public int getCount() {
		return getBookCount() + getBannerCount();
	}

	private int getBookCount() {
		return mBooks == null ? 0 : mBooks.size();
	}

	/**
	 * With four or more books up to two banners show; with one to three books, one banner if any
	 * exist; with no books, none. For example, 5 books and 3 banners give 2, so getCount is 7.
	 */
	private int getBannerCount() {
		int count = 0;
		int BooksCount = getBookCount();
		if (mBanners != null) {
			if (BooksCount >= 4) {
				if (mBanners.size() >= 2) {
					count = 2;
				} else if (mBanners.size() > 0) {
					count = mBanners.size();
				}
			} else if (BooksCount > 0) {
				if (mBanners.size() > 0) {
					count = 1;
				}
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int count = getCount();
		Object object = null;
		int BannerCount = getBannerCount();
		// Two banners imply at least four books, so the layout is banner at 0, books at 1 to 4,
		// banner at 5 and books from 6 on; position 3 maps to book 2 and position 6 to book 4.
		if (count >= 5) {
			if (BannerCount >= 2) {
				switch (position) {
				case 0:
					object = mBanners.get(index_one);
					break;
				case 5:
					object = mBanners.get(index_two);
					break;
				default:
					int index = position <= 4 ? 1 : 2;
					object = mBooks.get(position - index);
					break;
				}
			} else {
				// With a single banner it sits at position 0 and every book shifts down by one.
				if (BannerCount > 0) {
					switch (position) {
					case 0:
						object = mBanners.get(index_one);
						break;
					default:
						object = mBooks.get(position - 1);
						break;
					}
				} else {
					object = mBooks.get(position);
				}
			}
		} else {
			// Under five rows there is at most one banner, again at the top.
			if (BannerCount > 0) {
				switch (position) {
				case 0:
					object = mBanners.get(index_one);
					break;
				default:
					object = mBooks.get(position - 1);
					break;
				}
			} else {
				object = mBooks.get(position);
			}
		}
		return object;
	}

	/**
	 * Picks the next first-banner index after the given one and advances
	 * the second-banner index to the one following it.
	 */
	private int getindexs(int lastIndex) {
		int index = 0;
		// With fewer than two banners this returns 0 and leaves index_two unchanged.
		if (mBanners.size() == 0) {
			return 0;
		} else if (mBanners.size() == 1) {
			return 0;
		} else {
			// Each call continues from the previous second banner. With 3 banners, -1 gives 0 and
			// 1, then getindexs(1) gives 2 and 0 (wrapped), then getindexs(0) gives 1 and 2.
			index = lastIndex + 1;
			if (index >= mBanners.size()) {
				index = 0;
			}
			index_two = index + 1;
			if (index_two >= mBanners.size()) {
				index_two = 0;
			}
		}
		return index;
	}

	@Override
	public int getItemViewType(int position) {
		// The type comes from the runtime class of getItem's result, so it always matches the cast
		// getView makes.
		Object object = getItem(position);
		int type = 0;
		if (object instanceof Banner) {
			type = ISBANNER;
		} else if (object instanceof Book) {
			type = ISBOOK;
		} else
			type = super.getItemViewType(position);
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Banner banner;
		RequestParams params;
		// Each branch expects a recycled view of its own type, holding the matching holder in its
		// tag; getViewTypeCount of 2 lets the list keep the two kinds apart.
		int type = getItemViewType(position);
		switch (type) {
		case ISBOOK:
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.bookshelf_item,
						parent, false);
				holder = new ViewHolder(convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Book book = (Book) getItem(position);
			params = MyApplication.getinstance().getParams_2();
			// The cover URL is the cover endpoint plus these encoded params (book id and small
			// size), passed through StringUtils.getNewString.
			params.put("id", book.BOOK_ID);
			params.put("picsize", "small");
			String imageurl = StringUtils
					.getNewString("http://cover.example:8080/reader/cover.action?"
							+ params);
			holder.tvItemBookName.setText(book.BOOK_NAME);
			holder.tvItemLastUpdateTime.setText(book.BOOK_DESC);
			// The bar runs from 0 to BOOK_SIZE with START_RANGE as progress, both cast to int;
			// when the two are equal, the status overlay is removed and the bar is made invisible.
			holder.progressBar.setMax((int) book.BOOK_SIZE);
			holder.progressBar.setProgress((int) book.START_RANGE);
			// Without a listener the status icon is not set, so a recycled row keeps its earlier
			// background.
			if (booklistener != null) {
				if (booklistener.getStatus(book)) {
					holder.img_status
							.setBackgroundResource(R.drawable.download_start);
				} else {
					holder.img_status
							.setBackgroundResource(R.drawable.download_puase);
				}
			}
			if (book.BOOK_SIZE == book.START_RANGE) {
				holder.status_bg.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.INVISIBLE);
			} else {
				holder.status_bg.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.VISIBLE);
			}
			if (isShowCheckbox) {
				holder.cbDelete.setVisibility(View.VISIBLE);
			} else {
				holder.cbDelete.setVisibility(View.GONE);
			}
			// The new listener is attached before setChecked. Otherwise the listener left on a
			// recycled checkbox, which captured another position, would write this row's state
			// into that position. setChecked then fires the new listener, which writes the same
			// value back and reports the count, so setBookListener must have been called first.
			holder.cbDelete
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							checkedRows[position] = isChecked;
							booklistener
									.CheckBoxCount(getCheckedCount());
						}
					});
			holder.cbDelete.setChecked(checkedRows[position]);
			ImageLoader.getInstance().displayImage(imageurl,
					holder.ivItemBookCover, options, animateFirstListener);
			break;
		case ISBANNER:
			BannerHolder bannerHolder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.bannerview,
						parent, false);
				bannerHolder = new BannerHolder(convertView);
			} else {
				bannerHolder = (BannerHolder) convertView.getTag();
			}
			banner = (Banner) getItem(position);
			bannerHolder.title.setText(banner.getTitle());
			bannerHolder.description.setText(banner.getDesc());
			ImageLoader.getInstance().displayImage(banner.getIcon(),
					bannerHolder.icon, options, animateFirstListener);
			break;
		}
		return convertView;
	}

	protected class ViewHolder {
		private CheckBox cbDelete;
		private ImageView ivItemBookCover;
		private TextView tvItemBookName, tvItemLastUpdateTime;
		private ProgressBar progressBar;
		private ImageView img_status;
		private RelativeLayout status_bg;

		public ViewHolder(View view) {
			cbDelete = (CheckBox) view.findViewById(R.id.cbDelete);
			ivItemBookCover = (ImageView) view
					.findViewById(R.id.ivItemBookCover);
			img_status = (ImageView) view.findViewById(R.id.status);
			status_bg = (RelativeLayout) view.findViewById(R.id.status_bg);
			tvItemBookName = (TextView) view.findViewById(R.id.tvItemBookName);
			tvItemLastUpdateTime = (TextView) view
					.findViewById(R.id.tvItemLastUpdateTime);
			progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			// The holder is kept in the view's tag so getView can reuse it for recycled rows.
			view.setTag(this);
		}
	}

	static class BannerHolder {
		ImageView icon;
		TextView title;
		TextView description;

		BannerHolder(View convertview) {
			icon = (ImageView) convertview.findViewById(R.id.icon);
			title = (TextView) convertview.findViewById(R.id.title);
			description = (TextView) convertview.findViewById(R.id.desc);
			convertview.setTag(this);
		}
	}

	/**
	 * Counts checked flags over every position, banner rows included.
	 */
	private int getCheckedCount() {
		int checkedCount = 0;
		for (int i = 0; i < checkedRows.length; i++) {
			if (checkedRows[i]) {
				checkedCount++;
			}
		}
		L.i(TAG, checkedCount);
		return checkedCount;
	}

	/**
	 * booklistener is called without a null check, so setBookListener must come before the first
	 * update. isdbchange rotates the banners to the next pair.
	 */
	public void updateBook(List<Book> books, List<Banner> banner,
			boolean isdbchange) {
		mBooks = books;
		mBanners = banner;
		checkedRows = new boolean[getCount()];
		if (getCount() > 0) {
			booklistener.call(false);
		} else
			booklistener.call(true);
		if (isdbchange) {
			index_one = getindexs(index_two);
		}
		notifyDataSetChanged();
	}

	/**
	 * Hiding the checkboxes also clears every selection; showing them keeps the current flags.
	 */
	public void setCheckBoxShow(boolean isShow) {
		if (isShow) {
			isShowCheckbox = true;
		} else {
			isShowCheckbox = false;
			setAllChecked(false);
		}
		notifyDataSetChanged();
	}

	public void setAllChecked(boolean checked) {
		for (int i = 0; i < checkedRows.length; i++) {
			checkedRows[i] = checked;
		}
		notifyDataSetChanged();
	}

	/**
	 * For each checked position that holds a Book, this notifies the listener, deletes the book's
	 * marks and cache in ZLlibrary, deletes its row through the handler and starts a RemoveAndJoin
	 * "MOVE" task with pushnum. Positions are resolved against the current mapping, so the loop
	 * runs before the book list is reloaded.
	 */
	public void removeSelectedBook(BookHandler handler, String pushnum) {
		Book book;
		String BOOK_ID;
		for (int i = 0; i < checkedRows.length; i++) {
			if (checkedRows[i]) {
				// banner rows have no book behind them
				Object item = getItem(i);
				if (!(item instanceof Book)) {
					continue;
				}
				book = (Book) item;
				BOOK_ID = book.BOOK_ID;
				if (booklistener != null) {
					booklistener.delete(book);
				}
				ZLlibrary.getInstance().deleteautomark(BOOK_ID);
				ZLlibrary.getInstance().deletemark(BOOK_ID);
				ZLlibrary.getInstance().deletebookcache(BOOK_ID);
				handler.deletebookbyid(BOOK_ID);
				new RemoveAndJoin("MOVE", BOOK_ID).execute(pushnum);
			}
		}
		// clear() empties the list object the adapter was given, so any caller still holding it
		// sees it empty; the handler's fresh result then replaces it.
		mBooks.clear();
		mBooks = handler.findbook();
		updateBook(mBooks, mBanners, true);
		setAllChecked(false);
	}

	public void setBookListener(BookListener nobook) {
		this.booklistener = nobook;
	}

	/**
	 * Callbacks for the shelf's owner: call reports whether the list is empty, delete receives
	 * each removed book, getStatus picks the status icon (true gives the start drawable) and
	 * CheckBoxCount receives the number of checked rows.
	 */
	public interface BookListener {
		void call(boolean isnullbook);

		void delete(Book book);

		boolean getStatus(Book book);
		
		void CheckBoxCount(int checkCount);
	}
}
