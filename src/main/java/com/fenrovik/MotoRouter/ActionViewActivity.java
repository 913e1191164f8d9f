/*
 * Shows one event whose details come in as extras read through i.getStringExtra, and lets the user
 * act on it. The user can open the location in a map app, dial the phone, send status changes to a
 * web service and browse three server lists. onCreate fills the header, wires the touch listeners
 * and adapters, then ActionStatus decides which action buttons to reveal. The lists share one
 * loading pattern: a worker thread calls GetWS, and a Handler posts a *_WS_end method back to the
 * UI thread, which refills an ArrayList and notifies its adapter. Status changes use the same
 * thread-then-post pattern with GetWS_Str15 and finish the activity on success, while hide and ban
 * from the context menu reload whichever list is visible.
 */
package com.fenrovik.MotoRouter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * Shared state comes from Menu_Main: prefs, IsRegist, eWS, tableOsm, tableOsm_Str,
 * ErrorDIALOGsetMessage, the result codes and the dialog ids. After each server call, the code
 * here reads those inherited fields instead of a returned value.
 */
public class ActionViewActivity extends Menu_Main
{
    /**
     * aa adapts EdutAL for Switch2_ListView, aa1 adapts NaMesteAL for Switch1_ListView and aa3
     * adapts MesAL for Switch3_ListView, so the digits do not match the switch numbers. Each
     * adapter must be notified after its list is refilled.
     */
    EdutItemAdapter aa;
    EdutItemAdapter aa1;
    EdutItemAdapter aa3;

    TextView TimeTxt, StatusTxt, MyStatusTxt,
  		 NikTxt, TypeActionTxt, MemoTxt, DistanceTxt, TypeActionTxt1, TypeActionTxt2;  
    /**
     * ActionFlowID identifies the event in every list and status call made from this screen.
     * ActionType is compared, ignoring case, with fixed type names to relabel or hide the extra
     * detail rows.
     */
    String ActionFlowID, ActionType;  
    Button Map_but, Call_but, Edu_but, Na_Meste_but, Mes_but, Fin_but, Cancel_but;
    
    TableRow TypeAction1_TableRow, TypeAction2_TableRow, MyStatusTableRow;
    TextView TypeActionLbl1;
    
    ProgressBar Switch2_ProgressBar;
    LinearLayout Switch1_Layout, Switch2_Layout, Switch3_Layout;
    TextView NoRecordTxt;
    Button Switch1_But, Switch2_But, Switch3_But;
    ListView Switch1_ListView, Switch2_ListView, Switch3_ListView;
    
    /**
     * Backing lists for the three tabs. The *_WS_end methods clear and refill them in place, so
     * the adapters built over them in onCreate keep working on the same objects.
     */
    ArrayList<Osmotry> EdutAL = new ArrayList<Osmotry>();
    ArrayList<Osmotry> NaMesteAL = new ArrayList<Osmotry>();
    ArrayList<Osmotry> MesAL = new ArrayList<Osmotry>();
    
    /**
     * Row chosen in the context menu. onContextItemSelected sets it, and the hide and ban dialog
     * buttons read its getAcFl_ID when the user confirms.
     */
    public Osmotry selectedOsmotr;
    /**
     * Rebuilt on each menu choice and copied into the cached dialog by onPrepareDialog.
     */
    String sMes; //Сообщение в контекстное меню
    /**
     * These two values serve twice: as the order of context menu items, which
     * onContextItemSelected switches on, and as showDialog ids. They must stay distinct from the
     * other dialog ids, because all of them share the switch in onCreateDialog.
     */
    private static final int MENU_CMD_HIDE = 1003;
    private static final int MENU_CMD_BAN  = 1004;
    
    /**
     * The many extras read below have string methods called on them directly, so each expected
     * extra must be present when this screen starts, or onCreate throws NullPointerException.
     */
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_view); 
        
        
        Registred_Chek(this);
        //Регистрация
        
        ActionFlowID = i.getStringExtra("getAcFl_ID");
        ActionType = i.getStringExtra("getActionType"); 
        
        TimeTxt =  (TextView)findViewById(R.id.TimeTxt);      
        StatusTxt =  (TextView)findViewById(R.id.StatusTxt);
        // By default only the start time is shown. A non-empty getDateFin turns it into a range
        // and replaces the in-progress status, e.g. "10:00" and "11:30" give "10:00 - 11:30".
        String TimeStr = i.getStringExtra("getTime");
        String StatusStr = "В процессе";
        if (i.getStringExtra("getDateFin").length()>0)
        {
        	TimeStr = TimeStr+" - "+ i.getStringExtra("getDateFin");
        	StatusStr = "Отбой";
        }
        TimeTxt.setText(TimeStr);
        // A status id of "-1" overrides both status texts and is shown in red. The status goes
        // through Html.fromHtml so that the font tag renders instead of appearing literally.
        if (i.getStringExtra("getActionStatusID").equals("-1"))
        	StatusStr="<font color='#FF0000'>Скрыто</font>";
        StatusTxt.setText(Html.fromHtml(StatusStr));
        
        MyStatusTxt =  (TextView)findViewById(R.id.MyStatusTxt);   
        
       
        NikTxt =  (TextView)findViewById(R.id.NikTxt);      
        // The nickname extra may carry HTML markup, so it is rendered rather than shown raw.
        NikTxt.setText(Html.fromHtml(i.getStringExtra("getNik")));
        
        TypeActionTxt =  (TextView)findViewById(R.id.TypeActionTxt);      
        TypeActionTxt.setText(i.getStringExtra("getActionType")+" - "+ i.getStringExtra("getActionType1"));
        
        TypeActionTxt1 =  (TextView)findViewById(R.id.TypeActionTxt1);      
        TypeActionTxt1.setText(i.getStringExtra("getActionType2"));
        
        TypeActionLbl1=(TextView)findViewById(R.id.TypeActionLbl1);
        TypeAction1_TableRow =(TableRow)findViewById(R.id.TypeAction1_TableRow);
        // Exact type names, compared ignoring case, relabel the first extra row or hide it. Any
        // other type leaves that row as the layout set it.
        if (ActionType.equalsIgnoreCase("ДТП"))   {TypeActionLbl1.setText("Пострад.");}
        if (ActionType.equalsIgnoreCase("Поломка"))   {TypeActionLbl1.setText("Что нужно");}
        // For these types the first extra row is hidden.
        if (ActionType.equalsIgnoreCase("Угон"))   {TypeAction1_TableRow.setVisibility(View.GONE);}
        if (ActionType.equalsIgnoreCase("Прочее"))   {TypeAction1_TableRow.setVisibility(View.GONE);}
        
        TypeActionTxt2 =  (TextView)findViewById(R.id.TypeActionTxt2);      
        TypeActionTxt2.setText(i.getStringExtra("getActionType3"));
        TypeAction2_TableRow =(TableRow)findViewById(R.id.TypeAction2_TableRow);
        // Only this type turns on the second extra row; for every other type it keeps its layout
        // visibility.
        if (ActionType.equalsIgnoreCase("ДТП"))   {TypeAction2_TableRow.setVisibility(View.VISIBLE);}
        
        MemoTxt =  (TextView)findViewById(R.id.MemoTxt);      
        MemoTxt.setText(i.getStringExtra("getMemo"));
        
        DistanceTxt =  (TextView)findViewById(R.id.DistanceTxt);      
        // Distance in kilometres followed by the address, both taken straight from the extras.
        DistanceTxt.setText(i.getStringExtra("getDistance")+" км "+i.getStringExtra("getsAddr"));
        
        //Button
        Map_but =(Button)findViewById(R.id.Map_but);
        // Every button below follows one pattern. ACTION_DOWN paints it orange and performs the
        // action at once, ACTION_UP restores the pan background, and any other action returns
        // false so the event is not consumed.
        Map_but.setOnTouchListener(new View.OnTouchListener() 
	    {      
	    	public boolean onTouch(View v, MotionEvent me) 
	        {                  
	    		if(me.getAction() == MotionEvent.ACTION_DOWN)
                {
	    		   Map_but.setBackgroundColor(Color.argb(255, 255, 153, 51));
                   
	    		   // Builds a geo URI that asks a map app to search at the point, latitude first.
	    		   // For example, lat 55.7 and lng 37.6 give geo:0,0?q=55.7,37.6.
	    		   String lng = i.getStringExtra("Lng");
	    		   String lat = i.getStringExtra("Lat");
	    		   String uri="geo:0,0?q="+lat+","+lng;
	    			Intent intent= new Intent(
	    			       android.content.Intent.ACTION_VIEW, 
	    					Uri.parse(uri));
	    				 
	    				// startActivity throws when no installed app handles the geo intent. The
	    				// catch turns that into the error dialog instead of a crash.
	    				try 
	    				{
		    				startActivity(intent);
		                } catch (Exception e) 
		                {
		                	ErrorDIALOGsetMessage="У Вас не установлена ни одна картографическая программа, принимающая координаты. Установите, например, Яндекс Карты и нажмите кнопку снова.";
		                	showDialog(Error_DIALOG);
		                }
                }
                else if(me.getAction() == MotionEvent.ACTION_UP)
                {
                	Map_but.setBackgroundResource(R.layout.bg_but_pan_off);
                }
                else  { return false; }
                return true;
	        }
	    });
        
        
        
        
        Call_but =(Button)findViewById(R.id.Call_but);
        Call_but.setOnTouchListener(new View.OnTouchListener() 
	    {      
	    	public boolean onTouch(View v, MotionEvent me) 
	        {                  
	    		if(me.getAction() == MotionEvent.ACTION_DOWN)
                {
	    			Call_but.setBackgroundColor(Color.argb(255, 255, 153, 51));
	    			// ACTION_DIAL only opens the dialer with the number filled in; the user still
	    			// places the call. The phone extra is trimmed first, e.g. " 123 " becomes
	    			// tel:123.
	    			String uri = "tel:" + i.getStringExtra("getPhone").trim() ;
	    	        Intent intent = new Intent(Intent.ACTION_DIAL);
	    	        intent.setData(Uri.parse(uri));
	    	        startActivity(intent); 
                	
                }
                else if(me.getAction() == MotionEvent.ACTION_UP)
                {
                	Call_but.setBackgroundResource(R.layout.bg_but_pan_off);
                	
                }
                else  { return false; }
                return true;
	        }
	    });
        
        
        
        Edu_but =(Button)findViewById(R.id.Edu_but);
        Edu_but.setOnTouchListener(new View.OnTouchListener() 
	    {      
	    	public boolean onTouch(View v, MotionEvent me) 
	        {                  
	    		if(me.getAction() == MotionEvent.ACTION_DOWN)
                {
	    			Edu_but.setBackgroundColor(Color.argb(255, 255, 153, 51));
	    			// Opens the message screen for a result with type "1". Its outcome returns
	    			// through onActivityResult.
	    			Intent igoForm = new Intent(ActionViewActivity.this, ActionMesageDialogActivity.class);
	                igoForm.putExtra("getAcFl_ID", ActionFlowID);
	                igoForm.putExtra("getMesType_ID", "1"); //1 - Едут
	                ActionViewActivity.this.startActivityForResult(igoForm,Action_Mesage_Activity);
                }
                else if(me.getAction() == MotionEvent.ACTION_UP)
                {
                	Edu_but.setBackgroundResource(R.layout.bg_but_pan_off);
                	
                }
                else  { return false; }
                return true;
	        }
	    });
        
        Na_Meste_but=(Button)findViewById(R.id.Na_Meste_but);
        Na_Meste_but.setOnTouchListener(new View.OnTouchListener() 
	    {      
	    	public boolean onTouch(View v, MotionEvent me) 
	        {                  
	    		if(me.getAction() == MotionEvent.ACTION_DOWN)
                {
	    			Na_Meste_but.setBackgroundColor(Color.argb(255, 255, 153, 51));
                	
	    			// The arrival status is offered only near the event. The distance extra is
	    			// parsed as kilometres and must be below 2: "1.5" opens the confirmation,
	    			// while "2" or "3.4" shows the error. The extra must parse as a double, or
	    			// NumberFormatException is thrown.
	    			Double KM=Double.parseDouble(i.getStringExtra("getDistance"));
	    			if (KM<2)
                	{
                		showDialog(Na_Meste_YesNo_DIALOG);
                	}
                	else 
                	{
                		ErrorDIALOGsetMessage="Ваша дистанция до события больше 2 км, отметить статус На месте нельзя.";
    				 	showDialog(Error_DIALOG);
                	}
                }
                else if(me.getAction() == MotionEvent.ACTION_UP)
                {
                	Na_Meste_but.setBackgroundResource(R.layout.bg_but_pan_off);
                	
                }
                else  { return false; }
                return true;
	        }
	    });
        
        Mes_but=(Button)findViewById(R.id.Mes_but);
        // Unlike the other action buttons, which ActionStatus reveals case by case, this one is
        // set visible unconditionally.
        Mes_but.setVisibility(View.VISIBLE);
        Mes_but.setOnTouchListener(new View.OnTouchListener() 
	    {      
	    	public boolean onTouch(View v, MotionEvent me) 
	        {                  
	    		if(me.getAction() == MotionEvent.ACTION_DOWN)
                {
	    			Mes_but.setBackgroundColor(Color.argb(255, 255, 153, 51));
	    			Intent igoForm = new Intent(ActionViewActivity.this, ActionMesageDialogActivity.class);
	                igoForm.putExtra("getAcFl_ID", ActionFlowID);
	                // Same message screen as Edu_but, but with message type "7".
	                igoForm.putExtra("getMesType_ID", "7");
	                ActionViewActivity.this.startActivityForResult(igoForm,Action_Mesage_Activity);
                }
                else if(me.getAction() == MotionEvent.ACTION_UP)
                {
                	Mes_but.setBackgroundResource(R.layout.bg_but_pan_off);
                	
                }
                else  { return false; }
                return true;
	        }
	    });
        
        Fin_but=(Button)findViewById(R.id.Fin_but);
        Fin_but.setOnTouchListener(new View.OnTouchListener() 
	    {      
	    	public boolean onTouch(View v, MotionEvent me) 
	        {                  
	    		if(me.getAction() == MotionEvent.ACTION_DOWN)
                {
	    			Fin_but.setBackgroundColor(Color.argb(255, 255, 153, 51));
	    			// The finish status is sent only after the user confirms in Fin_YesNo_DIALOG,
	    			// whose positive button calls Fin.
	    			showDialog(Fin_YesNo_DIALOG);
                }
                else if(me.getAction() == MotionEvent.ACTION_UP)
                {
                	Fin_but.setBackgroundResource(R.layout.bg_but_pan_off);
                	
                }
                else  { return false; }
                return true;
	        }
	    });
        
        // The three switch layouts act as tabs. After any switch tap only one of them is VISIBLE,
        // and Get_selectedOsmotr and GetWS_X rely on that to find the active list.
        Switch1_Layout=(LinearLayout)findViewById(R.id.Switch1_Layout);
        Switch2_Layout=(LinearLayout)findViewById(R.id.Switch2_Layout);
        Switch3_Layout=(LinearLayout)findViewById(R.id.Switch3_Layout);
        Switch2_ProgressBar = (ProgressBar)findViewById(R.id.Switch2_ProgressBar);
        
        Switch1_But=(Button)findViewById(R.id.Switch1_But);
        Switch2_But=(Button)findViewById(R.id.Switch2_But);
        Switch3_But=(Button)findViewById(R.id.Switch3_But);
        
        // A switch tap splits its work across the touch. ACTION_DOWN starts the load, or only
        // shows NoRecordTxt when the count extra is "0"; ACTION_UP hides every tab and shows this
        // one. NoRecordTxt is assigned further down in onCreate, which works because touches
        // arrive only after onCreate returns.
        Switch1_But.setOnTouchListener(new View.OnTouchListener() 
	    {      
	    	public boolean onTouch(View v, MotionEvent me) 
	        {                  
	    		if(me.getAction() == MotionEvent.ACTION_DOWN)
                {
	    			Switch1_But.setBackgroundColor(Color.argb(255, 255, 153, 51));
	    			if (i.getStringExtra("getPriehali").equalsIgnoreCase("0"))
	                {NoRecordTxt.setVisibility(View.VISIBLE);}
	                else
	                {
	    			NaMesteGetWS();}
                }
                else if(me.getAction() == MotionEvent.ACTION_UP)
                {
                	Switch_But_Off();
                	Switch1_But.setBackgroundResource(R.layout.bg_but_swh_on);
                	Switch1_Layout.setVisibility(View.VISIBLE);
                }
                else  { return false; }
                return true;
	        }
	    });
        Switch2_But.setOnTouchListener(new View.OnTouchListener() 
	    {      
	    	public boolean onTouch(View v, MotionEvent me) 
	        {                  
	    		if(me.getAction() == MotionEvent.ACTION_DOWN)
                {
	    			Switch2_But.setBackgroundColor(Color.argb(255, 255, 153, 51));
	    			// A count of "0" skips the server call entirely, so an empty tab costs no
	    			// request.
	    			if (i.getStringExtra("getEdut").equalsIgnoreCase("0"))
	                {
	    				NoRecordTxt.setVisibility(View.VISIBLE);
	    			}
	                else
	                {
		    			EdutGetWS();
	                }
                }
                else if(me.getAction() == MotionEvent.ACTION_UP)
                {
                	Switch_But_Off();
                	Switch2_But.setBackgroundResource(R.layout.bg_but_swh_on); 
                	Switch2_Layout.setVisibility(View.VISIBLE);
                }
                else  { return false; }
                return true;
	        }
	    });
        Switch3_But.setOnTouchListener(new View.OnTouchListener() 
	    {      
	    	public boolean onTouch(View v, MotionEvent me) 
	        {                  
	    		if(me.getAction() == MotionEvent.ACTION_DOWN)
                {
	    			Switch3_But.setBackgroundColor(Color.argb(255, 255, 153, 51));
	    			if (i.getStringExtra("getMesage").equalsIgnoreCase("0"))
	                {NoRecordTxt.setVisibility(View.VISIBLE);}
	                else
	                {
	    			MesGetWS();}
                }
                else if(me.getAction() == MotionEvent.ACTION_UP)
                {
                	// Switch3 reuses ShowMesages for its tab change; it performs the same steps
                	// that Switch1 and Switch2 write out inline.
                	ShowMesages();
                }
                else  { return false; }
                return true;
	        }
	    });
        
        // Tab captions show the counts passed in. The same extras decide, in the listeners above,
        // whether a tap loads anything.
        Switch1_But.setText("На месте "+i.getStringExtra("getPriehali"));
        Switch2_But.setText("Едут "+i.getStringExtra("getEdut"));
        Switch3_But.setText("Сообщ. "+i.getStringExtra("getMesage"));
        
        Switch1_ListView = (ListView) findViewById(R.id.Switch1_ListView);
        Switch2_ListView = (ListView) findViewById(R.id.Switch2_ListView);
        Switch3_ListView = (ListView) findViewById(R.id.Switch3_ListView);
        
        NoRecordTxt = (TextView)findViewById(R.id.NoRecordTxt);  
        
        // All three adapters share the list_item_edut row layout.
        int layoutID = R.layout.list_item_edut;        
         
        aa = new EdutItemAdapter(this, layoutID, EdutAL);
        Switch2_ListView.setAdapter(aa);
        
        aa1 = new EdutItemAdapter(this, layoutID, NaMesteAL);
        Switch1_ListView.setAdapter(aa1);
        
        aa3 = new EdutItemAdapter(this, layoutID, MesAL);
        Switch3_ListView.setAdapter(aa3);
        
        MyStatusTableRow = (TableRow)findViewById(R.id.MyStatusTableRow);
        
        // Must run after every button and MyStatusTableRow have been found, since it only toggles
        // their visibility.
        ActionStatus();	
        
        //Контекстное меню только при наличии статуса участника
        if (Integer.parseInt(prefs.getString("MemberStatusID", "0"))>0) 
 		   {
         	// MemberStatusID is stored as a string and parsed. With the default "0", the lists get
         	// no context menu, so hide and ban cannot be reached.
         	registerForContextMenu(Switch1_ListView);  
         	registerForContextMenu(Switch2_ListView);  
         	registerForContextMenu(Switch3_ListView);  
         }
    }
    
    /**
     * Resets all three switch buttons and hides all three tabs. Callers then turn one back on,
     * which keeps the one-visible-tab rule.
     */
    private void Switch_But_Off()
    {
    	
    	Switch1_But.setBackgroundResource(R.layout.bg_but_swh_off);
    	Switch2_But.setBackgroundResource(R.layout.bg_but_swh_off); 
    	Switch3_But.setBackgroundResource(R.layout.bg_but_swh_off); 
    	
    	Switch1_Layout.setVisibility(View.GONE);
    	Switch2_Layout.setVisibility(View.GONE);
    	Switch3_Layout.setVisibility(View.GONE);
    }
    
    /**
     * Maps a row position to a row of whichever tab is visible, checking Switch1, Switch2 and
     * Switch3 in that order. Returns null when no tab is visible. The position must be valid for
     * that list, or get throws IndexOutOfBoundsException.
     */
    public Osmotry Get_selectedOsmotr(int info_position)
    {
    	Osmotry osm;
    	if (Switch1_Layout.getVisibility() == View.VISIBLE)
		{osm=NaMesteAL.get(info_position);}
		else
		{
			if (Switch2_Layout.getVisibility() == View.VISIBLE)
			{osm=EdutAL.get(info_position);}
			else
			{
				if (Switch3_Layout.getVisibility() == View.VISIBLE)
				{osm=MesAL.get(info_position);}
				else {osm=null;}
			}
		}
    	return osm;
    }
    
    /**
     * Reloads only the visible tab's list. It runs after a successful hide or ban so the change
     * shows without leaving the screen; with no tab visible, nothing is reloaded.
     */
    public void GetWS_X()
    {
    	//Обновим видимый список
    	if (Switch1_Layout.getVisibility() == View.VISIBLE)
    	{NaMesteGetWS();}
    	if (Switch2_Layout.getVisibility() == View.VISIBLE)
    	{EdutGetWS();}
    	if (Switch3_Layout.getVisibility() == View.VISIBLE)
    	{MesGetWS();}
    }
    
    /**
     * Makes the messages tab the active one without starting a load. Callers that need fresh data
     * call MesGetWS first, as onActivityResult does.
     */
    private void ShowMesages()
    {
    	Switch_But_Off();
    	Switch3_But.setBackgroundResource(R.layout.bg_but_swh_on); 
    	Switch3_Layout.setVisibility(View.VISIBLE);
    }
    
    
    // Сообщения
    private void MesGetWS()
    {
    	// No load starts unless IsRegist equals "Ok", ignoring case. The Handler is created here
    	// on the UI thread, so runnables posted to it from the worker run there and may touch
    	// views.
    	if (IsRegist.equalsIgnoreCase("Ok"))
        {
    		final Handler mHandler = new Handler();
    		
    		// All three lists use Switch2_ProgressBar as their loading indicator. NoRecordTxt
    		// stays hidden until the parsed result decides otherwise.
    		Switch2_ProgressBar.setVisibility(View.VISIBLE);
    		NoRecordTxt.setVisibility(View.GONE);  
    		 
    		new Thread() 
            {
             public void run() {
            	 mHandler.post(new Runnable() {public void run() {}});
            	 // The web call runs off the UI thread. An exception is only printed, and the
            	 // result runnable is still posted afterwards, so the parse step then sees
            	 // whatever eWS and tableOsm hold.
            	 try 
                 { GetWS("F83",ActionFlowID,"",""); }
             	 catch (Exception e) {e.printStackTrace(); }
            	  mHandler.post(
            	  new Runnable() 
            	  {
            		  public void run() 
            		  {
            			  // The order matters: refill the list, notify the adapter, then recompute
            			  // the ListView height from its new children.
            			  MesWS_end("");
            			  aa3.notifyDataSetChanged();
            			  Switch2_ProgressBar.setVisibility(View.INVISIBLE);
            			 
            			  Utility.setListViewHeightBasedOnChildren(Switch3_ListView);
            		  }
            	  });
             }
             }.start(); 
        }
    }   

    /**
     * Clears MesAL first, so an error or an empty answer leaves no stale rows. When eWS is set,
     * only the error dialog is shown. Otherwise each property of tableOsm is cast to a SoapObject
     * row and read by key through cs.
     */
    private void MesWS_end(String MyDate)
    {
    	MesAL.clear();        
        
        if (IsRegist.equalsIgnoreCase("Ok"))
        {    
            if(eWS != null ) 
            {
            	ErrorDIALOGsetMessage=myError(eWS.toString());
            	showDialog(Error_DIALOG); 
            }
            else
            {
            	int RowCount=tableOsm.getPropertyCount();
            	if (RowCount>0)
                {
                     for (int x=0;x<RowCount;x++)  
                     {
                     	SoapObject tr=(SoapObject)tableOsm.getProperty(x);
                     	// Values longer than five characters keep only their first five, e.g.
                     	// "14:05:33" becomes "14:05". Shorter values pass through unchanged.
                     	String TimePl=cs(tr,"TI"); 
         	        	if (TimePl.length()>5) {TimePl=TimePl.substring(0, 5);}
         	        	//Выведем только полученные строки
         	        	if (cs(tr,"NI").length()>0)
                     	{
                     		// Only rows with a non-empty NI are kept. A non-empty table can
                     		// therefore still give an empty list, and NoRecordTxt then stays
                     		// hidden because only a RowCount of 0 shows it. The Osmotry arguments
                     		// are positional, and the blank ones are left empty for these rows.
                     		Osmotry osm=new Osmotry(cs(tr,"AFID"),TimePl,cs(tr,"NI"),
                                	cs(tr,"T"),cs(tr,"ST"),"","","",
                                	"",cs(tr,"ME"),cs(tr,"iY"),cs(tr,"iX"),cs(tr,"DI"),"","","",
                                	"","",cs(tr,"US"),
                            		"","");
                     		MesAL.add(osm);  
                     	}
                     }
            		// The ListView is made visible only when the server returned rows.
            		Switch3_ListView.setVisibility(View.VISIBLE);
                }
                else
                {NoRecordTxt.setVisibility(View.VISIBLE);}
            	
            }
        }
    }
    
    
    
    
    
    // Уже на месте
    private void NaMesteGetWS()
    {
    	// Same flow as MesGetWS, but with service code F81. It fills NaMesteAL through aa1 and
    	// resizes Switch1_ListView when done.
    	if (IsRegist.equalsIgnoreCase("Ok"))
        {
    		final Handler mHandler = new Handler();
    		
    		Switch2_ProgressBar.setVisibility(View.VISIBLE);
    		NoRecordTxt.setVisibility(View.GONE);  
    		 
    		new Thread() 
            {
             public void run() {
            	 mHandler.post(new Runnable() {public void run() {}});
            	 try 
                 { GetWS("F81",ActionFlowID,"",""); }
             	 catch (Exception e) {e.printStackTrace(); }
            	  mHandler.post(
            	  new Runnable() 
            	  {
            		  public void run() 
            		  {
            			  NaMesteWS_end("");
            			  aa1.notifyDataSetChanged();
            			  Switch2_ProgressBar.setVisibility(View.INVISIBLE);
            			 
            			  Utility.setListViewHeightBasedOnChildren(Switch1_ListView);
            		  }
            	  });
             }
             }.start(); 
        }
    }   

    /**
     * Same parsing as MesWS_end, but into NaMesteAL. Switch1_ListView is shown only when rows
     * arrived.
     */
    private void NaMesteWS_end(String MyDate)
    {
    	NaMesteAL.clear();        
        
        if (IsRegist.equalsIgnoreCase("Ok"))
        {    
            if(eWS != null ) 
            {
            	ErrorDIALOGsetMessage=myError(eWS.toString());
            	showDialog(Error_DIALOG); 
            }
            else
            {
            	int RowCount=tableOsm.getPropertyCount();
            	if (RowCount>0)
                {
                     for (int x=0;x<RowCount;x++)  
                     {
                     	SoapObject tr=(SoapObject)tableOsm.getProperty(x);
                     	String TimePl=cs(tr,"TI"); 
         	        	if (TimePl.length()>5) {TimePl=TimePl.substring(0, 5);}
         	        	//Выведем только полученные строки
         	        	if (cs(tr,"NI").length()>0)
                     	{
                     		Osmotry osm=new Osmotry(cs(tr,"AFID"),TimePl,cs(tr,"NI"),
                                	cs(tr,"T"),cs(tr,"ST"),"","","",
                                	"",cs(tr,"ME"),cs(tr,"iY"),cs(tr,"iX"),cs(tr,"DI"),"","","",
                                	"","",cs(tr,"US"),
                            		"","");
                     		NaMesteAL.add(osm);  
                     	}
                     }
            		Switch1_ListView.setVisibility(View.VISIBLE);
                }
                else
                {NoRecordTxt.setVisibility(View.VISIBLE);}
            	
            }
        }
    }
    
    
    
    // Список едущих
    private void EdutGetWS()
    {
    	// Same flow as MesGetWS, but with service code F82. It fills EdutAL through aa and resizes
    	// Switch2_ListView.
    	if (IsRegist.equalsIgnoreCase("Ok"))
        {
    		final Handler mHandler = new Handler();
    		
    		Switch2_ProgressBar.setVisibility(View.VISIBLE);
    		NoRecordTxt.setVisibility(View.GONE);  
    		 
    		new Thread() 
            {
             public void run() {
            	 mHandler.post(new Runnable() {public void run() {}});
            	 try 
                 { GetWS("F82",ActionFlowID,"",""); }
             	 catch (Exception e) {e.printStackTrace(); }
            	  mHandler.post(
            	  new Runnable() 
            	  {
            		  public void run() 
            		  {
            			  EdutWS_end("");
            			  aa.notifyDataSetChanged();
            			  Switch2_ProgressBar.setVisibility(View.INVISIBLE);
            			 
            			  Utility.setListViewHeightBasedOnChildren(Switch2_ListView);
            		  }
            	  });
             }
             }.start(); 
        }
    }   

    /**
     * Same parsing as MesWS_end, but into EdutAL. Switch2_ListView is shown only when rows
     * arrived.
     */
    private void EdutWS_end(String MyDate)
    {
    	EdutAL.clear();        
        
        if (IsRegist.equalsIgnoreCase("Ok"))
        {    
            if(eWS != null ) 
            {
            	ErrorDIALOGsetMessage=myError(eWS.toString());
            	showDialog(Error_DIALOG); 
            }
            else
            {
            	int RowCount=tableOsm.getPropertyCount();
            	if (RowCount>0)
                {
                     for (int x=0;x<RowCount;x++)  
                     {
                     	SoapObject tr=(SoapObject)tableOsm.getProperty(x);
                     	String TimePl=cs(tr,"TI"); 
         	        	if (TimePl.length()>5) {TimePl=TimePl.substring(0, 5);}
         	        	//Выведем только полученные строки
         	        	if (cs(tr,"NI").length()>0)
                     	{
                     		Osmotry osm=new Osmotry(cs(tr,"AFID"),TimePl,cs(tr,"NI"),
                                	cs(tr,"T"),cs(tr,"ST"),"","","",
                                	"",cs(tr,"ME"),cs(tr,"iY"),cs(tr,"iX"),cs(tr,"DI"),"","","",
                                	"","",cs(tr,"US"),
                            		"","");
                     		EdutAL.add(osm);  
                     	}
                     }
            		Switch2_ListView.setVisibility(View.VISIBLE);
                }
                else
                {NoRecordTxt.setVisibility(View.VISIBLE);}
            	
            }
        }
    }
    
    
	    
    /**
     * Picks the action buttons from who the user is and how far along they are. Inside the
     * branches it only ever sets VISIBLE, so a button not reached keeps its layout visibility. The
     * finished check runs last and can undo what the branches set.
     */
    private void ActionStatus()
    {
    	// The creator is recognised by comparing getNikStrong with the stored userNik, ignoring
    	// case. The creator only ever gets Fin_but here, and only while getDateFin is empty.
    	if (i.getStringExtra("getNikStrong").equalsIgnoreCase(prefs.getString("userNik", ""))) //Мой создатель
    	{
    		if (i.getStringExtra("getDateFin").length() <1) //И событие не завершено
        	{ Fin_but.setVisibility(View.VISIBLE); }
    	}
    	else //Я в чужом событии
    	{
				// For someone else's event, any member status above 0 also allows finishing while
				// the event is unfinished.
				if (Integer.parseInt(prefs.getString("MemberStatusID", "0"))>0 
	        			&& i.getStringExtra("getDateFin").length()<1) 
				{ Fin_but.setVisibility(View.VISIBLE); } //Еще не завершено по дате завершения
				
				//Не еду, не на месте
				if (i.getStringExtra("getEdutYa").equalsIgnoreCase("0") && i.getStringExtra("getPriehalYa").equalsIgnoreCase("0"))
	        	{ Edu_but.setVisibility(View.VISIBLE); }
				
				//Отмечены Еду, но не на месте
				if (i.getStringExtra("getEdutYa").equalsIgnoreCase("1") && i.getStringExtra("getPriehalYa").equalsIgnoreCase("0")) 
				{
					// getEdutYa "1" with getPriehalYa "0" offers the arrival button and shows the
					// user's own status row in red.
					Na_Meste_but.setVisibility(View.VISIBLE);
					
					MyStatusTableRow.setVisibility(View.VISIBLE);
	        		MyStatusTxt.setText("Еду");
	        		MyStatusTxt.setTextColor(Color.RED);
	        		}
	        	//Отметим мой статус На месте
				if (i.getStringExtra("getPriehalYa").equalsIgnoreCase("1"))
	        	{
					// getPriehalYa "1" shows the status row in green regardless of getEdutYa. It
					// also lets an arrived user finish an event that is still open.
					MyStatusTableRow.setVisibility(View.VISIBLE);
					MyStatusTxt.setText("На месте");
	        		MyStatusTxt.setTextColor(Color.rgb(0x00, 0x7E, 0));
					
					if (i.getStringExtra("getDateFin").length() <1) //Не завершено
		        	{ Fin_but.setVisibility(View.VISIBLE); }
	        	}
    	}
    	
    	if (i.getStringExtra("getDateFin").length() >0) //Завершено
    	{ 
    		// These hides run after every branch, so a finished event ends with both Edu_but and
    		// Call_but gone whatever role the user has.
    		Edu_but.setVisibility(View.GONE);
    		Call_but.setVisibility(View.GONE);
    	}
    }
    
    
    
    // Еду
    private void EduGo()
    {
    	
    	// Sends the going status with code F32, along with the last stored lngs, lats and accs
    	// from prefs; each defaults to "-1" when absent. A modal ProgressDialog covers the screen
    	// until the posted runnable dismisses it.
    	final Handler mHandler = new Handler();
 		final ProgressDialog di = ProgressDialog.show(this, "","Запрос к серверу ...", true);
 		
 		new Thread() 
        {
         public void run() {
        	 mHandler.post(new Runnable() {public void run() {}});
        	 try 
                {
        		String iX = prefs.getString("lngs", "-1");
				String iY = prefs.getString("lats", "-1");
				String accs = prefs.getString("accs", "-1");
        		String Memo = "";
        		GetWS_Str15("F32", ActionFlowID, "1", Memo, iX, iY, accs, "",  "", "", "iX","iY","");
        		
        	} catch (Exception e) {e.printStackTrace(); }
        	  mHandler.post(
        	  new Runnable() 
        	  {
        		  public void run() 
        		  {
        			  // If dismissing the progress dialog throws, the runnable returns before
        			  // reporting any result.
        			  try {di.dismiss();} catch (Exception e){ return;}
        			  if(eWS != null ) 
        	          {
        	          	ErrorDIALOGsetMessage=myError(eWS.toString());
        	          	showDialog(Error_DIALOG); 
        	          }
        	          else 
        	          {
        	              // Success means tableOsm_Str equals "True", ignoring case. The activity
        	              // then sets RESULT_Ok for its caller and finishes. On failure the screen
        	              // stays open and shows the server text passed through myError.
        	              if (tableOsm_Str.equalsIgnoreCase("True")) 
        	              {
        	              	ErrorDIALOGsetMessage="Информация передана.";
        	              	showDialog(Alert_DIALOG);
        	              	setResult(RESULT_Ok);
        	              	
        	              	finish();
        	              }
        	              else
        	              {
        	              	ErrorDIALOGsetMessage="Ошибка. Информация НЕ передана. "+myError(tableOsm_Str);
        	              	showDialog(Error_DIALOG);
        	              }
        	          }
        		  }
        	  });
         }
         }.start();
    		
    	}
    
    
    // Уже на месте
    private void Na_Meste()
    {
    	
    	// Same request as EduGo but with code F33. It is reached only through the confirmation
    	// that the under-2-km check opens.
    	final Handler mHandler = new Handler();
 		final ProgressDialog di = ProgressDialog.show(this, "","Запрос к серверу ...", true);
 		
 		new Thread() 
        {
         public void run() {
        	 mHandler.post(new Runnable() {public void run() {}});
        	 try 
                {
        		String iX = prefs.getString("lngs", "-1");
				String iY = prefs.getString("lats", "-1");
				String accs = prefs.getString("accs", "-1");
        		String Memo = "";
        		GetWS_Str15("F33", ActionFlowID, "1", Memo, iX, iY, accs, "",  "", "", "iX","iY","");
        		
        	} catch (Exception e) {e.printStackTrace(); }
        	  mHandler.post(
        	  new Runnable() 
        	  {
        		  public void run() 
        		  {
        			  try {di.dismiss();} catch (Exception e){ return;}
        			  if(eWS != null ) 
        	          {
        	          	ErrorDIALOGsetMessage=myError(eWS.toString());
        	          	showDialog(Error_DIALOG); 
        	          }
        	          else 
        	          {
        	              if (tableOsm_Str.equalsIgnoreCase("True")) 
        	              {
        	              	ErrorDIALOGsetMessage="Информация передана.";
        	              	showDialog(Alert_DIALOG);
        	              	setResult(RESULT_Ok);
        	              	
        	              	finish();
        	              }
        	              else
        	              {
        	              	ErrorDIALOGsetMessage="Ошибка. Информация НЕ передана. "+myError(tableOsm_Str);
        	              	showDialog(Error_DIALOG);
        	              }
        	          }
        		  }
        	  });
         }
         }.start();
    		
    	}
    
    
  
    
    
    // Фин
    private void Fin()
    {
    	
    	// Same request as EduGo but with code F34, reached from the Fin_YesNo_DIALOG confirmation.
    	final Handler mHandler = new Handler();
 		final ProgressDialog di = ProgressDialog.show(this, "","Запрос к серверу ...", true);
 		
 		new Thread() 
        {
         public void run() {
        	 mHandler.post(new Runnable() {public void run() {}});
        	 try 
                {
        		String iX = prefs.getString("lngs", "-1");
				String iY = prefs.getString("lats", "-1");
				String accs = prefs.getString("accs", "-1");
        		String Memo = "";
        		GetWS_Str15("F34", ActionFlowID, "1", Memo, iX, iY, accs, "",  "", "", "iX","iY","");
        		
        	} catch (Exception e) {e.printStackTrace(); }
        	  mHandler.post(
        	  new Runnable() 
        	  {
        		  public void run() 
        		  {
        			  try {di.dismiss();} catch (Exception e){ return;}
        			  if(eWS != null ) 
        	          {
        	          	ErrorDIALOGsetMessage=myError(eWS.toString());
        	          	showDialog(Error_DIALOG); 
        	          }
        	          else 
        	          {
        	              if (tableOsm_Str.equalsIgnoreCase("True")) 
        	              {
        	              	ErrorDIALOGsetMessage="Информация передана.";
        	              	showDialog(Alert_DIALOG);
        	              	setResult(RESULT_Ok);
        	              	
        	              	finish();
        	              }
        	              else
        	              {
        	              	ErrorDIALOGsetMessage="Ошибка. Информация НЕ передана. "+myError(tableOsm_Str);
        	              	showDialog(Error_DIALOG);
        	              }
        	          }
        		  }
        	  });
         }
         }.start();
    		
    	}
    
    
    //Прятание подсобытия
    private void HideSubAction(final String ActionFlowID)
    {
    	
    	// The parameter shadows the ActionFlowID field: it carries the chosen row's getAcFl_ID,
    	// not this screen's event. Only that id and "1" are sent with F91a, and an exception from
    	// the call is caught with no output.
    	final Handler mHandler = new Handler();
 		final ProgressDialog di = ProgressDialog.show(this, "","Запрос к серверу ...", true);
 		 
 		new Thread() 
        {
         public void run() {
        	 mHandler.post(new Runnable() {public void run() {}});
        	 try 
                {
        		GetWS_Str15("F91a", ActionFlowID, "1", "", "", "", "", "",  "", "", "iX","iY","");
        		
        	} catch (Exception e) {}
        	  mHandler.post(
        	  new Runnable() 
        	  {
        		  public void run() 
        		  {
        			  try {di.dismiss();} catch (Exception e){ return;}
        			  if(eWS != null ) 
        	          {
        	          	ErrorDIALOGsetMessage=myError(eWS.toString());
        	          	showDialog(Error_DIALOG); 
        	          }
        	          else 
        	          {
        	              if (tableOsm_Str.equalsIgnoreCase("True")) 
        	              {
        	              	// On success the screen stays open and the visible list reloads,
        	              	// instead of finishing as the status methods do.
        	              	GetWS_X();
        	              }
        	              else
        	              {
        	              	ErrorDIALOGsetMessage="Ошибка. Информация НЕ передана. "+myError(tableOsm_Str);
        	              	showDialog(Error_DIALOG);
        	              }
        	          }
        		  }
        	  });
         }
         }.start();
    		
    	}
    
    
    //Баним чувака
    private void BanUserOnSubAction(final String ActionFlowID)
    {
    	
    	// Mirrors HideSubAction with code F92a, again passing the selected row's id through the
    	// shadowing parameter.
    	final Handler mHandler = new Handler();
 		final ProgressDialog di = ProgressDialog.show(this, "","Запрос к серверу ...", true);
 		 
 		new Thread() 
        {
         public void run() {
        	 mHandler.post(new Runnable() {public void run() {}});
        	 try 
                {
        		GetWS_Str15("F92a", ActionFlowID, "1", "", "", "", "", "",  "", "", "iX","iY","");
        		
        	} catch (Exception e) {}
        	  mHandler.post(
        	  new Runnable() 
        	  {
        		  public void run() 
        		  {
        			  try {di.dismiss();} catch (Exception e){ return;}
        			  if(eWS != null ) 
        	          {
        	          	ErrorDIALOGsetMessage=myError(eWS.toString());
        	          	showDialog(Error_DIALOG); 
        	          }
        	          else 
        	          {
        	              if (tableOsm_Str.equalsIgnoreCase("True")) 
        	              {
        	              	GetWS_X(); 
        	              	
        	              }
        	              else
        	              {
        	              	ErrorDIALOGsetMessage="Ошибка. Информация НЕ передана. "+myError(tableOsm_Str);
        	              	showDialog(Error_DIALOG);
        	              }
        	          }
        		  }
        	  });
         }
         }.start();
    		
    	}
    
    
    /**
     * Menu_Main gets the first chance at every id; this switch only builds dialogs for ids where
     * it returned null. Every negative button here does nothing except let the dialog close.
     */
    public Dialog onCreateDialog(int id) 
    {
    	Dialog dialog=super.onCreateDialog( id);
    	if(dialog==null) {
	        switch (id) 
	        {
	         // Confirming calls EduGo; declining leaves everything unchanged.
	         case EduGo_YesNo_DIALOG: // Еду.
	              AlertDialog.Builder ChekIn_YesNoDialog=new AlertDialog.Builder(this);
	              ChekIn_YesNoDialog.setTitle("Motocitizen");
	              ChekIn_YesNoDialog.setMessage("Передать статус 'Выехал'?");
	              ChekIn_YesNoDialog.setPositiveButton("Да", new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int which){
	                		EduGo();
	                	}
	                });
	              ChekIn_YesNoDialog.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int which){
	                            // Закрываем окно
	                  } 
	              });
	              dialog=ChekIn_YesNoDialog.create();break;
	         // Reached from the arrival button's distance check; confirming calls Na_Meste.
	         case Na_Meste_YesNo_DIALOG: // Уже на месте.
	              AlertDialog.Builder Na_Meste_YesNoDialog=new AlertDialog.Builder(this);
	              Na_Meste_YesNoDialog.setTitle("Motocitizen");
	              Na_Meste_YesNoDialog.setMessage("Передать статус 'На месте'?");
	              Na_Meste_YesNoDialog.setPositiveButton("Да", new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int which){
	                		Na_Meste();
	                	}
	                });
	              Na_Meste_YesNoDialog.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int which){
	                            // Закрываем окно
	                  } 
	              });
	              dialog=Na_Meste_YesNoDialog.create();break;
	         case Fin_YesNo_DIALOG: // Фин.
	              AlertDialog.Builder Fin_YesNoDialog=new AlertDialog.Builder(this);
	              Fin_YesNoDialog.setTitle("Motocitizen");
	              Fin_YesNoDialog.setMessage("Передать статус 'Отбой'?");
	              Fin_YesNoDialog.setPositiveButton("Да", new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int which){
	                		Fin();
	                	}
	                });
	              Fin_YesNoDialog.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int which){
	                            // Закрываем окно
	                  } 
	              });
	              dialog=Fin_YesNoDialog.create();break;
	              
	              
	              // The hide and ban dialogs take their text from sMes. A managed dialog is built
	              // once and cached, so onPrepareDialog must refresh the message for rows chosen
	              // later.
	              case MENU_CMD_HIDE:
	            		AlertDialog.Builder HideYesNoDialog = new AlertDialog.Builder(this);
	                	HideYesNoDialog.setTitle(R.string.app_name);
	                	HideYesNoDialog.setMessage(sMes);
	    				HideYesNoDialog.setPositiveButton("Да", new DialogInterface.OnClickListener() 
	    				{
	    					public void onClick(DialogInterface dialog, int which) 
	    					{
	    						// Reads selectedOsmotr at click time, so it acts on the row most
	    						// recently chosen in the context menu.
	    						HideSubAction(selectedOsmotr.getAcFl_ID());
	    					}
	    				});
	    				HideYesNoDialog.setNegativeButton("Нет", new DialogInterface.OnClickListener() 
	    				{
	    					public void onClick(DialogInterface dialog, int which) 
	    					{// Закрываем окно
	    					}
	    				});
	    				
	    				dialog = HideYesNoDialog.create();
	    				break;
	    			case MENU_CMD_BAN:
	            		AlertDialog.Builder BanYesNoDialog = new AlertDialog.Builder(this);
	            		BanYesNoDialog.setTitle(R.string.app_name);
	                	BanYesNoDialog.setMessage(sMes);
	    				BanYesNoDialog.setPositiveButton("Да", new DialogInterface.OnClickListener() 
	    				{
	    					public void onClick(DialogInterface dialog, int which) 
	    					{
	    						BanUserOnSubAction(selectedOsmotr.getAcFl_ID());
	    					}
	    				});
	    				BanYesNoDialog.setNegativeButton("Нет", new DialogInterface.OnClickListener() 
	    				{
	    					public void onClick(DialogInterface dialog, int which) 
	    					{// Закрываем окно
	    					}
	    				});
	    				
	    				dialog = BanYesNoDialog.create();
	    				break;
	    			
	        // Ids unknown to both Menu_Main and this switch yield no dialog.
	        default: dialog = null;
	        }  }
	        return dialog;
       
	     }
	    
	    /**
	     * Runs before every showing of a managed dialog, which is why sMes is copied in here and
	     * not only in onCreateDialog. Other ids keep whatever text they were built with.
	     */
	    @Override
	    protected void onPrepareDialog(int id, Dialog dialog)     {
	        switch (id) 
	        {
	            case MENU_CMD_HIDE:
	            		((AlertDialog) dialog).setMessage(sMes);
	                break;
	            case MENU_CMD_BAN:
	            	((AlertDialog) dialog).setMessage(sMes);
	                break;
	        }
	    }
   
	    
	    //Контекстное меню
	    @Override
	    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) 
	    {
		    	// Each list picks its row by the menu position. Rows whose getAcFl_ID is "0" get
		    	// no items and no header.
		    	if (v.getId() == R.id.Switch1_ListView) 
		    	{
		    		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		    		
		    		selectedOsmotr=NaMesteAL.get(info.position);
					
					boolean YesHide= (!selectedOsmotr.getAcFl_ID().equalsIgnoreCase("0"));
					
					if (YesHide) {
			    	// The item id carries the row position and the order carries the command, so
			    	// onContextItemSelected can recover both from the chosen item.
			    	menu.add(0, info.position, MENU_CMD_HIDE, "Скрыть").setEnabled(YesHide); 
					menu.add(0, info.position, MENU_CMD_BAN, "БАН").setEnabled(YesHide);
			    	
		    		// The header is the row's toString rendered as HTML.
		    		menu.setHeaderTitle(Html.fromHtml(selectedOsmotr.toString()));
		    		}
		    	}
		    	
		    	if (v.getId() == R.id.Switch2_ListView) 
		    	{
		    		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		    		
		    		selectedOsmotr=EdutAL.get(info.position);
					
					boolean YesHide= (!selectedOsmotr.getAcFl_ID().equalsIgnoreCase("0"));
					
					if (YesHide) {
			    	menu.add(0, info.position, MENU_CMD_HIDE, "Скрыть").setEnabled(YesHide); 
					menu.add(0, info.position, MENU_CMD_BAN, "БАН").setEnabled(YesHide);
			    	
		    		menu.setHeaderTitle(Html.fromHtml(selectedOsmotr.toString()));
		    		}
		    	}
		    	
		    	if (v.getId() == R.id.Switch3_ListView) 
		    	{
		    		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		    		
		    		selectedOsmotr=MesAL.get(info.position);
					
					boolean YesHide= (!selectedOsmotr.getAcFl_ID().equalsIgnoreCase("0"));
					
					if (YesHide) {
			    	menu.add(0, info.position, MENU_CMD_HIDE, "Скрыть").setEnabled(YesHide); 
					menu.add(0, info.position, MENU_CMD_BAN, "БАН").setEnabled(YesHide);
			    	
		    		menu.setHeaderTitle(Html.fromHtml(selectedOsmotr.toString()));
		    		}
		    	}
	    	}
	    
	    @Override
	    public boolean onContextItemSelected(MenuItem item)
	    {
	    	// The row is looked up again from the item id against the visible tab, instead of
	    	// reusing what onCreateContextMenu stored.
	    	selectedOsmotr = Get_selectedOsmotr(item.getItemId());
	    	
	    	switch (item.getOrder()) 
	        {     
	           case MENU_CMD_HIDE:
	        	   	// The hide prompt quotes the whole row text, while the ban prompt below quotes
	        	   	// only getNik(prefs).
	        	   	sMes="Скрыть '"+Html.fromHtml(selectedOsmotr.toString())+"'?";
	    			showDialog(MENU_CMD_HIDE);
	    		
					break;
	    		case MENU_CMD_BAN:
	    			sMes="Бан '"+Html.fromHtml(selectedOsmotr.getNik(prefs))+"'?";
	    			showDialog(MENU_CMD_BAN);
					break;
	          } 
	    	
      

    	// Returns true for every item, so context choices are treated as handled here.
    	return true;
    }
    
    
    /**
     * The two result codes are tested independently. RESULT_Ok_Exit passes RESULT_Ok up and closes
     * this screen. RESULT_Ok_MESAGE reloads the messages and switches to their tab. Any other code
     * changes nothing.
     */
    public void onActivityResult(int reqCode, int resCode, Intent data)
    { 
    	super.onActivityResult(reqCode, resCode, data);
    	
    
    	if (resCode == RESULT_Ok_Exit)
         {
        	  setResult(RESULT_Ok); 
              finish();
         }
    	
    	if (resCode == RESULT_Ok_MESAGE)
        {
             MesGetWS(); //Обновим 3 список
             // MesGetWS loads in the background, so the tab switches at once and its list fills
             // when the load posts back.
             ShowMesages();
        }
   }
    
}
