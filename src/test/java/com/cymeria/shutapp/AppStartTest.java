/*
 * Checks what starting the app process and the boot broadcast do under Robolectric: MainApp fills
 * its word patterns, opens its word store and starts NotificationListener, and the boot broadcast
 * starts that service again through an intent that carries only an action.
 */
package com.cymeria.shutapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;

/** The app's start and its start at boot, as the host runs them from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startOpensDatabaseBuildsPatternsAndStartsListener() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MainApp);
		// The prefix is an optional @, and the suffix is s, es or a run of punctuation; checkWords
		// wraps them around each quoted word.
		assertEquals("((@)|())", MainApp.prefixes);
		assertEquals("((s)|(es)|(\\p{Punct})*)", MainApp.suffixes);
		MainApp.sqlHelper.addWord("pizza", wordList.INCLUDE);
		assertEquals(Arrays.asList("pizza"), MainApp.sqlHelper.getActiveWords());
		assertEquals(NotificationListener.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void bootStartsTheListenerByItsAction() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadowApp = shadowOf(app);
		// Drops the start made at app creation, so the next started service can only come from the
		// boot broadcast.
		shadowApp.clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowApp.getNextStartedService();
		assertEquals(app.getString(R.string.serviceName), started.getAction());
		// Only the manifest's filter links that action to NotificationListener.
		assertEquals(NotificationListener.class.getName(),
				app.getPackageManager().resolveService(started, 0).serviceInfo.name);
	}
}
