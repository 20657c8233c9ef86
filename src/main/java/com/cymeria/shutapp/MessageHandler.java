package com.cymeria.shutapp;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Reads the texts of a notification and looks for the user's words in them.
 */
public class MessageHandler {
	/**
	 * The listener hands itself in; reading a notification needs nothing from it.
	 */
	public MessageHandler(Context context) {
	}
	
	/**
	 * [0] title, [1] text, [2] sub text, [3 and on] the message lines: each line of an inbox
	 * summary that has lines, else the big text, else the text. A missing value is "" so the
	 * indexes hold.
	 */
	public List<String> getText(Notification n) {
		Bundle extras = n.extras;
		List<String> text = new ArrayList<String>();
		text.add(asString(extras.getCharSequence(Notification.EXTRA_TITLE)));
		text.add(asString(extras.getCharSequence(Notification.EXTRA_TEXT)));
		text.add(asString(extras.getCharSequence(Notification.EXTRA_SUB_TEXT)));
		CharSequence[] lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
		CharSequence bigText = extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
		if (lines != null && lines.length > 0) {
			for (CharSequence line : lines)
				text.add(asString(line));
		}
		else
			text.add(bigText != null ? bigText.toString() : text.get(1));
		return text;
	}
	
	/**
	 * True when one of the words stands in the message as a whole word, in any case, with an
	 * optional prefix and suffix from MainApp's patterns. The word itself is taken literally.
	 */
	public boolean checkWords(List<String> words, String message) {
		for (String word : words) {
			String regex = "(^|\\s)" + MainApp.prefixes + Pattern.quote(word) + MainApp.suffixes + "(\\s|$)";
			if (Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(message).find())
				return true;
		}
		return false;
	}
	
	private String asString(CharSequence value) {
		return value == null ? "" : value.toString();
	}
}
