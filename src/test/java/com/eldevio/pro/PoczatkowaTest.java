/*
 * Tests the start screen poczatkowa and its Prefs screen: the codex list, the licence lock, the
 * about dialog, the phone-state permission flow for the device code, code entry and the EULA. The
 * @Before fixes the device id on the shadow TelephonyManager, so Paycheck reads a known UID once
 * the permission is granted. clickRow, openPrefs and assertUpReturnsToStart are package-level, so
 * the other test classes drive the same screens the same way.
 */
package com.eldevio.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PoczatkowaTest {

	/**
	 * The get-code dialog must end with this value.
	 */
	private static final String DEVICE_ID = "356938035643809";

	private Context app;

	@Before
	public void setDeviceId() {
		app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
	}

	static void clickRow(ListView list, int position) {
		// Clicks with a newly built row view and uses the position as the id; idling then runs
		// what the click posted.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String shownMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest alert must still be showing, so a dismissed one from an earlier step cannot
		// pass.
		assertTrue(dialog.isShowing());
		return shadowOf(dialog).getMessage().toString();
	}

	static Prefs openPrefs(poczatkowa start) {
		start.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
		// The settings item only starts Prefs, so the test builds it from the started intent.
		return Robolectric.buildActivity(Prefs.class, shadowOf(start).getNextStartedActivity()).setup().get();
	}

	/** Presses Up and checks that it returns to the existing start screen. */
	static void assertUpReturnsToStart(Activity activity) {
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		Intent up = shadowOf(activity).getNextStartedActivity();
		assertEquals(poczatkowa.class.getName(), up.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP makes Up bring back the existing start screen instead of
		// stacking a new one.
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	/** Types code into the "wprowadzkod" dialog and presses OK. */
	private void enterCode(Prefs prefs, String code) {
		// Row 1 of the settings list opens the "wprowadzkod" dialog, whose field has the id
		// android.R.id.edit.
		clickRow(prefs.getListView(), 1);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(android.R.id.edit)).setText(code);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsTitleAndLongLabels() {
		poczatkowa start = Robolectric.setupActivity(poczatkowa.class);
		assertEquals(app.getString(R.string.app_name_stan_prawny), start.getTitle().toString());
		ListView list = (ListView) start.findViewById(R.id.lista);
		String[] shown = new String[list.getAdapter().getCount()];
		for (int i = 0; i < shown.length; i++)
			shown[i] = (String) list.getAdapter().getItem(i);
		// All 14 long labels appear in resource order, and row 1 is kpc.
		assertEquals(14, shown.length);
		assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.listaKodeksow)), Arrays.asList(shown));
		assertEquals("kpc", Prefs.convertToShort(shown[1]));
	}

	@Test
	public void unlicensedStartOffersToBuyAndOpensOnlyKodeksCywilny() {
		poczatkowa start = Robolectric.setupActivity(poczatkowa.class);
		// An unlicensed start opens the buy info dialog right away.
		TextView buyInfo = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message);
		assertEquals(app.getText(R.string.buyinfo_text).toString(), buyInfo.getText().toString());

		ListView list = (ListView) start.findViewById(R.id.lista);
		clickRow(list, 0);
		Intent opened = shadowOf(start).getNextStartedActivity();
		assertEquals(wyswietlKodeks.class.getName(), opened.getComponent().getClassName());
		assertEquals("kc", opened.getStringExtra("codexName"));

		// Without a licence row 3 is locked, giving a toast and no started activity, while row 0
		// (kc) still opens.
		clickRow(list, 3);
		assertEquals("Funkcja zablokowana. Zakup program...", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void aboutDialogRatesTheAppInTheMarket() {
		poczatkowa start = Robolectric.setupActivity(poczatkowa.class);
		start.onOptionsItemSelected(new RoboMenuItem(R.id.about));
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.about_title), shadowOf(about).getTitle().toString());

		// The positive button opens the market page of this package.
		about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.eldevio.pro", market.getDataString());
	}

	@Test
	public void getCodeAsksForThePermissionThenShowsTheUid() {
		Prefs prefs = openPrefs(Robolectric.setupActivity(poczatkowa.class));
		clickRow(prefs.getListView(), 0);
		// Getting the code first asks for READ_PHONE_STATE; a denial shows perrmision_denied, and
		// a grant shows the buy dialog with the UID at the end.
		assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(prefs).getLastRequestedPermission().requestedPermissions[0]);

		prefs.onRequestPermissionsResult(123, new String[] {Manifest.permission.READ_PHONE_STATE},
				new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(app.getString(R.string.perrmision_denied), shownMessage());

		// The permission is granted on the application too, so reading the device id goes through.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		prefs.onRequestPermissionsResult(123, new String[] {Manifest.permission.READ_PHONE_STATE},
				new int[] {PackageManager.PERMISSION_GRANTED});
		AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.buy_title), shadowOf(buy).getTitle().toString());
		String text = ((TextView) buy.findViewById(R.id.message)).getText().toString();
		assertTrue(text.startsWith(app.getString(R.string.getcode_text)));
		assertTrue(text.endsWith(DEVICE_ID));

		assertUpReturnsToStart(prefs);
	}

	@Test
	public void enteredCodeNeedsTheUidAndAWrongOneUnlocksNothing() {
		Prefs prefs = openPrefs(Robolectric.setupActivity(poczatkowa.class));
		enterCode(prefs, "abcd");
		// Before any UID is stored, a code is refused with need_generate_uid, because
		// Paycheck.isValidate needs a saved UID.
		assertEquals(app.getString(R.string.need_generate_uid), shownMessage());
		assertFalse(new Paycheck(app).isValidate());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Row 0 with the permission granted stores the UID; a code that is not its md5.encode is
		// then refused.
		clickRow(prefs.getListView(), 0);
		enterCode(prefs, "zzzz");
		assertEquals(app.getString(R.string.licencja_wrong), shownMessage());
		assertFalse(new Paycheck(app).isValidate());

		poczatkowa again = Robolectric.setupActivity(poczatkowa.class);
		// The wrong code leaves a new start locked.
		clickRow((ListView) again.findViewById(R.id.lista), 3);
		assertEquals("Funkcja zablokowana. Zakup program...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eulaShowsOncePerVersion() {
		poczatkowa start = Robolectric.setupActivity(poczatkowa.class);
		new Update(start).show();
		Dialog eula = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.app_name) + " v1.0", shadowOf((AlertDialog) eula).getTitle().toString());
		eula.dismiss();

		new Update(start).show();
		// The second show opens no new dialog for the same version.
		assertTrue(ShadowDialog.getLatestDialog() == eula);
	}
}
