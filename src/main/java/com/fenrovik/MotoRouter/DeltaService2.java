/*
 * Runs one background pass each time the refresh alarm starts it. It reloads its settings from the
 * default SharedPreferences and checks registration and the "isOnLine" switch, then re-arms a
 * repeating wakeup alarm whose period GetMinutToUpDate works out from the hour and the configured
 * day window. Unless the main screen was opened less than 3 minutes ago, it sends the cached
 * coordinates (or "x" plus a start counter) to the web service on a worker thread, turns a reply
 * into a notification through MyGo, and stops itself. Web calls leave their result in eWS and
 * tableOsm_Str, which the worker thread writes and the Handler-posted runnable reads. onCreate
 * must run first because it builds alarms and alarmIntent.
 */
package com.fenrovik.MotoRouter;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

public class DeltaService2 extends Service {
	
	/**
	 * Константы и переменные
	 */
	
	PendingIntent alarmIntent;	
	/**
	 * Assigned at the start of every onStartCommand and read later by the worker threads, WiFiOn
	 * and the web-call helpers.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	/**
	 * Set in onCreate; onStartCommand calls setRepeating on it, so onCreate has to have run.
	 */
	AlarmManager alarms;
	AlarmManager alarmManager;
	

	/**
	 * Update interval in minutes, kept as text and parsed in GetMinutToUpDate during the day
	 * window.
	 */
	private String minuteUpDateServer="5";
	private String isOnLine="Off";
	private String isOnTraceGPS="OFF";
	private String UserTextBox="";
	private String PswdTextBox="";
	private String MySerialNumber="";
	private String IsNoWiFiOff="";
	private String degDate="";
	/**
	 * Start and end hours of the active window, parsed as integers; an end hour below the start
	 * hour is treated as a window that crosses midnight.
	 */
	private String degStart="0"; 
	private String degFin= "24";
	private String degStartDate="";
	private String degFinDate="";
	private String WiFiONserver="ON";
	private String degType="";
	
	/**
	 * When this is "1", a pass with no coordinates still contacts the server; any other value
	 * skips the request.
	 */
	private String isZapServON="1";
	private String SecUpD="60"; // период в секундах
	private String VerPr="0";

	private String lngs="x";
    private String lats="x";
	
	private String accs="x";

	private String NetGPS="x";

	/**
	 * Start counter kept as text and compared with KolZapForGSM after each reply to decide whether
	 * to launch DeltaService.
	 */
	private String CountStart="0";

	/**
	 * Set to "Yes" by updateWithNewLocation and checked by the 10-minute timeout in GetGPS.
	 */
	private String MyGPS_Ok="No"; // флаг получения положения GPS

	Location LocPred=null;
	
	
	/**
	 * Функции
	 */

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Вытаскиваем настройки из СП
		Context contextS = getApplicationContext(); 
    	// Settings are read again on every start, so a change made in the UI takes effect the next
    	// time the alarm fires.
    	prefs = PreferenceManager.getDefaultSharedPreferences(contextS);
    	UserTextBox=prefs.getString("userName","x");
    	PswdTextBox=prefs.getString("userPwd","x");
    	MySerialNumber=prefs.getString("mIMEI","x");
    	isOnLine=prefs.getString("isOnLine","Off");
		isOnTraceGPS=prefs.getString("isOnTraceGPS","OFF");
		degStart=prefs.getString("DegStart","0");
		degFin=prefs.getString("DegFin","24");
		minuteUpDateServer=prefs.getString("MinuteUpDateServer","5");
		IsNoWiFiOff=prefs.getString("IsNoWiFiOff","0");
		degDate=prefs.getString("DegDate","x");
		degStartDate=prefs.getString("DegStartDate","x");
		degFinDate=prefs.getString("DegFinDate","x");
		WiFiONserver=prefs.getString("WiFiONserver","ON");
		isZapServON=prefs.getString("isZapServON","1");
		SecUpD=prefs.getString("SecUpD","60");
		KolZapForGSM=prefs.getString("KolZapForGSM","2");
		lngs=prefs.getString("lngs_s","x");
		lats=prefs.getString("lats_s","x");
		accs=prefs.getString("accs_s","x");
		NetGPS=prefs.getString("NetGPS","x");
		CountStart=prefs.getString("CountStart","1");
		
		// проверка регистрации
		if (!HttpConnector.IsRegistred(contextS).equalsIgnoreCase("Ok")) {
			MyExit();
		} else {
	      	// пробуем останавливать СП ГПС
				try {
					// DeltaService is stopped before this pass; a failure to stop it is ignored.
					Intent serviceLauncher = new Intent(contextS, DeltaService.class);
					stopService(serviceLauncher);
				} catch (Exception e) {}			

			// включен ли в параметрах.
    	    if ( !isOnLine.equalsIgnoreCase("On") ){
    	    	MyExit();
    	    }else{

    	    	// For example, inside the window with a 5-minute setting this gives 5; at 23:10
    	    	// with a window ending at 22 it gives 55 minutes, which lands at 00:05.
    	    	minutToUpdate=GetMinutToUpDate();// получаем интервал времени через который надо проверять, в зависимости от выбранного варианта
    	    	// пишем интервал запуска в настройки
    	    	SharedPreferences.Editor editor = prefs.edit();
    	    	editor.putString("MinutToUpdate", Integer.toString(minutToUpdate));
    	     	editor.commit();
    	     	
    	     	int SecUpDint=Integer.parseInt(SecUpD);
    	     	// The alarm period comes from minutToUpdate; 5 minutes becomes 300 s, or 300000
    	     	// ms.
    	     	SecUpDint=minutToUpdate*60;
    	     	
				// ставим будильник
				int alarmType = AlarmManager.ELAPSED_REALTIME_WAKEUP;
			    long timeToRefresh = SystemClock.elapsedRealtime() + (SecUpDint * 1000); // интервал времени в милисекундах на сколько стартом позже
			    // alarmIntent is the same PendingIntent on every start, so AlarmManager replaces
			    // the earlier repeating alarm instead of adding another.
			    alarms.setRepeating(alarmType, timeToRefresh, (SecUpDint * 1000), alarmIntent);

    	     	// не работаем, если главное окно запускалось менее 3 минут назад
				long TimeLastLanchMain=prefs.getLong("TimeLastLanchMain", 0);
				long TimeCur=System.currentTimeMillis();
				// Whole minutes since the main screen last started; the integer division turns 2
				// min 59 s into 2, so this pass exits. A missing key defaults to 0, which gives a
				// very large gap and lets the pass continue.
				long s=(TimeCur-TimeLastLanchMain)/60000;
				if ( s<3 ) {
					MyExit();
				}else{
					// сбрасываем координаты, если они старше 10 минут
					long TimeLastGSM=prefs.getLong("TimeLastGSM", System.currentTimeMillis());
					s=(TimeCur-TimeLastGSM)/60000;
					if ( s>10 ) {
						editor = prefs.edit();
						editor.putString("lngs_s", "x");
				    	lngs="x";	
						editor.putString("lats_s", "x");
						editor.putString("accs_s", "x");
						// Setting the counter to 100 means that, with the default KolZapForGSM of
						// 2, the reply handler launches DeltaService.
						editor.putString("CountStart", "100");
						editor.commit();
						CountStart="100";
					}
					
		    
					// Cached coordinates are cleared from preferences and the counter is set to 0
					// before sending, so each stored fix is sent only once.
					if ( lngs.equals("x") == false){
						editor = prefs.edit();
						editor.putString("lngs_s", "x");
						editor.putString("lats_s", "x");
						editor.putString("accs_s", "x");
						editor.putString("CountStart", "0");
				     	editor.commit();
						CountStart="0";
						GPS_Info_Send(lngs,lats,accs);
					}else{
						// With no coordinates, the counter is sent in the accuracy slot.
						GPS_Info_Send("x","x",CountStart);
					}
				}					
    	     }
    	}		
		// The system does not recreate the service after killing it, and the alarm starts it
		// again.
		return START_NOT_STICKY;
	}	
	
	
	
	

	@Override
	public void onCreate() {
		alarms = (AlarmManager)getSystemService(ALARM_SERVICE); // определяем системный будильник
		// описываем Интент, который будет запускать наш Receiver по будильнику
			String ALARM_ACTION = DeltaAlarmReceiver.ACTION_REFRESH_ALARM;			
			// Request code 0 and an identical action give the same PendingIntent on every create,
			// which lets setRepeating replace the previous alarm.
			Intent intentToFire = new Intent(ALARM_ACTION);
			// описываем операцию на событие - запуск Сервиса
			alarmIntent = PendingIntent.getBroadcast(this,0, intentToFire, 0); 	
	}
	
	
	
	@Override
	public IBinder onBind(Intent intent) {
		
		// Binding is not supported; the service is only started.
		return null;
	}
	
	// ф-я выхода.
	public void MyExit()
	{	    
		// The service stops after onStartCommand returns, and START_NOT_STICKY keeps the system
		// from restarting it until the next alarm.
		this.stopSelf();
	} 
		

	



	
	// ф-я получения интервала времени к следующему обновлению
	private int GetMinutToUpDate(){
		int intMinuteUpDateServer;
		Date curTime = new Date(System.currentTimeMillis());
    	SimpleDateFormat sdf = new SimpleDateFormat("HH"); // получаем часы
    	String dateStr = sdf.format(curTime);
    	int hr = Integer.parseInt(dateStr);
        SimpleDateFormat sdfM = new SimpleDateFormat("mm"); // получаем минуты
        String dateStrM = sdfM.format(curTime);
        int Minute = Integer.parseInt(dateStrM);
        
		
		if ( isOnLine.equalsIgnoreCase("On") == false){
			// When not online, the result is the minutes until 00:05 of the next day; at 22:30
			// this is 1440-1320-30+5 = 95.
			intMinuteUpDateServer=24*60-(hr)*60-Minute+5;
		}else{
			// вытаскиваем значений часов
			int intDegStart = Integer.parseInt(degStart);
			int intDegFin = Integer.parseInt(degFin);
			intMinuteUpDateServer = Integer.parseInt(minuteUpDateServer); // получает минуты
			// Fallback used if none of the hour branches below matches.
			int minuti=120;
			// Window inside one day. With start 8, end 22 and interval 5: at 10:xx the result is
			// 5; at 6:40 it is 480-360-40+1 = 81, waking at 8:01; at 23:10 it is 55, waking at
			// 00:05.
			if ( intDegFin >= intDegStart ) {// день
				if ( (hr>=(0 + intDegStart)) && (hr<intDegFin)) {
					minuti=intMinuteUpDateServer;
				}else if ( hr< ( 0 + intDegStart) ){				
					minuti=(0 + intDegStart)*60-hr*60-Minute+1;						
				}else if ( hr>= intDegFin){
					minuti=24*60-hr*60-Minute+5;
				}					
			}
			else{// ночь
				if ( (hr>=(0 + intDegStart)) && (hr<24) ) {
					minuti=intMinuteUpDateServer;
				}else if  ( (hr>=(0)) && (hr< intDegFin  ) ) {
					minuti=intMinuteUpDateServer;
				}else if  ( (hr< ( 0 + intDegStart)) && (hr>= intDegFin  ) ) {
					minuti=(0 + intDegStart)*60-hr*60-Minute+1;											
				}					
			}
			intMinuteUpDateServer= minuti;			
		}
		return intMinuteUpDateServer;
	}	


	/**  
	 * функция приемника GPS 
	 */
	private final LocationListener MylocationListener = new LocationListener() {
        // Each fix goes to updateWithNewLocation; a disabled provider passes null, which only
        // removes the listener.
        public void onLocationChanged(Location location) {
            updateWithNewLocation(location);
        }
        public void onProviderDisabled(String provider){
            updateWithNewLocation(null);
        }
        public void onProviderEnabled(String provider){}
        public void onStatusChanged(String provider, int status,
                Bundle extras){}
    };
	LocationManager locationManager;
    
    
	
    // функция обработки GPS 
    private void updateWithNewLocation(Location location) {
    	double lat, lng;
    	String lats,lngs,accs;
    	float acc;
    	if (location != null) {
    		lat = location.getLatitude(); 
        	lng = location.getLongitude();    		
        	acc = location.getAccuracy();
        	lats=Double.toString(lat);
        	lngs=Double.toString(lng);
        	accs=Float.toString(acc);
        	MyGPS_Ok="Yes"; // флаг получения данных
        	GPS_Info_Send2(lngs,lats,accs);
        }

        // The listener is removed after the first callback, so each GetGPS call yields at most one
        // fix; locationManager must have been set by GetGPS.
        locationManager.removeUpdates(MylocationListener);
    }
    
	int minutToUpdate=5;	
	long TimePred=System.currentTimeMillis();
	/**
	 * Number of passes without coordinates that are allowed before DeltaService is launched.
	 */
	private String KolZapForGSM="2";

    String WFon="Off";
    
    public void GPS_Info_Send(final String lonS, final String latS,final String accS) {
		// The Handler is bound to the calling thread, here the service's main thread, so the
		// runnables posted below run there and not on the worker.
		final Handler mHandler = new Handler();
 
		new Thread() {
			public void run() {
				mHandler.post(new Runnable() { public void run() { 
				}});
 
 
				try {
				    // With no coordinates and isZapServON not "1", no request is made.
				    if ( lonS.equals("x") && (isZapServON.equals("1") == false) ) {
						
					} else {
				    	
						// Sends the accuracy, position, last saved "lngs"/"lats", alert distance
						// (default "200") and the "FromService2" source.
						GetWS_Str15("F4b", accS, lonS, latS, 
								prefs.getString("lngs", ""), prefs.getString("lats", ""), 
								prefs.getString("DistanceAlert", "200"), "", "", "", "", "FromService2", "");
					}
				} catch (Exception e) {
				}
				
				// Runs after the request has finished, reading eWS and tableOsm_Str as the worker
				// left them.
				mHandler.post(new Runnable() { public void run() {
					try {						
						if (eWS == null) {
							String otv=tableOsm_Str;// результаты возврата с сервера
								
					        // A null reply throws inside this try and is swallowed, so no
					        // notification is shown.
					        if ( otv.equalsIgnoreCase("x") == false ) {
								MyGo(otv); 
							}						
						}
					} catch (Exception e) {
					}
 
							
					
		        	// записываем в настройки 
					int CountInt=Integer.parseInt(CountStart);
					
					// Example with KolZapForGSM "2": passes with counter 0 and 1 store 1 and 2;
					// the next pass sees 2 >= 2 and launches DeltaService. The counter is not
					// raised after a launch.
					int intKolZapForGSM=Integer.parseInt(KolZapForGSM);
					if ( CountInt >= intKolZapForGSM ) {
				     	try {				     		
							Context contextS = getApplicationContext(); 
							Intent serviceLauncher = new Intent(contextS, DeltaService.class);
							contextS.startService(serviceLauncher);
				     	} catch (Exception e) {}			
					}else{
						CountInt=CountInt+1;
						editor = prefs.edit();
						editor.putString("CountStart", Integer.toString(CountInt));
				     	editor.commit();
					}
					
		        	// The service stops whether or not the request or the reply handling
		        	// succeeded.
		        	DeltaService2.this.stopSelf();// останавливаем СП2. получили и отправили.
				}});
			}
		}.start();    	
	}

    public void GPS_Info_Send2(final String lonS, final String latS,final String accS) {
		final Handler mHandler = new Handler();
 
		new Thread() {
			public void run() {
				mHandler.post(new Runnable() { public void run() { 
				}});
 
 
				try {
		        	// The accuracy is prefixed with "acc"; the table that GetWS stores is not read
		        	// here.
		        	GetWS("F4","acc"+accS, lonS,latS);
				} catch (Exception e) {
				}
				
				mHandler.post(new Runnable() { public void run() {
				}});
			}
		}.start();    	
    }	
	
      
    
    String tableOsm_Str=null	;
    SoapObject  tableOsm=null;
    SoapObject  tableOsm2=null;
    Exception eWS=null;
	boolean isWiFiAutoOn = false;	
	

	/**
     * функция выполнения действий с срвиса
	 * @param otvet
	 */
	public void MyGo(String otvet) {
		String d1, d2, d3, d4, d5, d7;
		try {
		    // Reply layout: characters 0–6 are single-character flags, 7–10 are required but
		    // unused, and the text starts at 11. A reply shorter than 11 characters returns with
		    // no notification.
		    d1=otvet.substring(0,1);
		    d2=otvet.substring(1,2);
		    d3=otvet.substring(2,3);
		    d4=otvet.substring(3,4);
		    d5=otvet.substring(4,5);
		    otvet.substring(5,6);
		    d7=otvet.substring(6,7);
		    otvet.substring(7,11); // ответ должен быть не короче 11 символов
		} catch (Exception e) {
			return;
		}

		// Passed to RingtoneManager.getDefaultUri; 0 gives no sound.
		int TypeSound=0;
		boolean isVibrate=false;
		boolean isRingWhileNoRead=false;
		boolean isLanchDelta=false;
		// The id is one character, 0–9; a non-digit throws NumberFormatException to the caller.
		// Example: "1211003abcdHello" gives alarm sound, vibration, repeating ring, no launch, id
		// 3 and the text "Hello".
		int msgID = Integer.parseInt(d7);
		
	    Context context = getApplicationContext();
	    
	    // A notification is built only when the first flag is "1".
	    if ( d1.equalsIgnoreCase("1")){//(d1) 1 - показать уведомление
		    if ( d2.equalsIgnoreCase("1"))//(d2)Звук (0-нет, 1-основной, 2-тревожный)
			 TypeSound=RingtoneManager.TYPE_RINGTONE;
		    if ( d2.equalsIgnoreCase("2"))//(d2)Звук (0-нет, 1-основной, 2-тревожный)
		    	 TypeSound=RingtoneManager.TYPE_ALARM;
		    if ( d3.equalsIgnoreCase("1"))//(d3)Вибро (0-нет, 1- есть)
		    	isVibrate=true;
		    if ( d4.equalsIgnoreCase("1"))//(d4)Постоянное сообщение (0-нет, 1-да)
		    	isRingWhileNoRead=true;
		    if ( d5.equalsIgnoreCase("1"))//(d5)Включить Дельту при получении (0-нет, 1-да)
		    	isLanchDelta=true;
		    
		    MyAlert(context,msgID,otvet.substring(11),TypeSound,isVibrate,isRingWhileNoRead,isLanchDelta);		    
	    }		
	}
	
	 void AlarmUpDate(final String MesageIDloc){
			final Handler mHandler = new Handler();

			new Thread() {
				public void run() {
					mHandler.post(new Runnable() { public void run() { 
					}});


					try {
			        	// Reports the message id with "F4c"; the result is not examined.
			        	GetWS_Str("F4c", MesageIDloc,"","");
					} catch (Exception e) {
					}
					
					mHandler.post(new Runnable() { public void run() {
							if (eWS != null) {			
									// если вернулись с ошибкой
							}else{
								// записали и ладно, ничего не проверяем
							}
					}});
				}
			}.start();    	
		}
	
    /**
     * функция получения положения по GPS
     */
    public void GetGPS(Context context) {    
    	
    	MyGPS_Ok="No"; // флаг получения данных
		
		locationManager = 
    		  (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Requests GPS fixes at most once every 60000 ms with no minimum distance; the calling
        // thread needs a Looper for the Handler below.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 0,
        		MylocationListener);
    	 
    	// 10 мин ждем
        // если не пришли координаты, то передадим, что GPS нет и выключились
    	Handler handler = new Handler();
    	// After 10 minutes the listener is removed, and "GPS timeout" is reported through NetGPS2
    	// unless a fix set MyGPS_Ok.
    	handler.postDelayed(new Runnable() {
    		public void run() {	    
		    	try {
					locationManager.removeUpdates(MylocationListener);	
				} catch (Exception e) {}
				if (MyGPS_Ok!= "Yes") NetGPS2("GPS timeout");			
    		}
    	}, 10*60*1000);
    }    

	public void MyAlert(Context context, int msgID, String msgTxt, 
			int TypeSound, boolean isVibrate, boolean isRingWhileNoRead,boolean isLanchDelta) {
		
		NotificationManager manager = 
		        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		    // Notification我们要操作的通知
		  Notification notification = new Notification();
		  notification.icon = R.drawable.icon;

		 

		  // Notification
		  notification.tickerText = msgTxt;

		  // Vibration可以用一个数组来设置震动的时长
		  if (isVibrate){ 
			// In Android's vibration pattern the first value is the delay before starting, and the
			// rest alternate between on and off, each 1000 ms here.
			long[] vibrate= { 1000, 1000, 1000, 1000, 1000,1000, 1000};
			  notification.vibrate = vibrate ; 

		  }
		    //声音类型
		    Uri sounduri = RingtoneManager.getDefaultUri(TypeSound); 
		    //声音
		    notification.sound = sounduri;
		    
		    notification.when = System.currentTimeMillis();
		    
		    // flag 通知行为=FLAG_AUTO_CANCEL点击了通知前完成取消  和   FLAG_SHOW_LIGHTS 指示闪光设备
		    notification.flags =  Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
		    
		  //FLAG_INSISTENT 未读前重复响铃
		  if (isRingWhileNoRead)
		    notification.flags |= Notification.FLAG_INSISTENT;
		    
		    // intent PendingIntent
		    Intent intent = null;
			PendingIntent pendIntent; 
				// With the launch flag, a tap opens MotoRouterActivity in a new task, clearing any
				// activities above it. Without it, the PendingIntent wraps an empty Intent.
				if ( isLanchDelta ){
					// PendingIntent 活动意图，就是点击Notification之后做什么事
		    		intent = new Intent(context, MotoRouterActivity.class);
		    		
		    		  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    		
		    		pendIntent  = PendingIntent.getActivity(context, 0,
		    				intent, 0);	
		    		}	
		    	else
		    		pendIntent = PendingIntent.getActivity(context, 0, 
		    				new Intent(), 0);

		    // 更新状态
		    notification.setLatestEventInfo(context, "Motocitizen", msgTxt, pendIntent);
		    // post notification
		    manager.notify(msgID, notification);
	}

	/**
	 * Функция сообщения серверу, что GPS отключен.
	 */	
	void NetGPS(){
		final Handler mHandler = new Handler(); 
		new Thread() {
			public void run() {
				mHandler.post(new Runnable() { public void run() { 
				}});

				 
				try {
					// Reports GPS as off with "GSM" as the detail.
					GetWS_Str("F22", "GPS отключен", "GSM", "");
				} catch (Exception e) {
				}
				
				mHandler.post(new Runnable() { public void run() {
						if (eWS != null) {			
								// если вернулись с ошибкой
						}else{
							// записали и ладно, ничего не проверяем
						}
				}});
			}
		}.start();    	
	}

	/**
	 * Функция сообщения серверу, что GPS отключен, с указанием причины.
	 */	
	void NetGPS2(final String source){
		final Handler mHandler = new Handler(); 
		new Thread() {
			public void run() {
				mHandler.post(new Runnable() { public void run() { 
				}});


				try {
			        	// Same report as NetGPS, with the caller's reason as the detail.
			        	GetWS_Str("F22","GPS отключен",source,"");
					} 
				catch (Exception e) {
				}
				
				mHandler.post(new Runnable() { public void run() {
						if (eWS != null) {			
								// если вернулись с ошибкой
						}else{
							// записали и ладно, ничего не проверяем
						}
				}});
			}
		}.start();    	
	}

		/**
		 * ф-я отрубления WiFi
		 */
		public void WiFiOff(){
	    		// Turns Wi-Fi off only when WiFiOn turned it on; a Wi-Fi connection the user
	    		// enabled is left alone.
	    		if ( isWiFiAutoOn ){
	        		WifiManager wifi =(WifiManager) getSystemService(Context.WIFI_SERVICE);
	        		try {
	        			wifi.setWifiEnabled(false);
	        		} catch (Exception e) {};
	        		isWiFiAutoOn=false;
	    		}
		}	
		public void WiFiOn(){
			WifiManager wifi =(WifiManager) getSystemService(Context.WIFI_SERVICE);
			// The flag is cleared first, so it is set only when this call itself enables Wi-Fi,
			// which needs IsUseWiFiPos to be "True" (the default) and Wi-Fi currently off.
			isWiFiAutoOn = false;
			String IsUseWiFiPos=prefs.getString("IsUseWiFiPos", "True");	
			if  ( IsUseWiFiPos.equalsIgnoreCase("True") ){	
				if (  !wifi.isWifiEnabled() ) {
					wifi.setWifiEnabled(true);
					isWiFiAutoOn = true;
				}
			}
	    }		

		public static String cs(SoapObject tr, String NamePole){
			  String s="";
			  try {
				  // Returns the property as text, or "" when the lookup throws, for example on a
				  // missing property.
				  s=tr.getProperty(NamePole).toString()!= null?tr.getProperty(NamePole).toString():"";
			  } catch (Exception e) {}		  
			  return s;
			  

		}
		
		 public void GetWS_Str(String FunName , String message, String detail, String extra){		
			 String responseBody = null;
			 // eWS is cleared before each call so that an earlier error is not reported again; on
			 // failure tableOsm_Str becomes null.
			 eWS = null;
			 WiFiOff();
				
	    try {
	      responseBody = HttpConnector.WsGetString(FunName, PswdTextBox, UserTextBox, MySerialNumber, message, detail, extra);
	               } 
	    catch (Exception e) {
	            eWS = e;
	               }
	    tableOsm_Str = responseBody;
	    		
	 }
	 public void GetWS_Str15(String FunName , String acc, String lon, String lat, 
			 String LastLON, String LastLat, String DistanceAlert, String MesageID, 
			 String Active, String LatSec, String LonSec, String Source, String Extra1){		
		 String responseBody = null;
		 // Unlike GetWS_Str, this does not call WiFiOff before the request.
		 eWS = null;
		 try {
			responseBody=HttpConnector.WsGetString15(FunName, PswdTextBox, UserTextBox, 
				        MySerialNumber, acc, lon, lat, LastLON, LastLat, DistanceAlert,  
				        MesageID,  Active,  LatSec,  LonSec,  Source,  Extra1);
		 }catch (Exception e) { 
			 eWS = e;
		 }		    		
		 tableOsm_Str = responseBody;
	}
	 
	 private void GetWS(String FunName ,String acc, String lon, String lat){
		 SoapObject returnRaw=null;
		 // Both tables are cleared first, so null afterwards means no reply. Property 0 is
		 // required, and property 1 is optional.
		 tableOsm=null; 
		 tableOsm2=null;		 
		 eWS = null;
	     WiFiOff();
	     
		try {
			returnRaw=HttpConnector.WsGetTable(FunName, 0, PswdTextBox, UserTextBox, MySerialNumber,acc, lon, lat);
		} catch (Exception e) {
			eWS = e;
		}		
		if ( returnRaw!=null){
			tableOsm = (SoapObject) returnRaw.getProperty(0);// парсим
			try {
				tableOsm2 = (SoapObject) returnRaw.getProperty(1);// парсим
			} catch (Exception e) {
			}
		}
	 }		
}
