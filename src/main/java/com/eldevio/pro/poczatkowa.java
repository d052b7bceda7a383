/*
 * Start screen that lists codex names and opens the chosen one in wyswietlKodeks. The list comes
 * from the saved order in Prefs or, if none is saved, from the default list, and it is rebuilt
 * whenever any shared preference changes. Paycheck decides the mode. If validation fails, a
 * purchase info dialog is shown and only the civil code entry can be opened. If it succeeds, the
 * per-version license dialog from Update is shown instead. The one-time settings reset runs first,
 * before the list order is read.
 */
package com.eldevio.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

public class poczatkowa extends Activity  {

	private ListView lv1;
	private Paycheck pay;
	/**
	 * Read once in onCreate; the item click listener checks this cached value on every tap.
	 */
	private boolean isValidate;

	/**
	 * Kept in a field because shared preferences hold their change listeners only weakly, and a
	 * local listener could be collected and stop firing.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		new Update(this).newInterface();

		pay = new Paycheck(this);
		isValidate = pay.isValidate();
		if (!isValidate)
			BuyInfo();
		else 
			new Update(this).show();

		initInterface();

		listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
				// Any key change reloads the whole list, including keys unrelated to ordering.
				loadListOrder();
			}
		}; 

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(listener);

		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				// The row text itself is the codex name passed on, so each row view must be a
				// TextView.
				String codexName = ((TextView) v).getText().toString();

				if (isValidate == false) {

					// Both the long label and the short form "kc" are accepted, because the list
					// may show either form depending on the list setting.
					if (codexName.equals("Kodeks cywilny\nDz.U.2014.121") || codexName.equals("kc")) {
						loadCodex(codexName);
					}
					else
						Toast.makeText(poczatkowa.this, "Funkcja zablokowana. Zakup program...", Toast.LENGTH_LONG).show();
				}
				else {
					loadCodex(codexName);
				}
			}
		});
	}


	private void initInterface() {

		setTitle(getResources().getText(R.string.app_name_stan_prawny));// set title
		lv1 = (ListView) findViewById(R.id.lista);
		// Text filtering lets typing with the list focused narrow the visible rows.
		lv1.setTextFilterEnabled(true);

		loadListOrder();
	}

	private void loadListOrder() {

		// A null result means no order has been saved, so the default list is shown.
		String[] presentList = Prefs.LoadFromPrefs(getBaseContext());

		if (presentList == null) {

			String[] all=Prefs.defaultCodexList(getBaseContext());

			loadList(all);
		}
		else {
			loadList(presentList);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;  
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.about:
			About();
			return true;

		case R.id.settings:
			// Changes made in the settings screen reach this screen through the preference
			// listener, which reloads the list.
			startActivity(new Intent(this, Prefs.class));
			return true;

		default:
			return false;
		} 	  	
	}

	private void About() {
		View dialogView = View.inflate(this, R.layout.about, null);

		TextView about = (TextView) dialogView.findViewById(R.id.message);
		about.setMovementMethod(LinkMovementMethod.getInstance());

		new AlertDialog.Builder(this)
		.setTitle(R.string.about_title)
		.setView(dialogView)
		.setIcon(R.drawable.icon)

		//dzieki temu uruchomi mi sie market i mozna ocenic
		.setPositiveButton(R.string.rate_me, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The market: scheme opens the store listing for this package; no handler is set
				// for a device without a store app.
				intent.setData(Uri.parse("market://details?id=com.eldevio.pro"));
				startActivity(intent);
			}
		})

		.setNegativeButton(android.R.string.ok, null)

		.create()
		.show();
	}

	private void BuyInfo() {

		View dialogView = View.inflate(this, R.layout.buyinfo, null);

		new AlertDialog.Builder(this)
		.setTitle(R.string.app_name)
		.setView(dialogView)
		.setIcon(R.drawable.icon)
		.setPositiveButton(android.R.string.ok, null)
		.create()
		.show();

		//dzieki temu uruchomi mi sie klikanie na linkach dla textu
		TextView about = (TextView) dialogView.findViewById(R.id.message);
		about.setMovementMethod(LinkMovementMethod.getInstance());		
	}

	private void loadCodex(String codexName) {

		Intent i = new Intent(this, wyswietlKodeks.class);

		// When the list shows long names, the name is converted to its short form. The viewer
		// resolves the raw text resource from the "codexName" extra.
		if (Prefs.isListShort(getBaseContext()) == false)
			i.putExtra("codexName", Prefs.convertToShort(codexName));
		else
			i.putExtra("codexName", codexName);

		startActivity(i);
	}

	private void loadList(String[] list) {

		// Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before being
		// given to the adapter.
		StartListAdapter adapter = new StartListAdapter(this, new ArrayList<String>(Arrays.asList(list)));

		lv1.setAdapter(adapter);
	}

}
