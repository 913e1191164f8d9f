/*
 * Lets the user pick a point on a map and hands it back to the caller through the default shared
 * preferences. onCreate centres the map on the saved lats and lngs, then sets up three touch
 * buttons and a map-tap listener. A map tap or a found search result replaces the lats and lngs
 * fields. For a tap, a background reverse lookup fills the address box and GPS_addr; for a search,
 * GeocoderTask moves the marker. Ok saves GPSok, lngs, lats and accs and finishes with RESULT_Ok
 * (1), while Cancel finishes with RESULT_Cancel (0) and saves nothing itself.
 */
package com.fenrovik.MotoRouter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

public class MapAddrActivity extends FragmentActivity {
	
    /**
     * The selected point as decimal strings. They are kept as text so Ok can save them unchanged
     * and the reverse-geocode callback can compare them against the point it looked up.
     */
    String lats = "55.751", lngs = "37.6173";
    GoogleMap googleMap;
    MarkerOptions markerOptions;
    /**
     * Static and set in onCreate, so SetPrefs and the reverse-geocode thread write to the same
     * app-wide default preferences.
     */
    static SharedPreferences prefs;
    static Context contextS;
    LatLng latLng;
    Button Ok_but, Cancel_but;
    Intent intent;
    Bundle extras;
    /**
     * Saved under accs when Ok is pressed. It is always "0" because a picked point carries no
     * accuracy.
     */
    final String accs = "0";
    static final int RESULT_Ok = 1;
    static final int RESULT_Cancel = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.map_addr);
    	
    	contextS = getApplicationContext();
    	prefs = PreferenceManager.getDefaultSharedPreferences(contextS);
    	
	    intent = getIntent();
	    extras = getIntent().getExtras();
        
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        googleMap = supportMapFragment.getMap();
        googleMap.setMyLocationEnabled(true);
        
        // Both values go through Double.parseDouble, so a stored value that is not a number throws
        // here. With nothing stored, the defaults centre the map at zoom 12.
        lngs = prefs.getString("lngs", "37.6173");
        lats = prefs.getString("lats", "55.7519");
        LatLng CurrPos = new LatLng(Double.parseDouble(lats), Double.parseDouble(lngs));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(CurrPos, 12));
        
        final Button btn_find = (Button) findViewById(R.id.btn_find);
		btn_find.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View v1, MotionEvent me) {
		        // The action runs on ACTION_DOWN, not on release. Returning true consumes the
		        // gesture, so ACTION_UP still arrives and restores the background.
		        if (me.getAction() == MotionEvent.ACTION_DOWN) {
		        	btn_find.setBackgroundColor(Color.argb(255, 255, 153, 51));
		            
		            EditText etLocation = (EditText) findViewById(R.id.et_location);
		            
		            // Getting user input location
		            String location = etLocation.getText().toString();
		             
		            // Empty input skips the search. Non-empty input is saved as GPS_addr before
		            // the geocoder answers, even if it later finds nothing.
		            if(location!=null && !location.equals("")){
		                SetPrefs("GPS_addr",location);
		                new GeocoderTask().execute(location);
		            }

		            return true;
		        }
		        if (me.getAction() == MotionEvent.ACTION_UP) {
		        	btn_find.setBackgroundResource(R.layout.bg_but_swh_off);
		            return true;
		        }
		        return false;
		    }
		});
		
		Ok_but = (Button) findViewById(R.id.Ok_but);
		Ok_but.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View v1, MotionEvent me) {
		        // Ok saves whatever lats and lngs hold at this moment: the last tap, the last
		        // found search result, or the values loaded in onCreate if neither happened.
		        if (me.getAction() == MotionEvent.ACTION_DOWN) {
		            Ok_but.setBackgroundColor(Color.argb(255, 255, 153, 51));
		            SetPrefs("GPSok","True");
		            SetPrefs("lngs", lngs);
		            SetPrefs("lats", lats);
		            SetPrefs("accs", accs);
		            
		            setResult(RESULT_Ok);
		            finish();
		   		    return true;
		        }
		        if (me.getAction() == MotionEvent.ACTION_UP) {
		            Ok_but.setBackgroundResource(R.layout.bg_but_pan_off);
		            return true;
		        }
		        return false;
		    }
		});
		
		Cancel_but = (Button) findViewById(R.id.Cancel_but);
		Cancel_but.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View v1, MotionEvent me) {
		        if (me.getAction() == MotionEvent.ACTION_DOWN) {
		            Cancel_but.setBackgroundColor(Color.argb(255, 255, 153, 51));
		            // Cancel leaves the preferences as they are, though a search may already have
		            // written GPS_addr.
		            setResult(RESULT_Cancel);
		            finish();
		   		    return true;
		        }
		        if (me.getAction() == MotionEvent.ACTION_UP) {
		            Cancel_but.setBackgroundResource(R.layout.bg_but_pan_off);
		            return true;
		        }
		        return false;
		    }
		});
        
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
        	
        	@Override
            public void onMapClick(LatLng point) {
                // Animating to the touched position
            	googleMap.animateCamera(CameraUpdateFactory.newLatLng(point));
            	
            	// Clearing first removes the previous marker, so only the tapped point stays
            	// marked.
            	googleMap.clear();
            	// The lookup starts before lats and lngs are updated. Its answer is posted back to
            	// the main thread and runs only after this listener returns, so by then the fields
            	// already hold this point.
            	ReverseGeocoding(point.latitude,point.longitude);
            	lats = Double.toString(point.latitude);
            	lngs = Double.toString(point.longitude);
            	
            	// Creating a marker
                MarkerOptions markerOptions = new MarkerOptions();
 
                // Setting the position for the marker
                markerOptions.position(point);
 
                // Setting the title for the marker.
                // This will be displayed on taping the marker
                markerOptions.title("");
                markerOptions.snippet("");
                markerOptions.draggable(true);
                
                // Placing a marker on the touched position
                googleMap.addMarker(markerOptions);
            }
        });
    }
    
    /**
     * Looks up one address on a new thread and delivers it through a Handler created here. That
     * Handler binds to the calling thread's looper, so this method must be called from the main
     * thread.
     */
    void ReverseGeocoding(double Lat, double Lon){
		// Create a Handler in the main thread
	    final Handler mHandler = new Handler();
	    final Geocoder gc = new Geocoder(contextS);
	    
		// Create and start a Thread
		new Thread() {
			String getLocalityStr = "";
			@Override 
			public void run() {
			    // Sync with Main-Thread for UI
			    mHandler.post(new Runnable() {
			        public void run() {
			        }
			    });
				try {
					Address returnAddress = gc.getFromLocation(Lat, Lon, 1).get(0);
				    getLocalityStr = (returnAddress.getAddressLine(1) != null ? returnAddress.getAddressLine(1)+", " : "")+returnAddress.getAddressLine(0);
				}
				catch (Exception e){
				}
				
			    // Sync with Main-Thread for UI
			    mHandler.post(new Runnable() {
			        public void run() {
			        	// The answer for an earlier tap is dropped, so the address matches the point Ok saves.
			        	if (!lats.equals(Double.toString(Lat)) || !lngs.equals(Double.toString(Lon))) return;
			        	EditText addr_edit_text = (EditText) findViewById(R.id.et_location);
			        	addr_edit_text.setText(getLocalityStr);
			        	addr_edit_text.setVisibility(EditText.VISIBLE);
			        	SetPrefs("GPS_addr",getLocalityStr);
			        }
			    });
			}
		}.start();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
    /**
     * commit writes synchronously, so each value is stored before Ok goes on to finish.
     */
    public void SetPrefs(String NamePrefs, String ValuePrefs){
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString(NamePrefs, ValuePrefs);
    	editor.commit();
    }
    
    // An AsyncTask class for accessing the GeoCoding Web Service
    private class GeocoderTask extends AsyncTask<String, Void, List<Address>>{
        @Override
        protected List<Address> doInBackground(String... locationName) {
            // Creating an instance of Geocoder class
            Geocoder geocoder = new Geocoder(getBaseContext());
            List<Address> addresses = null;
     
            try {
                // Getting a maximum of 3 Address that matches the input text
                addresses = geocoder.getFromLocationName(locationName[0], 3);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return addresses;
        }
     
        @Override
        protected void onPostExecute(List<Address> addresses) {
     
            // With no match the map, the marker and lats and lngs stay unchanged, and only a toast
            // is shown.
            if(addresses==null || addresses.size()==0){
                Toast.makeText(getBaseContext(), "No Location found", Toast.LENGTH_SHORT).show();
                return;
            }
     
            // Clears all the existing markers on the map
            googleMap.clear();
            
            // Adding a marker on Google Map for the first matching address
            for(int i=0;i<1;i++){
     
                // The loop covers only index 0, so any further matches are ignored.
                Address address = addresses.get(i);
                
                latLng = new LatLng(address.getLatitude(), address.getLongitude());
                // The first address line is used only when there are at least two lines. With a
                // single line the title becomes ", Country".
                String addressText = String.format("%s, %s",
                address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(0) : "",
                address.getCountryName());
     
                markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.title(addressText);
     
                googleMap.addMarker(markerOptions);
                
                // Unlike a tap, a search updates lats and lngs without a reverse lookup, so the
                // address box keeps the text the user typed.
                lats = Double.toString(address.getLatitude());
            	lngs = Double.toString(address.getLongitude());
     
                // Locate the first location
                if(i==0)
                	googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
            }
        }
    }
}
