/*
 * Shows a confirm-or-message screen for one action flow, with the flow id and message type "1" or
 * "7" read from the launch intent. The type sets the title, and touch handlers on Cancel and OK
 * drive the screen. Pressing OK runs EduGo on a background thread, which sends the memo text and
 * the last stored position through GetWS_Str15. Back on the UI thread it reads eWS and
 * tableOsm_Str to either show an error or succeed. On success, type 7 closes with RESULT_Ok_MESAGE
 * and other types show a confirmation with RESULT_Ok_Exit.
 */
package com.fenrovik.MotoRouter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ActionMesageDialogActivity  extends Menu_Main {
	String ActionFlowID,MesType_ID;
	Button Cancel_but,Ok_But;
	TextView MemoTxt;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_mesage_dialog);
        ActionFlowID = i.getStringExtra("getAcFl_ID");
        // If the getMesType_ID extra is absent, MesType_ID is null and every equalsIgnoreCase call
        // on it below throws NullPointerException.
        MesType_ID=i.getStringExtra("getMesType_ID");
        if (MesType_ID.equalsIgnoreCase("1"))
       	    this.setTitle("Передать статус 'Выехал'?");
        if (MesType_ID.equalsIgnoreCase("7"))
         	this.setTitle("Сообщение");
        MemoTxt=(TextView) findViewById(R.id.MemoTxt);
        Cancel_but = (Button) findViewById(R.id.Cancel_But);
        Cancel_but.setVisibility(View.VISIBLE);
        // Reacts to the raw press, not a click: ACTION_DOWN turns the button orange and finishes
        // at once, ACTION_UP restores the background, and any other action returns false so the
        // event is not consumed.
        Cancel_but.setOnTouchListener(new Button.OnTouchListener() {
     	   @Override
     	   public boolean onTouch(View v, MotionEvent me) {
     		  if (me.getAction()==MotionEvent.ACTION_DOWN){
     			 Cancel_but.setBackgroundColor(Color.argb(255, 255, 153, 51));
     			 finish();
     		  }else
     		  if (me.getAction()==MotionEvent.ACTION_UP){
     			 Cancel_but.setBackgroundResource(R.layout.bg_but_pan_off);
     		  }else{
     			  return false;  
     		  }        
     		return true;  
     	   }
     	});
        
        Ok_But = (Button) findViewById(R.id.Ok_But);
        Ok_But.setOnTouchListener(new Button.OnTouchListener() {
     	   @Override
     	   public boolean onTouch(View v, MotionEvent me) {
     		  // OK also fires on ACTION_DOWN, so each press sends a new request; only types 1 and
     		  // 7 send anything, and the type is passed as the action sub-type.
     		  if (me.getAction()==MotionEvent.ACTION_DOWN){
     			  Ok_But.setBackgroundColor(Color.argb(255, 255, 153, 51));
     			 if (MesType_ID.equalsIgnoreCase("1"))
     				EduGo("1");
     			 if (MesType_ID.equalsIgnoreCase("7"))
     				EduGo("7");
     		  }else
     		  if (me.getAction()==MotionEvent.ACTION_UP){
     			 Ok_But.setBackgroundResource(R.layout.bg_but_pan_off);
     		  }else{
     			  return false;  
     		  }        
     		return true;  
     	   }
     	});
    }
    
    private void EduGo(final String ActionSubTypeID){
    	// The Handler is created on the calling UI thread, so runnables posted from the worker run
    	// there, where the dialogs can be shown.
    	final Handler mHandler = new Handler();
       	final ProgressDialog di=ProgressDialog.show(this, "", "Запрос к серверу ...", true);
  	    Thread mThread = new Thread() {
   		    @Override
   		    public void run() {
   		    	mHandler.post(new Runnable() {public void run() {  } });
                 try {
		    	    // Position comes from the lngs/lats/accs preferences that DeltaService writes;
		    	    // "-1" is sent for any key never stored.
		    	    String iX= prefs.getString("lngs", "-1");
	                String iY= prefs.getString("lats", "-1");
	                String accs= prefs.getString("accs", "-1");
	                final String  Memo=MemoTxt.getText().toString();
	                
	                // Exceptions here are only printed, so the posted result step still runs,
	                // dismisses the progress dialog and reads whatever eWS and tableOsm_Str hold.
	                GetWS_Str15("F32",ActionFlowID,ActionSubTypeID,Memo,	                		
	                		iX,iY,accs,"","","","iX", "iY","");
	                
			    } catch (Exception e) {
				    e.printStackTrace();
			    }
			
	       	    mHandler.post(new Runnable() {
   	   		   public void run() {
   	   			 di.dismiss();
   	   			 // Checks are ordered: a non-null eWS wins, then tableOsm_Str equal to "True" in
   	   			 // any case counts as success, and anything else is shown as a failure with its
   	   			 // text.
   	   			 if (eWS!=null){
 			     	 ErrorDIALOGsetMessage=myError(eWS.toString());
     	             showDialog(Error_DIALOG);
     			 }else
    			 if(tableOsm_Str.equalsIgnoreCase("True")) {
    				 if (MesType_ID.equalsIgnoreCase("7")){
    					 ActionMesageDialogActivity.this.setResult(RESULT_Ok_MESAGE);
                         ActionMesageDialogActivity.this.finish();
    				 }else{
    					 ActionMesageDialogActivity.this.setResult(RESULT_Ok_Exit);
                         ErrorDIALOGsetMessage="Информация передана.";
                         showDialog(Error_DIALOG_AND_EXIT);
    				 }
    			    
    			 }else{
    				 ErrorDIALOGsetMessage="Ошибка. Информация НЕ передана. "+myError(tableOsm_Str);
 	                 showDialog(Error_DIALOG); 
    			 }
   	   		   }
			});
   		    }
  	    };
  	    mThread.start();
    }
    
    @Override
	public Dialog onCreateDialog(int id) {
		// The superclass gets the first chance to build the dialog; only when it returns null is
		// EduGo_YesNo_DIALOG built here, and other ids yield null.
		Dialog dialog = super.onCreateDialog(id);
		if (dialog==null){			
			AlertDialog.Builder ChekIn_YesNoDialog;
			switch(id) {
			case EduGo_YesNo_DIALOG:
				ChekIn_YesNoDialog = new AlertDialog.Builder(this);
				ChekIn_YesNoDialog.setTitle("Motocitizen");
				ChekIn_YesNoDialog.setMessage("Передать статус 'Выехал'?");
				 ChekIn_YesNoDialog.setPositiveButton("Да", 
						 new DialogInterface.OnClickListener() {
							  public void onClick(DialogInterface dialog, int which) {		 
		  
							  }
						  });
				  ChekIn_YesNoDialog.setNegativeButton("Нет", 
						  new DialogInterface.OnClickListener() {
							  public void onClick(DialogInterface dialog, int which) {
			   
							  }
						  });				         
				  dialog = ChekIn_YesNoDialog.create();
			    break;
			default:
				dialog = null;
	    	break;}
	    }
	return dialog;
	}
}
