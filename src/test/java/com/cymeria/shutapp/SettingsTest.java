/*
 * Opens the settings screen from the main screen's toolbar menu and flips its first entry. It
 * checks that PREF_DELETENOTIF in the default SharedPreferences goes from absent, which reads as
 * false, to true.
 */
package com.cymeria.shutapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen's Settings item opens settingsActivity, whose switch sets PREF_DELETENOTIF. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void settingsItemOpensTheSwitch() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		String key = RuntimeEnvironment.getApplication().getString(R.string.PREF_DELETENOTIF);
		wordList screen = Robolectric.buildActivity(wordList.class).setup().get();
		Toolbar bar = (Toolbar) screen.findViewById(android.support.v7.appcompat.R.id.action_bar);
		// Runs the Settings menu item as a tap would; the screen answers by starting
		// settingsActivity, which is recorded rather than launched.
		bar.getMenu().performIdentifierAction(R.id.action_settings, 0);
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(settingsActivity.class.getName(), opened.getComponent().getClassName());

		settingsActivity screenOfSettings = Robolectric.buildActivity(settingsActivity.class, opened).setup().get();
		ListView list = screenOfSettings.getListView();
		// Measuring and laying out the list makes it create its rows; without this, getChildAt(0)
		// would be null.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertFalse(settings.getBoolean(key, false));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Pending main-looper work runs before the stored value is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(settings.getBoolean(key, false));
	}
}
