/*
 * Builds list rows for Osmotry items. Each row is inflated from the given layout resource and
 * filled with time, distance, memo and nickname text, and its background is tinted by the item's
 * action status.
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

public class EdutItemAdapter extends ArrayAdapter<Osmotry> {
     
    /**
     * Layout resource id, kept so rows can be inflated in getView.
     */
    int resource;
    String DateDelight;
    
    public EdutItemAdapter(Context _context, int _resource, 
    		List<Osmotry> _items) {
    	super(_context, _resource, _items);
    	resource = _resource;
    	
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	
         Osmotry item = getItem(position);

         // Preferences are fetched for each row because getNik takes them.
         SharedPreferences prefs = PreferenceManager
         .getDefaultSharedPreferences(getContext());

         String DtPlString = item.getTime();
         String MemoString = item.getMemo();
         String NikString = item.getNik(prefs);

         LinearLayout todoView;
         // A recycled convertView is reused as is. Otherwise a new LinearLayout wraps the inflated
         // resource, which is why convertView is cast back to LinearLayout.
         if (convertView == null) {
              todoView = new LinearLayout(getContext());
              String inflater = Context.LAYOUT_INFLATER_SERVICE;
              LayoutInflater vi = (LayoutInflater)getContext().getSystemService(inflater);
              vi.inflate(resource,  todoView, true);
         }
         else {
              todoView = (LinearLayout) convertView;
         }
         
         TextView TimeOsmView = (TextView)todoView.findViewById(R.id.TimeOsmTxt);
         TextView DistanceView = (TextView)todoView.findViewById(R.id.DistanceTxt);
         TextView MemoView = (TextView)todoView.findViewById(R.id.MemoTxt);
         TextView NikView = (TextView)todoView.findViewById(R.id.NikTxt);

         TimeOsmView.setText(DtPlString);
         
         // The distance text is parsed as HTML and " км" is appended.
         DistanceView.setText(Html.fromHtml(item.getDistance())+ " км"); 
         
         MemoView.setText(MemoString);
         
         NikView.setText(Html.fromHtml(NikString));

         
         LinearLayout ListItem_LinearLayout = (LinearLayout)todoView.findViewById(R.id.ListItem_LinearLayout);
         
         // Status "-1" gives a pink row (255,196,196) and anything else white; both colours are
         // set because recycled rows keep their old background.
         if ( item.getActionStatusID().equalsIgnoreCase("-1") )
        	 ListItem_LinearLayout.setBackgroundColor(Color.rgb(255, 196, 196));
         else
        	 ListItem_LinearLayout.setBackgroundColor(Color.rgb(255, 255, 255));
         
         return todoView;
    }
}
