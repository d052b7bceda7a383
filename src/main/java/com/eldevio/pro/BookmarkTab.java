/*
 * Lists every saved bookmark as "chapter: text snippet", reading the table once in onCreate and
 * closing it right away. A tapped row sends its whole bookmark array back as the "bookmarkTab"
 * extra with RESULT_OK and ends the screen.
 */
package com.eldevio.pro;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lista zakładek wszystkich kodeksów; wybrana wraca do wyswietlKodeks jako "bookmarkTab".
 */
public class BookmarkTab extends ListActivity {

	/**
	 * Longer texts are cut: a 75-character text shows its first 60 characters plus "...".
	 */
	private static final int SNIPPET_LENGTH = 60;

	private ArrayList<String[]> bookmarks;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bookmark bookms = new Bookmark(this);
		bookmarks = bookms.getBookmarks();
		bookms.closeBookmarks();

		ArrayList<String> rows = new ArrayList<String>();
		for (String[] b : bookmarks) {
			String text = b[2].trim();
			if (text.length() > SNIPPET_LENGTH)
				text = text.substring(0, SNIPPET_LENGTH) + "...";
			rows.add(b[0] + ": " + text);
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent data = new Intent();
		// rows was built in the order of bookmarks, so the list position indexes the same
		// bookmark.
		data.putExtra("bookmarkTab", bookmarks.get(position));
		setResult(RESULT_OK, data);
		finish();
	}
}
