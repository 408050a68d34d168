/*
 * Turns two list gestures into listener calls, each guarded by a busy flag. A touch over-scroll at
 * the top calls onRefresh, and scrolling until the last item is visible calls onLoadMore. Each
 * flag is set when its call is made and cleared only by stopRefresh or stopLoadMore, so the caller
 * must call those after every load or no further request is made.
 */
package com.zalneren.freebook.custormview.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks its listener to refresh when pulled down at its top, and to load more when
 * scrolled to its end, each while enabled and until told that it has stopped.
 */
public class Pull__refreshlistview extends ListView implements AbsListView.OnScrollListener {
	private IXListViewListener listener;
	private boolean pullRefresh = true, pullLoad = true, refreshing, loading;
	/** When the list was last refreshed, as the caller words it. */
	private String refreshTime;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public Pull__refreshlistview(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The list registers itself as its own scroll listener; a later call to
		// setOnScrollListener would replace it and stop load-more.
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
	}

	public void stopRefresh() {
		refreshing = false;
	}

	public void stopLoadMore() {
		loading = false;
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// deltaY is negative when a touch drags past the top, so only a pull at the top triggers;
		// an over-scroll from a fling, where isTouchEvent is false, does not.
		if (pullRefresh && !refreshing && isTouchEvent && deltaY < 0 && listener != null) {
			refreshing = true;
			listener.onRefresh();
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxOverScrollY, isTouchEvent);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the last item is in view, e.g. first item 15 with 5 visible of 20; an empty
		// list never fires, and since this runs on every scroll callback the loading flag is what
		// stops repeats.
		if (pullLoad && !loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount
				&& listener != null) {
			loading = true;
			listener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
