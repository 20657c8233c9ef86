/*
 * Main screen for editing the word list and switching filtering on or off. onCreate first wires
 * the views and preference editor, then may show a one-time dialog leading to the security
 * settings, then fills the list adapter from the database's active words. Adding, removing and
 * editing a word change both the database and the adapter, which keeps the shown list and the
 * stored rows in step. The on/off button flips the ACTIVATE_KEY preference, which the notification
 * listener reads, and swaps the home screen widget image to match.
 */
package com.cymeria.shutapp;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

public class wordList extends ActionBarActivity {
	/**
	 * Values for MySQLiteHelper's include and active columns.
	 */
	public static int INCLUDE = 1;
	public static int EXCLUDE = 0;
	
	public static int ACTIVE = 1;
	public static int INACTIVE = 0;
	/**
	 * Shared helper created in MainApp.onCreate; this screen never opens its own.
	 */
	private MySQLiteHelper sqlHelper;
	private ImageButton addWord;
	private EditText usrInput;
	private ImageButton modeButton;
	private ListView words;
	/**
	 * Wraps the same list the database returned; every add or remove on it is paired with the
	 * matching database call.
	 */
	private wordViewList listAdapter;
	private SharedPreferences settings;
	/**
	 * One editor reused for every change; each put is followed by commit so the value is written
	 * at once.
	 */
	private SharedPreferences.Editor prefEdit;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.sqlHelper = MainApp.sqlHelper;
    	setContentView(R.layout.words_layout);
        // Must run before firstTimeStuff, because it assigns settings and prefEdit, which
        // firstTimeStuff uses.
        constructButtons();

        firstTimeStuff();
        
        listAdapter = populateList();
        words.setAdapter(listAdapter);
        
        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00571B")));
        
        addWord.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String word = usrInput.getText().toString();
				// Empty input shows a toast instead of saving; whitespace-only text is still saved
				// as a word.
				if (!word.equals("")) {//IF the user has put text
					sqlHelper.addWord(word, INCLUDE); //Words are always added as include words
					listAdapter.add(word); //The list of words is updated
					listAdapter.notifyDataSetChanged();
					usrInput.setText("");//Clear input
				}
				else{
					Toast.makeText(getApplicationContext(), getApplicationContext().getText(R.string.empty_input), Toast.LENGTH_LONG).show();
				}
			}
		});
        
    }


	/**
	 * The first-time flag is cleared and committed before the dialog is shown, so the dialog
	 * appears only once, even if the user picks the negative button.
	 */
	private void firstTimeStuff() {
		boolean firstTime = settings.getBoolean(getString(R.string.AppFirstTime), true);
		
		if(firstTime) {//If this is the first time the user uses the app, the app won't work unless
			//The user goes to the settings, and checks the check button which says
			//Allow this app to read your notifications.
			prefEdit.putBoolean(getString(R.string.AppFirstTime), false); //FALSE now
			prefEdit.commit();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.settingsDialogText).setPositiveButton(R.string.settingsDialogOk, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), 0);
		        	   }
		           }).setNegativeButton(R.string.settingsDialogNop, new DialogInterface.OnClickListener() {
		        	   // The negative button does nothing beyond closing the dialog.
		        	   public void onClick(DialogInterface dialog, int id) {
		        	   }
		           });
			builder.show();
			
		}
		
	}


	@Override
	protected void onResume() {
	    super.onResume();
	    if (settings.getBoolean(getString(R.string.ACTIVATE_KEY), true))
	    	modeButton.setBackgroundResource(R.drawable.deactivatebutton_geri);
		else
			modeButton.setBackgroundResource(R.drawable.activatebutton_geri);
	}


	private void constructButtons() {
    	usrInput = (EditText) findViewById(R.id.usrInput);
        addWord  = (ImageButton) findViewById(R.id.addWord);
        words    = (ListView) findViewById(R.id.words);
        modeButton   = (ImageButton) findViewById(R.id.activateButton);
        // A long press on a row opens the wordsmenu context menu, which onContextItemSelected
        // handles.
        registerForContextMenu(words);
        
        settings  = PreferenceManager.getDefaultSharedPreferences(this);
        prefEdit = settings.edit();
        
        if (settings.getBoolean(getString(R.string.ACTIVATE_KEY), true))
        	modeButton.setBackgroundResource(R.drawable.deactivatebutton_geri);
		else
			modeButton.setBackgroundResource(R.drawable.activatebutton_geri);
        
        // Shows the pressed image on down and restores the normal one on up. Returning false
        // leaves the event to the click listener below, which does the actual toggle.
        modeButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isActive = settings.getBoolean(getString(R.string.ACTIVATE_KEY), true);
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					if (isActive)
						modeButton.setBackgroundResource(R.drawable.deactivatebutton_onclick_geri);
					else
						modeButton.setBackgroundResource(R.drawable.activatebutton_onclick_geri);
					break;
					
				case MotionEvent.ACTION_UP:
					if (isActive)
						modeButton.setBackgroundResource(R.drawable.deactivatebutton_geri);
					else
						modeButton.setBackgroundResource(R.drawable.activatebutton_geri);
					break;
				}
				return false;
			}
		});
        
        modeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Holds the value from before the click. For example, true stores false, shows the
				// activate image and sets the widget to widget_inactive.
				boolean appEnabled = settings.getBoolean(getString(R.string.ACTIVATE_KEY), true);
		        if (appEnabled) {//If the app is enabled, then it's ACTIVATE button
		        	modeButton.setBackgroundResource(R.drawable.activatebutton_geri);
		        	prefEdit.putBoolean(getString(R.string.ACTIVATE_KEY), false);
					prefEdit.commit();
				}
				else {//If it's not enabled, then it's a DEACTIVATE button
		        	modeButton.setBackgroundResource(R.drawable.deactivatebutton_geri);
		        	prefEdit.putBoolean(getString(R.string.ACTIVATE_KEY), true);
					prefEdit.commit();
				}
				
				//Update so it shutting down the app happens on widget too
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getBaseContext());
				RemoteViews remoteViews = new RemoteViews(getBaseContext().getPackageName(),
						R.layout.widget_layout);
				ComponentName thisWidget = new ComponentName(getBaseContext(), WidgetReceiver.class);
				//Changing back and fourth
				remoteViews.setImageViewResource(R.id.widget_app_button, appEnabled?R.drawable.widget_inactive:R.drawable.widget_active);
				// Applies the new image to every widget of the WidgetReceiver provider.
				appWidgetManager.updateAppWidget(thisWidget, remoteViews);
            }
		});
        
        usrInput.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Down clears the field first, so the matching up event finds "" and adds nothing.
				if (keyCode == KeyEvent.KEYCODE_ENTER) { // Used in up AND down
				    String word = usrInput.getText().toString();
                    if (!word.equals("")) { //IF the user has put text
                            sqlHelper.addWord(word, INCLUDE); //Words are always added as include words
                            listAdapter.add(word); //The list of words is updated
                            listAdapter.notifyDataSetChanged();
                            usrInput.setText("");//Clear input
                            //Close the keyboard
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        	// Hides the soft keyboard only after a word was actually added.
                        	imm.hideSoftInputFromWindow(usrInput.getWindowToken(), 0);
                    }
				}
				// Returning false lets the EditText still process the key itself.
				return false;
			}
		});
        
        
		
	}


	/**
	 * The adapter gets both include and exclude active words, in database order.
	 */
	private wordViewList populateList() {
		// Populating a List		
		return new wordViewList(this,sqlHelper.getActiveWords());
	}


	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.action_settings:
			Intent i = new Intent(this,settingsActivity.class);
			startActivity(i);
			handled = false;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	  super.onCreateContextMenu(menu, v, menuInfo);
	  getMenuInflater().inflate(R.menu.wordsmenu, menu);
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		// info.position is the long-pressed row; this is available because the list was registered
		// for context menus.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.remove:
			// The database and the adapter are both updated by text, not by position.
			String text = listAdapter.getItem(info.position);
			sqlHelper.removeWord(text);
			listAdapter.remove(text);
			listAdapter.notifyDataSetChanged();
			handled = true;
			break;
		// Editing is delete-then-retype: the word leaves the database and the list and goes back
		// into the input, so it is stored again only if the user adds it.
		case R.id.editWord:
			String word = listAdapter.getItem(info.position);
			sqlHelper.removeWord(word);
			usrInput.setText(word);
			listAdapter.remove(word);
			listAdapter.notifyDataSetChanged();
			handled = true;
			break;
		default:
			handled = super.onContextItemSelected(item);
			break;
		}
		return handled;
	}
	
	/**
	 * getPositionForView maps the tapped view, including one nested inside a row, to that row's
	 * index in the list.
	 */
	public void removeClicked(View v) {
		int position = words.getPositionForView(v);
		String text = listAdapter.getItem(position);
		sqlHelper.removeWord(text);
		listAdapter.remove(text);
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Does the same as the editWord menu entry, and also puts the cursor at the end of the
	 * restored text.
	 */
	public void editClicked(View v) {
		int position = words.getPositionForView(v);
		String text = listAdapter.getItem(position);
		sqlHelper.removeWord(text);
		usrInput.setText(text);
		usrInput.setSelection(text.length());
		listAdapter.remove(text);
		listAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    // activityStart here and activityStop in onStop must stay paired across the screen's
	    // visible lifetime.
	    EasyTracker.getInstance(this).activityStart(this); // Do Analytics stuff
	  }
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this); // Do Analytics stuff
	}

}
