/*
 * Runs on every broadcast but acts only on boot completion: it resets three launch-tracking
 * preference values and then starts DeltaService2.
 */
package com.fenrovik.MotoRouter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class OnBootReceiver extends BroadcastReceiver {
	Context contextG;
	SharedPreferences prefs;
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			
			SharedPreferences.Editor ed = prefs.edit();
        	ed.putString("DegDate", "0");
        	ed.putLong("TimeLastLanchMain",0);
    		ed.putString("CountStart", "1");
        	// commit() writes the preferences synchronously, so the reset values are stored before
        	// the service starts on the next line.
        	ed.commit();
        	
			Intent si = new Intent(context, DeltaService2.class);
			context.startService(si);
		}

	}
}
