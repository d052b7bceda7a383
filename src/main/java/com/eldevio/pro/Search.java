package com.eldevio.pro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ListIterator;

/** 
 * 
 * Z założenia klasa ta zawiera wszystko oprócz wyciągnięcia tesktu do zmiennej String (zrodlo)
 * Więc wszystkie mety czyszczą zrodlo = null
 * 
 * modyfikacja zawartości TextView -> helloTxt jest zrealizowana z wykorzystaniem SpannableStringBuilder
 * więc po każdej modyfikacji tworzony jes nowy obiekt SSB i po nim rozciągamy spanery przesyłając do hlloTxt.setText(SSB)
 * */

public class Search	extends View implements android.view.View.OnClickListener
{
    	private	ProgressDialog dialog;
	private	Button			clear,before,next;
	private	ScrollView		scroll;
	private	Context			ctx;
	private	LinearLayout		node,nodeToAdd;
	private	TextView		helloTxt;
	private	boolean			isVisible = false;
	private	String			zrodlo;
	private	int			move = 0; // 1 = move next ,-1 = move back
	private	Lista			lista;

	/**
	 * c must be an Activity whose layout holds R.id.ekran and R.id.Scroll.
	 */
	public	Search(Context c)
	{
		super(c);
		ctx = c;
		helloTxt = (TextView)((Activity) ctx).findViewById(R.id.ekran);
		scroll = (ScrollView)((Activity)ctx).findViewById(R.id.Scroll);
	}

	/**
	 * The isVisible guard keeps the button bar from being added twice. Button states are reset on
	 * every call.
	 */
	private	void	Inflate()
	{
		if (isVisible == false)
		{
			node = (LinearLayout)((Activity)ctx).findViewById(R.id.linearLayout1);
			nodeToAdd = (LinearLayout)LayoutInflater.from(ctx).inflate(R.layout.buttons,null);
			node.addView(nodeToAdd); 
			next = (Button)nodeToAdd.findViewById(R.id.przod);
			clear = (Button)nodeToAdd.findViewById(R.id.kasuj);
			before = (Button)nodeToAdd.findViewById(R.id.wstecz);

			next.setOnClickListener(this);
			clear.setOnClickListener(this);
			before.setOnClickListener(this);
			isVisible = true;
		}
		before.setEnabled(false);
		next.setEnabled(true);
	}

	public	void	usun()
	{
		if (isVisible == true)
		{
			node.removeView(nodeToAdd);
			isVisible = false;
		}
	}

	public	void	setText(String phrase)
	{
		dialog = new ProgressDialog(ctx);
		dialog.setMessage("Szukam...");
		new findText().execute(phrase,null,null);
	}

	/**
	 * Runs synchronously on the caller's thread. Returns every start offset of snippet; the list is
	 * empty when none is found.
	 */
	public ArrayList<Integer>	searchBookMark(String snippet)
	{
		dialog = new ProgressDialog(ctx);
		dialog.setMessage("Szukam zakładki...");
		zrodlo = helloTxt.getText().toString();
		dialog.show();
		int	indexFound = 0;
		int	foundIt = 0;
		ArrayList<Integer> listaInt = new ArrayList<Integer>();

		while (true)
		{
			indexFound = zrodlo.indexOf(snippet,foundIt);

			if (indexFound != -1)
			{
				listaInt.add(indexFound);
				// Advancing by one keeps overlapping matches, so "aa" in "aaa" gives 0 and 1.
				foundIt = indexFound + 1;
			}
			else
				break;
		}

		try
		{
			dialog.dismiss();
			dialog = null;
		}
		catch (Exception ex)
		{

		}

		if (listaInt.isEmpty())
		{
			Toast.makeText(ctx,"Nie znaleziono zakładki. Zaznaczony fragment kodeksu uległ zmianie...\nUtwórz nową zakładkę.",Toast.LENGTH_LONG).show();
		}
		zrodlo = null; // czyscimy nadmiarowy tekst

		return	listaInt;
	}

	/**
	 * Flips only the first character, so "kodeks" becomes "Kodeks". in must not be empty.
	 */
	private	String	CharacterChangeCase(String in)
	{
		if (!Character.isUpperCase(in.charAt(0)))
		{
			return Character.toUpperCase(in.charAt(0)) + in.substring(1);	
		}
		else
		{
			return Character.toLowerCase(in.charAt(0)) + in.substring(1);	
		}
	}

	private	void	moveToY(Integer in)
	{
		scroll.scrollTo(0,in);
	}
	private	void	moveNext()
	{
		if (lista.listOfElements.hasNext() == true)
		{
			if (move == -1) // po cofnięciu iterator stoi na bieżącym elemencie, trzeba go przeskoczyć
			{
				lista.listOfElements.next();
			}

			if (lista.listOfElements.hasNext() == true)
			{
				moveToY(lista.listOfElements.next().boundsTop);
			}

			move = 1;
		}
	}

	private	void	moveBack()
	{
		if (lista.listOfElements.hasPrevious() == true)
		{
			if (move == 1) // po przejściu dalej iterator stoi za bieżącym elementem, trzeba go przeskoczyć
			{
				lista.listOfElements.previous();
			}

			if (lista.listOfElements.hasPrevious() == true)
			{
				moveToY(lista.listOfElements.previous().boundsTop);
			}

			move = -1;
		}
	}

	private	void	disableInactiveButton()
	{
		if (lista.listOfElements.hasPrevious())
			before.setEnabled(true);
		else
			before.setEnabled(false);

		if (lista.listOfElements.hasNext())
		{
			next.setEnabled(true);
		}
		else
		{
			next.setEnabled(false);
		}
	}

	/**
	 * Clearing only removes the bar; the highlight stays in the text.
	 */
	public	void	onClick(View pushThe)
	{
		switch (pushThe.getId())
		{
			case	R.id.kasuj:
				node.removeView(nodeToAdd);
				isVisible = false;
				break;

			case	R.id.przod:
				moveNext();
				disableInactiveButton();
				break;

			case	R.id.wstecz:
				moveBack();
				disableInactiveButton();
				break;

		}
	}
	/*
	 * Klasa Lista wykorzystuje dane pobrane z klasy findText.
	 * Konstruktor wypełnia listę i woła removeDuplicatesInLine, które wiąże wynik z iteratorem listOfElements,
	 * dopiero potem lista jest wykorzystywalna
	 * Built from ascending offsets, so line numbers never decrease.
	 * */
	class	Lista
	{
		class	Element
		{
			private	int line;
			private int boundsTop;
			
		}
	
		Element element;

		ArrayList<Element>	lista = new ArrayList<Element>();
		Rect boundsRect = new Rect();
		Layout layout = helloTxt.getLayout();
		ListIterator<Element> listOfElements;

		Lista(ListIterator<Integer>	it) // konstruktor wypełnia wysztskie pola listy
		{
			int	getLine;

			while (it.hasNext() == true)
			{
				element = new Element();
				// Offsets map to lines through the layout captured when Lista was created.
				getLine = layout.getLineForOffset(it.next()); // pobiera index'y znalezionych kisków
				element.line = getLine;
				layout.getLineBounds(getLine, boundsRect);
				element.boundsTop = boundsRect.top;
				lista.add(element);
			}
		
			removeDuplicatesInLine();
		}
		
		private	void	removeDuplicatesInLine()
		{
			ArrayList<Element>	cook = new ArrayList<Element>();
			int all = lista.size();
			int lastnumber = -1; // tak jakby inaczej musielibyśmy w interatorze sprawdzać czy (i>0)
			Element temp;
			for (int i = 0;i < all; i++)
			{
				temp = lista.get(i);
				// Input is sorted, so equal lines are adjacent. Lines 3,3,7 become 3,7.
				if (temp.line != lastnumber) // jedna pozycja na linię
				{
					lastnumber = temp.line;
					cook.add(temp);
				}
			}
			
			listOfElements = cook.listIterator();

		}
	}

	public boolean	getVisible()
	{
		return isVisible;
	}

	/**
	 * Consumes zrodlo and sets it to null, so it must run after zrodlo was filled. The characters
	 * are unchanged, so offsets used by Lista remain valid.
	 */
	private	void	highlightMark(ListIterator<Integer> it, int strLength)
	{
		SpannableStringBuilder SSB = new SpannableStringBuilder(zrodlo);
		zrodlo = null;
		SSB.clearSpans();
		while (it.hasNext())
		{
			// Each match needs its own span object, because one span can be attached to only one
			// range.
			BackgroundColorSpan backC = new BackgroundColorSpan(0xfff88017);
			int set = it.next();
			SSB.setSpan(backC, set, set + strLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		helloTxt.setText(SSB);
	}

	private class	findText extends AsyncTask<String,Void,Void>
	{
		int	foundIt = 0;
		int	indexFound;
		ArrayList<Integer> listaInt;
		String textToFind;

		protected	void	onPreExecute()
		{
			listaInt = new ArrayList<Integer>();
			// Copied on the UI thread, because doInBackground touches only zrodlo and listaInt,
			// never views.
			zrodlo = helloTxt.getText().toString();
			dialog.show();
		}

		protected	Void	doInBackground(String... msg)
		{
			textToFind = msg[0];

			while (true)
			{
				indexFound = zrodlo.indexOf(textToFind,foundIt);
				if (indexFound != -1)
				{
					listaInt.add(indexFound);
					foundIt = indexFound + 1;
				}
				else
					break;
			}

			// textToFind must not be empty, because charAt(0) is read.
			if (Character.isLetter(textToFind.charAt(0)))
			{
				foundIt = 0; // drugie przeszukanie od początku, z odwróconą wielkością pierwszej litery
				final String temp = CharacterChangeCase(textToFind);
				while (true)
				{
					indexFound = zrodlo.indexOf(temp,foundIt);

					if (indexFound != -1)
					{
						listaInt.add(indexFound);
						foundIt = indexFound + 1;
					}
					else
						break;
				}

				// Without a sort, the two passes would leave offsets in two runs. Lista's per-line
				// dedup relies on ascending order.
				Collections.sort(listaInt);
				// bez sortowania przewijanie nie szłoby po kolei
			}

			return null;
		}

		protected	void	onPostExecute(Void temp)
		{
			super.onPostExecute(temp);

			// Any exception from dismissing is ignored so the results are still shown.
			try
			{
				dialog.dismiss();
				dialog = null;
			}
			catch (Exception ex)
			{

			}

			if (listaInt.listIterator().hasNext())
			{
				highlightMark(listaInt.listIterator(),textToFind.length());

				lista = new Lista(listaInt.listIterator());

				// A single match needs no stepping, so the bar is removed.
				if (listaInt.size() == 1)
					usun();
				else
					Inflate();

				// move = 0 makes moveNext skip nothing and scroll to the first match.
				move = 0;
				moveNext();
			}
			else
			{
				usun(); // usuwa przyciski nawigacji, jeśli są widoczne
				Toast.makeText(ctx,"Nie znaleziono",Toast.LENGTH_LONG).show();
			}

			zrodlo = null;
		}

	}
}
