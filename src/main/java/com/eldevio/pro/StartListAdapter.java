/*
 * Turns a list of codex names into rows of R.layout.list, each showing its name in the label
 * TextView. getView reuses the recycled row when one is given, sets the name, then has
 * decorateText style the part from the first newline on with a tinted, smaller font. Names without
 * a newline stay plain.
 */
package com.eldevio.pro;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class StartListAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final ArrayList<String> lawTextNames;
	private static final String NEW_LINE = "\n";
	/**
	 * Tint for the description part, the text after the newline.
	 */
	private static final int MYCOLOR_FOR_DESCRIPTION = Color.rgb(0x3D,0x5D,0x73);

	public StartListAdapter(Context context, ArrayList<String> lawTextNames) {
		super(context, R.layout.list, lawTextNames);
		this.context = context;
		this.lawTextNames = lawTextNames;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE); // czas na layout inflater 
		
		// A new row is inflated only when no recycled view is supplied; attachToRoot false leaves
		// adding it to the parent to the list.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list, parent, false); // no i tworzy textView'y
		
		TextView textView = (TextView) convertView.findViewById(R.id.label);
		textView.setText(lawTextNames.get(position));
		// Styling is applied to the TextView's own text object, so no second setText is needed.
		decorateText(textView.getText());

		return convertView;
	}

	private	void	decorateText(CharSequence cs)
	{
		int indexNewLine = cs.toString().indexOf(NEW_LINE);
		int endOfString = cs.length();

		if (indexNewLine != -1) // opis po znaku nowej linii dostaje inny kolor i rozmiar
		{
			Spannable spancik = (Spannable)cs;
			// Example: for "Kodeks pracy\nDz.U.1998.21.94" the newline sits at index 12, so both
			// spans run from 12 to the end and the reference line is tinted and drawn at 80% size.
			spancik.setSpan(new ForegroundColorSpan(MYCOLOR_FOR_DESCRIPTION), indexNewLine, endOfString, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spancik.setSpan(new RelativeSizeSpan(0.8f), indexNewLine, endOfString, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
