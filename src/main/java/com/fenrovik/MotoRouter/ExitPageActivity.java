/*
 * Exit screen that shows the "MesErr" message text, calls LoadVerPr from Menu_Main, and closes
 * itself after a delay.
 */
package com.fenrovik.MotoRouter;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

public class ExitPageActivity extends Menu_Main{
	
	TextView MemoTxt ;
	
public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.exit_page);
   
        MemoTxt=(TextView)findViewById(R.id.MemoTxt);
        MemoTxt.setText(i.getStringExtra("MesErr"));
        
        LoadVerPr();       
        Handler handler = new Handler();
    	// finish() runs 10*1000 ms, or 10 seconds, after onCreate.
    	handler.postDelayed(new Runnable() {
    		public void run() {	    	
    	    	ExitPageActivity.this.finish();
    		}
    	}, 10*1000);	               
        
}

}
