/*
 * Supplies the info window contents for event markers on the map of MapActionsActivity. The marker
 * snippet is parsed as an index into the shared OsmotryAL list. The matching Osmotry is rendered
 * into an inflated list_item_2 layout: time, joined action types, distance, memo, nickname with
 * type and finished flag, counts, address and a status label. Background colour and label colour
 * reflect the event's state.
 */
package com.fenrovik.MotoRouter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
class MapActionsPopup implements GoogleMap.InfoWindowAdapter {

    LayoutInflater inflater=null;
    ArrayList<Osmotry> OsmotryAL;

    Context context;

    MapActionsPopup(LayoutInflater inflater, Context _context, ArrayList<Osmotry> OsmotryAL) {
        this.inflater = inflater;
        this.OsmotryAL = OsmotryAL;
        this.context = _context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
         // Returning null keeps the default window frame, so only getInfoContents supplies a view.
         return(null);
    }

    @Override
    public View getInfoContents(Marker marker) {

        View popup = null;

        // the current position marker has no info contents
        if(marker.getSnippet().equalsIgnoreCase("-1")==true) return popup;

        popup=inflater.inflate(R.layout.list_item_2, null);

        // The snippet must be a valid index, as written by MapActionsActivity.GetWS_end.
        Osmotry item = OsmotryAL.get(Integer.parseInt(marker.getSnippet()));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String DtPlString = item.getTime();

        String ActionTypeString = item.getActionType1();
        // Empty parts are skipped, e.g. types "A", "" and "C" give "A - C".
        if (item.getActionType2().length() > 0) {
            ActionTypeString = ActionTypeString+ " - " + item.getActionType2();
        }
        if (item.getActionType3().length() > 0) {
            ActionTypeString = ActionTypeString+ " - " + item.getActionType3();
        }

        String MemoString = item.getMemo();

        String NikString = item.getNik(prefs);

        String PriehEdutString = item.getPriehali()+"/"+item.getEdut()+"/"+item.getMesage();

        String AddrString = item.getsAddr();

        TextView TimeOsmView =(TextView)popup.findViewById(R.id.TimeOsmTxt);
        TextView ActionTypeView =(TextView)popup.findViewById(R.id.ActionTypeTxt);
        TextView DistanceView =(TextView)popup.findViewById(R.id.DistanceTxt);
        TextView MemoView =(TextView)popup.findViewById(R.id.MemoTxt);
        TextView NikView =(TextView)popup.findViewById(R.id.NikTxt);
        TextView PriehEdutView =(TextView)popup.findViewById(R.id.PriehEdutTxt);

        TextView MetkaTxt =(TextView)popup.findViewById(R.id.MetkaTxt);
        TextView AddrTxt =(TextView)popup.findViewById(R.id.AddrTxt);

        TimeOsmView.setText(DtPlString);
        ActionTypeView.setText(ActionTypeString);

        DistanceView.setText( Html.fromHtml(item.getDistance())+" км" );
        MemoView.setText(MemoString);
        PriehEdutView.setText(PriehEdutString);
        AddrTxt.setText(AddrString);

        String Metka = "";
        MetkaTxt.setTextColor(Color.RED);
        MetkaTxt.setVisibility(View.GONE);

        if( item.getEdutYa().equalsIgnoreCase("1")==true ) { MetkaTxt.setVisibility(View.VISIBLE); Metka="   Еду"; }
        // This check comes second, so when both flags are "1" the label reads "   На месте" in
        // green.
        if( item.getPriehalYa().equalsIgnoreCase("1")==true ) { MetkaTxt.setVisibility(View.VISIBLE); Metka="   На месте"; MetkaTxt.setTextColor(Color.rgb(0, 126, 0)); }

        MetkaTxt.setText( Metka );

        // The action type is bold because the text is passed through Html.fromHtml below.
        NikString = NikString +" - <b>"+ item.getActionType()+"</b>";
        if( item.getDateFin().length()>0 ) { NikString = NikString + " - Отбой"; }

        NikView.setText( Html.fromHtml( NikString ) );

        LinearLayout ListItem_LinearLayout = (LinearLayout) popup.findViewById(R.id.ListItem_LinearLayout);

        if( item.getDateFin().length()>0 ) {
            ListItem_LinearLayout.setBackgroundColor(Color.rgb(218, 220, 233));
        }else{
            ListItem_LinearLayout.setBackgroundColor(Color.rgb(255, 255, 255));
        }
        // A status of "-1" overrides the finished and default background colours.
        if(item.getActionStatusID().equalsIgnoreCase( "-1" ) ){
            ListItem_LinearLayout.setBackgroundColor(Color.rgb(255, 196, 196));
        }

        return(popup);
    }

}
