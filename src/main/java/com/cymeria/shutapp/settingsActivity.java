package com.cymeria.shutapp;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen: the PREF_DELETENOTIF switch, kept in the default SharedPreferences that
 * NotificationListener reads.
 */
public class settingsActivity extends PreferenceActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
