/*
 * Stores the signed-in user's profile, credentials and last location in one private preferences
 * file, one key per field, with a setter and getter for each. The constructor opens the file once
 * and every accessor shares that handle. Each setter commits its own edit synchronously, so saving
 * several fields writes the file several times and a failure partway leaves the earlier fields
 * saved; clean() removes all of them together.
 */
package com.zenmerex.conf;

import android.content.Context;
import android.content.SharedPreferences;

public class UserConfig {

	/**
	 * Each key is always written and read with one type, int for id, age and gender and String for
	 * the rest; SharedPreferences getters throw ClassCastException when a key holds another type,
	 * so changing a key's type breaks reading values already stored under it.
	 */
	private static final String USER_ID = "user_id";
	private static final String USER_NAME = "user_name";
	private static final String USER_PASSWORD = "user_password";
	private static final String USER_HEAD = "user_head";
	private static final String USER_SEX = "user_sex";
	private static final String USER_CREATE = "user_create";
	/**
	 * Coordinates are kept as strings, not numbers, and read back as an empty string until first
	 * set.
	 */
	private static final String LOCAL_LONGITUDE = "longitude";
	private static final String LOCAL_LATITUDE = "latitude";
	private static final String USER_LOGIN = "user_login";
	private static final String USER_AGE = "user_age";
	private static final String USER_LOCAL = "user_local";
	private static final String USER_GENDER = "user_gender";
	private static final String USER_REG_TIME = "user_reg_time";

	private static final String USER_CONFIG = "user_config";

	private Context mContext;
	private SharedPreferences mPreferences;

	public UserConfig(Context context) {
		this.mContext = context;
		initSharedPreferences();
	}

	private void initSharedPreferences() {
		mPreferences = mContext.getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
	}

	public void setUserHead(String head) {
		mPreferences.edit().putString(USER_HEAD, head).commit();
	}

	public String getUserHead() {
		return mPreferences.getString(USER_HEAD, "");
	}

	public void setUserSex(String sex) {
		mPreferences.edit().putString(USER_SEX, sex).commit();
	}

	public String getUserSex() {
		return mPreferences.getString(USER_SEX, "");
	}

	public void setCreateTime(String time) {
		mPreferences.edit().putString(USER_CREATE, time).commit();
	}

	public String getCreateTime() {
		return mPreferences.getString(USER_CREATE, "");
	}

	public void setLongitude(String longitude) {
		mPreferences.edit().putString(LOCAL_LONGITUDE, longitude).commit();
	}

	public String getLongitude() {
		return mPreferences.getString(LOCAL_LONGITUDE, "");
	}

	public void setLatitude(String latitude) {
		mPreferences.edit().putString(LOCAL_LATITUDE, latitude).commit();
	}

	public String getLatitude() {
		return mPreferences.getString(LOCAL_LATITUDE, "");
	}

	public void setUserLoginName(String loginName) {
		mPreferences.edit().putString(USER_LOGIN, loginName).commit();
	}

	public String getUserLoginName() {
		return mPreferences.getString(USER_LOGIN, "");
	}

	public void setUserAge(int age) {
		mPreferences.edit().putInt(USER_AGE, age).commit();
	}

	public int getUserAge() {
		// Returns 0 when unset, which cannot be told apart from a stored 0; getUserGender and
		// getUserId behave the same way.
		return mPreferences.getInt(USER_AGE, 0);
	}

	public void setUserLocal(String local) {
		mPreferences.edit().putString(USER_LOCAL, local).commit();
	}

	public String getUserLocal() {
		return mPreferences.getString(USER_LOCAL, "");
	}

	public void setUserGender(int gender) {
		mPreferences.edit().putInt(USER_GENDER, gender).commit();
	}

	public int getUserGender() {
		return mPreferences.getInt(USER_GENDER, 0);
	}

	public void setUserRegTime(String time) {
		mPreferences.edit().putString(USER_REG_TIME, time).commit();
	}

	public String getUserRegTime() {
		return mPreferences.getString(USER_REG_TIME, "");
	}

	public void setUserId(int id) {
		mPreferences.edit().putInt(USER_ID, id).commit();
	}

	public int getUserId() {
		return mPreferences.getInt(USER_ID, 0);
	}

	public void setUserName(String userName) {
		mPreferences.edit().putString(USER_NAME, userName).commit();
	}

	public String getUserName() {
		return mPreferences.getString(USER_NAME, "");
	}

	public void setPassword(String password) {
		mPreferences.edit().putString(USER_PASSWORD, password).commit();
	}

	public String getPassword() {
		return mPreferences.getString(USER_PASSWORD, "");
	}

	public void clean() {
		// Clears every key, after which string getters return an empty string and int getters
		// return 0.
		mPreferences.edit().clear().commit();
	}
}
