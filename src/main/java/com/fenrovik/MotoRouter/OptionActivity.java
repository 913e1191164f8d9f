/*
 * Builds the settings screen on top of the prefs and SetPrefs members inherited from Menu_Main.
 * onCreate loads each stored value into its widget. The two spinners and the Wi-Fi checkbox write
 * back at once, but the two radius fields are saved only when the OK button passes validation. A
 * successful OK starts DeltaService2, returns RESULT_OK and closes the screen. While the stored
 * nick is unconfirmed, a button opens dialog 11. Its Yes answer runs a server check on a
 * background thread, and a positive reply marks the nick confirmed.
 */
package com.fenrovik.MotoRouter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public class OptionActivity extends Menu_Main {
	
	EditText DistanceAlert_EditText;
	EditText DistanceList_EditText;
	Spinner DegStart_spinner;
	Spinner DegFin_spinner;
	Button nik_check_Button;
	Button Cancel_but;
	TextView nik_nocheck_text;
	TextView ver_pr_text;
	TextView nik_text;
	TextView login_text;
	CheckBox is_use_wifi_pos_check_box;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.options_v);
		isOption=true;
		
		// DistanceAlert
        DistanceAlert_EditText=(EditText)findViewById(R.id.DistanceAlert_EditText);
        // The defaults of 200 and 5000 equal the upper limits the OK handler enforces, so an
        // untouched form passes validation.
        DistanceAlert_EditText.setText(prefs.getString("DistanceAlert", "200"));
        DistanceAlert_EditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // DistanceList
        DistanceList_EditText=(EditText)findViewById(R.id.DistanceList_EditText);
        DistanceList_EditText.setText(prefs.getString("DistanceList", "5000"));
        DistanceList_EditText.setInputType(InputType.TYPE_CLASS_NUMBER);
    	// DegStart_spinner
        DegStart_spinner=(Spinner)findViewById(R.id.DegStart_spinner);
        ArrayAdapter adapter = ArrayAdapter.createFromResource(
                this, R.array.hours_array, R.layout.my_spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        DegStart_spinner.setAdapter(adapter);
        // The stored value is a spinner position written by the listener below, so it must parse
        // as an integer; any other text throws NumberFormatException here.
        DegStart_spinner.setSelection(Integer.parseInt(prefs.getString("DegStart", "0")));
        // DegFin_spinner
        DegFin_spinner=(Spinner)findViewById(R.id.DegFin_spinner);
        adapter = ArrayAdapter.createFromResource(
                this, R.array.hours_array, R.layout.my_spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        DegFin_spinner.setAdapter(adapter);
        DegFin_spinner.setSelection(Integer.parseInt(prefs.getString("DegFin", "24")));
        
        
        
        // DegStart_spinner
        DegStart_spinner.setOnItemSelectedListener(new 
                AdapterView.OnItemSelectedListener() {
                public void onItemSelected(
                        AdapterView<?> parent, View view, int position, long id) {
                		// Stores the position index, not the item text, which is the form the
                		// setSelection calls above read back.
                		SetPrefs("DegStart", Integer.toString(position));
                    }

                public void onNothingSelected(AdapterView<?> parent) {

                    }                    
            });
        DegFin_spinner.setOnItemSelectedListener(new 
                AdapterView.OnItemSelectedListener() {
                public void onItemSelected(
                        AdapterView<?> parent, View view, int position, long id) {
                		SetPrefs("DegFin", Integer.toString(position));
                    }

                public void onNothingSelected(AdapterView<?> parent) {

                    }                    
            });
        
        // ver_text
        ver_pr_text = (TextView) findViewById(R.id.ver_pr_text);
    	try {
    		// If the package lookup fails, the exception is ignored and the label keeps whatever
    		// text the layout gives it.
    		String ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    		ver_pr_text.setText(ver);
    	} catch (PackageManager.NameNotFoundException e) {
    	}
    	// nik_text
    	nik_text = (TextView) findViewById(R.id.nik_text);
    	nik_text.setText(prefs.getString("userNik", ""));
    	// Any value other than "Yes" (case-insensitive), including a missing key, counts as
    	// unconfirmed. Only in that case are the warning text and check button looked up, so both
    	// fields stay null when the nick is already confirmed.
    	if (!prefs.getString("CheckNikForum", "").equalsIgnoreCase("Yes"))
    	{
    		nik_nocheck_text = (TextView) findViewById(R.id.nik_nocheck_text);
    		nik_nocheck_text.setVisibility(View.VISIBLE);
    		nik_check_Button = (Button) findViewById(R.id.nik_check_Button);
    		nik_check_Button.setVisibility(View.VISIBLE);

    		nik_check_Button.setOnTouchListener(new View.OnTouchListener() {
    			  public boolean onTouch(View v, MotionEvent me) 
    			  {
    				  boolean IsClic=false;
    				  	 // Нажатие
    				  if (me.getAction() == MotionEvent.ACTION_DOWN)
    				  {
    					  // Acts on press rather than release: it highlights the button and opens
    					  // dialog 11, which onCreateDialog builds.
    					  IsClic = true;
    					  nik_check_Button.setBackgroundColor(Color.argb(255, 255, 153, 51));
    					  showDialog(11); //Проверка Ника
    				  }
    				  else if (me.getAction() == MotionEvent.ACTION_UP)  // Парускание
    				  {
    					  nik_check_Button.setBackgroundResource(R.layout.bg_but_swh_off);
    					  IsClic = true;
    				  }
    				// Returning true for DOWN and UP consumes the touch; every other action
    				// returns false.
    				return IsClic;
    			  }
    			});
    	}
    	
        // login
    	login_text = (TextView) findViewById(R.id.login_text);
    	login_text.setText(prefs.getString("userName", ""));
    	// is_use_wifi_pos_check_box
    	is_use_wifi_pos_check_box=(CheckBox)findViewById(R.id.is_use_wifi_pos_check_box);
    	// A missing key defaults to "True", so Wi-Fi positioning starts enabled.
    	if (prefs.getString("IsUseWiFiPos", "True").equalsIgnoreCase("True"))
    	{
    		is_use_wifi_pos_check_box.setChecked(true);
    	}
    	is_use_wifi_pos_check_box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// By the time onClick runs, the click has already toggled the box, so its new
				// state is what gets stored.
				if (!is_use_wifi_pos_check_box.isChecked())
					SetPrefs("IsUseWiFiPos", "False");
				else
					SetPrefs("IsUseWiFiPos", "True");
					
			}
		});
    	
		Cancel_but=(Button)findViewById(R.id.Cancel_but);
		Cancel_but.setVisibility(View.GONE); 
		
		// Cancel_but now holds the OK button; this leaves the OK button visible with the Cancel
		// button hidden.
		Cancel_but=(Button)findViewById(R.id.Ok_but);
		Cancel_but.setVisibility(View.VISIBLE); 
		Cancel_but.setOnTouchListener(new View.OnTouchListener() 
		{
			  public boolean onTouch(View v, MotionEvent me) 
			  {
				  boolean IsClic=false;
				  	 // Нажатие
				  if (me.getAction() == MotionEvent.ACTION_DOWN)
				  {
					  // Validation runs on press. First the alert radius must be numeric and
					  // within 3 to 200 km, then the event radius must be numeric and within 3 to
					  // 5000 km, with both bounds inclusive. The first failure shows Error_DIALOG
					  // and saves nothing. Example: 250 and 1000 stops at the first check, while
					  // 150 and 4000 passes.
					  Cancel_but.setBackgroundColor(Color.argb(255, 255, 153, 51));
					  String DistanceAlert_S=DistanceAlert_EditText.getText().toString();
					  if (!HttpConnector.isNumeric(DistanceAlert_S)) {
						  ErrorDIALOGsetMessage="Поле Радиус оповещения о ДТП должно быть числом.";
						  showDialog(Error_DIALOG);
						  IsClic=true;
					  } else {
						  double  Dist=Double.parseDouble(DistanceAlert_S);
						  if (Dist>200){
							  ErrorDIALOGsetMessage="Радиус оповещения о ДТП не может быть больше 200 км.";
							  showDialog(Error_DIALOG);
							  IsClic=true;
						  } else if (Dist<3){
							  ErrorDIALOGsetMessage="Радиус оповещения о ДТП не может быть меньше 3 км.";
							  showDialog(Error_DIALOG);
							  IsClic=true;
						  } else {
							  String DistanceList_S=DistanceList_EditText.getText().toString();
							  if (!HttpConnector.isNumeric(DistanceList_S)) {
								  ErrorDIALOGsetMessage="Поле Радиус для событий должно быть числом.";
								  showDialog(Error_DIALOG);
								  IsClic=true;
							  } else {
								  double  DistL=Double.parseDouble(DistanceList_S);
								  if (DistL>5000){
									  ErrorDIALOGsetMessage="Радиус для событий не может быть больше 5000 км.";
									  showDialog(Error_DIALOG);
									  IsClic=true;
								  } else if (DistL<3){
									  ErrorDIALOGsetMessage="Радиус для событий не может быть меньше 3 км.";
									  showDialog(Error_DIALOG);
									  IsClic=true;
								  } else {
									  // Both values are saved as typed, and only once both have
									  // passed. Then the result is set, DeltaService2 is started
									  // and the activity closes.
									  IsClic=true;
									  SetPrefs("DistanceAlert", DistanceAlert_S);
									  SetPrefs("DistanceList", DistanceList_S);
									  setResult(RESULT_OK,null);
									  StartDeltaService2();
									  finish();
								  }
							  }
						  }
					  }
					  
				  }
				  else if (me.getAction() == MotionEvent.ACTION_UP)  // Парускание
				  {
					  // Release only restores the button's background; all the work happens on
					  // press.
					  Cancel_but.setBackgroundResource(R.layout.bg_but_pan_off);
					  IsClic = true;
				  }
				return IsClic;
			  }
		});
	}
	
	private void Nik_Check_WS() {
        // The Handler binds to the calling thread, which is the UI thread when this runs from the
        // dialog button. That is why the runnables posted from the worker thread may touch views.
        final Handler mHandler = new Handler();
        final ProgressDialog di = ProgressDialog.show(this, "", "Запрос к серверу ...", true);
        new Thread() {public void run() {
            mHandler.post(new Runnable(){	public void run() { 
		            
		            }});
            // Проверка ника на сервере
        	try {GetWS_Str("F1b", "", "", "");} catch (Exception e) { e.printStackTrace();}
            mHandler.post(new Runnable(){
            	public void run() { 
		            	// The progress dialog is dismissed first in every outcome. A non-null eWS
		            	// is reported as an error. Otherwise, tableOsm_Str equal to "True"
		            	// (case-insensitive) confirms the nick, and any other value is shown as an
		            	// error.
		            	di.dismiss();
		            	if (eWS!=null) {
		            		ErrorDIALOGsetMessage=myError(eWS.toString());
		            		showDialog(Error_DIALOG);
		            	} else {
			            	if (tableOsm_Str.equalsIgnoreCase("True")) {
			            		ErrorDIALOGsetMessage="Ник подтвержден.";
			            		showDialog(Alert_DIALOG);
			            		SetPrefs("CheckNikForum", "Yes");
			            		// These views are non-null here because this path is reachable
			            		// only from the button that onCreate showed for an unconfirmed
			            		// nick.
			            		nik_nocheck_text.setVisibility(View.GONE);
			            		nik_check_Button.setVisibility(View.GONE);
			            	} else {
			            		ErrorDIALOGsetMessage="Ошибка. "+myError(tableOsm_Str);
			            		showDialog(Error_DIALOG);
			            	}
		            	}
		            }});
        }
        }.start();
	}
	
	@Override
    public Dialog onCreateDialog(int id) {
		// Dialogs handled by Menu_Main take precedence. Only when it returns null does this
		// activity build its own, and id 11 is the only one it knows.
		Dialog Super=super.onCreateDialog(id);
    	if (Super==null) {
		      Dialog adialog;
		      switch(id) {
			      case 11://Ник
			    	        AlertDialog.Builder ChekIn_YesNoDialog =new AlertDialog.Builder(this);
			    	        ChekIn_YesNoDialog.setTitle("Motocitizen");
			    	        ChekIn_YesNoDialog.setMessage("Для подтверждения Ника на Motocitizen необходимо, чтобы на сайте был подтвержден телефон, который был указан при регистрации в приложении. Продолжить?");
			    	        ChekIn_YesNoDialog.setPositiveButton("Да", new DialogInterface.OnClickListener() {
			    			    public void onClick(DialogInterface dialog, int which) {
			    			    	// Yes starts the server check; No just closes the dialog.
			    			    	Nik_Check_WS();
			    			    }});
			    	        ChekIn_YesNoDialog.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
			    	            public void onClick(DialogInterface dialog, int which) {
			    	        }});
			    	        adialog=ChekIn_YesNoDialog.create();
			    	        break;
			      default:
			    	  adialog = null;
			    	  break;
		    }
		    return adialog;
    	} else return Super;
	    }

	private void StartDeltaService2() {
		// Запускает DeltaService2
        try {
    		Intent si = new Intent(this, DeltaService2.class);
    		startService(si);
    	} catch (Exception e) {
    	}        		
	}
    
   
    @Override
	public void onActivityResult ( int reqCode, int resCode, Intent data ) {
		super.onActivityResult ( reqCode, resCode, data );
		// When a child activity returns RESULT_Ok_Exit, this screen reports RESULT_Ok to its own
		// caller and closes too, passing the exit one level further up.
		if (resCode == RESULT_Ok_Exit ) { 
			setResult(RESULT_Ok,null);
			finish();
		}
	}
    
    @Override
	public void onDestroy() {
	    super.onDestroy();
	    // Written on every destroy, whether the screen closed through OK or any other way.
	    SetPrefs("Option_Is_Open", "False");
    }
}
