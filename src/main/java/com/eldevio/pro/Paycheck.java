package com.eldevio.pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

/**
 * Licence check: the code entered under "wprowadzkod" must be md5.encode of this device's UID.
 */
public class Paycheck {

	private static final String UID_KEY = "uid";
	private static final String NOT_SET = "NOT_SET";

	private Context ctx;

	public Paycheck(Context context) {
		ctx = context;
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	/**
	 * The device id, saved on the first call and read from the preferences afterwards.
	 * Needs READ_PHONE_STATE on the first call.
	 */
	@SuppressWarnings("deprecation")
	public String getUID() {
		String uid = getUidValueFromSharedPreferences();
		if (uid.equals(NOT_SET)) {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			uid = tm.getDeviceId();
			prefs().edit().putString(UID_KEY, uid).commit();
		}
		return uid;
	}

	public String getUidValueFromSharedPreferences() {
		return prefs().getString(UID_KEY, NOT_SET);
	}

	public boolean isValidate(String code) {
		String uid = getUidValueFromSharedPreferences();
		return !uid.equals(NOT_SET) && md5.encode(uid).equals(code);
	}

	public boolean isValidate() {
		String code = prefs().getString("wprowadzkod", null);
		return code != null && isValidate(code);
	}
}
