/*
 * Adds a SeekBar under the text whose progress is a character offset in the TextView, and each
 * progress change scrolls the ScrollView to the top of the line holding that character. Show and
 * Usun add and remove the bar, and isVisible keeps a repeated call of either from acting twice.
 * The constructor looks views up by id, so the activity's layout must already be set.
 */
package com.eldevio.pro;

import android.app.Activity;
import android.text.Layout;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Pasek przewijania: SeekBar dodawany pod tekstem, jego pozycja to offset znaku w tekście.
 */
public class FastScroll implements SeekBar.OnSeekBarChangeListener {

	private Activity activity;
	private LinearLayout node;
	private SeekBar seekBar;
	private TextView textView;
	private ScrollView scroll;
	private boolean isVisible = false;

	public FastScroll(Activity a) {
		activity = a;
		node = (LinearLayout) a.findViewById(R.id.linearLayout1);
		textView = (TextView) a.findViewById(R.id.ekran);
		scroll = (ScrollView) a.findViewById(R.id.Scroll);
	}

	public void Show() {
		if (isVisible == false) {
			seekBar = (SeekBar) LayoutInflater.from(activity).inflate(R.layout.fastscroll, node, false);
			// The range is the text length at the moment the bar is shown.
			seekBar.setMax(textView.getText().length());
			seekBar.setOnSeekBarChangeListener(this);
			node.addView(seekBar);
			isVisible = true;
		}
	}

	public void Usun() {
		if (isVisible == true) {
			node.removeView(seekBar);
			isVisible = false;
		}
	}

	public boolean GetVisible() {
		return isVisible;
	}

	/**
	 * Scrolls to the top of the line that holds the character at offset.
	 */
	public void moveToY(int offset) {
		Layout layout = textView.getLayout();
		// For an offset on the fifth line, getLineForOffset gives 4 and the view scrolls to that
		// line's top pixel; the TextView must already be laid out.
		scroll.scrollTo(0, layout.getLineTop(layout.getLineForOffset(offset)));
	}

	/**
	 * Also runs for programmatic setProgress calls, since fromUser is not checked.
	 */
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		moveToY(progress);
	}

	public void onStartTrackingTouch(SeekBar bar) {
	}

	public void onStopTrackingTouch(SeekBar bar) {
	}
}
