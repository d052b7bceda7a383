/*
 * Runs the settings screen and keeps static helpers that store the user's order of the law codex
 * list in the default shared preferences. onCreate builds the screen from XML and asks Paycheck
 * whether the licence is valid. If it is, onCreate removes the licence entries and appends the
 * full settings; otherwise it wires listeners for the purchase dialog, the reorder screen and
 * licence code entry. On Android M and later the purchase dialog first waits for a
 * READ_PHONE_STATE request, answered in onRequestPermissionsResult. The order is saved as
 * comma-separated short names and expanded to full names on load unless the short-list preference
 * is on.
 */
package com.eldevio.pro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The three list converters (convertToShort, convertToLong, getRawId) must stay in step; a
 * name added to one needs the matching entry in the other two.
 */
@SuppressWarnings("deprecation")
public class Prefs extends PreferenceActivity
{
	/**
	 * Created in onCreate, then used by the listeners and BuyInfo for licence checks and for the
	 * UID shown to the user.
	 */
	private	Paycheck pay;
	private static final	String	LIST_ORDER_SHORT	= "listOrderShort";
	private static final	String	LIST_ORDER_LONG		= "listOrderLong";
	/**
	 * Request code that onRequestPermissionsResult matches to recognise the answer to the
	 * phone-state request.
	 */
	private static final Integer REQUEST_READ_PHONE_STATE = 123;


	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);

		// The action bar exists from API 11 on; enabling the up arrow produces the
		// android.R.id.home item handled in onOptionsItemSelected.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
		{
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		final Preference	kodPreference;
		Preference	wprowadzPreference;
		final Preference	listOrderPref;

		pay = new Paycheck(this);
		// A valid licence takes the early return below, so none of the click or change listeners
		// further down are attached on that path.
		if (pay.isValidate()) // wersja PRO z ważną licencją
		{
			kodPreference = (Preference) findPreference("kod");
			getPreferenceScreen().removePreference(kodPreference);
			wprowadzPreference = (Preference) findPreference("wprowadzkod");
			getPreferenceScreen().removePreference(wprowadzPreference);

			// Appended after the removals, so the full settings follow the base entries that
			// remain.
			addPreferencesFromResource(R.xml.settingsfull);

			return;
		}

		kodPreference = (Preference) findPreference("kod");
		kodPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				@Override
				public boolean onPreferenceClick(Preference arg0)
				{
					// Runtime permissions exist only from API 23, so older devices show the
					// purchase dialog directly; returning true marks the click as handled.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
					{
						checkForPermission();
					}
					else
					{
						BuyInfo();
					}

					return true;
				}
			});

		listOrderPref = findPreference("listOrder");
		listOrderPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				@Override
				public boolean onPreferenceClick(Preference arg0)
				{
					// Opens the drag-and-drop screen where the codex list order is edited.
					Intent intent = new Intent(Prefs.this, DragNDropListActivityPro.class);
					startActivity(intent);
					return true;
				}

			});


		wprowadzPreference = (Preference) findPreference("wprowadzkod");
		wprowadzPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean	onPreferenceChange(Preference pr, Object v)
				{
					// Reads the typed code from the dialog's EditText instead of v;
					// EditTextPreference builds v from this same field when the dialog closes.
					EditText ma = ((EditTextPreference)findPreference("wprowadzkod")).getEditText();

					// When Paycheck has no UID yet (the "NOT_SET" marker), the user gets a prompt
					// and the entered code is not checked.
					if (pay.getUidValueFromSharedPreferences().equals("NOT_SET"))
					{
						new AlertDialog.Builder(Prefs.this)
							.setTitle(R.string.app_name)
							.setMessage(R.string.need_generate_uid)
							.setIcon(R.drawable.icon)
							.setPositiveButton(android.R.string.ok, null)
							.create()
							.show();
						return true;
					}

					if (pay.isValidate(ma.getText().toString()))
					{
						new AlertDialog.Builder(Prefs.this)
							.setTitle(R.string.app_name)
							.setMessage(R.string.licencja_ok)
							.setIcon(R.drawable.icon)
							.setPositiveButton(android.R.string.ok, null)
							.create()
							.show();
					}
					else
					{
						new AlertDialog.Builder(Prefs.this)
							.setTitle(R.string.app_name)
							.setMessage(R.string.licencja_wrong)
							.setIcon(R.drawable.icon)
							.setPositiveButton(android.R.string.ok, null)
							.create()
							.show();
					}

					// Returning true on every path lets the preference store the typed value
					// whether or not the licence check passed.
					return true;
				}

			});

	}

	private void checkForPermission()
	{

		// If the permission is already granted, the dialog opens at once; otherwise the system
		// prompt answers asynchronously through onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE},REQUEST_READ_PHONE_STATE);
		}
		else
		{
			BuyInfo();
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode == REQUEST_READ_PHONE_STATE)
		{
			// An empty grantResults array, which is what an interrupted request delivers, is
			// treated the same as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				BuyInfo();
			}
			else
			{
				new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage(R.string.perrmision_denied)
					.setIcon(R.drawable.icon)
					.setPositiveButton(android.R.string.ok, null)
					.create()
					.show();
			}
		}
	}


	@SuppressLint("InlinedApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home: {
				Intent intent = new Intent(this, poczatkowa.class);
				// CLEAR_TOP removes the activities above an existing poczatkowa in the task
				// instead of stacking a new copy on top of them.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			}

			default:

				// Returning false leaves any other menu item to the default processing.
				return false;

		}

	}

	private void BuyInfo()
	{
			// The message is the getcode_text resource followed directly by the device UID from
			// Paycheck.
			View getCode = View.inflate(this, R.layout.getcode, null);
			StringBuilder aboutMessage = new StringBuilder(this.getResources().getText(R.string.getcode_text));
			aboutMessage.append(pay.getUID());
			TextView message = (TextView) getCode.findViewById(R.id.message);
			message.setText(aboutMessage);
			// LinkMovementMethod makes links in the message respond to taps.
			message.setMovementMethod(LinkMovementMethod.getInstance());
		new AlertDialog.Builder(this)
			.setTitle(R.string.buy_title)
			.setView(getCode)
			.setIcon(R.drawable.icon)
			.setPositiveButton(android.R.string.ok, null)
			.create()
			.show();
	}

	/**
	 * Stores list as one string of short names, each followed by a comma; two full names for kc
	 * and kpc are saved as "kc,kpc,". list must not be empty, since list[0] is read. A full name
	 * with no match is stored as an empty entry.
	 */
	public static void	SaveToPrefs(Context ctx, String[] list)
	{
		StringBuilder shortList = new StringBuilder();
		boolean isShorted = false;

		// pierwszy element krótszy niż 8 znaków oznacza, że lista zawiera już skróty
		if (list[0].length() < 8)
			isShorted = true;

		// The short-or-long choice is made once from the first element and applied to all
		// elements; the longest short name, kpow, has 4 characters, while every full name is well
		// over 8.
		for (String value : list)
		{
			if (isShorted)
			{
				shortList.append(value);
				shortList.append(",");
			}
			else
			{
				shortList.append(convertToShort(value));
				shortList.append(",");
			}
		}
		SharedPreferences sharedPref =PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(LIST_ORDER_SHORT, shortList.toString());
		// commit writes synchronously, so a LoadFromPrefs call right after it already sees the new
		// order.
		editor.commit();
	}

	/**
	 * Maps a full name (title, newline, journal reference) to its short name by exact match; any
	 * other string yields an empty string.
	 */
	public static String	convertToShort(String convert)
	{
		if (convert.equals("Kodeks cywilny\nDz.U.2014.121"))
		{
			return "kc";
		}

		if (convert.equals("Kodeks postępowania cywilnego\nDz.U.2014.101"))
		{
			return "kpc";
		}

		if (convert.equals("Kodeks rodzinny i opiekuńczy\nDz.U.2012.788"))
		{
			return "kro";
		}

		if (convert.equals("Kodeks pracy\nDz.U.1998.21.94"))
		{
			return "kp";
		}

		if (convert.equals("Kodeks spółek handlowych\nDz.U.2013.1030"))
		{
			return "ksh";
		}

		if (convert.equals("Kodeks karny\nDz.U.1997.88.553"))
		{
			return "kk";
		}

		if (convert.equals("Kodeks postępowania karnego\nDz.U.1997.89.555"))
		{
			return "kpk";
		}

		if (convert.equals("Kodeks karny wykonawczy\nDz.U.1997.90.557"))
		{
			return "kkw";
		}

		if (convert.equals("Kodeks wykroczeń\nDz.U.2013.482"))
		{
			return "kw";
		}

		if (convert.equals("Kodeks postępowania w sprawach o wykroczenia\nDz.U.2013.395"))
		{
			return "kpow";
		}

		if (convert.equals("Kodeks karny skarbowy\nDz.U.2013.186"))
		{
			return "kks";
		}

		if (convert.equals("Kodeks postępowania administracyjnego\nDz.U.2013.267"))
		{
			return "kpa";
		}

		if (convert.equals("Kodeks drogowy\nDz.U.2012.1137"))
		{
			return "uprd";
		}

		if (convert.equals("Koszty sądowe w sprawach cywilnych\nDz.U.2010.90.594"))
		{
			return "uksc";
		}

		return "";
	}

	/**
	 * Inverse of convertToShort; an unknown short name, including an empty entry stored by
	 * SaveToPrefs, yields an empty string.
	 */
	public static String	convertToLong(String convert)
	{
		if (convert.equals("kc"))
		{
			return "Kodeks cywilny\nDz.U.2014.121";
		}

		if (convert.equals("kpc"))
		{
			return "Kodeks postępowania cywilnego\nDz.U.2014.101";
		}

		if (convert.equals("kro"))
		{
			return "Kodeks rodzinny i opiekuńczy\nDz.U.2012.788";
		}

		if (convert.equals("kp"))
		{
			return "Kodeks pracy\nDz.U.1998.21.94";
		}

		if (convert.equals("ksh"))
		{
			return "Kodeks spółek handlowych\nDz.U.2013.1030";
		}

		if (convert.equals("kk"))
		{
			return "Kodeks karny\nDz.U.1997.88.553";
		}

		if (convert.equals("kpk"))
		{
			return "Kodeks postępowania karnego\nDz.U.1997.89.555";
		}

		if (convert.equals("kkw"))
		{
			return "Kodeks karny wykonawczy\nDz.U.1997.90.557";
		}

		if (convert.equals("kw"))
		{
			return "Kodeks wykroczeń\nDz.U.2013.482";
		}

		if (convert.equals("kpow"))
		{
			return "Kodeks postępowania w sprawach o wykroczenia\nDz.U.2013.395";
		}

		if (convert.equals("kks"))
		{
			return "Kodeks karny skarbowy\nDz.U.2013.186";
		}

		if (convert.equals("kpa"))
		{
			return "Kodeks postępowania administracyjnego\nDz.U.2013.267";
		}

		if (convert.equals("uprd"))
		{
			return "Kodeks drogowy\nDz.U.2012.1137";
		}

		if (convert.equals("uksc"))
		{
			return "Koszty sądowe w sprawach cywilnych\nDz.U.2010.90.594";
		}


		return "";
	}

	/**
	 * Accepts either form and returns the raw resource id of that codex text; input matching no
	 * case falls back to R.raw.kc.
	 */
	public static Integer	getRawId(String in) // przyjmuje pełną nazwę lub skrót
	{
		if (in.equals("Kodeks cywilny\nDz.U.2014.121") || in.equals("kc"))
		{
			return R.raw.kc;
		}

		if (in.equals("Kodeks postępowania cywilnego\nDz.U.2014.101") || in.equals("kpc"))
		{
			return R.raw.kpc;
		}

		if (in.equals("Kodeks rodzinny i opiekuńczy\nDz.U.2012.788") || in.equals("kro"))
		{
			return R.raw.kro;
		}

		if (in.equals("Kodeks pracy\nDz.U.1998.21.94") ||in.equals("kp"))
		{
			return R.raw.kp;
		}

		if (in.equals("Kodeks spółek handlowych\nDz.U.2013.1030") || in.equals("ksh"))
		{
			return R.raw.ksh;
		}

		if (in.equals("Kodeks karny\nDz.U.1997.88.553") || in.equals("kk"))
		{
			return R.raw.kk;
		}

		if (in.equals("Kodeks postępowania karnego\nDz.U.1997.89.555") || in.equals("kpk"))
		{
			return R.raw.kpk;
		}

		if (in.equals("Kodeks karny wykonawczy\nDz.U.1997.90.557") || in.equals("kkw"))
		{
			return R.raw.kkw;
		}

		if (in.equals("Kodeks wykroczeń\nDz.U.2013.482") || in.equals("kw"))
		{
			return R.raw.kw;
		}

		if (in.equals("Kodeks postępowania w sprawach o wykroczenia\nDz.U.2013.395") || in.equals("kpow"))
		{
			return R.raw.kpow;
		}

		if (in.equals("Kodeks karny skarbowy\nDz.U.2013.186") || in.equals("kks"))
		{
			return R.raw.kks;
		}

		if (in.equals("Kodeks postępowania administracyjnego\nDz.U.2013.267") || in.equals("kpa"))
		{
			return R.raw.kpa;
		}

		if (in.equals("Kodeks drogowy\nDz.U.2012.1137") || in.equals("uprd"))
		{
			return R.raw.uprd;
		}

		// This case tests contains, so any string that includes this full name, not only the exact
		// one, maps to uksc.
		if (in.contains("Koszty sądowe w sprawach cywilnych\nDz.U.2010.90.594") || in.equals("uksc"))
		{
			return R.raw.uksc;
		}

		return R.raw.kc;
	}

	/**
	 * Returns null when no order has been saved yet, so callers must handle null.
	 */
	public static	String[] LoadFromPrefs(Context ctx)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);

		String list = sharedPref.getString(LIST_ORDER_SHORT, "NOT_SET");
		if (list.equals("NOT_SET"))
			return null;

		// split drops trailing empty strings, so the trailing comma written by SaveToPrefs adds no
		// empty item: "kc,kpc," gives [kc, kpc].
		String[] listArray = list.split(",");

		if (sharedPref.getBoolean("lista_skrocona", false))
		{
			// lista skrócona - zwracamy skróty bez zmian
			return listArray;
		}

		// trzeba zamienić skrót na długi
		List<String> cook = new ArrayList<String>();
		for (String value : listArray)
		{
			// Reached only with the short-list flag off; each short name becomes its full name,
			// and unknown ones become empty strings.
			cook.add(convertToLong(value));
		}
		String[] returnArray = new String[cook.size()];
		cook.toArray(returnArray);
		return returnArray;
	}

	/**
	 * Reads the same short-list flag as LoadFromPrefs and defaultCodexList, and returns false when
	 * it was never set.
	 */
	public static boolean	isListShort(Context ctx)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
		if (sharedPref.getBoolean("lista_skrocona", false))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Picks the built-in codex array that matches the short-list flag, so its entries have the
	 * same form LoadFromPrefs returns.
	 */
	public static String[] defaultCodexList(Context ctx)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);

		if (sharedPref.getBoolean("lista_skrocona", false))
		{
			return ctx.getResources().getStringArray(R.array.listaKodeksowSkrot);
		}
		else
		{
			return ctx.getResources().getStringArray(R.array.listaKodeksow);
		}
	}
	
	/**
	 * Removes both order keys, so LoadFromPrefs returns null again; other settings are left as
	 * they are.
	 */
	public static void	restoreDefaultSettings(Context ctx)
	{
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
	    SharedPreferences.Editor editor = sharedPref.edit();

	    if (sharedPref.contains(LIST_ORDER_SHORT))
	    {
		editor.remove(LIST_ORDER_SHORT);
	    }

	    if (sharedPref.contains(LIST_ORDER_LONG))
	    {
		editor.remove(LIST_ORDER_LONG);
	    }

	    editor.commit();
	}

}
