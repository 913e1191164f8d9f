package com.fenrovik.MotoRouter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts DeltaService2 for any intent it receives; the action is not checked against
 * ACTION_REFRESH_ALARM.
 */
public class DeltaAlarmReceiver extends BroadcastReceiver {
	 public static final String ACTION_REFRESH_ALARM = "com.fenrovik.MotoRouter.ACTION_REFRESH_EARTHQUAKE_ALARM";
	 @Override
	 
	 public void onReceive(Context context, Intent intent) {
	 // Создаем Intent для вызова сервиса DeltaService2.
		 Intent startIntent = new Intent(context, 
				                 DeltaService2.class);	 
		 context.startService(startIntent);
	 }
}
