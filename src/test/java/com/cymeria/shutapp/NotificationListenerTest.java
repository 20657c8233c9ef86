/*
 * Drives NotificationListener with notifications built as a chat app would post them, and checks
 * three effects: whether the notification stream is muted, how many of the listener's own sounds
 * are playing, and which ids are cancelled. Two shadows play the system's part: CancelRecorder
 * collects cancelled ids and CountedMutes makes mutes stack. The fixture stores the word pizza,
 * and the cases treat tickers like "Name @ Group: text" as group messages and "Name: text" as
 * direct ones.
 */
package com.cymeria.shutapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The notification filter, word matching and removal, on notifications the system would post. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { NotificationListenerTest.CancelRecorder.class, NotificationListenerTest.CountedMutes.class })
public class NotificationListenerTest {

	/** The host's part: the system takes back what the listener cancels; here it is recorded. */
	@Implements(NotificationListenerService.class)
	public static class CancelRecorder extends ShadowNotificationListenerService {
		/**
		 * Ids in the order cancelNotification was called; package and tag are dropped.
		 */
		final List<Integer> cancelled = new ArrayList<Integer>();

		@Implementation
		protected void cancelNotification(String pkg, String tag, int id) {
			cancelled.add(id);
		}
	}

	/** The host's part on SDK 19 to 22: mute requests add up, and each needs an unmute of its own. */
	@Implements(AudioManager.class)
	public static class CountedMutes extends ShadowAudioManager {
		private int mutes;

		@Implementation
		protected void setStreamMute(int streamType, boolean state) {
			// Each mute adds one and each unmute takes one off, never below zero; two mutes then
			// one unmute leave the stream muted.
			mutes = state ? mutes + 1 : Math.max(0, mutes - 1);
			setIsStreamMute(streamType, mutes > 0);
		}
	}

	private Application app;
	private NotificationListener listener;
	private AudioManager am;
	private final List<MediaPlayer> sounds = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		MainApp.sqlHelper.addWord("pizza", wordList.INCLUDE);
		am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		// ShadowMediaPlayer prepares only data sources it has media info for; registering the
		// default notification sound lets a player on it be prepared and played.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
				new ShadowMediaPlayer.MediaInfo());
		// Every MediaPlayer created from here on is recorded, so playing can count the ones still
		// sounding.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
		listener = Robolectric.buildService(NotificationListener.class).create().get();
	}

	// lines[0] becomes the content text, and with two or more lines an inbox style holding all of
	// them adds EXTRA_TEXT_LINES; at least one line is needed. For example, posted(pkg, 4, t,
	// "WhatsApp", "Ana @ Family: hello", "Luis @ Work: meeting") gives the text "Ana @ Family:
	// hello" and two lines.
	private static StatusBarNotification posted(String pkg, int id, String ticker, String title, String... lines) {
		Notification.Builder builder = new Notification.Builder(RuntimeEnvironment.getApplication())
				.setTicker(ticker).setContentTitle(title).setContentText(lines[0]);
		if (lines.length > 1) {
			Notification.InboxStyle inbox = new Notification.InboxStyle();
			for (String line : lines)
				inbox.addLine(line);
			builder.setStyle(inbox);
		}
		return new StatusBarNotification(pkg, pkg, id, null, 0, 0, builder.build(), Process.myUserHandle(), null, 0);
	}

	private int playing() {
		int count = 0;
		for (MediaPlayer player : sounds)
			if (player.isPlaying())
				count++;
		return count;
	}

	@Test
	public void groupMessagesSoundOnlyWithAWord() {
		listener.onNotificationPosted(posted("com.whatsapp", 1, "Ana @ Family: pizza tonight?", "Family", "Ana: pizza tonight?"));
		assertFalse(am.isStreamMute(AudioManager.STREAM_NOTIFICATION));
		assertEquals(1, playing());

		// The same wordless group message posted twice stacks two mutes under CountedMutes and
		// starts no sound.
		listener.onNotificationPosted(posted("com.whatsapp", 2, "Ana @ Family: hello", "Family", "Ana: hello"));
		listener.onNotificationPosted(posted("com.whatsapp", 2, "Ana @ Family: hello again", "Family", "Ana: hello again"));
		assertTrue(am.isStreamMute(AudioManager.STREAM_NOTIFICATION));
		assertEquals(1, playing());

		// A direct message sounds without a word, and the stream reads unmuted only if both
		// stacked mutes were undone.
		listener.onNotificationPosted(posted("com.whatsapp", 3, "Luis: hello", "Luis", "hello"));
		assertFalse(am.isStreamMute(AudioManager.STREAM_NOTIFICATION));
		assertEquals(2, playing());

		// After a wordless group message, a notification from another package leaves the stream
		// unmuted.
		listener.onNotificationPosted(posted("com.whatsapp", 4, "Ana @ Family: hello", "Family", "Ana: hello"));
		listener.onNotificationPosted(posted("com.other", 5, "Mail: hello", "Mail", "hello"));
		assertFalse(am.isStreamMute(AudioManager.STREAM_NOTIFICATION));

		// While music is playing, even a matching message starts no new sound.
		shadowOf(am).setIsMusicActive(true);
		listener.onNotificationPosted(posted("com.whatsapp", 6, "Luis: pizza", "Luis", "pizza"));
		assertEquals(2, playing());
	}

	@Test
	public void offOrOngoingChangesNothing() {
		StatusBarNotification ongoing = posted("com.whatsapp", 1, "Ana @ Family: hello", "Family", "Ana: hello");
		// The flag is set on the already built notification, so the listener sees it as ongoing.
		ongoing.getNotification().flags |= Notification.FLAG_ONGOING_EVENT;
		listener.onNotificationPosted(ongoing);
		assertFalse(am.isStreamMute(AudioManager.STREAM_NOTIFICATION));

		// With ACTIVATE_KEY false, the listener neither mutes nor plays.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.ACTIVATE_KEY), false).commit();
		listener.onNotificationPosted(posted("com.whatsapp", 2, "Ana @ Family: hello", "Family", "Ana: hello"));
		assertFalse(am.isStreamMute(AudioManager.STREAM_NOTIFICATION));
		listener.onNotificationPosted(posted("com.whatsapp", 3, "Luis: pizza", "Luis", "pizza"));
		assertEquals(0, playing());
	}

	@Test
	public void wordsMatchWholeWithPrefixAndSuffixInAnyCase() {
		MessageHandler handler = new MessageHandler(app);
		List<String> words = Arrays.asList("pizza", "c.b");
		// Matches: case is ignored, @ is a prefix after a space, s and es are suffixes, and the
		// dot in c.b is taken literally. "Pizza!" passes as ^, the empty prefix, Pizza, the
		// punctuation run ! and then $.
		for (String message : new String[] { "Pizza!", "we want @pizza", "two pizzas now", "PIZZAES", "I like c.b" })
			assertTrue(message, handler.checkWords(words, message));
		// Misses: pizzeria has no boundary after the word, and apizza has none before it. In
		// pizza-time the punctuation run is followed by t, cxb differs at the quoted dot, and the
		// empty message holds nothing to match.
		for (String message : new String[] { "pizzeria", "apizza", "pizza-time", "I like cxb", "" })
			assertFalse(message, handler.checkWords(words, message));
	}

	@Test
	public void unwantedGroupNotificationsAreRemoved() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.PREF_DELETENOTIF), true).commit();
		// The shadow instance bound to this listener; its list fills as the listener cancels.
		List<Integer> cancelled = ((CancelRecorder) Shadow.extract(listener)).cancelled;
		listener.onNotificationPosted(posted("com.whatsapp", 1, "Ana @ Family: hello", "Family", "Ana: hello"));
		assertEquals(Arrays.asList(1), cancelled);

		listener.onNotificationPosted(posted("com.whatsapp", 2, "Ana @ Family: pizza?", "Family", "Ana: pizza?"));
		listener.onNotificationPosted(posted("com.whatsapp", 3, "Ana @ Family: hello", "Family", "Ana: hello"));
		assertEquals(Arrays.asList(1), cancelled); // a kept one holds removal back until one is removed

		// Only the package and id matter to this removal, so the texts are left empty.
		listener.onNotificationRemoved(posted("com.whatsapp", 2, "", "", ""));
		// An inbox summary whose lines are all wordless group messages is removed.
		listener.onNotificationPosted(posted("com.whatsapp", 4, "Luis @ Work: meeting", "WhatsApp",
				"Ana @ Family: hello", "Luis @ Work: meeting"));
		assertEquals(Arrays.asList(1, 4), cancelled);

		listener.onNotificationRemoved(posted("com.whatsapp", 4, "", "", ""));
		// One direct line in the summary is enough to keep it.
		listener.onNotificationPosted(posted("com.whatsapp", 5, "Luis: hi", "WhatsApp",
				"Ana @ Family: hello", "Luis: hi"));
		assertEquals(Arrays.asList(1, 4), cancelled);

		listener.onNotificationRemoved(posted("com.whatsapp", 5, "", "", ""));
		StatusBarNotification noLines = posted("com.whatsapp", 6, "Ana @ Family: hello", "Family", "Ana: hello");
		// An empty lines array makes getText fall back to the big text, or else to the content
		// text, so the single text is judged.
		noLines.getNotification().extras.putCharSequenceArray(Notification.EXTRA_TEXT_LINES, new CharSequence[0]);
		listener.onNotificationPosted(noLines);
		// A null ticker on a direct message: kept.
		listener.onNotificationPosted(posted("com.whatsapp", 7, null, "Luis", "hello"));
		assertEquals(Arrays.asList(1, 4, 6), cancelled);
	}
}
