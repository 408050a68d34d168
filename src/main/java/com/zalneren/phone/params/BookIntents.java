/*
 * Supplies an action constant and builds intents whose delivery is limited to one application
 * package.
 */
package com.zalneren.phone.params;

import android.content.Intent;

/**
 * 书籍相关的Intents
 */
public abstract  class BookIntents {
	public  interface Action {

		/**
		 * 获取参数调用此Action
		 */
		public static final String PARAMS_ACTION = "android.reebook.params";
	}
	
	public static final String DEFAULT_PACKAGE = "com.zalneren.freebook";
	public static Intent internalIntent(String action) {
		// Only components in DEFAULT_PACKAGE can resolve it.
		return new Intent(action).setPackage(DEFAULT_PACKAGE);
	}
}
