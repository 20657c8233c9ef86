/*
 * Stand-in for the analytics library's EasyTracker, which no served package holds. An analytics
 * service is not rebuilt: this keeps the calls that wordList makes and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
	private static final EasyTracker INSTANCE = new EasyTracker();
	
	public static EasyTracker getInstance(Context context) {
		return INSTANCE;
	}
	
	public void activityStart(Activity activity) {
	}
	
	public void activityStop(Activity activity) {
	}
}
