/*
 * Persists three mood-related text values in one private preferences file, with a setter and
 * getter per key. The constructor opens the file once and all later calls share that handle; each
 * setter commits synchronously.
 */
package com.zenmerex.conf;

import android.content.Context;
import android.content.SharedPreferences;

public class MoodConfig {

	private static final String MOOD_INFO = "mood_info";// 发表公共心情测试用txt
	private static final String MOOD_XQ = "mood_xinqing";// 心情
	private static final String MOOD_XS = "mood_xinshi";// 心事

	private static final String MOOD_CONFIG = "mood_config";

	private Context mContext;
	private SharedPreferences mPreferences;

	public MoodConfig(Context context) {
		this.mContext = context;
		initSharedPreferences();
	}

	private void initSharedPreferences() {
		mPreferences = mContext.getSharedPreferences(MOOD_CONFIG, Context.MODE_PRIVATE);
	}

	public void setInfo(String info) {
		mPreferences.edit().putString(MOOD_INFO, info).commit();

	}

	public String getInfo() {
		// Returns an empty string, not null, when the key was never written or after clean().
		return mPreferences.getString(MOOD_INFO, "");
	}

	public void setXq(String xq) {
		mPreferences.edit().putString(MOOD_XQ, xq).commit();
	}

	public String getXq() {
		return mPreferences.getString(MOOD_XQ, "");
	}

	public void setXs(String xs) {
		mPreferences.edit().putString(MOOD_XS, xs).commit();
	}

	public String getXs() {
		return mPreferences.getString(MOOD_XS, "");
	}

	/**
	 * Clears the whole file, so afterwards all three getters return an empty string.
	 */
	public void clean() {
		mPreferences.edit().clear().commit();
	}
}
