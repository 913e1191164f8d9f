/*
 * Base activity that holds the login data, device id, location lookup, web-service calls and
 * dialogs used by the app's screens. onCreate reads the user name and password from the default
 * preferences and loads the device id. Registred_Chek then checks registration, program version
 * and ban status, and calls LoadVerPr to fetch server settings on a worker thread. getGPS asks for
 * a GPS fix when the stored one is too old, and can ask the network provider ten seconds later;
 * the listener that delivers a fix stores it in preferences, stamps TimeLastGPS0 and unregisters
 * the other listener. The GetWS* calls leave their result in the shared fields tableOsm_Str,
 * tableOsm and eWS, which the caller reads right after the call.
 */
package com.fenrovik.MotoRouter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.ksoap2.serialization.SoapObject;

/**
 * The fields below are shared between the UI thread and the worker threads started by LoadVerPr,
 * ReverseGeocoding and GPS_Info_Send.
 */
public class Menu_Main extends Activity {
	
	
	Intent i;
	Bundle extras;
	/**
	 * Set to the application context in onCreate, so Registred_Chek and the Geocoder need onCreate
	 * to have run first.
	 */
	static Context contextS;
	
	/**
	 * Assigned only in getGPS or getGPS_WiFi. Until then it is null, which is why onDestroy wraps
	 * removeUpdates in try blocks.
	 */
	LocationManager locationManager;
	
	/** Диалоги **/
	static final int OperatorYesNo_DIALOG = 3;
	/**
	 * Ids passed to showDialog. onCreateDialog builds only Error_DIALOG, Alert_DIALOG and
	 * Error_DIALOG_AND_EXIT; for any other id it returns null.
	 */
	static final int Error_DIALOG = 4;
	static final int Alert_DIALOG = 5;
	static final int Error_DIALOG_AND_EXIT = 6;
	static final int GetSMS_YesNo_DIALOG = 7;
	static final int SendSMS_YesNo_DIALOG = 8;
	static final int ChekIn_YesNo_DIALOG = 9;
	static final int ChekInOk_DIALOG_GoTo_Main = 10;
	static final int EduGo_YesNo_DIALOG = 12;
	static final int SendAction_YesNo_DIALOG = 11;
	static final int Na_Meste_YesNo_DIALOG = 14;
	static final int Fin_YesNo_DIALOG = 15;
	
	/** Активити **/
	static final int MotoRouter_Activity = 801;
	/**
	 * Request codes for startActivityForResult. Registred_Chek uses SMS_Kod_Activity and
	 * Error_Page_Activity.
	 */
	static final int SMS_Kod_Activity = 802;
	static final int Action_Activity = 803;
	static final int Action_View_Activity = 804;
	static final int Action_Mesage_Activity = 805;
	static final int Error_Page_Activity = 806;
	static final int MapAddr_Activity = 807;
	static final int MapActions_Activity = 808;
	
	/** Результаты **/
	static final int RESULT_Cancel = 0;
	static final int RESULT_Ok = 1;
	static final int RESULT_UpDate = 2;
	static final int RESULT_Ok_Exit = 3;
	static final int RESULT_Ok_MESAGE = 4;
	
	
	/** Настройки */
	static SharedPreferences prefs;
	/**
	 * When true, each fix also starts ReverseGeocoding.
	 */
	boolean isReverseGeocoding = false;
	/**
	 * Chooses whether ReverseGeocoding casts addr_edit_text to EditText or to TextView.
	 */
	boolean isReverseGeocodingEditText = true; //false = Text, true = EditText
	/**
	 * When true, onCreateOptionsMenu leaves out the Settings item.
	 */
	boolean isOption = false;
	/**
	 * When true, getGPS also schedules a network-provider request.
	 */
	boolean isUseNetsPos = false;
	
	Context contextGlob;

	/** Параметры отвечающие за имя и пароль */
	String UserTextBox = "";
	String PswdTextBox = "";
	/**
	 * Device id from IMEI_Chek, also sent with every web-service call.
	 */
	String MySerialNumber = "";
	
    /** Текст для диалогов */
	public String ErrorDIALOGsetMessage = "x";
	
	/**
	 * Reply of HttpConnector.IsRegistred. Only "Ok" lets LoadVerPr and getGPS proceed, so both do
	 * nothing before Registred_Chek has run.
	 */
	String IsRegist = "";
	
	
	/**
	 * Found in getGPS. Both fix handlers hide it, so they rely on getGPS having set it.
	 */
	ProgressBar GPS_ProgressBar;
	private String provider;
	private String provider_WiFi;

	/**
	 * GPS listener. When the provider is disabled it passes null, and the text then shows
	 * "отключен".
	 */
	final LocationListener MylocationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			updateWithNewLocation(location);
			
		}

		public void onProviderDisabled(String provider) {
			updateWithNewLocation(null);

		}

		public void onProviderEnabled(String provider) {

		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};
	
	/**
	 * Network-provider listener. A null location only unregisters it and undoes WiFiOn.
	 */
	final LocationListener MylocationListener_WiFi = new LocationListener() {
		public void onLocationChanged(Location location) {
			// Called when a new location is found by the network
			// location provider.
			updateWithNewLocation_WiFi(location);
			
		}

		public void onProviderDisabled(String provider) {
			updateWithNewLocation_WiFi(null);

		}

		public void onProviderEnabled(String provider) {

		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	}; 
	
	Long TimeGPS_SendPred = 0L;
	/**
	 * True only when WiFiOn itself switched Wi-Fi on, so WiFiOff never turns off Wi-Fi that the
	 * user enabled.
	 */
	boolean isWiFiAutoOn = false;
	Handler handler_WiFi;

	/**
	 * Results of the last GetWS* call. tableOsm_Str is null and eWS is set when the call threw.
	 */
	String tableOsm_Str =  null;
	SoapObject tableOsm = null;
	Exception eWS = null;
	
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		contextGlob = getApplicationContext();
		contextS = getApplicationContext();
		// prefs is static, so every instance shares the same preferences object.
		prefs = PreferenceManager.getDefaultSharedPreferences(contextS);
		i = getIntent();
		extras = getIntent().getExtras();
		
		/** Имя, пароль и идентификатор устройства */
		UserTextBox = prefs.getString("userName", "Имя");
		PswdTextBox = prefs.getString("userPwd", "x");
		// Must run after prefs is set, because it reads and writes the "mIMEI" preference.
		IMEI_Chek();
		
	}
	
	public void Registred_Chek(Activity Activity_this){
		
		IsRegist = HttpConnector.IsRegistred (contextS);
		// Only "Ok" counts as registered. finish() does not return from this method, so it returns
		// itself: the registration screen is the only one opened.
		if (!IsRegist.equalsIgnoreCase("Ok")){
			//Здесь на регистрацию
			Intent intent = new Intent(Activity_this, SMS_KodActivity.class);
	      	startActivityForResult(intent, SMS_Kod_Activity);
	      	finish();
	      	return;
		}
		//если версия на сервере выше обновляем.
		int CurrInt = 1;
		try{
			CurrInt = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;			
		}catch(Exception e){
		}

		// A non-numeric stored version is reset to "0", so parseInt below cannot throw. Example: a
		// stored "12" with versionCode 11 opens the exit page.
		if(!HttpConnector.isNumeric(prefs.getString("VerPr", "0"))){
			SetPrefs("VerPr", "0");
		}
		int NewInt = Integer.parseInt( prefs.getString("VerPr", "0"));
		if (CurrInt<NewInt){
			ErrorDIALOGsetMessage = "Ваша версия программы устарела загрузите обновление.";
			Intent intent = new Intent(Activity_this, ExitPageActivity.class);
			intent.putExtra("MesErr", ErrorDIALOGsetMessage);
        	startActivityForResult(intent, Error_Page_Activity);
        	// finish() does not return, so control falls through to LoadVerPr.
        	finish();
		}
		// A member status of "-1", stored by LoadVerPr, closes the program, unless the version check
		// already opened the exit page.
		else if (prefs.getString("MemberStatusID", "0").equalsIgnoreCase("-1")){
			ErrorDIALOGsetMessage = "Вы попали в БАН, программа будет закрыта.";
			Intent intent = new Intent(Activity_this, ExitPageActivity.class);
			intent.putExtra("MesErr", ErrorDIALOGsetMessage);
        	startActivityForResult(intent, Error_Page_Activity);
        	finish();
		}

		/** Тут обновим версию */
        LoadVerPr();

	}// void

	/**
	 * Fetches a fixed-width status string on a worker thread and saves its fields to preferences
	 * on the handler's thread.
	 */
	protected void LoadVerPr() {

		/** Загружаем с сервера версию программы и статус пользователя */
		if(IsRegist.equalsIgnoreCase("Ok")){

			// The Handler is bound to the thread that calls LoadVerPr, so the posted code runs
			// there, not on the worker.
			final Handler mHandler = new Handler();
			Thread thread =  new Thread() {
				public void run() {
					mHandler.post(new Runnable() {
						public void run() {
					     }
			         });
					
					try {
						GetWS_Str("F1a", "", "", "");
					} catch (Exception e) {
						e.printStackTrace();
					}
					mHandler.post(new Runnable() {
						public void run() {
						// eWS is set by GetWS_Str on this worker before the post. A reply of
						// "False" leaves the stored values unchanged.
						if(eWS==null && !tableOsm_Str.equalsIgnoreCase("False")){
							String VerPr, MemberStatusID, MinuteUpDateServer, KolZapForGSM, IsChekAccForum;
							try{
					        // The reply is a fixed-width digit string: chars 0-5 version, 5-7
					        // member status, 7-9 minutes, 9-11 count, 11-12 forum flag. Parsing to
					        // int and back strips leading zeros, e.g. "00012" becomes "12". If a
					        // field is missing or does not parse, nothing is written.
					        VerPr = Integer.toString( Integer.parseInt(tableOsm_Str.substring(0, 5)) );
							MemberStatusID = Integer.toString( Integer.parseInt(tableOsm_Str.substring(5, 7)) );
							MinuteUpDateServer = Integer.toString( Integer.parseInt(tableOsm_Str.substring(7, 9)) );
						    KolZapForGSM = Integer.toString( Integer.parseInt(tableOsm_Str.substring(9, 11)) );
						    IsChekAccForum = Integer.toString( Integer.parseInt(tableOsm_Str.substring(11, 12)) );
							}catch(Exception e){
								return;
							}
						    
							// Read back by Registred_Chek (VerPr and MemberStatusID) the next time
							// it runs.
							SetPrefs("VerPr", VerPr);
							SetPrefs("MemberStatusID", MemberStatusID);
							SetPrefs("MinuteUpDateServer", MinuteUpDateServer);
							SetPrefs("KolZapForGSM", KolZapForGSM);
							if (IsChekAccForum.equalsIgnoreCase("1")) SetPrefs("CheckNikForum", "Yes");
							else SetPrefs("CheckNikForum", "No");
							
						}
						
					     }
			        });
				}
			};
			thread.start(); 
			
		}
	} // void
	
	
	/**
	 * Requests a GPS fix when the last one is older than KolSecToUpdate seconds; otherwise it
	 * shows the stored status text.
	 */
	public void getGPS(final int KolSecToUpdate) {
		
		if(IsRegist.equalsIgnoreCase("Ok")){
			// Stays "False" until a listener stores a fix, or until the cached branch below sets
			// it.
			SetPrefs("GPSok", "False");
			GPS_ProgressBar = ((ProgressBar)findViewById(R.id.GPS_ProgressBar));
			
			long TimeCur = System.currentTimeMillis();
			long TimeLastGPS0 = prefs.getLong("TimeLastGPS0", 0);
			// секунды с последнего определения координат
			double SecDiff = (TimeCur - TimeLastGPS0) / 1000;
			if(SecDiff > KolSecToUpdate) {
					GPS_ProgressBar.setVisibility(View.VISIBLE);
					String serviceName = Context.LOCATION_SERVICE;
					locationManager = (LocationManager)getSystemService(serviceName);
					provider = LocationManager.GPS_PROVIDER;  
					
					// The listener removes itself after its first update, so these minimum
					// interval and distance values matter only if that update is slow.
					locationManager.requestLocationUpdates(
							provider, 
							10*60*1000, // minTime in millisecond 
							200,        // minDistance in meters 
							MylocationListener);
					
					// The network request runs 10 s later with a threshold 11 s higher. If a GPS
					// fix stamped TimeLastGPS0 in the meantime, the age check in getGPS_WiFi fails
					// and nothing is requested. Example: 60 becomes 71.
					if(isUseNetsPos){
						handler_WiFi=new Handler();
						  handler_WiFi.postDelayed(new Runnable() {
						  @Override
						  public void run() {
							  getGPS_WiFi(KolSecToUpdate+10+1);
						  }
						  }, 1000*10);		
					}
					
			}
			else {
				// The stored fix is fresh enough, so the saved text is reused and no request is
				// made.
				final TextView myLocationText = (TextView)findViewById(R.id.myLocationText);
				myLocationText.setText(prefs.getString("GPS_text", "" ));
				SetPrefs("GPSok", "True");
			}
			
		}
	}


	/**
	 * Same age check as getGPS, but it uses the network provider and switches Wi-Fi on first when
	 * needed.
	 */
	public void getGPS_WiFi(final int KolSecToUpdate) {
		long TimeCur = System.currentTimeMillis();
		long TimeLastGPS0 = prefs.getLong("TimeLastGPS0", 0);
		// секунды с последнего определения координат
		double SecDiff = (TimeCur - TimeLastGPS0) / 1000;
		if(SecDiff  > KolSecToUpdate ) {
				
				WiFiOn();
				
				String serviceName = Context.LOCATION_SERVICE;
				locationManager = (LocationManager)getSystemService(serviceName);
				
				provider_WiFi = LocationManager.NETWORK_PROVIDER ;
				
				// If the request throws, Wi-Fi is switched off again when WiFiOn enabled it.
				try{ locationManager.requestLocationUpdates(
						provider_WiFi, 
						1000*1, // minTime in millisecond 
						0,        // minDistance in meters 
						MylocationListener_WiFi); 
				} catch(Exception e){
					WiFiOff();
				}
		}
	}
	
	/**
	 * Starts DeltaService2 to refresh the list. Any exception is ignored.
	 */
	void UpDateList(){
		try{
          	startService(new Intent(this, DeltaService2.class));
		}catch(Exception e){}
	}
	
	private void updateWithNewLocation(Location location) {
		final TextView myLocationText= (TextView)findViewById(R.id.myLocationText);
		String latLongString = "";
		if(location != null){
			double lat = location.getLatitude(); 
			double lng = location.getLongitude();
			float acc = location.getAccuracy();

			String lats = Double.toString(lat); 
			String lngs = Double.toString(lng);
			// The accuracy is truncated to whole meters for storage; acc itself keeps its fraction
			// for the distance test.
			String accs = String.format("%d", (int)acc);
			
			latLongString = "ok ";
			SetPrefs("GPSok", "True");
			SetPrefs("lngs", lngs); 
			SetPrefs("lats", lats); 
			SetPrefs("accs", accs);
			WiFiOff();
			
				// getGPS and getGPS_WiFi measure the age of the fix against this timestamp.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("TimeLastGPS0", System.currentTimeMillis());
				editor.commit();
			
			// Stops the network listener so that a later network fix cannot overwrite this one.
			try{	locationManager.removeUpdates(MylocationListener_WiFi);
			} catch(Exception e ){ }
			
			if(isReverseGeocoding) ReverseGeocoding(lat, lng);
			// Если сместились дальше тройной точности, обновляем список
			double dist = Utility.getDistance(lat, lng, Double.parseDouble(prefs.getString("lats_l", "55.7519")), Double.parseDouble(prefs.getString("lngs_l", "37.6173")));
			if( dist > 3*acc) UpDateList();
		}  else  {
				latLongString = "отключен";
			}
			SetPrefs("GPS_text", latLongString);
		 	 myLocationText.setText("" + latLongString);
		 	 // Runs for both a fix and a null location, so the GPS listener is always removed
		 	 // after one callback.
		 	 GPS_ProgressBar.setVisibility(View.GONE);
		 	 locationManager.removeUpdates(MylocationListener);
	}
	
	void ReverseGeocoding(final double Lat, final double Lon){
    	final Handler mHandler = new Handler();
		final Geocoder gc = new Geocoder(contextS);
		
		Thread thread =  new Thread() {
			 
			 String getLocalityStr = "";
			 public void run() {
         	mHandler.post(new Runnable() {
         	public void run() {
                	 }//void
         		});
			 
				try{
        		Address address = gc.getFromLocation(Lat, Lon, 1).get(0);
        		getLocalityStr = (address.getAddressLine(1) != null ? address.getAddressLine(1) + ", " : "") + address.getAddressLine(0);
				} catch (Exception e) {
					
				}

        mHandler.post(new Runnable() {

           public void run() {
        	   // Chooses the cast according to isReverseGeocodingEditText.
        	   if(isReverseGeocodingEditText){
        		   final  EditText addr_edit_text = (EditText) findViewById(R.id.addr_edit_text);
		            addr_edit_text.setText(getLocalityStr);
		            addr_edit_text.setVisibility(View.VISIBLE);
        	   } else {
        		   final  TextView addr_edit_text = (TextView) findViewById(R.id.addr_edit_text);
		            addr_edit_text.setText(getLocalityStr);
		            addr_edit_text.setVisibility(View.VISIBLE);
        	   }
		    
		            SetPrefs("GPS_addr", getLocalityStr );
	           }
	    }); 
        }
   	};
		thread.start();
    }
	
	
	/**
	 * Same lookup as ReverseGeocoding, but it always treats addr_edit_text as a TextView.
	 */
	void ReverseGeocodingMain (final double Lat, final double Lon){
    	final Handler mHandler = new Handler();
		final Geocoder gc = new Geocoder(contextS);
		
		Thread thread =  new Thread() {
			 
			 String getLocalityStr = "";
			 public void run() {
         	mHandler.post(new Runnable() {
         	public void run() {
         		
                	 }//void
         		});
			 
				try{
        		Address address = gc.getFromLocation(Lat, Lon, 1).get(0);
        		getLocalityStr = (address.getAddressLine(1) != null ? address.getAddressLine(1) + ", " : "") + address.getAddressLine(0);
				} catch (Exception e) {
					
				}

        mHandler.post(new Runnable() {

           public void run() {
        	   final  TextView addr_edit_text = (TextView) findViewById(R.id.addr_edit_text);
	            addr_edit_text.setText(getLocalityStr);
	            addr_edit_text.setVisibility(View.VISIBLE);
		            SetPrefs("GPS_addr", getLocalityStr );
	           }
	    }); 
        }
   	};
		thread.start();
    }
	
	/**
	 * Stores the fix like updateWithNewLocation, then removes both listeners.
	 */
	private void updateWithNewLocation_WiFi(Location location) {
		final TextView myLocationText= (TextView)findViewById(R.id.myLocationText);
		
		String latLongString = "";
		if(location != null){
			double lat = location.getLatitude(); 
			double lng = location.getLongitude();
			float acc = location.getAccuracy();

			String lats = Double.toString(lat); 
			String lngs = Double.toString(lng);
			String accs = String.format("%d", (int)acc);
			
			latLongString = "ok ";
			SetPrefs("GPSok", "True");
			SetPrefs("lngs", lngs); 
			SetPrefs("lats", lats); 
			SetPrefs("accs", accs);

			
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("TimeLastGPS0", System.currentTimeMillis());
				editor.commit();
			SetPrefs("GPS_text", latLongString);
		 	 myLocationText.setText("" + latLongString);
		 	  GPS_ProgressBar.setVisibility(View.GONE);
		 	  locationManager.removeUpdates(MylocationListener_WiFi);
		 	  
		 	  WiFiOff();
		 	  
			// Если сместились дальше тройной точности, обновляем список
			double dist = Utility.getDistance(lat, lng, Double.parseDouble(prefs.getString("lats_l", "55.7519")), Double.parseDouble(prefs.getString("lngs_l", "37.6173")));
			if( dist > 3*acc) UpDateList();
			try{	locationManager.removeUpdates(MylocationListener);
			} catch(Exception e ){ }
			if(isReverseGeocoding) ReverseGeocoding(lat, lng);
		} else {
			// On a null location no status text is written; the listener is only unregistered.
			locationManager.removeUpdates(MylocationListener_WiFi);
			WiFiOff();
		}
	 	 
	}
	
	/**
	 * Sends position and accuracy at most once per 120 s. The time is saved before the send, so a
	 * failed send also blocks the next 120 s. Example: a last send 100 s ago returns at once.
	 */
	public void GPS_Info_Send(final String lonS, final String latS, final String accS){
		TimeGPS_SendPred = prefs.getLong("TimeGPS_SendPred", 0);	
        long TimeDiff = (System.currentTimeMillis() - TimeGPS_SendPred) / (1000);
        if(TimeDiff < 120) return;
		
		TimeGPS_SendPred = System.currentTimeMillis();
		SharedPreferences.Editor editor2 = prefs.edit();
		editor2.putLong("TimeGPS_SendPred", TimeGPS_SendPred);
		editor2.commit();
       
		final Handler mHandler = new Handler();

     			Thread thread =  new Thread() {
                 public void run() {
                	mHandler.post(new Runnable() {
                	public void run() {
                        	 }//void
                		});
         		
                	 try {
                		String DistanceAlert = "x";
                		// Runs on the worker; the reply left in tableOsm_Str and eWS is not read
                		// here.
                		GetWS_Str15("F4b", accS, lonS, latS, lonS, latS, DistanceAlert, "", "", "", "", "", "NoGet");
                     } catch(Exception e){ }

                mHandler.post(new Runnable() {
                   public void run() { 
                  }
                });
                }
       	};
       	thread.start(); 
        
	}
	
	/**
	 * "555xxx" marks an unknown id. When getDeviceId fails, the marker itself is saved, so the
	 * lookup is tried again on the next call.
	 */
	public void IMEI_Chek() {
		MySerialNumber = prefs.getString("mIMEI", "555xxx");
		if(MySerialNumber.equals("555xxx")){
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String mIMEI = "555xxx";
			try{
				mIMEI = telephonyManager.getDeviceId().toString();
			}catch(Exception e){	
				}

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("mIMEI", mIMEI);
			editor.commit();
			MySerialNumber = mIMEI;
		}
	}
	
	/**
	 * Switches Wi-Fi off only when WiFiOn turned it on, then clears the flag so a second call does
	 * nothing.
	 */
	public void  WiFiOff() { 
		if(isWiFiAutoOn) {
				WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
				try{
				  wifiManager.setWifiEnabled(false);
				 }catch (Exception e) {}
        	isWiFiAutoOn = false; 
		}
	}
	
	/**
	 * Wi-Fi is switched on only when the "IsUseWiFiPos" preference (default "True") allows it and
	 * Wi-Fi is off.
	 */
	public void WiFiOn() { 
		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		isWiFiAutoOn = false;
        if(prefs.getString("IsUseWiFiPos", "True").equalsIgnoreCase("True") ){
        	if(wifiManager.isWifiEnabled()== false){ 
				  wifiManager.setWifiEnabled(true);
        	isWiFiAutoOn = true;
        	}
        }
		
    }
	
	/**
	 * Replaces two known exception texts with user messages. indexOf must be greater than 0, so a
	 * match at the very start is not replaced.
	 */
	public String myError(String err){
	    if(err.equals("java.lang.NullPointerException")) err = "Необходимо зарегистрироваться.";
	    else if(err.indexOf("service.example")>0) err = "Отсутствует подключение к интернету.";
	    return err;
	}
	
	/**
	 * Returns the named property as text, or "" when reading it throws, for example when the
	 * property is missing.
	 */
	public static String cs(SoapObject tr, String NamePole) {
		String s = "";
		try{
		s = (tr.getProperty(NamePole).toString() !=null)? tr.getProperty(NamePole).toString() : "";
		}catch(Exception e){s="";}
		return s;
	}
	
	// Запрос строки у веб-сервиса
	public void GetWS_Str(String FunName, String arg4, String arg5, String arg6) {
		// Blocks on the network, so callers run it on a worker thread. Concurrent calls overwrite
		// each other's result in the shared fields.
		String responseBody = null;
		
		eWS = null;
		try {
			responseBody = HttpConnector.WsGetString(FunName, PswdTextBox, UserTextBox, MySerialNumber, arg4, arg5, arg6);
		} catch (Exception e) {
			eWS = e;
		}
		tableOsm_Str = responseBody;
	}	
		
		/**
		 * Same pattern as GetWS_Str, with twelve extra arguments passed through to WsGetString15.
		 */
		public void GetWS_Str15(String FunName, String arg4, String arg5, String arg6, String arg7, String arg8, String arg9, String arg10, 
				String arg11, String arg12, String arg13, String arg14, String arg15) {
			String responseBody = null;
			
			eWS = null;
			try {
				responseBody = HttpConnector.WsGetString15(FunName, PswdTextBox, UserTextBox, MySerialNumber, arg4, arg5, arg6, arg7, arg8, arg9, arg10, arg11, arg12, arg13, arg14, arg15);
			} catch (Exception e) {
				eWS = e;
			}
			tableOsm_Str = responseBody;
		}	
		
		/**
		 * Same pattern as GetWS_Str, with thirteen extra arguments passed through to
		 * WsGetString16.
		 */
		public void GetWS_Str16(String FunName, String arg4, String arg5, String arg6, String arg7, String arg8, String arg9, String arg10, 
				String arg11, String arg12, String arg13, String arg14, String arg15, String arg16) {
			String responseBody = null;
			
			eWS = null;
			try {
				responseBody = HttpConnector.WsGetString16(FunName, PswdTextBox, UserTextBox, MySerialNumber, arg4, arg5, arg6, arg7, arg8, arg9, arg10, arg11, arg12, arg13, arg14, arg15, arg16);
			} catch (Exception e) {
				eWS = e;
			}
			tableOsm_Str = responseBody;
		}
	
	/**
	 * Keeps property 0 of the reply as the table. On failure tableOsm keeps its earlier value, so
	 * callers must check eWS.
	 */
	public void GetWS(String FunName, String arg4, String arg5, String arg6) {
		SoapObject responseBody = null;
		
		eWS = null;  
		try {
			responseBody = HttpConnector.WsGetTable(FunName, 0, PswdTextBox, UserTextBox, MySerialNumber, arg4, arg5, arg6); 
			SoapObject table = ( SoapObject) responseBody.getProperty(0);
			tableOsm = table;
		} catch (Exception e) {
			eWS = e;
		}
		
	}	
				
	/**
	 * Dialogs show ErrorDIALOGsetMessage, so callers set that field before calling showDialog.
	 * Only the exit variant closes the activity.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		AlertDialog.Builder adb;
		AlertDialog.Builder adb_exit;
		switch(id) {
		case Error_DIALOG_AND_EXIT:
				adb_exit = new AlertDialog.Builder(this);
			adb_exit.setTitle("Motocitizen");
			adb_exit.setMessage(ErrorDIALOGsetMessage);
			adb_exit.setPositiveButton("Закрыть", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					finish();
				}
			});
			return adb_exit.create();
		case Alert_DIALOG:
				adb = new AlertDialog.Builder(this);
			adb.setTitle("Motocitizen");
			adb.setMessage(ErrorDIALOGsetMessage);
			adb.setPositiveButton("Закрыть", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
				}
			});
			return adb.create();
		
		case Error_DIALOG:
			adb = new AlertDialog.Builder(this);
		adb.setTitle("Motocitizen");
		adb.setMessage(ErrorDIALOGsetMessage);
		adb.setPositiveButton("Закрыть", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
			}
		});
		return adb.create();			
		}
		return null;
	}
	
	/**
	 * onCreateDialog runs once per id, so the message is refreshed here on each show.
	 * Error_DIALOG_AND_EXIT is not refreshed and keeps its first message.
	 */
	@Override
	protected void  onPrepareDialog(int id, Dialog dialog) {
		AlertDialog adb;
		switch(id) {
		case Error_DIALOG:
				adb = (AlertDialog)dialog;
			adb.setMessage(ErrorDIALOGsetMessage);
			return;
		case Alert_DIALOG:
			adb = (AlertDialog)dialog;
			adb.setMessage(ErrorDIALOGsetMessage);
			return;
		}
		return;
    }

	/** Обычное меню */
	public static final int    IDM_EXIT         = 104;
	public static final int    IDM_Options      = 107;
	public static final int     Option_List_Activity  = 9997;
    /**
     * Settings is added only when isOption is false; Exit is always added.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	if (!isOption)
    	   menu.add(0, IDM_Options, 0, "Настройки");
    	menu.add(0, IDM_EXIT, 0, "Выход");
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch ( item.getItemId() ) {
        	case IDM_Options:
        		// Saves a flag before OptionActivity opens.
        		SetPrefs("Option_Is_Open", "True");
        		Intent intent0 = new Intent(getBaseContext(), OptionActivity.class);
                startActivityForResult(intent0, Option_List_Activity);  // Activity
                return true;
        	case IDM_EXIT:
        		finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * The try blocks cover listeners and a handler that exist only after getGPS has made a
     * request.
     */
    @Override
    public void onDestroy() {
		super.onDestroy();
		
		/** Отписываемся от GPS */
		
		try{	locationManager.removeUpdates(MylocationListener);
		} catch(Exception e ){ }
		
		try{	locationManager.removeUpdates(MylocationListener_WiFi);
		} catch(Exception e ){ }
		
		/** Отменяем отложенный запрос сети */
		try{	handler_WiFi.removeCallbacksAndMessages(null);
		} catch(Exception e ){ }
    }
	
	 /** запись настроечных данных программы в преференсы */
	    public void SetPrefs(String NamePrefs, String ValuePrefs){
		   // commit() writes synchronously, so the value can be read back as soon as this method
		   // returns.
		   SharedPreferences.Editor editor = prefs.edit();
		editor.putString(NamePrefs, ValuePrefs);
		editor.commit();

	}
	    
}
