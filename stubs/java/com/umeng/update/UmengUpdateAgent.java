// Stand-in for Umeng's UmengUpdateAgent: does nothing (never checks for updates).
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	private UmengUpdateAgent() {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void update(Context context) {
	}
}
