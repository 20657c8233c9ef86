/*
 * Stores the user's word list in one SQLite table. Each row holds the word text, an
 * include/exclude flag and an active flag. Words are inserted as active and read back as plain
 * strings, filtered by the active flag and optionally by kind. Rows are deleted by exact text. A
 * change of schema version drops the table and rebuilds it empty.
 */
package com.cymeria.shutapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MySQLiteHelper extends SQLiteOpenHelper {
	public static final String WORDS_TABLE = "saved_words";
	public static final String WORDS_ID = "words_id";
	public static final String WORDS_BOOLEAN = "words_boolean"; //Boolean var for exclude(0) or include(1)
	public static final String WORDS_TEXT = "words_text"; //The text of the word
	public static final String WORDS_ACTIVE = "words_active"; //Boolean var for inactive(0) and active(1)
	
	/**
	 * Raising this number makes onUpgrade run on the next open, which discards every saved word.
	 */
	private static final int DATABASE_VERSION = 35;
	private static final String DATABASE_NAME = "saved_lists.db";
	
	//DB creation
	private static final String CREATE_TABLE = "create table if not exists "+WORDS_TABLE+"("+
											   WORDS_ID+ " integer primary key autoincrement, "+
											   WORDS_TEXT+" text not null, "+
											   WORDS_BOOLEAN+" integer not null, "+
											   WORDS_ACTIVE+" integer not null);";	
	
	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME,null,DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(CREATE_TABLE);
		if (MainApp.debugging)
			Log.d("Tortuga","Creating database completed");
	}
	
	
	/**
	 * Always inserts a new row, even when the same text is already stored, so duplicates can
	 * exist; removeWord later deletes all of them together.
	 */
	public void addWord(String word, int include) {
		SQLiteDatabase db = this.getWritableDatabase();		
		
		// Inserting Row
		ContentValues values  = new ContentValues();
		values.put(MySQLiteHelper.WORDS_TEXT, word);
		values.put(MySQLiteHelper.WORDS_BOOLEAN, include);
		values.put(MySQLiteHelper.WORDS_ACTIVE, 1); //Really 1, word is active by default
		db.insert(MySQLiteHelper.WORDS_TABLE, null, values); // Inserting Row
	}
	
	/**
	 * Returns the text of every active row, include and exclude alike, in the order SQLite yields
	 * them; an empty table gives an empty list, not null.
	 */
	public List<String> getActiveWords() {
		SQLiteDatabase db = this.getWritableDatabase();
		List<String> words = new ArrayList<String>();
		// Select active words
		String selectQuery = "SELECT words_text FROM "+MySQLiteHelper.WORDS_TABLE+" WHERE "+WORDS_ACTIVE+" = 1";
		Cursor cursor = db.rawQuery(selectQuery, null);

		// Looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				words.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return words;
	}
	
	/**
	 * Same as getActiveWords but also filtered on the include column. For example, include 1 keeps
	 * only include words. The int is concatenated straight into the SQL text.
	 */
	public List<String> getActiveWords(int include) {
		SQLiteDatabase db = this.getWritableDatabase();
		List<String> words = new ArrayList<String>();
		// Select active words of the given kind
		String selectQuery = "SELECT words_text FROM "+MySQLiteHelper.WORDS_TABLE+" WHERE "+WORDS_BOOLEAN+" = "+include+" AND "+WORDS_ACTIVE+" = 1";
		Cursor cursor = db.rawQuery(selectQuery, null);

		// Looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				words.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return words;
	}
	
	/**
	 * Deletes every row whose text equals the argument under SQLite's default comparison, whatever
	 * its flags, so all duplicates go at once.
	 */
	public void removeWord(String text) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(MySQLiteHelper.WORDS_TABLE, MySQLiteHelper.WORDS_TEXT+" = ?", new String[] { text });
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (MainApp.debugging)
			Log.w(MySQLiteHelper.class.getName(),
		        "Upgrading database from version " + oldVersion + " to "
		            + newVersion + ", which will destroy all old data");
		// The drop must come before onCreate because CREATE_TABLE uses "if not exists" and would
		// otherwise leave the old table and its rows in place.
		db.execSQL("DROP TABLE IF EXISTS " + MySQLiteHelper.WORDS_TABLE);
	    onCreate(db);
	    if (MainApp.debugging)
	    	Log.d("MEME", "Upgrading database");
	}
}
