package com.cymeria.shutapp;

import android.app.Notification;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import java.util.List;

/**
 * Unmutes and plays the default sound for WhatsApp messages. Group messages only do this when they
 * contain an active word; otherwise the stream is muted.
 */
public class NotificationListener extends NotificationListenerService {
	private MySQLiteHelper sqlHelper = null;
	private AudioManager am;	
	private MessageHandler handler;
	private SharedPreferences settings;
	/**
	 * removeNotification cancels only while this is true. It is cleared whenever a notification is
	 * kept, and set again when any notification is removed.
	 */
	private boolean previouslyRemoved;
	
	 @Override
	 public void onCreate() {
		super.onCreate();
		handler = new MessageHandler(this);
		settings  = PreferenceManager.getDefaultSharedPreferences(this);
		sqlHelper = MainApp.sqlHelper;
		if (MainApp.debugging)
			Log.d("Tortuga","ListenerService created");
		am = (AudioManager) getBaseContext().getSystemService(AUDIO_SERVICE);
		previouslyRemoved = true;
	}
	 
	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		boolean appIsActive = settings.getBoolean(getString(R.string.ACTIVATE_KEY), true);
		Notification n = sbn.getNotification();
		if (MainApp.debugging)
			Log.d("Tortuga", "Received Notification");
		//If the notification is NOT ongoing we need to process it, if the app is
		//activated (by default it is)
		if (! sbn.isOngoing() && appIsActive) {
			
			if (MainApp.debugging)
				Log.d("Tortuga", "Notification not ongoind and app is active");
			if (checkIfWhatsapp(sbn)) {//Processing is only for whatsapp
				if (MainApp.debugging)
					Log.d("Tortuga", "Notification from whatsapp");
				/* Now we make shure that if it's from a group there's a word match
				 * if not, there isn't...
				 */
				if (checkIfGroup(n)) {
					if (MainApp.debugging)
						Log.d("Tortuga", "Notification from group");
					
					// Both include and exclude words count here; WORDS_BOOLEAN is not looked at.
					List<String> words = sqlHelper.getActiveWords();
					
					if (containWords(words,n)) {
						if (MainApp.debugging)
							Log.d("Tortuga", "Notification contains words");
						// Unmute first, because an earlier group message may have left the stream
						// muted.
						am.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
						//If there's NO song, then we play the noti sound
						if (!am.isMusicActive()) {
							Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), Settings.System.DEFAULT_NOTIFICATION_URI);
							r.play();
						}
					}
					else {//Deactivate alert
						if (MainApp.debugging)
							Log.d("Tortuga", "Notification not contains words");
						// Mute requests add up; unmuting first keeps it to one, so one unmute undoes it.
						am.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
						am.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
					}
				}
				else {
					if (MainApp.debugging)
						Log.d("Tortuga", "Notification not from group");
					am.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
					//If there's NO song, then we play the noti sound
					if (!am.isMusicActive()) {
						Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), Settings.System.DEFAULT_NOTIFICATION_URI);
						r.play();
					}
				}
				if (settings.getBoolean(getString(R.string.PREF_DELETENOTIF), false)) {
					removeNotification(sbn);
				}
				
			}
			else {
				// Any other app's notification unmutes the stream, undoing a mute left by a group
				// message.
				am.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
			}
		}
	}
	
	private void removeNotification(StatusBarNotification sbn) {
		if (MainApp.debugging)
			Log.d("Tortuga","Entering remove");
		Notification n = sbn.getNotification();
		boolean shouldRemove = true;
		List<String> userWords = sqlHelper.getActiveWords();
		List<String> text = handler.getText(n);
		// The loop starts at index 3. Any line that is not a "name @ group" line, or is one with a
		// matching word, keeps the notification.
		if (text.get(0).equalsIgnoreCase("whatsapp")) {//Look through each text until i = text.size()
			if (MainApp.debugging)
				Log.d("Tortuga","Entering remove - whatsapp title");
			
			for (int i = 3; i < text.size(); i++) {
				String s = text.get(i);
				String[] str = s.split(" ");
				if (str.length > 1) {
					if (str[1].equals("@")) { //If it's from a group
						if (MainApp.debugging)
							Log.d("Tortuga","Entering remove - from group");
						if (handler.checkWords(userWords, s)) { //And it has the words, don't remove it
							if (MainApp.debugging)
								Log.d("Tortuga","Entering remove - has the words");
							shouldRemove = false;
							break;
						}
					}
					else {
						shouldRemove = false;
						break;
					}
				}
			}
		}
		else {//It has only ONE from the same title
			if (sbn.getNotification().tickerText != null && sbn.getNotification().tickerText.toString().contains("@")) { //If it's from a group
				if (MainApp.debugging) {
					Log.d("Tortuga","Entering remove - from group");
					Log.d("Tortuga", "Text: "+ text.get(3));
				}
				// Only the part after the first ':' is checked. With no ':', indexOf gives -1 and
				// the whole line is used.
				if (handler.checkWords(userWords, text.get(3).substring(text.get(3).indexOf(":") + 1))) {
					if (MainApp.debugging)
						Log.d("Tortuga","Entering remove - has the words");
					shouldRemove = false;
				}
			}
			else
				shouldRemove = false;
		}

		// Cancel only if nothing was kept since the last removal; onNotificationRemoved sets the
		// flag back.
		if (shouldRemove && previouslyRemoved) {
			cancelNotification(sbn.getPackageName(),sbn.getTag(),sbn.getId());
		}
		else
			previouslyRemoved = false; //This avoids deleting other notis
	}

	private boolean containWords(List<String> words, Notification n) {
		List<String> text = handler.getText(n);
		boolean checkWords = false;
		// Needs at least four text lines; shorter text counts as no match.
		if (text.size() > 3) {
			String message = text.get(3); //Text to be analyzed
			checkWords = handler.checkWords(words, message);
		}
		return checkWords;
	}

	private boolean checkIfGroup(Notification n) {
		// The ticker must contain "@" with a space on each side to count as a group; no ticker is no group.
		return n.tickerText != null && n.tickerText.toString().contains(" @ ");
	}

	@Override 
	public void onNotificationRemoved(StatusBarNotification sbn) {
		if (MainApp.debugging)
			Log.d("Tortuga","Notification removed");
		previouslyRemoved = true;
	}

	@Override
	public void onDestroy() {
		if (MainApp.debugging)
			Log.d("Tortuga","Service Stoped");
	}
	
	private boolean checkIfWhatsapp(StatusBarNotification sbn) {
		return sbn.getPackageName().equalsIgnoreCase("com.whatsapp");
	}



}
