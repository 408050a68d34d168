/*
 * Shows one of four store tabs (recommend, top list, classify, search) as fragments in a single
 * content container. onCreate reads the "issearch" extra to choose the starting tab and takes back
 * any tab fragments the fragment manager already holds under tags "1" to "4". It then binds the
 * title views and bottom buttons to one shared click listener. setSelect is the only path for
 * changing tabs: in one transaction it hides every known fragment, clears all button states, then
 * selects one button, sets the left title and adds or shows that tab's fragment.
 */
package com.zalneren.freebook.bookshelf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalneren.freebook.R;
import com.zalneren.freebook.baseactivity.BaseActivity;
import com.zalneren.freebook.bookstore.activity.BookrecommendFragment;
import com.zalneren.freebook.bookstore.activity.BooksearchFragment;
import com.zalneren.freebook.bookstore.activity.BooksortFragment;
import com.zalneren.freebook.bookstore.ThemeFragment;

public class BookStoreActivity extends BaseActivity {
	private TextView titleLeft, titleRight;
	private Button tvBottom_recommend, tvBottom_banglist, tvBottom_classify,
			tvBottom_search;
	private BookrecommendFragment bookrecommendFragment;
	private ThemeFragment booktoplistFragment;
	private BooksortFragment booksortFragment;
	private BooksearchFragment booksearchFragment;
	private static final String TAG = "BookStoreActivity";
	private Intent intent;
	private OnclickListener onclickListener;
	private boolean issearch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragmentactivity_bookstore);
		onclickListener = new OnclickListener();
		// getExtras() is dereferenced directly, so the launching intent must carry extras; if the
		// "issearch" key is absent getBoolean returns false and the recommend tab opens.
		issearch = getIntent().getExtras().getBoolean("issearch");
		// A recreated store gets its tabs back from the fragment manager.
		FragmentManager fm = getSupportFragmentManager();
		// These tags must match the ones setSelect passes to add; a fragment found here is shown
		// on selection instead of being added a second time.
		bookrecommendFragment = (BookrecommendFragment) fm.findFragmentByTag("1");
		booktoplistFragment = (ThemeFragment) fm.findFragmentByTag("2");
		booksortFragment = (BooksortFragment) fm.findFragmentByTag("3");
		booksearchFragment = (BooksearchFragment) fm.findFragmentByTag("4");
		// findView must run before initView and setSelect, since both use the view fields it
		// fills.
		findView();
		initView();
		if (issearch) {
			setSelect(4);
		} else {
			setSelect(1);
		}
	}

	private void findView() {
		tvBottom_recommend = (Button) findViewById(R.id.tvBottom_recommend);
		tvBottom_banglist = (Button) findViewById(R.id.tvBottom_banglist);
		tvBottom_classify = (Button) findViewById(R.id.tvBottom_classify);
		tvBottom_search = (Button) findViewById(R.id.tvBottom_search);
		titleLeft = (TextView) findViewById(R.id.titleLeft);
		titleRight = (TextView) findViewById(R.id.titleRight);
	}

	private void initView() {
		titleLeft.setOnClickListener(onclickListener);
		tvBottom_recommend.setOnClickListener(onclickListener);
		tvBottom_banglist.setOnClickListener(onclickListener);
		tvBottom_classify.setOnClickListener(onclickListener);
		tvBottom_search.setOnClickListener(onclickListener);
		titleRight.setOnClickListener(onclickListener);
	}

	/**
	 * One listener serves all six views and dispatches on view id; any other id does nothing.
	 */
	final class OnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleLeft:
				// The left title acts as a back button, closing the store with a left-to-right
				// slide.
				finish();
				overridePendingTransition(R.anim.enter_left_to_right,
						R.anim.exit_left_to_right);
				break;
			case R.id.tvBottom_recommend:
				setSelect(1);
				break;
			case R.id.tvBottom_banglist:
				setSelect(2);
				break;
			case R.id.tvBottom_classify:
				setSelect(3);
				break;
			case R.id.tvBottom_search:
				setSelect(4);
				break;
			case R.id.titleRight:
				// The right title is visible only while the search tab is selected, so this path
				// is reached only from that tab.
				intent = new Intent(BookStoreActivity.this,
						FindbookActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_right_to_left,
						R.anim.exit_right_to_left);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * which runs from 1 to 4 (recommend, top list, classify, search); any other value hides all
	 * tabs and commits with nothing shown. For example, setSelect(3) while recommend is showing
	 * hides recommend, clears all buttons, sets the classify title and, on first use, adds a new
	 * BooksortFragment tagged "3".
	 */
	private void setSelect(int which) {
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Hiding and resetting run first so that only the tab chosen below ends up visible and
		// selected.
		hideFragment(transaction);
		setButtonSelect();
		switch (which) {
		case 1:
			titleLeft.setText(R.string.recommend);
			tvBottom_recommend.setSelected(true);
			// The first selection creates and adds the fragment, tagged with its tab. The field then
			// holds it, so later selections only show it.
			if (bookrecommendFragment == null) {
				bookrecommendFragment = new BookrecommendFragment();
				transaction.add(R.id.layoutOnline_content,
						bookrecommendFragment, "1");
			} else {
				transaction.show(bookrecommendFragment);
			}
			break;
		case 2:
			titleLeft.setText(R.string.banglist);
			tvBottom_banglist.setSelected(true);
			if (booktoplistFragment == null) {
				booktoplistFragment = new ThemeFragment();
				transaction.add(R.id.layoutOnline_content, booktoplistFragment, "2");
			} else {
				transaction.show(booktoplistFragment);
			}
			break;
		case 3:
			titleLeft.setText(R.string.classify);
			tvBottom_classify.setSelected(true);
			if (booksortFragment == null) {
				booksortFragment = new BooksortFragment();
				transaction.add(R.id.layoutOnline_content, booksortFragment, "3");
			} else {
				transaction.show(booksortFragment);
			}
			break;
		case 4:
			titleLeft.setText(R.string.search);
			tvBottom_search.setSelected(true);
			// setButtonSelect hides the right title on every call, so only this case makes it
			// visible again.
			titleRight.setVisibility(View.VISIBLE);
			if (booksearchFragment == null) {
				booksearchFragment = new BooksearchFragment();
				transaction.add(R.id.layoutOnline_content, booksearchFragment, "4");
			} else {
				transaction.show(booksearchFragment);
			}
			break;
		default:
			break;
		}
		// None of the hide, add or show steps take effect until this commit.
		transaction.commit();
	}

	/**
	 * The null checks skip tabs that have not been created yet, either in this run or before a
	 * recreate.
	 */
	private void hideFragment(FragmentTransaction transaction) {
		if (bookrecommendFragment != null) {
			transaction.hide(bookrecommendFragment);
		}
		if (booktoplistFragment != null) {
			transaction.hide(booktoplistFragment);
		}
		if (booksortFragment != null) {
			transaction.hide(booksortFragment);
		}
		if (booksearchFragment != null) {
			transaction.hide(booksearchFragment);
		}
	}

	/**
	 * Clears the selected state of all four buttons and hides the right title; the chosen case in
	 * setSelect then selects one button again.
	 */
	private void setButtonSelect() {
		tvBottom_recommend.setSelected(false);
		tvBottom_banglist.setSelected(false);
		tvBottom_classify.setSelected(false);
		tvBottom_search.setSelected(false);
		titleRight.setVisibility(View.GONE);
	}
}
