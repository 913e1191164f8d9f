/*
 * Binds each Osmotry in the list to one row of the resource layout. getView builds display strings
 * from the item's fields, reuses a recycled row or inflates a new one, and fills the row's text
 * views. It then sets a status label and the row's background colour from the item's flags.
 */
package com.fenrovik.MotoRouter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class ToDoItemAdapter extends ArrayAdapter<Osmotry> {

	/**
	 * Layout resource id that is inflated for every new row.
	 */
	int resource;
    String DateDelight;

    public ToDoItemAdapter(Context _context, int _resource,
                           List<Osmotry> _items) {
		super(_context, _resource, _items);
		resource = _resource;		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout todoView;
		Osmotry item = getItem(position);

        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Действие
        String DtPlString=item.getTime();
		String ActionTypeString=item.getActionType1();
        // Action types are joined with " - " only when they are non-empty, so "A", "B", "" gives
        // "A - B".
        if (item.getActionType2().length()>0) ActionTypeString=ActionTypeString+" - "+item.getActionType2();
        if (item.getActionType3().length()>0) ActionTypeString=ActionTypeString+" - "+item.getActionType3();

        String MemoString=item.getMemo();
        String NikString=item.getNik(sPref);
        // These parts are always joined with "/", even when they are empty, so the row always
        // shows two slashes.
        String PriehEdutString=item.getPriehali()+"/"+item.getEdut()+"/"+item.getMesage();
        String AddrString=item.getsAddr();

        // A new row is a LinearLayout with the resource attached inside it, so casting a recycled
        // convertView back to LinearLayout holds for rows this adapter created.
        if (convertView == null) {
			todoView = new LinearLayout(getContext());			
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi;
			vi = (LayoutInflater)getContext().getSystemService(inflater);
			vi.inflate(resource, todoView, true);
		} else {
			todoView = (LinearLayout) convertView;
		}		
		
		// Находим их в ListItem
		TextView TimeOsmView = (TextView) todoView.findViewById(R.id.TimeOsmTxt);
		TextView ActionTypeView = (TextView) todoView.findViewById(R.id.ActionTypeTxt);
		TextView DistanceView = (TextView) todoView.findViewById(R.id.DistanceTxt);
        TextView MemoView = (TextView) todoView.findViewById(R.id.MemoTxt);
        TextView NikView = (TextView) todoView.findViewById(R.id.NikTxt);
        TextView PriehEdutView = (TextView) todoView.findViewById(R.id.PriehEdutTxt);
        TextView MetkaTxt  = (TextView) todoView.findViewById(R.id.MetkaTxt);
        TextView AddrTxt  = (TextView) todoView.findViewById(R.id.AddrTxt);


        // Присваиваем значения
        TimeOsmView.setText(DtPlString);
        ActionTypeView.setText( ActionTypeString);
        DistanceView.setText(Html.fromHtml(item.getDistance())+" км");
		MemoView.setText( MemoString );
        PriehEdutView.setText( PriehEdutString );
        AddrTxt.setText( AddrString );

        String Metka = "";

        // Colour and visibility are reset on every bind because recycled rows still carry the
        // previous item's label.
        MetkaTxt.setTextColor(Color.RED);
        MetkaTxt.setVisibility(View.GONE);

        if( item.getEdutYa().equalsIgnoreCase( "1" ))
        {
            MetkaTxt.setVisibility(View.VISIBLE);
            Metka="   Еду";
        }


        // This check runs after the one above, so when both flags are "1" the green "На месте"
        // label wins.
        if( item.getPriehalYa().equalsIgnoreCase( "1" ))
        {
            MetkaTxt.setVisibility(View.VISIBLE);
            Metka="   На месте";
            MetkaTxt.setTextColor(Color.rgb(0, 126, 0));
        }

        MetkaTxt.setText(Metka);

        // The text goes through Html.fromHtml, so the action type is shown in bold.
        NikString=NikString+ " - <b>"+item.getActionType()+"</b>";
        if (item.getDateFin().length() > 0) NikString=NikString+ " - Отбой";

        NikView.setText(Html.fromHtml(NikString));

        LinearLayout ListItem_LinearLayout = (LinearLayout) todoView.findViewById(R.id.ListItem_LinearLayout);
        // Both branches set a colour so that a recycled row never keeps its old background.
        if (item.getDateFin().length()>0){
            ListItem_LinearLayout.setBackgroundColor(Color.rgb(218, 220, 233)); //серый будет
        }else{
            ListItem_LinearLayout.setBackgroundColor(Color.rgb(255, 255, 255)); //Идет активный
        }

        // This runs last, so a status of "-1" turns the row red even for finished items.
        if (item.getActionStatusID().equalsIgnoreCase("-1"))
        {
            ListItem_LinearLayout.setBackgroundColor(Color.rgb(255, 196, 196)); // Идет красный
        }


		return todoView;
	}
		  

}
