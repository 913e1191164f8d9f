/*
 * Shows a map centred on the position stored in the "lats"/"lngs" preferences with a motorbike
 * marker there, then fetches a table of events from a web service and adds one marker per event.
 * Rows become Osmotry objects in OsmotryAL, and each event marker's snippet holds its row index;
 * both MapActionsPopup and the info window click handler use that index to look the event up.
 * GetWS runs on a worker thread and leaves its result in tableOsm and eWS, and GetWS_end is then
 * posted to the UI thread to read them, so the two must run in that order. Clicking an event's
 * info window opens ActionViewActivity with the event's fields as extras.
 */
package com.fenrovik.MotoRouter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class MapActionsActivity extends FragmentActivity {

    /**
     * Event whose info window was last clicked, set just before ActionViewActivity is started.
     */
    public Osmotry selectedOsmotr;

    /**
     * Request code passed to startActivityForResult when ActionViewActivity is opened.
     */
    final static int Action_View_Activity = 804;

    static Context contextS;

    /**
     * Set in onCreate and read by the worker thread in OsmotryGetWSsynhro, by SetPrefs and by
     * Osmotry.getNik; being static, every instance shares the last assigned value.
     */
    static SharedPreferences prefs;

    Bundle extras;

    Intent i;

    final static int RESULT_Ok = 1;

    GoogleMap googleMap;
    MarkerOptions markerOptions;
    LatLng latLng;

    Button Ok_but;
    Button Cancel_but;

    String UserTextBox = "";
    String PswdTextBox = "";
    String MySerialNumber = "";

    /**
     * Message text read by onCreateDialog; each caller sets it before calling showDialog.
     */
    public String ErrorDIALOGsetMessage = "x";

    /**
     * Defaults only; onCreate overwrites both from preferences before use.
     */
    String lats = "55.751";
    String lngs = "37.6173";
    final String accs = "0";

    /**
     * Events parsed from the service, in row order. The same list object is handed to
     * MapActionsPopup, so rows added later are visible to it, and an entry's index is the snippet
     * of its marker.
     */
    ArrayList<Osmotry> OsmotryAL = new ArrayList<Osmotry>();

    /**
     * tableOsm and eWS are written by GetWS on the worker thread and read by GetWS_end on the UI
     * thread.
     */
    String tableOsm_Str = null;
    SoapObject tableOsm = null;
    Exception eWS = null;

    /**
     * Ids for showDialog, handled in onCreateDialog.
     */
    final static int Error_DIALOG = 4;
    final static int Alert_DIALOG = 5;
    final static int Error_DIALOG_AND_EXIT = 6;

    final static int RESULT_Cancel = 0;

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_actions);

        contextS = getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(contextS);

        i = getIntent();
        extras = getIntent().getExtras();

        // Credentials and device id sent with each web-service call; the given defaults apply when
        // nothing is stored.
        UserTextBox = prefs.getString( "userName", "Имя" );
        PswdTextBox = prefs.getString("userPwd","x");
        MySerialNumber = prefs.getString( "mIMEI" , "555xxx" );

        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        googleMap = supportMapFragment.getMap();

        lngs = prefs.getString("lngs","37.6173");
        lats = prefs.getString("lats","55.7519");

        // The stored strings must parse as doubles, or parseDouble throws here.
        LatLng CurrPos = new LatLng(Double.parseDouble(lats), Double.parseDouble(lngs));

        // Centres on the stored position at zoom level 10.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(CurrPos, 10));

        // snippet "-1" marks the current position marker; other markers hold their index in OsmotryAL
        googleMap.addMarker(new MarkerOptions()
                .position(CurrPos)
                .snippet("-1")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.motorbike_7392)));

        // The adapter receives OsmotryAL itself, not a copy, so it sees the rows GetWS_end adds
        // after this point.
        MapActionsPopup customInfoWindow = new MapActionsPopup(getLayoutInflater(), contextS, OsmotryAL);
        googleMap.setInfoWindowAdapter(customInfoWindow);

        // Starts the asynchronous fetch; onCreate continues at once and event markers appear only
        // when GetWS_end runs.
        OsmotryGetWSsynhro("ToDay");


        Ok_but = (Button)findViewById(R.id.Ok_but);
        // Only the close button is offered on this screen.
        Ok_but.setVisibility(View.GONE);
        Cancel_but = (Button)findViewById(R.id.Cancel_but);
        Cancel_but.setText("Закрыть");

        Cancel_but.setOnTouchListener(new View.OnTouchListener() {
                                          @Override
                                          public boolean onTouch(View v, MotionEvent me) {
                                              boolean rezult = false;
                                              // Pressing down already recolours the button and
                                              // ends the activity with RESULT_Cancel; the
                                              // ACTION_UP branch only restores the background.
                                              if( me.getAction() == MotionEvent.ACTION_DOWN ){
                                                  rezult = true;
                                                  Cancel_but.setBackgroundColor(Color.argb(255, 255, 153, 51));
                                                  setResult(RESULT_Cancel);
                                                  finish();
                                              }
                                              else  if( me.getAction() == MotionEvent.ACTION_UP ){
                                                  rezult = true;
                                                  Cancel_but.setBackgroundResource(R.layout.bg_but_pan_off);
                                              }
                                              return rezult;
                                          }
                                      }
        );

        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                                                   @Override
                                                   public void onInfoWindowClick(Marker marker) {
                                                       // Skips the current position marker; for any other
                                                       // marker the snippet is parsed back into the list
                                                       // index written by GetWS_end.
                                                       if( !marker.getSnippet().equalsIgnoreCase("-1") ){
                                                           selectedOsmotr = OsmotryAL.get( Integer.parseInt(marker.getSnippet()) );

                                                           Intent intent = new Intent(MapActionsActivity.this, ActionViewActivity.class);
                                                           intent.putExtra("getAcFl_ID", selectedOsmotr.getAcFl_ID());
                                                           intent.putExtra("getTime", selectedOsmotr.getTime());
                                                           intent.putExtra("getNik", selectedOsmotr.getNik(prefs));
                                                           intent.putExtra("getNikStrong", selectedOsmotr.getNikStrong());
                                                           intent.putExtra("getPhone", selectedOsmotr.getPhone());
                                                           intent.putExtra("getActionStatusID", selectedOsmotr.getActionStatusID());
                                                           intent.putExtra("getActionType", selectedOsmotr.getActionType());
                                                           intent.putExtra("getActionType1", selectedOsmotr.getActionType1());
                                                           intent.putExtra("getActionType2", selectedOsmotr.getActionType2());
                                                           intent.putExtra("getActionType3", selectedOsmotr.getActionType3());
                                                           intent.putExtra("getMemo", selectedOsmotr.getMemo());
                                                           intent.putExtra("Lat", selectedOsmotr.getLat());
                                                           intent.putExtra("Lng", selectedOsmotr.getLng());
                                                           intent.putExtra("getDistance", selectedOsmotr.getDistance());
                                                           intent.putExtra("getPriehali", selectedOsmotr.getPriehali());
                                                           intent.putExtra("getEdut", selectedOsmotr.getEdut());
                                                           intent.putExtra("getDateFin", selectedOsmotr.getDateFin());
                                                           intent.putExtra("getEdutYa", selectedOsmotr.getEdutYa());
                                                           intent.putExtra("getPriehalYa", selectedOsmotr.getPriehalYa());
                                                           intent.putExtra("getsAddr", selectedOsmotr.getsAddr());
                                                           intent.putExtra("getMesage", selectedOsmotr.getMesage());

                                                           startActivityForResult(intent, Action_View_Activity);
                                                       }
                                                   }
                                               }
        );

    }


    /**
     * Shows a blocking progress dialog, runs GetWS on a new thread, then posts GetWS_end and the
     * dialog dismissal back through a Handler created here. The Handler binds to the calling
     * thread, so this must be called from the UI thread, as onCreate does. MyDate is only passed
     * through to GetWS_end.
     */
    private void OsmotryGetWSsynhro(final String MyDate){

        final Handler mHandler = new Handler();
        final ProgressDialog di = ProgressDialog.show(MapActionsActivity.this, "", "Запрос к серверу ...", true);

        (new Thread() {

            public void run(){

                mHandler.post(new Runnable() {
                    public void run() {
                    }
                });

                try{

                    // Copies the current position into "lngs_l"/"lats_l", so the coordinates used
                    // by this query stay stored in preferences.
                    String lngs_l = prefs.getString("lngs","37.6173");
                    String lats_l = prefs.getString("lats","55.7519");
                    SetPrefs("lngs_l", lngs_l);
                    SetPrefs("lats_l", lats_l);
                    // Search distance from preferences, "5000" when unset.
                    String distance_l = prefs.getString("DistanceList","5000");

                    // Results go into tableOsm and eWS rather than a return value.
                    GetWS("F6", lngs_l, lats_l, distance_l);

                }catch(Exception e){
                    e.printStackTrace();
                }

                // Runs after GetWS whether or not the call succeeded, so the progress dialog is
                // dismissed in both cases; any exception from dismiss is ignored.
                mHandler.post(new Runnable() {
                    public void run() {
                        GetWS_end(MyDate);
                        try{di.dismiss();}catch(Exception edi){}
                    }
                });

            }

        }).start();

    }

    /**
     * Returns the named property of a row as a string. A missing property, a null value or any
     * exception from the lookup gives "", so callers never receive null.
     */
    public static String cs(SoapObject tr , String NamePole) {
        String s = "";
        try {
            if (tr.getProperty(NamePole).toString() != null)
                s = tr.getProperty(NamePole).toString();
        } catch (Exception e) {  }
        return s;
    }

    /**
     * Errors from the web service call, and a body without its result table, are kept in eWS
     * rather than thrown. tableOsm is then null.
     */
    public void GetWS(String FunName, String lngValue, String latValue, String distanceValue){
        // Cleared first so that an error from an earlier call does not outlive a successful one.
        eWS = null;
        SoapObject body = null;
        SoapObject table = null;
        try{
            body = HttpConnector.WsGetTable(FunName, 0, PswdTextBox, UserTextBox, MySerialNumber
                , lngValue, latValue, distanceValue);
            // The first property of the response body is taken as the table of rows.
            table = (SoapObject) body.getProperty(0);
        }catch(Exception ew){
            eWS = ew;
        }
        // Assigned after the try block, so it stays null when either step throws.
        tableOsm = table;
    }




    /**
     * Runs on the UI thread. A recorded error shows Error_DIALOG. Otherwise it adds one marker per
     * row with coordinates, and zero rows show "Нет событий".
     */
    private void GetWS_end(String MyDate){

        if(eWS != null){
            ErrorDIALOGsetMessage = myError(eWS.toString());
            showDialog(Error_DIALOG);
        }else{
            // If tableOsm is null without a recorded error, getPropertyCount throws and RowCount
            // stays 0, so that case shows "Нет событий" just like an empty table.
            int RowCount = 0;
            try {
                RowCount = tableOsm.getPropertyCount();
            }catch(Exception e){
            }

            SoapObject tr;
            if (RowCount > 0) {
                for (int x = 0; x < RowCount ; x++) {
                    tr = (SoapObject) tableOsm.getProperty(x);

                    String TimePl = cs(tr, "TI");
                    // Keeps the first five characters, e.g. "14:35:00" becomes "14:35"; shorter
                    // values stay unchanged. DF is cut the same way.
                    if(TimePl.length()>5){ TimePl = TimePl.substring(0, 5); }
                    String TimeFc = cs(tr, "DF");
                    if(TimeFc.length()>5){ TimeFc = TimeFc.substring(0, 5); }

                    // TimePl and TimeFc take the place of the raw TI and DF values; all other
                    // fields come straight from cs.
                    Osmotry osm = new Osmotry(
                            cs(tr, "AFID"),
                            TimePl,
                            cs(tr, "NI"),
                            cs(tr, "T"),
                            cs(tr, "ST"),
                            cs(tr, "AT"),
                            cs(tr, "AT1"),
                            cs(tr, "AT2"),
                            cs(tr, "AT3"),
                            cs(tr, "ME"),
                            cs(tr, "iY"),
                            cs(tr, "iX"),
                            cs(tr, "DI"),
                            cs(tr, "PR"),
                            cs(tr, "ED"),
                            TimeFc,
                            cs(tr, "EDU"),
                            cs(tr, "PRU"),
                            cs(tr, "US"),
                            cs(tr, "sA"),
                            cs(tr, "MS")
                    );
                    // Added before the coordinates are checked, so rows that get no marker still
                    // take a list index and each snippet x stays equal to its entry's position in
                    // OsmotryAL.
                    OsmotryAL.add(osm);


                    // iY is used as latitude and iX as longitude. A row with an empty or
                    // non-numeric value gets no marker.
                    LatLng ActionPos;
                    try{
                        ActionPos = new LatLng( Double.parseDouble( cs(tr, "iY") ), Double.parseDouble( cs(tr, "iX") ) );
                    }catch(NumberFormatException en){
                        continue;
                    }

                    // Passing the text through Html.fromHtml and then toString removes any HTML
                    // tags from the plain-text marker title.
                    Spanned title = Html.fromHtml( TimePl +" "+ osm.getActionType() +" "+ osm.getNik(prefs) );

                    googleMap.addMarker (new MarkerOptions()
                            .position(ActionPos)
                            .title(title.toString())
                            .snippet(Integer.toString(x)) );

                }
            } else {

                ErrorDIALOGsetMessage = "Нет событий";
                showDialog(Alert_DIALOG);

            }
        }


    }

    /**
     * Maps two exception texts to user messages. A toString exactly equal to
     * "java.lang.NullPointerException" (an NPE with no message) becomes a registration prompt.
     * Text that contains "service.example" at a position after 0 becomes a no-internet message.
     * Any other text is returned unchanged.
     */
    public String myError(String err) {
        if( err.equals("java.lang.NullPointerException") ) {
            err = "Необходимо зарегистрироваться.";
        }else if( err.indexOf("service.example") > 0  ) {
            err = "Отсутствует подключение к интернету.";
        }

        return err;
    }

    /**
     * Builds the dialogs requested through showDialog. Each one shows ErrorDIALOGsetMessage as it
     * stands when the dialog is built. Only Error_DIALOG_AND_EXIT closes the activity from its
     * button, and an unknown id returns null.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog rezult = null;
        String msgOk = "Закрыть";
        AlertDialog.Builder ab = null;
        switch (id) {

            case Alert_DIALOG:

                ab = new AlertDialog.Builder(this);
                ab.setTitle("Motocitizen");
                ab.setMessage(ErrorDIALOGsetMessage);
                ab.setPositiveButton(msgOk, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                rezult = ab.create();

                break;

            case Error_DIALOG:

                ab = new AlertDialog.Builder(this);
                ab.setTitle("Motocitizen");
                ab.setMessage(ErrorDIALOGsetMessage);
                ab.setPositiveButton(msgOk, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                rezult = ab.create();

                break;

            case Error_DIALOG_AND_EXIT:

                ab = new AlertDialog.Builder(this);
                ab.setTitle("Motocitizen");
                ab.setMessage(ErrorDIALOGsetMessage);
                ab.setPositiveButton(msgOk, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Ends the activity once the user acknowledges the message.
                        finish();
                    }
                });

                rezult = ab.create();

                break;
        }
        return rezult;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    /**
     * Writes one string preference. commit is synchronous and runs on the calling thread, which is
     * the worker thread when OsmotryGetWSsynhro calls it.
     */
    public void SetPrefs(String NamePrefs, String ValuePrefs){
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(NamePrefs, ValuePrefs);
        ed.commit();
    }

}
