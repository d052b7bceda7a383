/*
 * Displays one codex text, read from a raw resource on a background task while a progress dialog
 * is shown. Touches on the scroll view go to a gesture detector. A tap on the left or right half
 * pages back or forward, a long press in the upper two thirds opens the fast scroller, and a fling
 * hides it. Search queries arrive as search intents and are passed to the Search helper. Bookmarks
 * store the chapter, the first visible character offset, the visible text and the text length, so
 * a later jump can tell whether the text changed. If the bookmark belongs to another chapter, that
 * chapter is reloaded first.
 */
package com.eldevio.pro;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class wyswietlKodeks extends Activity implements GestureDetector.OnGestureListener, View.OnTouchListener 
{
	/**
	 * Horizontal text padding in dp; setPadding converts it to pixels for the current screen
	 * density.
	 */
	private static final int PADDING_DIP = 2;

	private TextView textView;
	private FastScroll fastScroll;
	private GestureDetector gestureScanner;
	private ScrollView scroll;
	private Search searchText;
	private ProgressDialog dialog;

	/**
	 * Filled from BookmarkTab's result, in order: chapter name, character offset, saved text, text
	 * length, bookmark id.
	 */
	private String[] dataFromBookmarkTab = null;
	/**
	 * Set when a chosen bookmark belongs to another chapter. It makes the next load take its
	 * chapter from the bookmark and then jump, and is cleared after that load.
	 */
	private Boolean isInvokeByBookmark = false;

	/**
	 * Length of the loaded text, as a string. A bookmark saved with a different length is treated
	 * as stale, and its offset is recomputed by searching for its saved text.
	 */
	private String codexLenght;
	private String chapterName;

	private static final int DISPLAY_TEXT_REQUEST = 1;


	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kodeks);

		initInterface();
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@SuppressLint("NewApi") 
	private void initInterface() {

		textView = (TextView) findViewById(R.id.ekran);
		loadFontSize();
		setPadding();
		// The load is only started here. onPostExecute runs later on the UI thread, after onCreate
		// has returned, so the scroll view and helpers assigned below exist by then.
		loadCodex();

		scroll = (ScrollView) findViewById(R.id.Scroll);
		scroll.setVerticalFadingEdgeEnabled(false);
		// Every touch is forwarded to the gesture detector, while onTouch returns false so the
		// ScrollView still handles its own scrolling.
		scroll.setOnTouchListener(this);

		gestureScanner = new GestureDetector(this);

		searchText = new Search(this);
		fastScroll = new FastScroll(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			getActionBar().setDisplayHomeAsUpEnabled(true);		


		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// "tlo" switches to white text on black; "sleep" keeps the screen on while this text is
		// visible.
		if (prefs.getBoolean("tlo", false)) {
			textView.setTextColor(Color.WHITE);
			textView.setBackgroundColor(Color.BLACK);
		}
		if (prefs.getBoolean("sleep", false))
			textView.setKeepScreenOn(true);
	}

	private void loadCodex() {

		// A new dialog is made for each load; loadText shows it before reading, then dismisses it
		// and clears the field after.
		dialog = new ProgressDialog(this);
		dialog.setMessage("Wczytuję kodeks...");
		new loadText().execute(null, null, null);
	}

	/**
	 * readLine strips line terminators and a newline is appended after each line, so "a\r\nb"
	 * becomes "a\nb\n". On IOException, the text read so far is returned.
	 */
	private String readTxt(int id)
	{
		InputStream inputStream = getResources().openRawResource(id);

		BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder buf = new StringBuilder();
		String line = null;
		try {
			while ((line = in.readLine()) != null) {
				buf.append(line + "\n");
			}

			inputStream.close();
			in.close();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		return buf.toString();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menuszukaj, menu);

		return true;  
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.szukaj:
			onSearchRequested();
			return true;

		case android.R.id.home:

			Intent intent = new Intent(this, poczatkowa.class);
			// CLEAR_TOP returns to an existing start screen and finishes the activities above it
			// instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;

		case R.id.bookmark:

			// The current page is saved before BookmarkTab opens, so it appears there. Its choice
			// comes back through onActivityResult.
			saveBookmark();

			removeFastScrollFromView();
			removeSearchTextFromView();

			Intent i = new Intent(this, BookmarkTab.class);
			i.putExtra("chapterName", chapterName);
			startActivityForResult(i, DISPLAY_TEXT_REQUEST);

			return true;

		default:
			return false;
		} 	  	
	}	

	@Override
	protected void onNewIntent(Intent intent) {

		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

			boolean isWorth = false;

			String query = intent.getStringExtra(SearchManager.QUERY);

			// Queries of four or more characters, or of digits only, are searched; for example
			// "12" and "abcd" pass, while "abc" is rejected.
			if (query.length() > 3 || isNumber(query) ) {
				isWorth = true;
			}

			if (isWorth) {
				removeFastScrollFromView();
				searchText.setText(query);
			}
			else {
				Toast.makeText(this, "Za krótka fraza...", Toast.LENGTH_LONG).show();
				removeFastScrollFromView();
			}
		}
	}

	private void removeFastScrollFromView(){
		if (fastScroll.GetVisible())
			fastScroll.Usun();
	}	

	private static boolean isNumber(String query) {
		// Requires one or more digits and nothing else, so an empty string does not match.
		return query.matches("^\\d+$");
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		removeFastScrollFromView();
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

		// Integer division first: a height of 100 gives 33*2 = 66, so only touches above y 66 open
		// the fast scroller.
		int height = (scroll.getHeight()/3)*2;

		if (e.getY() < height) {

			removeSearchTextFromView();
			fastScroll.Show();
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		removeFastScrollFromView();

		// The fast scroller is hidden first; the page then moves back for a tap left of the
		// midpoint and forward otherwise.
		int width = scroll.getWidth()/2;

		if ((e.getX() < width)) 
			moveToPreviousSheet();
		else 
			moveToNextSheet();

		return true;
	}


	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		gestureScanner.onTouchEvent(event);
		// Returning false leaves the event unconsumed, so the ScrollView still receives it after
		// the detector sees it.
		return false;
	}



	private void loadFontSize() {

		int fontVal=18;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String czcionka = prefs.getString("czcionka", "not set");

		// The "czcionka" value is a pixel offset added to the layout's text size; "domyślny" or no
		// value keeps the layout size. For example, 27 px with "3" gives 30 px.
		if (czcionka.equals("domyślny") || czcionka.equals("not set")) {
		}
		else {

			int basic = (int) textView.getTextSize();

			fontVal = Integer.parseInt(czcionka) + basic;

			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontVal);	
		}	
	}	

	private void setPadding() {

		// Converts dp to pixels and truncates; for example, 2 dp at density 1.5 gives 3 px.
		int padding_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DIP, getResources().getDisplayMetrics());
		textView.setPadding(padding_in_px, 0, padding_in_px, 0);
	}


	/**
	 * onPreExecute and onPostExecute run on the UI thread, and only the file read runs in the
	 * background. The activity fields chapterName and codexLenght are shared between these steps.
	 */
	private class loadText extends AsyncTask<Void, Void, Void>
	{
		String codexText;

		@Override
		protected void onPreExecute(){

			dialog.show();
			// Resolved before the read starts and while isInvokeByBookmark still reflects why this
			// load began; that flag is only cleared in onPostExecute.
			chapterName = getChapterName();
		}

		@Override
		protected Void doInBackground(Void... params) 
		{			
			codexText = readTxt(Prefs.getRawId(chapterName));

			// Saved with each bookmark and compared in goToBookmarkPosition to detect changed
			// text.
			codexLenght = String.valueOf(codexText.length());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);

			try {
				textView.setText(codexText);
			}
			catch (Exception e){

			}


			if (isInvokeByBookmark == true) {

				// The jump runs 100 ms after the new text is set rather than in the same step,
				// giving the view time to lay it out first. goToBookmarkPosition then finds the
				// chapter names equal and positions within the text.
				new Handler().postDelayed(new Runnable() {

					//dodaje opoznienie
					public void run() {

						goToBookmarkPosition();
					}
				}, 100L);  

			}

			try {
				dialog.dismiss();
				dialog = null;
			}
			catch (Exception e) {

			}
			// Cleared so the next load takes its chapter from the launching intent again.
			isInvokeByBookmark = false;

		}
	}	


	private void moveToNextSheet(){

		int next = scroll.getHeight();

		int tempStart = scroll.getScrollY();

		next = next + tempStart;

		// The target is the line at the current bottom edge; scrolling to its top makes the partly
		// visible last line the first one. For example, height 800 and scrollY 1600 select the
		// line at y 2400.
		int NextLine = textView.getLayout().getLineForVertical(next);
		Rect VisibleRect = new Rect();

		textView.getLayout().getLineBounds(NextLine, VisibleRect);

		int y = VisibleRect.top;

		scroll.scrollTo(0, y);
	}

	private void moveToPreviousSheet(){

		int previous = scroll.getHeight();

		int tempStart = scroll.getScrollY();

		previous =  tempStart - previous;

		int PreviousLine = textView.getLayout().getLineForVertical(previous);
		Rect VisibleRect = new Rect();

		textView.getLayout().getLineBounds(PreviousLine, VisibleRect);

		int y = VisibleRect.top;

		scroll.scrollTo(0, y);
	}


	private void saveBookmark() {

		Layout temp = textView.getLayout();

		int UgornaLinijka = scroll.getScrollY();
		int Line1 = temp.getLineForVertical(UgornaLinijka);

		int DolnaLinijka = UgornaLinijka + scroll.getHeight();
		int Line3 = temp.getLineForVertical(DolnaLinijka);

		// Horizontal position 1 gives the first character of each line. The saved text runs from
		// the start of the top visible line to the start of the bottom one.
		int wysokaOffset = temp.getOffsetForHorizontal(Line1, 1);
		int nizsaOffset = temp.getOffsetForHorizontal(Line3, 1);

		String stringBookm = textView.getText().toString().substring(wysokaOffset, nizsaOffset);

		Bookmark bookms = new Bookmark(this);

		bookms.savePageAsBookmark(chapterName, Integer.toString(wysokaOffset), stringBookm , codexLenght);

		// Each Bookmark instance is closed after a single write.
		bookms.closeBookmarks();
	}


	private void removeSearchTextFromView(){
		if (searchText.getVisible())
			searchText.usun();
	}	



	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (requestCode == DISPLAY_TEXT_REQUEST && resultCode == Activity.RESULT_OK) 
		{
			dataFromBookmarkTab = data.getStringArrayExtra("bookmarkTab");		

			goToBookmarkPosition();
		}
	}

	private void goToBookmarkPosition(){

		String chapterName = dataFromBookmarkTab[0];
		String chapterOffset = dataFromBookmarkTab[1]; 
		String bookmarkString = dataFromBookmarkTab[2];
		String codexLenghtForCheck = dataFromBookmarkTab[3];
		String bookmarkID = dataFromBookmarkTab[4];

		// Same chapter: if the stored length matches, the stored offset is used directly.
		// Otherwise the saved text is searched for, the match nearest the old offset is used and
		// written back to the bookmark, and with no match the view goes to the top. Another
		// chapter: the flag is set and that chapter is loaded, and onPostExecute then calls this
		// method again.
		if (chapterName.equals(this.chapterName)) {

			if (codexLenght.equals(codexLenghtForCheck)) {

				int offsetToPut = Integer.parseInt(chapterOffset);


				fastScroll.moveToY(offsetToPut);			
			}
			else {

				Integer offsetToPut = getNewBookmarkOffset(bookmarkString, chapterOffset);

				if (offsetToPut != null) {
					fastScroll.moveToY(offsetToPut);
					updateBookmark(bookmarkID, offsetToPut);
				}
				else {
					fastScroll.moveToY(0);
				}
			}
		}
		else {
			isInvokeByBookmark = true;
			loadCodex();
		}
	}


	private void updateBookmark(String bookmarkID, final Integer offsetToPut) {

		Bookmark bookms = new Bookmark(this);

		Long ID = Long.valueOf(bookmarkID);

		bookms.updateBookmarkCodexLenghtColumn(ID, codexLenght);
		bookms.updateBookmarkTextOffsetColumn(ID, String.valueOf(offsetToPut));

		bookms.closeBookmarks();
	}



	/**
	 * Picks the match nearest the old offset, keeping the earlier one on ties because the
	 * comparison is strict. For example, matches 100, 900 and 1500 with old offset 1000 give
	 * distances 900, 100 and 500, so 900 is chosen. Returns null when there are no matches.
	 */
	private Integer getNewBookmarkOffset(final String bookmarkString, final String oldChapterOffset) {

		Integer offsetToPut;

		ArrayList<Integer> findedChunks = searchText.searchBookMark(bookmarkString);

		if ( !(findedChunks.isEmpty()) ) { //jezeli nie jest puste

			offsetToPut = findedChunks.get(0); //ustawiam poczatkowa wartosc

			if (findedChunks.size() == 1) {
				// jedyne dopasowanie zostaje
			}
			else { //jezeli jest tam jeden element to fajnie, zatrzymuje sie i dystans bede miał.
				// ale wiecej to trzeba porownac i znalezc najlepsze. najmniejsze. najblizsze oryginalnemu offsetowemu


				Integer oldOffset = Integer.parseInt(oldChapterOffset);

				Integer distance = oldOffset-offsetToPut;

				distance = toNatural(distance);

				for (Integer i : findedChunks)
				{
					Integer temp = oldOffset-i;

					temp = toNatural(temp);

					if (temp < distance) {
						distance = temp;

						offsetToPut = i;
					}
				}
			}
		}
		else {
			offsetToPut = null; 

		}

		return offsetToPut; 
	}


	/**
	 * Absolute value, used for distances between offsets.
	 */
	private Integer toNatural(int i) {

		if ( i < 0 ) {
			return i * -1;
		}
		else {
			return i;
		}
	}

	/**
	 * The bookmark's chapter during a bookmark reload; otherwise the "codexName" extra sent by the
	 * start screen.
	 */
	private String getChapterName(){

		String chapterName;

		if (isInvokeByBookmark == true) 

			chapterName = dataFromBookmarkTab[0];
		else

			chapterName = getIntent().getExtras().getString("codexName");

		return chapterName;
	}
}
