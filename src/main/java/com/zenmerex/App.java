/*
 * Application subclass that only declares two process-wide static Boolean flags, both starting
 * false.
 */
package com.zenmerex;

import android.app.Application;

public class App extends Application {

	public static Boolean registerReceiver = false;
	public static Boolean unregisterReceiver = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

}
