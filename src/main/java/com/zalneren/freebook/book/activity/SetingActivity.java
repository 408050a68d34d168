/*
 * Settings screen with one check box bound to the "isupdate" preference: it shows the stored
 * value, true when none is stored, and writes each change back at once, so no save step exists.
 */
package com.zalneren.freebook.book.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zalneren.freebook.R;
import com.zalneren.freebook.baseactivity.BaseActivity;

/**
 * 设置：是否接收书架上书籍的更新推送("isupdate"，默认开启)
 */
public class SetingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seting);
		findViewById(R.id.titleLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish so the closing slide replaces the default transition.
				overridePendingTransition(R.anim.enter_left_to_right, R.anim.exit_left_to_right);
			}
		});
		CheckBox cbUpdate = (CheckBox) findViewById(R.id.cbUpdate);
		cbUpdate.setChecked(sp.getBoolean("isupdate", true));
		cbUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// apply writes to disk asynchronously, while the in-memory preferences already
				// hold the new value for the next read.
				sp.edit().putBoolean("isupdate", isChecked).apply();
			}
		});
	}
}
