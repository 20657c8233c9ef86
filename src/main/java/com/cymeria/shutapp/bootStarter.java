/*
 * Starts the service whose action is named by the serviceName string resource, limited to this
 * app's package, whenever this receiver gets a broadcast.
 */
package com.cymeria.shutapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class bootStarter extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(context.getString(R.string.serviceName));
		serviceIntent.setPackage(context.getPackageName()); // A service intent must name its package
		context.startService(serviceIntent);
	}

}
