/*
 * Lets the user reorder the codex list by pressing a row and releasing the finger over another
 * row. The saved order, or the default list when none is saved, is copied into list, which the
 * adapter shows. onTouch moves an entry in that list, refreshes the adapter and saves the new
 * order with Prefs.SaveToPrefs.
 */
package com.eldevio.pro;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Kolejność listy kodeksów: wiersz naciśnięty i puszczony nad innym miejscem trafia na to miejsce,
 * a nowa kolejność jest zapisywana przez Prefs.SaveToPrefs.
 */
public class DragNDropListActivityPro extends Activity implements View.OnTouchListener {

	private ListView lv1;
	private ArrayList<String> list;
	private StartListAdapter adapter;
	private int dragFrom = AdapterView.INVALID_POSITION;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		String[] presentList = Prefs.LoadFromPrefs(getBaseContext());
		if (presentList == null)
			presentList = Prefs.defaultCodexList(getBaseContext());

		// The copy is needed because Arrays.asList is fixed-size and the move below removes and
		// inserts.
		list = new ArrayList<String>(Arrays.asList(presentList));
		adapter = new StartListAdapter(this, list);
		lv1 = (ListView) findViewById(R.id.lista);
		lv1.setAdapter(adapter);
		lv1.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int position = lv1.pointToPosition((int) event.getX(), (int) event.getY());

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragFrom = position;
			break;

		case MotionEvent.ACTION_UP:
			// A release on the same row, or outside any row, changes nothing.
			if (dragFrom != AdapterView.INVALID_POSITION && position != AdapterView.INVALID_POSITION && position != dragFrom) {
				// The row lands at the release position: moving 3 to 0 turns [a, b, c, d] into [d,
				// a, b, c], and moving 0 to 2 turns it into [b, c, a, d].
				list.add(position, list.remove(dragFrom));
				adapter.notifyDataSetChanged();
				Prefs.SaveToPrefs(getBaseContext(), list.toArray(new String[list.size()]));
			}
			dragFrom = AdapterView.INVALID_POSITION;
			break;
		}
		// Returning false leaves the event to the ListView, so its own scrolling and clicks keep
		// working.
		return false;
	}
}
