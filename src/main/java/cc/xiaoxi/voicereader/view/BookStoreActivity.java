/*
 * Book store screen with two tabs, official books and user books, shown as fragments in one
 * content area, plus search and close buttons. showFragment first hides whichever fragments exist.
 * It then adds the chosen fragment under its tag on first use, shows it, and restyles both tab
 * buttons so the selected one stands out. Fragments are created lazily and kept, so switching tabs
 * reuses them instead of rebuilding them.
 */
package cc.xiaoxi.voicereader.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.view.base.SimpleFragmentActivity;

public class BookStoreActivity extends SimpleFragmentActivity {
	private Button tabOfficialBtn,tabUserBtn,cancelBtn,searchBtn;
	private OfficialBooksFragment officialFragment;
	private UserBooksFragment userFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a recreation the fragment manager has put back the tabs already added.
		officialFragment = (OfficialBooksFragment) fragmentManager.findFragmentByTag("official");
		userFragment = (UserBooksFragment) fragmentManager.findFragmentByTag("user");
		// Opens on the official tab. This styles the tab buttons, so initActivity must have
		// assigned them by now.
		showFragment(R.id.bookstore_title_tab_official_btn);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void initActivity() {
		searchBtn = (Button) findViewById(R.id.bookstore_search_btn);
		tabOfficialBtn = (Button) findViewById(R.id.bookstore_title_tab_official_btn);
		tabUserBtn = (Button) findViewById(R.id.bookstore_title_tab_user_btn);
		cancelBtn = (Button) findViewById(R.id.bookstore_cancel_btn);

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack(null);
			}
		});

		tabOfficialBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFragment(v.getId());
			}
		});

		tabUserBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFragment(v.getId());
			}
		});

		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BookStoreActivity.this, SearchActivity.class));
			}
		});
	}

	/**
	 * Hiding and showing are committed as two separate transactions. An id that matches neither
	 * tab button hides both fragments and shows none.
	 */
	private void showFragment(int showID){
		hideFragment();
		FragmentTransaction trans = fragmentManager.beginTransaction();
		switch (showID) {
			case R.id.bookstore_title_tab_official_btn:{
				// The tag "official" matches the lookup in onCreate, so a restored fragment is
				// reused rather than added a second time.
				if(officialFragment==null){
					officialFragment = new OfficialBooksFragment();
					trans.add(R.id.bookstore_content_layout, officialFragment, "official");
				}
				trans.show(officialFragment);
				// The selected tab gets the highlight colour and white background, and the other
				// tab is dimmed. The user branch mirrors this.
				tabOfficialBtn.setTextColor(getResources().getColor(R.color.C37C0AB));
				tabOfficialBtn.setBackgroundResource(R.mipmap.selected_left_white);
				tabUserBtn.setTextColor(getResources().getColor(R.color.view_line));
				tabUserBtn.setBackgroundResource(R.mipmap.selected_right);
				break;
			}
			case R.id.bookstore_title_tab_user_btn:{
				if(userFragment==null){
					userFragment = new UserBooksFragment();
					trans.add(R.id.bookstore_content_layout, userFragment, "user");
				}
				trans.show(userFragment);
				tabOfficialBtn.setTextColor(getResources().getColor(R.color.view_line));
				tabOfficialBtn.setBackgroundResource(R.mipmap.selected_left);
				tabUserBtn.setTextColor(getResources().getColor(R.color.C37C0AB));
				tabUserBtn.setBackgroundResource(R.mipmap.selected_right_white);

			}
		}
		trans.commit();

	}

	/**
	 * A null fragment has not been created yet and is skipped. With none created, the commit
	 * carries no operations.
	 */
	private void hideFragment() {
		FragmentTransaction trans = fragmentManager.beginTransaction();
		if(officialFragment!=null)
			trans.hide(officialFragment);
		if(userFragment!=null)
			trans.hide(userFragment);
		trans.commit();
	}

	@Override
	public int getContentViewResId() {
		return R.layout.activity_book_store;
	}

	@Override
	public void onBack(View view) {
		finish();
	}
}
