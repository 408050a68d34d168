/*
 * One shared instance reports the package name through MyApplication's context, which must already
 * be created.
 */
package com.zalneren.freebook;

public class AppSingleton {
	private static final AppSingleton INSTANCE = new AppSingleton();

	public static AppSingleton Instance() {
		return INSTANCE;
	}

	public String getPackageName() {
		return MyApplication.getContext().getPackageName();
	}
}
