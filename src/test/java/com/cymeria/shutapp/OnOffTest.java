/*
 * Checks that the on/off flag under ACTIVATE_KEY, the main screen's button and the home-screen
 * widget agree, whichever side changes the flag. setUp clears the first-run flag so that no dialog
 * covers the screen, and it creates one widget for WidgetReceiver. The images shown are compared
 * by the drawable resource each one was created from.
 */
package com.cymeria.shutapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The on/off button and the home-screen widget, each followed by the other. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OnOffTest.ProviderUpdates.class)
public class OnOffTest {

	/** The host's part: updates by provider reach that provider's widgets. */
	@Implements(AppWidgetManager.class)
	public static class ProviderUpdates extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Sends an update by provider to the ids created for that provider, so
			// WidgetReceiver's redraw after a tap reaches the widget this test made.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private SharedPreferences settings;
	private String activateKey;
	private ShadowAppWidgetManager widgets;
	private int widgetId;

	@Before
	public void setUp() {
		settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		activateKey = RuntimeEnvironment.getApplication().getString(R.string.ACTIVATE_KEY);
		settings.edit().putBoolean(RuntimeEnvironment.getApplication().getString(R.string.AppFirstTime), false).commit();
		widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		// createWidget has the provider draw the new widget through onUpdate, so widgetButton has
		// an image before any tap.
		widgetId = widgets.createWidget(WidgetReceiver.class, R.layout.widget_layout);
	}

	private static int shown(Drawable drawable) {
		// Robolectric records the resource id a drawable was loaded from, and the asserts compare
		// that id.
		return shadowOf(drawable).getCreatedFromResId();
	}

	private View widgetButton() {
		return widgets.getViewFor(widgetId).findViewById(R.id.widget_app_button);
	}

	@Test
	public void buttonFlipsTheAppAndTheWidget() {
		wordList screen = Robolectric.buildActivity(wordList.class).setup().get();
		View button = screen.findViewById(R.id.activateButton);
		// The flag is on by default, so the button offers to deactivate.
		assertEquals(R.drawable.deactivatebutton_geri, shown(button.getBackground()));

		// A press alone swaps in the pressed image without changing the flag.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(R.drawable.deactivatebutton_onclick_geri, shown(button.getBackground()));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		// On ACTION_UP the view posts its click to the main looper; idling runs it, which turns
		// the app off and redraws the widget.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(settings.getBoolean(activateKey, true));
		assertEquals(R.drawable.activatebutton_geri, shown(button.getBackground()));
		assertEquals(R.drawable.widget_inactive, shown(((ImageView) widgetButton()).getDrawable()));

		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(R.drawable.activatebutton_onclick_geri, shown(button.getBackground()));
		// A direct click flips the flag back and restores both images.
		button.performClick();
		assertTrue(settings.getBoolean(activateKey, true));
		assertEquals(R.drawable.deactivatebutton_geri, shown(button.getBackground()));
		assertEquals(R.drawable.widget_active, shown(((ImageView) widgetButton()).getDrawable()));
	}

	@Test
	public void widgetTapFlipsTheAppAndTheScreenFollows() {
		assertEquals(R.drawable.widget_active, shown(((ImageView) widgetButton()).getDrawable()));
		ActivityController<wordList> controller = Robolectric.buildActivity(wordList.class).setup();
		// The screen stays paused while the widget changes the flag, as when the user is on the
		// home screen.
		controller.pause();

		widgetButton().performClick();
		// The tap sends the TOGGLE broadcast, which is delivered when the looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(settings.getBoolean(activateKey, true));
		assertEquals(R.drawable.widget_inactive, shown(((ImageView) widgetButton()).getDrawable()));

		// On resume the screen redraws its button from the stored flag.
		controller.resume();
		View button = controller.get().findViewById(R.id.activateButton);
		assertEquals(R.drawable.activatebutton_geri, shown(button.getBackground()));
	}
}
