/*
 * Keeps the app's settings in one private SharedPreferences file, read and written through static
 * getter and setter pairs, each bound to one of the string key constants. The constructor must run
 * before any accessor, because it fills the static mSettings that every accessor uses; before that
 * the field is null and any call throws NullPointerException. Each getter returns a fixed default
 * when its key is absent. Each setter writes one key and saves it with apply() on API levels above
 * Gingerbread, or with commit() otherwise.
 */
package rus.ti.gde.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class settings {
	/**
	 * Static, so each new settings instance replaces it for all callers; the assignment through
	 * this still targets the shared field.
	 */
	public static Context context;
	/**
	 * Shared handle behind every accessor, set only by the constructor.
	 */
	public static SharedPreferences mSettings;
	/**
	 * File name given to getSharedPreferences; a different name opens a different store, where no
	 * keys exist yet and every getter returns its default.
	 */
	public static final String APP_PREFERENCES = "mysettings";
	/**
	 * Changing a key's string value leaves data saved under the old key unread; several stored
	 * keys differ from their constant names, e.g. APP_PREFERENCES_count is "mcount" and
	 * APP_PREFERENCES_isrot is "rotate".
	 */
	public static final String APP_PREFERENCES_andid = "andid";
	public static final String APP_PREFERENCES_mail = "mail";
	public static final String APP_PREFERENCES_temp_mName = "temp_mName";
	public static final String APP_PREFERENCES_lastloc = "lastloc";
	public static final String APP_PREFERENCES_myava = "myava";
	public static final String APP_PREFERENCES_camScale = "camScale";
	public static final String APP_PREFERENCES_MarkIds = "MarkIds";
	public static final String APP_PREFERENCES_interval = "interval";
	public static final String APP_PREFERENCES_count = "mcount";
	public static final String APP_PREFERENCES_isEnable = "isenable";
	public static final String APP_PREFERENCES_isgetgps = "isgetgps";
	public static final String APP_PREFERENCES_isZvuk = "zvuk";
	public static final String APP_PREFERENCES_isrot = "rotate";
	public static final String APP_PREFERENCES_isKSO = "iskso";
	public static final String APP_PREFERENCES_minrast = "minrast";
	
	/**
	 * MODE_PRIVATE limits the file to this app; constructing again rebinds both static fields, and
	 * the same name yields the same file.
	 */
	public settings(Context context) {
		this.context = context;
		mSettings = context.getSharedPreferences(APP_PREFERENCES,
				Context.MODE_PRIVATE);
	}
	/**
	 * The contains check and getBoolean's default both give true, so a missing key reads as
	 * enabled.
	 */
	public static boolean getIsEnable() {
		if (mSettings.contains(APP_PREFERENCES_isEnable)) {
			return mSettings.getBoolean(APP_PREFERENCES_isEnable, true);
		} else
			return true;
	}
	/**
	 * Strictly greater than GINGERBREAD, so Gingerbread itself takes commit(); apply() returns at
	 * once and writes to disk in the background, while commit() blocks and returns a success flag
	 * that is not used here.
	 */
	@SuppressLint("NewApi")
	public static void setIsEnable(boolean s) {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putBoolean(APP_PREFERENCES_isEnable, s);
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD)
			editor.apply();
		else
			editor.commit();
	}
	/**
	 * An empty string means no value; callers cannot tell a stored empty string from a missing
	 * key.
	 */
	public static String getMarkIds() {
		if (mSettings.contains(APP_PREFERENCES_MarkIds)) {
			return mSettings.getString(APP_PREFERENCES_MarkIds, "");
		} else
			return "";
	}
	@SuppressLint("NewApi")
	public static void setMarkIds(String s) {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString(APP_PREFERENCES_MarkIds, s);
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD)
			editor.apply();
		else
			editor.commit();
	}
	/**
	 * Defaults to 3; if a non-float value sits under "camScale", getFloat throws
	 * ClassCastException instead of returning the default.
	 */
	public static float getCamScale() {
		if (mSettings.contains(APP_PREFERENCES_camScale)) {
			return mSettings.getFloat(APP_PREFERENCES_camScale, 3);
		} else
			return 3;
	}
	/**
	 * Any float is stored as is, including zero or negative values.
	 */
	@SuppressLint("NewApi")
	public static void setCamScale(float s) {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putFloat(APP_PREFERENCES_camScale, s);
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD)
			editor.apply();
		else
			editor.commit();
	}
	/**
	 * Defaults to false, unlike getIsEnable and getisKSO, which default to true.
	 */
	public static boolean getisZvuk() {
		if (mSettings.contains(APP_PREFERENCES_isZvuk)) {
			return mSettings.getBoolean(APP_PREFERENCES_isZvuk, false);
		} else
			return false;
	}
	@SuppressLint("NewApi")
	public static void setisZvuk(boolean s) {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putBoolean(APP_PREFERENCES_isZvuk, s);
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD)
			editor.apply();
		else
			editor.commit();
	}
	/**
	 * Defaults to false when "rotate" was never written.
	 */
	public static boolean getisrot() {
		if (mSettings.contains(APP_PREFERENCES_isrot)) {
			return mSettings.getBoolean(APP_PREFERENCES_isrot, false);
		} else
			return false;
	}
	@SuppressLint("NewApi")
	public static void setisrot(boolean s) {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putBoolean(APP_PREFERENCES_isrot, s);
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD)
			editor.apply();
		else
			editor.commit();
	}
	/**
	 * Defaults to true, the same as getIsEnable.
	 */
	public static boolean getisKSO() {
		if (mSettings.contains(APP_PREFERENCES_isKSO)) {
			return mSettings.getBoolean(APP_PREFERENCES_isKSO, true);
		} else
			return true;
	}
	@SuppressLint("NewApi")
	public static void setisKSO(boolean s) {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putBoolean(APP_PREFERENCES_isKSO, s);
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD)
			editor.apply();
		else
			editor.commit();
	}
	/**
	 * Returns the raw string stored under "myava", or an empty string if there is none.
	 */
	public static String getmAva() {
		if (mSettings.contains(APP_PREFERENCES_myava)) {
			return mSettings.getString(APP_PREFERENCES_myava, "");
		} else
			return "";
	}
	@SuppressLint("NewApi")
	public static void setmAva(String s) {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString(APP_PREFERENCES_myava, s);
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD)
			editor.apply();
		else
			editor.commit();
	}
	/**
	 * The location is kept as one opaque string; parsing or building it is up to the callers.
	 */
	public static String getLastLoc() {
		if (mSettings.contains(APP_PREFERENCES_lastloc)) {
			return mSettings.getString(APP_PREFERENCES_lastloc, "");
		} else
			return "";
	}
	@SuppressLint("NewApi")
	public static void setLastLoc(String s) {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString(APP_PREFERENCES_lastloc, s);
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD)
			editor.apply();
		else
			editor.commit();
	}
	/**
	 * Returns an empty string until setMail has stored a value.
	 */
	public static String getMail() {
		if (mSettings.contains(APP_PREFERENCES_mail)) {
			return mSettings.getString(APP_PREFERENCES_mail, "");
		} else
			return "";
	}
	@SuppressLint("NewApi")
	public static void setMail(String s) {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString(APP_PREFERENCES_mail, s);
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD)
			editor.apply();
		else
			editor.commit();
	}
	/**
	 * Reads the key "temp_mName", which differs from the method's name.
	 */
	public static String getmName() {
		if (mSettings.contains(APP_PREFERENCES_temp_mName)) {
			return mSettings.getString(APP_PREFERENCES_temp_mName, "");
		} else
			return "";
	}
	@SuppressLint("NewApi")
	public static void setmName(String s) {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString(APP_PREFERENCES_temp_mName, s);
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD)
			editor.apply();
		else
			editor.commit();
	}
	/**
	 * Defaults to 50; the value is stored under "mcount".
	 */
	public static int getCount() {
		if (mSettings.contains(APP_PREFERENCES_count)) {
			return mSettings.getInt(APP_PREFERENCES_count, 50);
		} else
			return 50;
	}
	@SuppressLint("NewApi")
	public static void setCount(int s) {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putInt(APP_PREFERENCES_count, s);
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD)
			editor.apply();
		else
			editor.commit();
	}
	/**
	 * Defaults to 10; whatever int setInterval stored, including zero or negative values, is
	 * returned as is.
	 */
	public static int getInterval() {
		if (mSettings.contains(APP_PREFERENCES_interval)) {
			return mSettings.getInt(APP_PREFERENCES_interval, 10);
		} else
			return 10;
	}
	@SuppressLint("NewApi")
	public static void setInterval(int s) {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putInt(APP_PREFERENCES_interval, s);
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD)
			editor.apply();
		else
			editor.commit();
	}
	/**
	 * Defaults to false until setIsGetGps writes the key.
	 */
	public static boolean getIsGetGps() {
		if (mSettings.contains(APP_PREFERENCES_isgetgps)) {
			return mSettings.getBoolean(APP_PREFERENCES_isgetgps, false);
		} else
			return false;
	}
	@SuppressLint("NewApi")
	public static void setIsGetGps(boolean s) {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putBoolean(APP_PREFERENCES_isgetgps, s);
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD)
			editor.apply();
		else
			editor.commit();
	}
	/**
	 * Returns an empty string until setAndid has stored a value.
	 */
	public static String getAndid() {
		if (mSettings.contains(APP_PREFERENCES_andid)) {
			return mSettings.getString(APP_PREFERENCES_andid, "");
		} else
			return "";
	}
	@SuppressLint("NewApi")
	public static void setAndid(String s) {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString(APP_PREFERENCES_andid, s);
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD)
			editor.apply();
		else
			editor.commit();
	}
	/**
	 * Kept as a String with default "5"; callers that need a number must parse it.
	 */
	public static String getMinRast() {
		if (mSettings.contains(APP_PREFERENCES_minrast)) {
			return mSettings.getString(APP_PREFERENCES_minrast, "5");
		} else
			return "5";
	}
	@SuppressLint("NewApi")
	public static void setMinRast(String s) {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString(APP_PREFERENCES_minrast, s);
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD)
			editor.apply();
		else
			editor.commit();
	}	
}
