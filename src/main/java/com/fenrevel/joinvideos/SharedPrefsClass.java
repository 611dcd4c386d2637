package com.fenrevel.joinvideos;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences: the launch counter, whether the user has rated,
 * the number of segments last listed and the purchase flag (nothing in the app sets it).
 */
public class SharedPrefsClass {

	private static final String PREFS_NAME = "JoinVideosSettings";
	private final SharedPreferences prefs;

	private SharedPrefsClass(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static SharedPrefsClass getSettings(Context context) {
		return new SharedPrefsClass(context.getApplicationContext());
	}

	public int getCounter() {
		return prefs.getInt("counter", 0);
	}

	public void setCounter(int counter) {
		prefs.edit().putInt("counter", counter).apply();
	}

	public boolean getRatingFlag() {
		return prefs.getBoolean("ratingFlag", false);
	}

	public void setRatingFlag(boolean ratingFlag) {
		prefs.edit().putBoolean("ratingFlag", ratingFlag).apply();
	}

	public int getVideoCount() {
		return prefs.getInt("videoCount", 0);
	}

	public void setVideoCount(int videoCount) {
		prefs.edit().putInt("videoCount", videoCount).apply();
	}

	public boolean getPurchaseFlag() {
		return prefs.getBoolean("purchaseFlag", false);
	}
}
