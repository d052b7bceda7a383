/*
 * Shows a dialog with the license text once for each app version code, and runs a one-time reset
 * of settings, each gated by a boolean flag in the default shared preferences. show builds its
 * flag key from the installed version code, so a new version code shows the dialog again.
 * newInterface uses a fixed key, so its reset runs only while that key is absent or false.
 */
package com.eldevio.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

public class Update {

	/**
	 * Joined with the version code to form a per-version flag key; for example, version code 12
	 * gives "eula_12".
	 */
	private String EULA_PREFIX = "eula_";

	private Activity mActivity;

	private static final String INTERFACE_UPDATE_WHITE = "interfaceWhite";

	public Update (Activity context) {
		mActivity = context;
	}

	/**
	 * Looks up this app's own package; on NameNotFoundException it prints the trace and returns
	 * null.
	 */
	private PackageInfo getPackageInfo() {
		PackageInfo pi = null;
		try {
			pi = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(),
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pi;
	}

	public void show() {
		final PackageInfo versionInfo = getPackageInfo();

		final String eulaKey = EULA_PREFIX + versionInfo.versionCode;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);

		//sprawdzam czy w sharedpref jest klucz z danego eulaKey jako tru: jak nie to wyswietlam formatke
		boolean hasBeenShown = prefs.getBoolean(eulaKey, false);
		if (!hasBeenShown){
			// The inflated view is kept so its message TextView can be configured after the dialog
			// is shown.
			View dialogView = View.inflate(mActivity, R.layout.eula, null);
			String title = mActivity.getString(R.string.app_name) + " v" + versionInfo.versionName;

			new AlertDialog.Builder(mActivity)
			.setTitle(title)
			.setView(dialogView)
			.setIcon(R.drawable.icon)
			.setPositiveButton(android.R.string.ok, null)
			.create()
			.show();

			//dzieki temu uruchomi mi sie klikanie na linkach dla textu
			TextView eulaText = (TextView) dialogView.findViewById(R.id.message);
			// Without LinkMovementMethod, links in the message text would render but not respond
			// to taps.
			eulaText.setMovementMethod(LinkMovementMethod.getInstance());

			SharedPreferences.Editor edit = prefs.edit();
			// The flag is stored as soon as the dialog is shown, not when OK is pressed, so
			// leaving the dialog any other way still counts as seen.
			edit.putBoolean(eulaKey, true);
			edit.commit();
		}
	}

	public void newInterface() {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);

		//sprawdzam czy w sharedpref jest true: jak nie to przywracam bialy interfejs
		boolean hasBeenShown = prefs.getBoolean(INTERFACE_UPDATE_WHITE, false);
		if (!hasBeenShown){

			// The reset runs before the flag is written, so the flag is only set once
			// restoreDefaultSettings has returned.
			whiteInterface();	

			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean(INTERFACE_UPDATE_WHITE, true);
			edit.commit();
		}
	}

	private void whiteInterface() {

		Prefs.restoreDefaultSettings(mActivity);
	}
}
