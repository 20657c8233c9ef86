/*
 * Sets up app-wide state when the process starts. It creates the one shared database helper,
 * builds the prefix and suffix regex strings, copies the debug flag and starts the notification
 * listener service. Other classes read these static fields, so they are set only once onCreate has
 * run.
 */
package com.cymeria.shutapp;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

public class MainApp extends Application {
	public static MySQLiteHelper sqlHelper;
	public static boolean debugging;
	public static String prefixes; //Regex expression for the prefixes of the words the user puts
	public static String suffixes; //Regex expression for the suffixes
	
	@Override
	public void onCreate() {
		MainApp.sqlHelper = new MySQLiteHelper(getApplicationContext());
		constructPrefSuf();
		MainApp.debugging = BuildConfig.DEBUG;
		this.startService(new Intent(this, NotificationListener.class));
	}
	
	
	private void constructPrefSuf() {
		if (MainApp.debugging)
			Log.d("Tortuga","Creating pref Suf");
		
		// Each '#'-separated resource entry becomes its own group. For example, "a#b" gives
		// "((a)|(b)|())" for prefixes, where the empty last group allows no prefix at all. For
		// suffixes it gives "((a)|(b)|(\p{Punct})*)", where the last group allows any run of
		// punctuation.
		MainApp.prefixes = "(";
		for (String s : getString(R.string.prefixes).split("#"))
			prefixes += "("+s+")|";
		prefixes += "())"; //The last one is empty
		
		
		MainApp.suffixes = "(";
		for (String s : getString(R.string.suffixes).split("#"))
			suffixes += "("+s+")|";
		suffixes += "(\\p{Punct})*)";
		
		if (MainApp.debugging) {
			Log.d("Tortuga", "Pref: "+prefixes);
			Log.d("Tortuga", "Suf: "+suffixes);
		}
	}

}
