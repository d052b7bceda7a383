/*
 * Keeps reading bookmarks in one SQLite table in the bookmarks.db file. The constructor opens the
 * writable database once, and each method below uses that db field. savePageAsBookmark inserts a
 * row, the two update methods rewrite one column of the row with a given _id, and getBookmarks
 * returns every row as a string array. closeBookmarks closes the helper, so an instance is opened,
 * used and closed, as BookmarkTab does.
 */
package com.eldevio.pro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Zakładki w SQLite: kodeks, offset początku strony, tekst strony i długość kodeksu przy zapisie.
 */
public class Bookmark extends SQLiteOpenHelper {

	private static final String TABLE = "bookmarks";
	/**
	 * The index order here is the contract: inserts and updates pick columns by index, and
	 * getBookmarks returns arrays in this same order, with _id last at index 4.
	 */
	private static final String[] COLUMNS = {"chapterName", "textOffset", "text", "codexLenght", "_id"};

	private SQLiteDatabase db;

	public Bookmark(Context ctx) {
		super(ctx, "bookmarks.db", null, 1);
		db = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every value column is TEXT, so offsets and lengths are stored and read back as strings.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, chapterName TEXT, textOffset TEXT, text TEXT, codexLenght TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void savePageAsBookmark(String chapterName, String textOffset, String text, String codexLenght) {
		ContentValues values = new ContentValues();
		values.put(COLUMNS[0], chapterName);
		values.put(COLUMNS[1], textOffset);
		values.put(COLUMNS[2], text);
		values.put(COLUMNS[3], codexLenght);
		db.insert(TABLE, null, values);
	}

	private void updateColumn(Long id, String column, String value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		// The id is bound as a string argument; an id that matches no row changes nothing.
		db.update(TABLE, values, "_id = ?", new String[] {String.valueOf(id)});
	}

	public void updateBookmarkCodexLenghtColumn(Long id, String codexLenght) {
		updateColumn(id, COLUMNS[3], codexLenght);
	}

	public void updateBookmarkTextOffsetColumn(Long id, String textOffset) {
		updateColumn(id, COLUMNS[1], textOffset);
	}

	/**
	 * Every bookmark as {chapter, offset, text, codex length, id}, the order wyswietlKodeks reads.
	 */
	public ArrayList<String[]> getBookmarks() {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		// The projection is COLUMNS itself, so cursor column i is COLUMNS[i]; rows come back in
		// ascending _id order.
		Cursor c = db.query(TABLE, COLUMNS, null, null, null, null, "_id");
		while (c.moveToNext()) {
			String[] row = new String[COLUMNS.length];
			for (int i = 0; i < row.length; i++)
				row[i] = c.getString(i);
			rows.add(row);
		}
		c.close();
		return rows;
	}

	public void closeBookmarks() {
		close();
	}
}
