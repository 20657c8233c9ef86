/*
 * Works the word list screen the way a user would, and checks both the rows shown and what
 * MainApp.sqlHelper holds. start skips the first-run dialog by storing AppFirstTime as false. rows
 * lays the ListView out so its row views exist, then reads each row's word text. rowButton and
 * longPressMenu reach a row's buttons and its long-press menu after that layout.
 */
package com.cymeria.shutapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen as a user works it: list, add, remove, edit and the first-run dialog. */
@RunWith(RobolectricTestRunner.class)
public class WordListTest {

	private wordList start() {
		// Past the first-run dialog, which its own test covers.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(RuntimeEnvironment.getApplication().getString(R.string.AppFirstTime), false).commit();
		return Robolectric.buildActivity(wordList.class).setup().get();
	}

	private List<String> rows(wordList screen) {
		ListView list = (ListView) screen.findViewById(R.id.words);
		// A ListView creates child views only when laid out; 480 by 800 leaves room for every row
		// these tests add.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			shown.add(((TextView) list.getChildAt(i).findViewById(R.id.word_text)).getText().toString());
		return shown;
	}

	@Test
	public void showsSavedActiveWords() {
		MainApp.sqlHelper.addWord("pizza", wordList.INCLUDE);
		MainApp.sqlHelper.addWord("beer", wordList.INCLUDE);
		wordList screen = start();
		// Rows keep the order in which the words were added.
		assertEquals(Arrays.asList("pizza", "beer"), rows(screen));
		View bar = screen.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
		// The action bar container keeps its background in a private field, read here by
		// reflection to check the colour set on it.
		assertEquals(Color.parseColor("#00571B"), ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor());
	}

	@Test
	public void addsWithButtonAndEnter() {
		wordList screen = start();
		EditText input = (EditText) screen.findViewById(R.id.usrInput);
		input.setText("pizza");
		screen.findViewById(R.id.addWord).performClick();
		// Adding empties the input for the next word.
		assertEquals("", input.getText().toString());
		input.setText("beer");
		// Enter is sent as a full key press, down then up, and adds the word just as the button
		// does.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("", input.getText().toString());
		assertEquals(Arrays.asList("pizza", "beer"), MainApp.sqlHelper.getActiveWords(wordList.INCLUDE));
		assertEquals(Arrays.asList("pizza", "beer"), rows(screen));

		// The input is empty here, so the tap only shows the empty_input toast and stores nothing.
		screen.findViewById(R.id.addWord).performClick();
		assertEquals(screen.getString(R.string.empty_input), ShadowToast.getTextOfLatestToast());
		assertEquals(2, MainApp.sqlHelper.getActiveWords().size());
	}
	@Test
	public void removesWithRowButtonAndLongPressMenu() {
		MainApp.sqlHelper.addWord("pizza", wordList.INCLUDE);
		MainApp.sqlHelper.addWord("beer", wordList.INCLUDE);
		MainApp.sqlHelper.addWord("wine", wordList.INCLUDE);
		wordList screen = start();
		// Child 2 of a row is its remove button; adding pizza, beer and wine puts beer at row 1.
		rowButton(screen, 1, 2).performClick(); // beer's remove button
		assertEquals(Arrays.asList("pizza", "wine"), rows(screen));
		longPressMenu(screen, 1, 1); // wine's menu: remove
		assertEquals(Arrays.asList("pizza"), rows(screen));
		assertEquals(Arrays.asList("pizza"), MainApp.sqlHelper.getActiveWords());
	}

	@Test
	public void editsWithRowButtonAndLongPressMenu() {
		MainApp.sqlHelper.addWord("pizza", wordList.INCLUDE);
		MainApp.sqlHelper.addWord("beer", wordList.INCLUDE);
		wordList screen = start();
		EditText input = (EditText) screen.findViewById(R.id.usrInput);
		// Editing moves the word back into the input and takes it out of both the list and the
		// store.
		rowButton(screen, 0, 1).performClick(); // pizza's edit button
		assertEquals("pizza", input.getText().toString());
		assertEquals(Arrays.asList("beer"), rows(screen));
		longPressMenu(screen, 0, 0); // beer's menu: edit
		assertEquals("beer", input.getText().toString());
		assertEquals(Arrays.asList(), rows(screen));
		assertEquals(Arrays.asList(), MainApp.sqlHelper.getActiveWords());
	}

	@Test
	public void firstLaunchAsksForNotificationAccessOnce() {
		// start is not used here: preferences begin empty, so the first-run dialog appears.
		wordList screen = Robolectric.buildActivity(wordList.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.settingsDialogText), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button starts the security settings for a result.
		Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_SECURITY_SETTINGS, asked.getAction());

		// Clears the dialog record, so a null below means the second launch showed no dialog.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(wordList.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private View rowButton(wordList screen, int row, int child) {
		// Lays the list out first so the row exists.
		rows(screen);
		ListView list = (ListView) screen.findViewById(R.id.words);
		return ((ViewGroup) list.getChildAt(row)).getChildAt(child);
	}

	private void longPressMenu(wordList screen, int row, int item) {
		rows(screen);
		ListView list = (ListView) screen.findViewById(R.id.words);
		assertTrue(list.showContextMenuForChild(list.getChildAt(row))); // what a long press does
		// The context menu is shown as an item dialog, and clickOnItem picks an entry by position:
		// in these tests 0 is edit and 1 is remove.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}
}
