/*
 * Runs a staged sign-up screen: the user enters a phone number, requests an SMS code, sends the
 * code back, and then registers a nick, login and password. ShowHidePanel reads the registration
 * state from HttpConnector.IsRegistred and shows the panel whose status string matches. Each
 * button acts on touch-down after local validation and opens a yes/no dialog. Confirming starts a
 * worker thread that calls GetWS_Str, then posts the outcome to the UI thread through a Handler.
 * That code reads eWS and tableOsm_Str, saves progress with SetPrefs and calls ShowHidePanel
 * again, so the next stage appears.
 */
package com.fenrovik.MotoRouter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

/**
 * Views are held in static fields so the static checks ChekUserName and ChekNumberPhone can read
 * them without an instance. Each onCreate overwrites them with the newest activity's views.
 */
public class SMS_KodActivity extends Menu_Main{

	/**
	 * These three panels are toggled by ShowHidePanel. At most one is visible at a time, because
	 * each is matched against the same single status string.
	 */
	static LinearLayout EmptyTelNo_Layout;
	static LinearLayout EmptySmsKod_Layout;
	static LinearLayout Empty_userName_Layout;
	
	static TextView TelNoTxt_TextView;
	static EditText SMS_Kod_EditText;
	static EditText NikName_EditText;
	static EditText userName_EditText;
	static EditText userPwd_EditText;
	static EditText userPwd_confirm_EditText;

	/**
	 * The phone number is split into five boxes: country, then a code of up to 3 digits, then
	 * blocks of 3, 2 and 2 digits. The watchers below move focus between them as the user types.
	 */
	static EditText TelNo_Cantry;
	static EditText TelNo_Kod;
	static EditText TelNo_123;
	static EditText TelNo_45;
	static EditText TelNo_67;
		
	static Button get_sms_kod_but;
	static Button send_sms_kod_but;
	static Button registracia_but;
	static Button clear_TelNo_but; 
	
	/**
	 * Both values are filled only by a successful ChekNumberPhone. GetSMS reads them later, after
	 * the confirm dialog, so they carry the number from validation to the request.
	 */
	static String TelNoForSMS="";
	static String TelNoTxt="";
	Button Add_but;
	
	 /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_kod);
        isOption=true;
        
        // Подключаемся
        EmptyTelNo_Layout=(LinearLayout)findViewById(R.id.EmptyTelNo_Layout);
        EmptySmsKod_Layout=(LinearLayout)findViewById(R.id.EmptySmsKod_Layout);
        Empty_userName_Layout=(LinearLayout)findViewById(R.id.Empty_userName_Layout);
        
        NikName_EditText=(EditText)findViewById(R.id.NikName_EditText);
        userName_EditText=(EditText)findViewById(R.id.userName_EditText);
        userPwd_EditText=(EditText)findViewById(R.id.userPwd_EditText);
        userPwd_confirm_EditText=(EditText)findViewById(R.id.userPwd_confirm_EditText);
        
        
        TelNo_Kod=(EditText)findViewById(R.id.TelNo_Kod_EditText);
        SMS_Kod_EditText=(EditText)findViewById(R.id.SMS_Kod_EditText);
        clear_TelNo_but=(Button)findViewById(R.id.clear_TelNo_but);
    
        ShowHidePanel();
        
        TelNo_Cantry=(EditText)findViewById(R.id.TelNo_Cantry_EditText);
        TelNo_Cantry.setInputType(InputType.TYPE_CLASS_NUMBER);
	    
        TelNo_Kod.setInputType(InputType.TYPE_CLASS_NUMBER);	    
        TelNo_123=(EditText)findViewById(R.id.TelNo_123_EditText);
        
        TelNo_123.setInputType(InputType.TYPE_CLASS_NUMBER);

        TelNo_45=(EditText)findViewById(R.id.TelNo_45_EditText);
        TelNo_45.setInputType(InputType.TYPE_CLASS_NUMBER);
        
        TelNo_67=(EditText)findViewById(R.id.TelNo_67_EditText);
        TelNo_67.setInputType(InputType.TYPE_CLASS_NUMBER);
        
        SMS_Kod_EditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		
		
        // When the code box holds 3 or more characters, focus jumps to the next box. The 123 box
        // uses the same threshold. The 45 box uses 2 or more, matching the 3-3-2-2 layout of the
        // number.
        TelNo_Kod.addTextChangedListener(new TextWatcher() {
	        public void onTextChanged(CharSequence s, int start, int before, int count) {} 
	        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
	        public void afterTextChanged(Editable s){
	        	int NumberCount=TelNo_Kod.getText().toString().length();
	        	if(NumberCount>2){
	        		TelNo_123.requestFocus();
	        	}
	        }
	    });	    

        TelNo_123.addTextChangedListener(new TextWatcher() {
	        public void onTextChanged(CharSequence s, int start, int before, int count) {} 
	        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
	        public void afterTextChanged(Editable s){
	        	int NumberCount=TelNo_123.getText().toString().length();
	        	if(NumberCount>2){
	        		TelNo_45.requestFocus();
	        	}
	        }
	    });	    

        TelNo_45.addTextChangedListener(new TextWatcher() {
	        public void onTextChanged(CharSequence s, int start, int before, int count) {} 
	        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
	        public void afterTextChanged(Editable s){
	            	int NumberCount=TelNo_45.getText().toString().length();
	            	if(NumberCount>1){
	            		TelNo_67.requestFocus();
	            	}
	        }
	    });	    

	    get_sms_kod_but=(Button)findViewById(R.id.get_sms_kod_but);
	    // The action runs on ACTION_DOWN, not on a click. Touch-down swaps in the pressed
	    // background and ACTION_UP restores it. Returning true for both consumes the gesture; any
	    // other action returns false. The other three buttons follow the same pattern.
	    get_sms_kod_but.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent me) {
				boolean Res=false;
				if(me.getAction()==MotionEvent.ACTION_DOWN){
					Res=true;
					get_sms_kod_but.setBackgroundResource(R.layout.bg_but_ok_press);
					// Validation happens before any dialog opens. On failure, the returned Russian
					// message becomes the error dialog's text. On "Ok", ChekNumberPhone has
					// already stored TelNoForSMS and TelNoTxt for GetSMS to use.
					String Res2=ChekNumberPhone();
					if(Res2.equalsIgnoreCase("Ok")){
						showDialog(GetSMS_YesNo_DIALOG);
					}else{
						ErrorDIALOGsetMessage=Res2;
						showDialog(Error_DIALOG);
					}
				}else if(me.getAction()==MotionEvent.ACTION_UP){
					Res=true;
					get_sms_kod_but.setBackgroundResource(R.layout.bg_but_ok);
				}
				return Res;
			}
		});

	    send_sms_kod_but=(Button)findViewById(R.id.send_sms_kod_but);
	    send_sms_kod_but.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent me) {
				boolean Res=false;
				if(me.getAction()==MotionEvent.ACTION_DOWN){
					Res=true;
					send_sms_kod_but.setBackgroundResource(R.layout.bg_but_ok_press);
					int NumberCount=SMS_Kod_EditText.getText().toString().length();
					// The only check on the SMS code is that it is not empty. Its digits and
					// length are left for the server to judge in SendSMS.
					if(NumberCount>0){
						showDialog(SendSMS_YesNo_DIALOG);
					}else{
						ErrorDIALOGsetMessage="Укажите код";
						showDialog(Error_DIALOG);
					}
				}else if(me.getAction()==MotionEvent.ACTION_UP){
					Res=true;
					send_sms_kod_but.setBackgroundResource(R.layout.bg_but_ok);
				}
				return Res;
			}
		});
	    
	    registracia_but=(Button)findViewById(R.id.registracia_but);
	    registracia_but.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent me) {
				boolean Res=false;
				if(me.getAction()==MotionEvent.ACTION_DOWN){
					Res=true;
					registracia_but.setBackgroundResource(R.layout.bg_but_ok_press);
					// The nick, login and password are saved to prefs before the confirm dialog,
					// so they stay saved even if the user answers "Нет". UserTextBox and
					// PswdTextBox are then read back from prefs rather than from the boxes.
					String Res2=ChekUserName();
					if(Res2.equalsIgnoreCase("Ok")){
						SetPrefs("userNik", NikName_EditText.getText().toString());
						SetPrefs("userName", userName_EditText.getText().toString());
						SetPrefs("userPwd", userPwd_EditText.getText().toString());
						UserTextBox=prefs.getString("userName","Имя");
						PswdTextBox=prefs.getString("userPwd","x");
						showDialog(ChekIn_YesNo_DIALOG);
					}else{
						ErrorDIALOGsetMessage=Res2;
						showDialog(Error_DIALOG);
					}
				}else if(me.getAction()==MotionEvent.ACTION_UP){
					Res=true;
					registracia_but.setBackgroundResource(R.layout.bg_but_ok);
				}
				return Res;
			}
		});

	    clear_TelNo_but.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent me) {
				boolean Res=false;
				if(me.getAction()==MotionEvent.ACTION_DOWN){
					Res=true;
					clear_TelNo_but.setBackgroundResource(R.layout.bg_but_ok_press);
						// Resetting the number writes "0" to TelNo and TelNoTxt, and stamps
						// SendSMS_Time with the current time. ShowHidePanel then asks
						// HttpConnector.IsRegistred again, so the stored state, not this button,
						// decides which panel comes back.
						SetPrefs("TelNo","0");
						SetPrefs("TelNoTxt","0");
						Date SendSMS_Time = new java.sql.Date(System.currentTimeMillis());
						SetPrefs("SendSMS_Time", Long.toString(SendSMS_Time.getTime()));
						ShowHidePanel();
					}
				else if(me.getAction()==MotionEvent.ACTION_UP){
					Res=true;
					clear_TelNo_but.setBackgroundResource(R.layout.bg_but_ok);
				}
				return Res;
			}
		});

	    
	    // The shared BeginOsm_But from the layout is relabelled but hidden, so it takes up space
	    // without being usable here.
	    Add_but = (Button)findViewById(R.id.BeginOsm_But);
	    Add_but.setText("Оператор");
	    Add_but.setVisibility(View.INVISIBLE);
    }

	/**
	 * Each failed rule appends its own sentence to Err, so several problems are reported together.
	 * For example, a 2-character nick and a mismatched confirmation give two messages. If nothing
	 * was appended, Err is still empty (length 0 is at most 1), and the method returns "Ok".
	 * Lengths are inclusive: a nick of 3 or 20 characters passes, and a 6-character password
	 * fails.
	 */
	public static String ChekUserName() {
		  String Err="";
		  
		  int l=NikName_EditText.getText().toString().length();
		  if(l<3||l>20) Err+="Ник должен быть от 3 до 20 символов. ";
		  l=userName_EditText.getText().toString().length();
		  if(l<3||l>20) Err+="Логин должен быть от 3 до 20 символов. ";
		  l=userPwd_EditText.getText().toString().length();
		  if(l<7||l>25) Err+="Пароль должен быть от 7 до 25 символов. ";
		  if(!userPwd_EditText.getText().toString().equals(userPwd_confirm_EditText.getText().toString())) Err+="Пароль и подтверждение не совпадают. ";

		  if(Err.length()<=1) Err="Ok";
		  return Err;
	}


	/**
	 * Status strings other than the three handled here hide all three panels. The label always
	 * shows the stored TelNoTxt, or "0" when none is stored.
	 */
	public String ShowHidePanel() {
		String IsReg=HttpConnector.IsRegistred(this);
		TelNoTxt_TextView=(TextView)findViewById(R.id.TelNoTxt_TextView);
		TelNoTxt_TextView.setText(prefs.getString("TelNoTxt","0"));
		
		if(IsReg.equalsIgnoreCase("EmptyTelNo")){
			EmptyTelNo_Layout.setVisibility(LinearLayout.VISIBLE);
			TelNo_Kod.requestFocus();
		}else{
			EmptyTelNo_Layout.setVisibility(LinearLayout.GONE);
		}
		
		// While the code panel is shown, focus goes to the code box. The reset button appears only
		// when more than 300 seconds have passed since SendSMS_Time.
		if(IsReg.equalsIgnoreCase("EmptyKodSMS")){
			EmptySmsKod_Layout.setVisibility(LinearLayout.VISIBLE);
			SMS_Kod_EditText.requestFocus();
			Date Now_Time = new java.sql.Date(System.currentTimeMillis());
			Double secondSend;
			// Seconds since the last SMS request; the reset button shows after 5 minutes
			secondSend=(double)((Now_Time.getTime()-Long.parseLong(prefs.getString("SendSMS_Time","0")))/1000);
			if(secondSend>300){
				clear_TelNo_but.setVisibility(Button.VISIBLE);
			}else{
				clear_TelNo_but.setVisibility(Button.GONE);
			}
		}else{
			EmptySmsKod_Layout.setVisibility(LinearLayout.GONE);
		}

		if(IsReg.equalsIgnoreCase("Empty_userName")){
			Empty_userName_Layout.setVisibility(LinearLayout.VISIBLE);
			NikName_EditText.requestFocus();
		}else{
			Empty_userName_Layout.setVisibility(LinearLayout.GONE);
		}
		
		return "Ok";
	}

	/**
	 * The country box is left out of the 10-digit minimum. For example, code "900", "111", "22"
	 * and "33" join to "9001112233" (10 digits), which passes. With country "7", TelNoForSMS
	 * becomes "79001112233" and TelNoTxt becomes "+7(900)111-22-33". On failure, neither static
	 * field is changed.
	 */
	public static String ChekNumberPhone() {
		  String Res="Ok";
		  String TelNo="";
		  TelNo=TelNo_Kod.getText().toString()+TelNo_123.getText().toString()+TelNo_45.getText().toString()+TelNo_67.getText().toString();
		  // Fewer than 10 digits and non-numeric input get the same message. Longer input is
		  // accepted, since each box is only limited by the jump-focus watchers.
		  if(TelNo.length()<10){
			Res="Неправильный номер телефона."; 
		  }else if(!HttpConnector.isNumeric(TelNo)){
			Res="Неправильный номер телефона."; 
		  }else{
			  TelNoForSMS=TelNo_Cantry.getText().toString()+TelNo;
			  TelNoTxt="+"+TelNo_Cantry.getText().toString()+"("+TelNo_Kod.getText().toString()+")"+TelNo_123.getText().toString()+"-"+TelNo_45.getText().toString()+"-"+TelNo_67.getText().toString();
		  }
		  return Res;
	}




	  /**
	   * Confirms the SMS code with the server by calling GetWS_Str with "F21", the saved TelNo and
	   * the typed code. The Handler is created here on the UI thread, so everything posted to it
	   * runs there, while the network call runs on the new thread.
	   */
	  private void SendSMS() {
			Handler mHandler = new Handler();
			final TextView myLocationText=(TextView)findViewById(R.id.myLocationText);
			final ProgressDialog di = ProgressDialog.show(this, "","Запрос к серверу ...", true);
				new Thread() {
			    	   public void run() {
			    		   mHandler.post(new Runnable() {
			                       public void run() {
			                           
			                       }
			                   });
			    		   // A thrown exception is only printed. The result post below still runs,
			    		   // so the progress dialog is always dismissed and the outcome is judged
			    		   // from eWS and tableOsm_Str.
			    		   try {
			    		        
								GetWS_Str("F21",prefs.getString("TelNo","0"),SMS_Kod_EditText.getText().toString(),"");
				    	   } catch (Exception e) {
								e.printStackTrace();
				    	   }
				    	   mHandler.post(new Runnable() {
			                   public void run() {
			                	   di.dismiss();
			                	   // A non-null eWS takes priority and its text goes to
			                	   // myLocationText and the error dialog. Otherwise only the exact
			                	   // string "True" (any case) counts as acceptance. On acceptance,
			                	   // the code is saved as KodSMS before ShowHidePanel so the
			                	   // refresh can see it.
			                	   if (eWS !=null) {
				                       myLocationText.setText(eWS.toString());
				                       ErrorDIALOGsetMessage=myError(eWS.toString());
						  			   showDialog(Error_DIALOG);
				                   }else{ 
				                	   if(tableOsm_Str.equalsIgnoreCase("True")){
				                		   SetPrefs("KodSMS",SMS_Kod_EditText.getText().toString());
				      						ShowHidePanel();
				      						ErrorDIALOGsetMessage="Код принят.";
				      						showDialog(Alert_DIALOG);
				                	   }else{
				                		   ErrorDIALOGsetMessage="Ошибка. Код НЕ принят.";
			      						   showDialog(Error_DIALOG);
				                	   }
				                   }
			                   }
			               });
			           }  
			       }.start();		  
	}




	  /**
	   * Sends the final registration with "F22": the stored TelNo and KodSMS from earlier stages,
	   * and the nick read live from its box on the worker thread. The threading follows the same
	   * pattern as SendSMS.
	   */
	  private void ChekIn() {
			Handler mHandler = new Handler();
			final ProgressDialog di = ProgressDialog.show(this, "","Запрос к серверу ...", true);
				new Thread() {
			    	   public void run() {
			    		   mHandler.post(new Runnable() {
			                       public void run() {
			                           
			                       }
			                   });
			    		   try {
			    			    GetWS_Str("F22",prefs.getString("TelNo","0"),prefs.getString("KodSMS","0"),NikName_EditText.getText().toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
			    		   mHandler.post(new Runnable() {
			                   public void run() {
			                	   di.dismiss();
			                	   if (eWS !=null) {
				                       ErrorDIALOGsetMessage=myError(eWS.toString());
						  			   showDialog(Error_DIALOG);
				                   }else{
				                	   // "True" marks the account with ChekInOk and opens the
				                	   // success dialog, which moves to the main activity. Any
				                	   // other reply is passed through myError for the error
				                	   // dialog.
				                	   if(tableOsm_Str.equalsIgnoreCase("True")){
				                		   SetPrefs("ChekInOk","Ok");
				      						showDialog(ChekInOk_DIALOG_GoTo_Main);
				                	   }else{
				                		   ErrorDIALOGsetMessage=myError(tableOsm_Str);
				                		   // Only when "СМС" appears after the first character of
				                		   // the reply (indexOf greater than zero) are the number,
				                		   // the SMS time and KodSMS reset and the panels
				                		   // refreshed. The error dialog is shown in both cases.
				                		   if(tableOsm_Str.indexOf("СМС")>0){
				                			   SetPrefs("TelNo","0");
				      						SetPrefs("TelNoTxt","0");
				      						Date SendSMS_Time = new java.sql.Date(System.currentTimeMillis());
				      						SetPrefs("SendSMS_Time", Long.toString(SendSMS_Time.getTime()));
				                			   SetPrefs("KodSMS","0");
			                					   ShowHidePanel();
				                			   }
			      						   showDialog(Error_DIALOG);
				                	   }
				                   }
			                   }
			               });
			           }  
			       }.start();		  
	}

	/**
	 * Requests an SMS code with "F2" for TelNoForSMS, which the get-code button's ChekNumberPhone
	 * set before this dialog opened. Only an exact "True" reply saves TelNo, TelNoTxt and a fresh
	 * SendSMS_Time. That restarts the 300-second wait before the reset button can appear.
	 */
	private void GetSMS() {
			Handler mHandler = new Handler();
			final ProgressDialog di = ProgressDialog.show(this, "","Запрос к серверу ...", true);
				new Thread() {
			    	   public void run() {
			    		   mHandler.post(new Runnable() {
			                       public void run() {
			                           
			                       }
			                   });
			    		   try {
								GetWS_Str("F2",TelNoForSMS,"","");
				    	   } catch (Exception e) {
								e.printStackTrace();
				    	   }
				    	   mHandler.post(new Runnable() {
			                   public void run() {
			                	   di.dismiss();
			                	   if (eWS !=null) {
				                       ErrorDIALOGsetMessage=myError(eWS.toString());
						  			   showDialog(Error_DIALOG);
				                   }else{ 
					                   	   if(tableOsm_Str.equalsIgnoreCase("True")){
				       						SetPrefs("TelNo",TelNoForSMS);
				       						SetPrefs("TelNoTxt",TelNoTxt);
				       						Date SendSMS_Time = new java.sql.Date(System.currentTimeMillis());
				       						SetPrefs("SendSMS_Time", Long.toString(SendSMS_Time.getTime()));
				       						ShowHidePanel();
					                       	ErrorDIALOGsetMessage="Запрос кода по СМС передан.";
					      					showDialog(Alert_DIALOG);
					                   }else{
					                	   ErrorDIALOGsetMessage="Ошибка. Информация НЕ передана.";
				      					   showDialog(Error_DIALOG);
					                   }
				                   }
			                   }
			               });
			           }  
			       }.start();		  
	  }


    @Override
    public Dialog onCreateDialog(int id) {
    	
    	// The superclass builds its own dialogs first (such as the error and alert dialogs used
    	// above). A non-null result is returned as is, and only the ids it does not handle reach
    	// the switch below.
    	Dialog Super=super.onCreateDialog(id);
     	if(Super!=null) return Super;
    
       Dialog dialog;
       AlertDialog.Builder builder;
        switch(id) {
        // Each yes/no dialog runs its network method only on "Да". "Нет" just returns, and the
        // AlertDialog closes itself either way.
        case GetSMS_YesNo_DIALOG:
            
	           builder = new AlertDialog.Builder(this);
        	   builder.setTitle("Motocitizen");
	           builder.setMessage("Запросить код по СМС?");
	           builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id)
	               {
	            	   GetSMS();
	               }
	           });
	           builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                    return;
	               }
	           });           
	           AlertDialog alert = builder.create();  
	           dialog=alert;
        	break;  
         
        case SendSMS_YesNo_DIALOG:
            
    	  builder = new AlertDialog.Builder(this);
          builder.setTitle("Motocitizen");
          builder.setMessage("Отправить код?");
          builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id)
              {
           	   SendSMS();
              }
          });
          builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                   return;
              }
          });           
          AlertDialog alertdialog2 = builder.create();  
          dialog=alertdialog2;
   	 	break;  

        case ChekIn_YesNo_DIALOG:
            
      	  builder = new AlertDialog.Builder(this);
          builder.setTitle("Motocitizen");
          builder.setMessage("Зарегистрироваться?");
          builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id)
              {
           	   										ChekIn();
              }
          });
          builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                   return;
              }
          });           
          AlertDialog alertdialogChekIn = builder.create();  
          dialog=alertdialogChekIn;
  	    break;  

       // The only exit from this screen after a successful registration: it opens
       // MotoRouterActivity and finishes this activity, so going back does not return here.
       case ChekInOk_DIALOG_GoTo_Main:
     	    
     	  builder = new AlertDialog.Builder(this);
          builder.setTitle("Motocitizen");
          builder.setMessage("Регистрация прошла успешно.");
          builder.setPositiveButton("Закрыть", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id)
              {
	              Intent intent = new Intent(SMS_KodActivity.this.getBaseContext(),MotoRouterActivity.class);
			      startActivity(intent);
			      finish();
                 
              }
          });
         AlertDialog alertdialogOk = builder.create();  
         dialog=alertdialogOk;
      	 	break;  

       
       // Ids that neither the superclass nor this switch handles produce null, meaning no dialog
       // is created.
       default:
            dialog = null;
    	}
      return dialog;
   }
    
	
}
