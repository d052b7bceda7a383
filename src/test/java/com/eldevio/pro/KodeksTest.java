/*
 * Robolectric tests of the wyswietlKodeks viewer. Each test opens it with a codexName extra, and
 * settle then runs the loading task queued on the paused executor and idles the main looper so the
 * results reach the screen. The tests drive the viewer as a user would, through taps on the
 * ScrollView, search intents, menu items and bookmark results. They check the scroll position
 * against the line tops of known article fragments.
 */
package com.eldevio.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KodeksTest {

	/**
	 * Holds AsyncTask work until runAll, so each test decides when loading happens.
	 */
	private final PausedExecutorService executor = new PausedExecutorService();
	private ActivityController<wyswietlKodeks> controller;
	private wyswietlKodeks activity;
	private TextView text;
	private ScrollView scroll;

	@Before
	public void overrideAsyncTasks() {
		// Must run before open, or the viewer's task would not be queued on executor.
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	/** Opens the viewer the way poczatkowa does and lets its loading task finish. */
	private void open(String codexName) {
		controller = Robolectric.buildActivity(wyswietlKodeks.class,
				new Intent(RuntimeEnvironment.getApplication(), wyswietlKodeks.class).putExtra("codexName", codexName)).setup();
		activity = controller.get();
		text = (TextView) activity.findViewById(R.id.ekran);
		scroll = (ScrollView) activity.findViewById(R.id.Scroll);
		settle();
	}

	private void settle() {
		executor.runAll();
		// After the background part runs, idling for 200 ms lets posted results and short delayed
		// callbacks run on the main thread.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Events go to the ScrollView, where the viewer reads taps; tap sends DOWN and UP with no
		// time between them.
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int lineTopOf(String fragment) {
		Layout layout = text.getLayout();
		// Gives the scroll position that puts the first occurrence of fragment on the top line.
		return layout.getLineTop(layout.getLineForOffset(text.getText().toString().indexOf(fragment)));
	}

	private void search(String query) {
		// Delivers the query to the running viewer as a new ACTION_SEARCH intent.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
		settle();
	}

	private void pickBookmark(String[] data) {
		// Calls onActivityResult directly, as if BookmarkTab had returned this row.
		activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("bookmarkTab", data));
		settle();
	}

	@Test
	public void showsTheCodeWithTheReadingSettings() {
		// The settings tlo, sleep and czcionka "4" are checked below as white text, a screen kept
		// on, and text 4 pixels larger than 18sp.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("tlo", true).putBoolean("sleep", true).putString("czcionka", "4").commit();
		open("kc");

		assertTrue(text.getText().toString().startsWith("Kodeks cywilny\nDz.U.2014.121\n"));
		assertTrue(text.getText().toString().endsWith("Art. 40. Przepis 40 (kc).\n"));
		assertEquals(Color.WHITE, text.getCurrentTextColor());
		assertTrue(text.getKeepScreenOn());
		float base = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, activity.getResources().getDisplayMetrics());
		assertEquals(base + 4, text.getTextSize(), 0.01);

		PoczatkowaTest.assertUpReturnsToStart(activity);
	}

	@Test
	public void tapsPageForwardAndBack() {
		open("kpc");
		int width = scroll.getWidth();
		// The text must be over two screens tall so a forward page stays clear of the end of the
		// text.
		assertTrue(text.getHeight() > 2 * scroll.getHeight());

		Layout layout = text.getLayout();
		tap(width * 0.75f, 10);
		int next = scroll.getScrollY();
		assertTrue(next > 0);
		// A tap on the right quarter pages forward so that the line at the bottom edge of the
		// viewport becomes the top line.
		assertEquals(layout.getLineTop(layout.getLineForVertical(scroll.getHeight())), next);

		// A tap on the left quarter pages back, here to 0.
		tap(width * 0.25f, 10);
		assertEquals(0, scroll.getScrollY());
	}

	@Test
	public void searchHighlightsEveryMatchAndStepsThroughThem() {
		open("kc");
		search("przepis");

		Spanned shown = (Spanned) text.getText();
		// There is one highlight span per article, since the lower-case "przepis" also matches
		// each "Przepis"; the view starts at the first match.
		assertEquals(40, shown.getSpans(0, shown.length(), BackgroundColorSpan.class).length);
		assertEquals(lineTopOf("Art. 1."), scroll.getScrollY());

		View next = activity.findViewById(R.id.przod);
		// At the first match wstecz is disabled; przod and wstecz step one match each way.
		assertFalse(activity.findViewById(R.id.wstecz).isEnabled());
		next.performClick();
		assertEquals(lineTopOf("Art. 2."), scroll.getScrollY());
		activity.findViewById(R.id.wstecz).performClick();
		assertEquals(lineTopOf("Art. 1."), scroll.getScrollY());

		// kasuj removes the navigation bar, so przod is gone.
		activity.findViewById(R.id.kasuj).performClick();
		assertNull(activity.findViewById(R.id.przod));
	}

	@Test
	public void searchRefusesShortQueriesAndReportsNoMatch() {
		open("kc");
		// A three-letter query is refused with a toast, while the two-character "13" below is
		// searched.
		search("art");
		assertEquals("Za krótka fraza...", ShadowToast.getTextOfLatestToast());

		search("Art. 12");
		assertEquals(lineTopOf("Art. 12."), scroll.getScrollY());
		// A single match scrolls there without showing the przod bar.
		assertNull(activity.findViewById(R.id.przod));

		search("13");
		assertEquals(lineTopOf("Art. 13."), scroll.getScrollY());

		search("zzzzz");
		assertEquals("Nie znaleziono", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressShowsTheFastScrollBar() {
		open("kc");
		LinearLayout root = (LinearLayout) activity.findViewById(R.id.linearLayout1);

		touch(MotionEvent.ACTION_DOWN, 50, 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(MotionEvent.ACTION_UP, 50, 10);
		shadowOf(Looper.getMainLooper()).idle();
		// Holding for one second counts as a long press and appends the bar as the second child of
		// linearLayout1.
		assertEquals(2, root.getChildCount());

		SeekBar bar = (SeekBar) root.getChildAt(1);
		bar.setProgress(text.getText().toString().indexOf("Art. 18."));
		assertEquals(lineTopOf("Art. 18."), scroll.getScrollY());

		// A short tap while the bar is shown removes it.
		tap(50, 10);
		assertEquals(1, root.getChildCount());
	}

	@Test
	public void bookmarkMenuSavesThePageAndPickingItReturnsThere() {
		open("kc");
		// Paging forward first makes the saved offset differ from the top.
		tap(scroll.getWidth() * 0.75f, 10);
		int page = scroll.getScrollY();

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.bookmark));
		Intent tab = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("kc", tab.getStringExtra("chapterName"));

		BookmarkTab list = Robolectric.buildActivity(BookmarkTab.class, tab).setup().get();
		ListView rows = list.getListView();
		assertTrue(((String) rows.getAdapter().getItem(0)).startsWith("kc: Art."));
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		String[] data = shadowOf(list).getResultIntent().getStringArrayExtra("bookmarkTab");
		// The bookmark stores the current text length as its codex length.
		assertEquals(String.valueOf(text.getText().length()), data[3]);

		scroll.scrollTo(0, 0);
		pickBookmark(data);
		assertEquals(page, scroll.getScrollY());
	}

	@Test
	public void bookmarkOfChangedTextIsFoundByItsTextOrSentToTheTop() {
		open("kc");
		Bookmark bookms = new Bookmark(activity);
		// Offset "0" and codex length "1" do not match the loaded text, so the viewer must find
		// the page by its text.
		bookms.savePageAsBookmark("kc", "0", "Art. 18. Przepis", "1");
		String[] data = bookms.getBookmarks().get(0);
		bookms.closeBookmarks();

		pickBookmark(data);
		assertEquals(lineTopOf("Art. 18."), scroll.getScrollY());
		bookms = new Bookmark(activity);
		String[] updated = bookms.getBookmarks().get(0);
		bookms.closeBookmarks();
		// After finding the page, the viewer rewrites the row with the real offset and the current
		// text length.
		assertEquals(String.valueOf(text.getText().toString().indexOf("Art. 18.")), updated[1]);
		assertEquals(String.valueOf(text.getText().length()), updated[3]);

		// Text that no longer occurs sends the view to the top with a "Nie znaleziono zakładki"
		// toast.
		pickBookmark(new String[] {"kc", "500", "tekstu już nie ma", "1", data[4]});
		assertEquals(0, scroll.getScrollY());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Nie znaleziono zakładki"));
	}

	@Test
	public void bookmarkOfAnotherCodeLoadsThatCode() {
		String kpc = "Art. 15. Przepis 15 (kpc).";
		open("kpc");
		String[] data = {"kpc", String.valueOf(text.getText().toString().indexOf(kpc)), kpc,
				String.valueOf(text.getText().length()), "1"};
		int target = lineTopOf(kpc);

		open("kc");
		pickBookmark(data);
		assertTrue(text.getText().toString().startsWith("Kodeks postępowania cywilnego"));
		// The bookmark's chapter decides which codex is loaded before the offset is applied.
		assertEquals(target, scroll.getScrollY());
	}
}
