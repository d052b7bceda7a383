package com.eldevio.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start, not a test: Robolectric builds poczatkowa as the launcher would and this prints its
 * screen. Run with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		poczatkowa activity = Robolectric.setupActivity(poczatkowa.class);
		System.out.println("== " + activity.getTitle() + " ==");
		ListView list = (ListView) activity.findViewById(R.id.lista);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			System.out.println((i + 1) + ". " + String.valueOf(list.getAdapter().getItem(i)).replace("\n", " | "));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("[dialog: " + shadowOf(dialog).getTitle() + "] " + ((TextView) dialog.findViewById(R.id.message)).getText());
	}
}
