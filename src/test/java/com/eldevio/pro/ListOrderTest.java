/*
 * Tests the codex order across the start screen, the order screen and Prefs storage. drag opens
 * settings from a poczatkowa, starts DragNDropListActivityPro from the third settings row, and
 * sends a DOWN in the middle of one row and an UP in the middle of another. Each reorder test
 * therefore goes through the screens a user would.
 */
package com.eldevio.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ListOrderTest {

	private final Context app = RuntimeEnvironment.getApplication();

	private static ListView listOf(Activity activity) {
		return (ListView) activity.findViewById(R.id.lista);
	}

	private static String row(Activity activity, int position) {
		return (String) listOf(activity).getAdapter().getItem(position);
	}

	/** Opens the order screen from Prefs' listOrder and drags the row at from onto the row at to. */
	private DragNDropListActivityPro drag(poczatkowa start, int from, int to) {
		Prefs prefs = PoczatkowaTest.openPrefs(start);
		PoczatkowaTest.clickRow(prefs.getListView(), 2);
		Intent order = shadowOf(prefs).getNextStartedActivity();
		DragNDropListActivityPro screen = Robolectric.buildActivity(DragNDropListActivityPro.class, order).setup().get();
		ListView list = listOf(screen);
		// getChildAt indexes visible rows, which match list positions here because the newly built
		// list is not scrolled.
		View source = list.getChildAt(from), target = list.getChildAt(to);
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, source.getTop() + source.getHeight() / 2, 0));
		// Only y differs between the two events, so the touch listener sees the source row on DOWN
		// and the target row on UP.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 20, target.getTop() + target.getHeight() / 2, 0));
		return screen;
	}

	@Test
	public void draggedOrderShowsOnTheStartScreenAndStays() {
		poczatkowa start = Robolectric.setupActivity(poczatkowa.class);
		// Row 3 is Kodeks pracy; dropped on row 0, it moves to the top and Kodeks cywilny moves
		// down to 1.
		DragNDropListActivityPro screen = drag(start, 3, 0);

		assertEquals("Kodeks pracy\nDz.U.1998.21.94", row(screen, 0));
		// The start screen that is already open shows the new order, and a new start shows that it
		// was kept.
		assertEquals("Kodeks pracy\nDz.U.1998.21.94", row(start, 0));
		assertEquals("Kodeks cywilny\nDz.U.2014.121", row(start, 1));
		assertEquals("Kodeks pracy\nDz.U.1998.21.94", row(Robolectric.setupActivity(poczatkowa.class), 0));
	}

	@Test
	public void firstStartClearsASavedOrderOnce() {
		Prefs.SaveToPrefs(app, new String[] {"kp", "kc"});
		// The first start shows the default order, kc first, even though an order was saved; after
		// saving again, a later start keeps the saved list of two rows.
		assertEquals("Kodeks cywilny\nDz.U.2014.121", row(Robolectric.setupActivity(poczatkowa.class), 0));

		Prefs.SaveToPrefs(app, new String[] {"kp", "kc"});
		poczatkowa later = Robolectric.setupActivity(poczatkowa.class);
		assertEquals(2, listOf(later).getAdapter().getCount());
		assertEquals("Kodeks pracy\nDz.U.1998.21.94", row(later, 0));
	}

	@Test
	public void shortListShowsOpensAndReordersShortCodes() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("lista_skrocona", true).commit();
		poczatkowa start = Robolectric.setupActivity(poczatkowa.class);
		// With lista_skrocona set the rows are short codes, and clicking one passes that code as
		// codexName.
		assertEquals("kpc", row(start, 1));

		PoczatkowaTest.clickRow(listOf(start), 0);
		assertEquals("kc", shadowOf(start).getNextStartedActivity().getStringExtra("codexName"));

		DragNDropListActivityPro screen = drag(start, 3, 0);
		assertEquals("kp", row(screen, 0));
		assertEquals("kp", row(start, 0));
		// The saved order is read back in short form, "kp" first.
		assertArrayEquals(new String[] {"kp", "kc", "kpc"}, Arrays.copyOf(Prefs.LoadFromPrefs(app), 3));
	}

	@Test
	public void prefsConvertersAgreeAndStoreShortCodes() {
		String[] longNames = app.getResources().getStringArray(R.array.listaKodeksow);
		String[] shortNames = app.getResources().getStringArray(R.array.listaKodeksowSkrot);
		Set<Integer> rawIds = new HashSet<Integer>();
		for (int i = 0; i < longNames.length; i++) {
			assertEquals(shortNames[i], Prefs.convertToShort(longNames[i]));
			assertEquals(longNames[i], Prefs.convertToLong(shortNames[i]));
			// Long and short names pair by index in the two resource arrays, and both forms map to
			// the same raw resource; the 14 codes use 14 different ones.
			assertEquals(Prefs.getRawId(shortNames[i]), Prefs.getRawId(longNames[i]));
			rawIds.add(Prefs.getRawId(shortNames[i]));
		}
		assertEquals(14, rawIds.size());
		// Unknown names convert to an empty string, and an unknown raw lookup falls back to kc.
		assertEquals("", Prefs.convertToShort("Kodeks nieznany"));
		assertEquals("", Prefs.convertToLong("xx"));
		assertEquals(Integer.valueOf(R.raw.kc), Prefs.getRawId("xx"));

		// Nothing saved yet gives null, which is why DragNDropListActivityPro falls back to the
		// default list.
		assertNull(Prefs.LoadFromPrefs(app));
		Prefs.SaveToPrefs(app, new String[] {longNames[3], longNames[0]});
		assertArrayEquals(new String[] {longNames[3], longNames[0]}, Prefs.LoadFromPrefs(app));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("lista_skrocona", true).commit();
		// Saved long names come back short once lista_skrocona is set, and saved short names come
		// back as they are.
		assertArrayEquals(new String[] {"kp", "kc"}, Prefs.LoadFromPrefs(app));
		Prefs.SaveToPrefs(app, new String[] {"kk", "kw"});
		assertArrayEquals(new String[] {"kk", "kw"}, Prefs.LoadFromPrefs(app));
	}
}
