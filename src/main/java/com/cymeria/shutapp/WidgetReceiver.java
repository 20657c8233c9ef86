/*
 * Keeps home-screen widgets in step with the app's on/off flag, which is stored under ACTIVATE_KEY
 * in the default SharedPreferences and read as true when absent. buildViews draws the button image
 * from that flag and makes a tap send a TOGGLE broadcast to this same receiver. onReceive flips
 * the flag on that broadcast and redraws every widget of this provider, while onUpdate redraws the
 * ids the host names.
 */
package com.cymeria.shutapp;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

/**
 * Home-screen widget: shows whether the app is on (ACTIVATE_KEY) and flips it when tapped.
 */
public class WidgetReceiver extends AppWidgetProvider {
	/**
	 * Private action of the tap broadcast, by which onReceive tells a tap apart from the host's
	 * own widget broadcasts.
	 */
	private static final String TOGGLE = "com.cymeria.shutapp.TOGGLE";
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context));
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (TOGGLE.equals(intent.getAction())) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			String key = context.getString(R.string.ACTIVATE_KEY);
			// commit writes at once, so buildViews below reads the new value; from an empty store
			// the first tap stores false.
			settings.edit().putBoolean(key, !settings.getBoolean(key, true)).commit();
			AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, WidgetReceiver.class),
					buildViews(context));
		}
		else
			super.onReceive(context, intent);
	}
	
	private RemoteViews buildViews(Context context) {
		boolean appEnabled = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(context.getString(R.string.ACTIVATE_KEY), true);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		remoteViews.setImageViewResource(R.id.widget_app_button, appEnabled?R.drawable.widget_active:R.drawable.widget_inactive);
		Intent toggle = new Intent(context, WidgetReceiver.class).setAction(TOGGLE);
		remoteViews.setOnClickPendingIntent(R.id.widget_app_button, PendingIntent.getBroadcast(context, 0, toggle, 0));
		return remoteViews;
	}
}
