/*
 * Gets one network-provider location fix, stores it in shared preferences, then starts
 * DeltaService2 and stops. onStartCommand skips the lookup when TimeLastGPS0 is under 120 s old
 * and copies the stored position into the "_s" keys instead. Otherwise it may switch Wi-Fi on and
 * register MylocationListener. updateWithNewLocation then rejects fixes by implied speed or
 * nearness to a fixed list of points, and saves the first accepted one. Wi-Fi is switched off
 * again only if this instance switched it on, and onDestroy removes the listener and calls
 * WiFiOff.
 */
package com.fenrovik.MotoRouter;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

public class DeltaService extends Service {

	LocationManager locationManager;
    /**
     * While PswdTextBox is "x" (no userPwd stored), updateWithNewLocation ignores every fix.
     */
    private String provider,PswdTextBox="";
    private String WiFiONserver="ON",isOnTraceGPS="OFF";
    Location LocPred=null;
    int minutToUpdate=5;
    /**
     * Time of the last accepted fix; reset on each start, so it also marks when listening began.
     */
    long TimePred=System.currentTimeMillis();
    String WFon="Off";
    AlarmManager alarmManager;
 
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	SharedPreferences prefs;
	@Override
	public void onCreate() {
	}
	
	 @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
	 		Context contextS = getApplicationContext();
			// Получаем настройки приложения
			prefs = PreferenceManager.getDefaultSharedPreferences(contextS);
	            PswdTextBox=prefs.getString("userPwd","x");
	            isOnTraceGPS=prefs.getString("isOnTraceGPS","OFF");
	            minutToUpdate=3;
	            TimePred=System.currentTimeMillis();	        
	            // Counters and the CountStart preference are reset on every start command.
	            KolToTrySum=0;KolToTry=0;
	            SharedPreferences.Editor ed = prefs.edit();
		        ed.putString("CountStart","0");
		        ed.commit();
		        
		        Long TimeLastGPS0=prefs.getLong("TimeLastGPS0", 0);	
	            Long TimeCur = System.currentTimeMillis();

	            // Integer division truncates: a fix saved 120 999 ms ago gives 120 and fails the
	            // test, while 90 s passes. A missing TimeLastGPS0 defaults to 0, so the difference
	            // is huge and a lookup runs.
	            if ( ((TimeCur-TimeLastGPS0)/1000)<120){
	            	ed = prefs.edit();
	            	ed.putString("lngs_s",prefs.getString("lngs", "37.6173"));
					ed.putString("lats_s",prefs.getString("lats", "55.7519"));
					ed.putString("accs_s",prefs.getString("accs", "7"));
					ed.putString("CountStart","0");
					ed.putLong("TimeLastGSM", System.currentTimeMillis());						 
			        ed.commit();
			        // A failure to start DeltaService2 is swallowed; the service stops either way.
			        try { 
						Context contextG = getApplicationContext();
			        	Intent serviceLauncher2 = new Intent(contextG, DeltaService2.class);
						contextG.startService(serviceLauncher2);
					} catch (Exception e1) { }	
	            	MyExit();
	            }else{
	            	
	            	WiFiOn();
		            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		            provider =LocationManager.NETWORK_PROVIDER ;
		            // A 1000 ms minimum interval and 0 m minimum distance deliver fixes as often
		            // as the provider sends them, until removeUpdates is called.
		            locationManager.requestLocationUpdates(provider, 1000, 0,MylocationListener);   
	            }
	    
	        // START_NOT_STICKY: the system does not recreate this service if it is killed while
	        // waiting for a fix.
	        return START_NOT_STICKY;
	    }
	 
	 @Override
	  public void onDestroy() {	 
	  super.onDestroy();
	  try {
		  // locationManager is still null after the shortcut branch, so removeUpdates throws
		  // there; the catch absorbs it.
		  locationManager.removeUpdates(MylocationListener);
	  }catch (Exception e) {	}   	 
	  // Stopped before a fix (DeltaService2 stops it each round): Wi-Fi it switched on goes off.
	  WiFiOff();
	 }
	  
	 private final LocationListener MylocationListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				updateWithNewLocation(location);
			}
			// With the provider off, no fix can come: NetGPS is flagged, Wi-Fi is restored and the
			// service stops without saving a position.
			public void onProviderDisabled(String provider){       
				SharedPreferences.Editor ed = prefs.edit();
				ed.putString("NetGPS","NetGPS");
				ed.commit();
				WiFiOff();
				stopSelf();
			}
			public void onProviderEnabled(String provider){ }
			public void onStatusChanged(String provider, int status, Bundle extras){ }
	 };
	 
	 public void MyExit(){	   
		   stopSelf();
	 }
	
	 /**
	  * Speed rejection applies only while KolToTry is below 4 and distance rejection while it is
	  * below 7; acceptance resets it to 0.
	  */
	 int KolToTry=0;
	 int KolToTrySum=0;
	 /**
	  * Last computed values kept between fixes: speed in km/h and distance to the first fixed
	  * point in metres.
	  */
	 float speed=-1;
	 float toLocBadDist=-1;
	 private void updateWithNewLocation(Location location) {
		 if (PswdTextBox.equalsIgnoreCase("x")==false){//вошли в программу
	         // Fixes within 4 s of TimePred are skipped; with whole-second division, a fix 2.5 s
	         // after start gives 2 and is skipped, while one at 4.2 s gives 4 and is processed.
	         if((location!=null)&&( (((System.currentTimeMillis()-TimePred)/1000)<4))){//менее 4 секунд с прошлого раза
	        	 
	         }else{
	    		  float acc = location.getAccuracy();   	
		          if(location!=null){
		        	Boolean IsBadPos=false;
		        	if (LocPred!=null){
		        	    float dist = location.distanceTo(LocPred)/1000;
		        	    // Milliseconds are integer-divided to whole minutes before the /60, so 10
		        	    // km over 30 min gives 0.5 h and 20 km/h. A gap under one minute makes the
		        	    // hours 0, and any nonzero distance then yields Infinity, which exceeds
		        	    // 140.
		        	    float HourFromPred=((location.getTime()-LocPred.getTime())/60000)/60.0f;
		        	    speed=dist/HourFromPred;

		        	    if ((speed>140)&&(KolToTry<4))
		        	    	IsBadPos=true;
		        	}
		            if (isBadDist(location, 350)&&(KolToTry<7))
		        	    IsBadPos=true;
		            
		            // A rejected fix saves nothing: listening stops, Wi-Fi is restored and the
		            // service stops without starting DeltaService2.
		            if (IsBadPos==true){
		            	locationManager.removeUpdates(MylocationListener);
		            	WiFiOff();
		            	stopSelf();
		            }else{
		        		KolToTry=0;
		        		LocPred=location;
		        		TimePred=System.currentTimeMillis();	        	
			    		double lat = location.getLatitude();
			    		double lng = location.getLongitude();
			    		String lats = Double.toString(lat);
			            String lngs = Double.toString(lng);
			            String accs=Float.toString(acc);
			            		            		            
			            // Removing updates first stops further callbacks while this fix is saved.
			            locationManager.removeUpdates(MylocationListener);
			            
				        // The fix goes to both the "_s" keys and the plain keys that
				        // ActionMesageDialogActivity reads; TimeLastGSM is set whatever the
				        // accuracy.
				        SharedPreferences.Editor ed = prefs.edit();
				        ed.putString("lngs_s",lngs);
				        ed.putString("lats_s",lats);
				        ed.putString("accs_s",accs);
				        ed.putString("CountStart","0");
				        ed.putLong("TimeLastGSM", System.currentTimeMillis());
		
						ed.putString("lngs",lngs);
						ed.putString("lats",lats);
						ed.putString("accs",accs);						
						ed.putString("GPS_text","ok ");
						// Only fixes under 100 m accuracy refresh TimeLastGPS0 and GPSok, which
						// feeds the 120 s shortcut in onStartCommand.
						if (acc<100){
							//точность меньше 100 метров
							ed.putLong("TimeLastGPS0", System.currentTimeMillis());
							ed.putString("GPSok","True");
						}
						ed.commit();
						WiFiOff();
						try { 
							Context contextG = getApplicationContext();
				        	Intent serviceLauncher2 = new Intent(contextG, DeltaService2.class);
							contextG.startService(serviceLauncher2);
						} catch (Exception e1) { }						
						stopSelf();
		            }		           
		          }
	         }
		}
	 }
	 
	 /**
	  * Returns true as soon as loc lies within dist metres of any point in the list, checked in
	  * order; one Location object is reused by resetting its coordinates.
	  */
	 private Boolean isBadDist(Location loc,float dist){
		 Location LocBad =new Location("reverseGeocoded"); 
		 LocBad.setLatitude( 55.737338 );
	     LocBad.setLongitude( 37.841148 );
	     toLocBadDist=loc.distanceTo(LocBad);
	     if (loc.distanceTo(LocBad)<dist)
	    	 return true;
	     
	     LocBad.setLatitude( 55.76480454 );
	     LocBad.setLongitude( 37.69345889 );
	     if (loc.distanceTo(LocBad)<dist)
	    	 return true;
	     
	     LocBad.setLatitude(55.59251795);
	     LocBad.setLongitude(37.6988045);
	     if (loc.distanceTo(LocBad)<dist)
	    	 return true;
	     
	     LocBad.setLatitude(55.590139);
	     LocBad.setLongitude(37.7258294);
	     if (loc.distanceTo(LocBad)<dist)
	    	 return true;
	     
	     LocBad.setLatitude(55.7283777);
	     LocBad.setLongitude(37.4469819);
	     if (loc.distanceTo(LocBad)<dist)
	    	 return true;
	     
	     LocBad.setLatitude(55.81096325);
	     LocBad.setLongitude(37.51123025);
	     if (loc.distanceTo(LocBad)<dist)
	    	 return true;
	     
	     LocBad.setLatitude(55.63123935);
	     LocBad.setLongitude(37.75070865);
	     if (loc.distanceTo(LocBad)<dist)
	    	 return true;
	     
	     LocBad.setLatitude(55.5974439);
	     LocBad.setLongitude(37.65847615);
	     if (loc.distanceTo(LocBad)<dist)
	    	 return true;
	     
	     LocBad.setLatitude(55.7768696);
	     LocBad.setLongitude(37.7188027);
	     if (loc.distanceTo(LocBad)<dist)
	    	 return true;
	     LocBad.setLatitude(55.7459468);
	     LocBad.setLongitude(37.7695265490);
	     if (loc.distanceTo(LocBad)<dist)
	    	 return true;
	     
	     LocBad.setLatitude(55.7768696);
	     LocBad.setLongitude(37.7188027);
	     if (loc.distanceTo(LocBad)<dist)
	    	 return true;
	     
	     
	     LocBad.setLatitude(55.7918592);
	     LocBad.setLongitude(37.4877678);
	     if (loc.distanceTo(LocBad)<dist)
	    	 return true;
	     
	     return false;
	 }
	    
	/**
	 * True only while Wi-Fi is on because WiFiOn switched it on; WiFiOff acts only then and clears
	 * the flag, so a second call does nothing and Wi-Fi the user had on stays on.
	 */
	boolean isWiFiAutoOn=false;	
	public void WiFiOff(){
		if (isWiFiAutoOn){
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);			
			try {
				wifiManager.setWifiEnabled(false);
			  }
			catch (Exception e) { }		  
			isWiFiAutoOn=false;
		}
	}
	
	public void WiFiOn(){
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		isWiFiAutoOn=false;
		// IsUseWiFiPos defaults to "True"; Wi-Fi is turned on only when that setting allows it and
		// Wi-Fi is currently off.
		if ((prefs.getString("IsUseWiFiPos","True").equalsIgnoreCase("True")&&(wifiManager.isWifiEnabled()==false))){
			//Включаем WiFi
			wifiManager.setWifiEnabled(true);
			isWiFiAutoOn=true;
		}
	}
}
