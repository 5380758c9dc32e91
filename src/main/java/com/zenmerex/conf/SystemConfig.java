/*
 * Keeps a single first-launch flag in its own private preferences file, opened once in the
 * constructor.
 */
package com.zenmerex.conf;

import android.content.Context;
import android.content.SharedPreferences;

public class SystemConfig {

	private static final String IS_FIRST_OPEN = "is_first_open";
	private static final String USER_CONFIG = "sys_config";

	private Context mContext;
	private SharedPreferences mPreferences;

	public SystemConfig(Context context) {
		this.mContext = context;
		initSharedPreferences();
	}

	private void initSharedPreferences() {
		mPreferences = mContext.getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
	}

	public void setFirstOpen(boolean type) {
		mPreferences.edit().putBoolean(IS_FIRST_OPEN, type).commit();
	}

	public Boolean getFirstOpen() {
		// Defaults to true when nothing is stored, so a fresh install, or any state after clean(),
		// reads as a first open until setFirstOpen(false) is committed.
		return mPreferences.getBoolean(IS_FIRST_OPEN, true);
	}

	public void clean() {
		mPreferences.edit().clear().commit();
	}
}
