/*
 * Robolectric tests of the event report screen, ActionActivity, and of the address picker,
 * MapAddrActivity, that it opens. One test reuses the Intent started by Add to build two report
 * screens and reads the newest stored row after each send. The other seeds GeocoderStandIn with
 * places, then taps and searches the stub GoogleMap. It then hands the picker's result back to the
 * report screen with receiveResult.
 */
package com.fenrovik.MotoRouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.GeocoderStandIn;

@RunWith(RobolectricTestRunner.class)
public class ReportTest extends AppTestSupport {
    /**
     * Every fix in the report test uses this position, and newestEvent queries rows with the same
     * values, passing the longitude first.
     */
    private static final double LAT = 56.8600, LNG = 60.5400;

    /**
     * Result code 1 is Activity.RESULT_FIRST_USER, not RESULT_OK (-1). Finishing is polled because
     * it need not happen within the click.
     */
    private static void send(Activity act, int button) {
        touch(act.findViewById(button));
        assertEquals("Передать?", dialogMessage());
        clickYes();
        waitUntil(act::isFinishing);
        assertEquals(1, shadowOf(act).getResultCode());
    }

    /**
     * This is the first row for the user under "F6" at these coordinates. The tests treat it as
     * the latest event, so they rely on rows listing the newest first.
     */
    private static Map<String, String> newestEvent(User u) {
        return rows(u, "F6", Double.toString(LNG), Double.toString(LAT), "0.1").get(0);
    }

    /** Add opens the report form; Ok and Ok_fin send the event after "Да"; a stale fix is refused. */
    @Test
    public void reportAnEvent() {
        User rider = signIn(newUser("reporter"));
        MotoRouterActivity main = Robolectric.buildActivity(MotoRouterActivity.class).setup().get();
        touch(main.findViewById(R.id.Add_Action_But));
        Intent add = shadowOf(main).getNextStartedActivity();
        ActionActivity act = Robolectric.buildActivity(ActionActivity.class, add).setup().get();
        // No fix has been supplied yet, so Ok is refused and nothing is sent.
        touch(act.findViewById(R.id.Ok_but));
        assertEquals("Ваша GPS позиция устарела. Обеспечьте возможность устройству определить Вашу GPS позицию.",
                dialogMessage());

        fix(LocationManager.GPS_PROVIDER, LAT, LNG, 10, 0);
        ((Spinner) act.findViewById(R.id.ActionType_spinner)).setSelection(1);
        // Spinner selection callbacks are posted to the main looper, and idling runs them before
        // the layouts are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, act.findViewById(R.id.Polomka_Layout).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.DTP_Layout).getVisibility());
        ((Spinner) act.findViewById(R.id.Polomka_Type_spinner)).setSelection(2);
        ((Spinner) act.findViewById(R.id.Polomka_Nugno_Type_spinner)).setSelection(3);
        ((EditText) act.findViewById(R.id.memo_edit_text)).setText("цепь");
        shadowOf(Looper.getMainLooper()).idle();
        send(act, R.id.Ok_but);
        Map<String, String> event = newestEvent(rider);
        // Indexes 1, 2 and 3 come back as "Поломка", "Электрика" and "Бензин". DF stays empty for
        // an Ok send.
        assertEquals(List.of("Поломка", "Электрика", "Бензин", "цепь", ""),
                List.of(event.get("AT"), event.get("AT1"), event.get("AT2"), event.get("ME"), event.get("DF")));

        ActionActivity fin = Robolectric.buildActivity(ActionActivity.class, add).setup().get();
        fix(LocationManager.GPS_PROVIDER, LAT, LNG, 10, 0);
        // The second screen chooses no type, yet Ok_fin_but still stores a ДТП row with a
        // non-empty DF.
        send(fin, R.id.Ok_fin_but);
        event = newestEvent(rider);
        assertEquals("ДТП", event.get("AT"));
        assertTrue(!event.get("DF").isEmpty());
    }

    /** A moderator taps the map (its address shows, a one-line one too), finds a place by name; Ok returns
     *  it, Cancel nothing. */
    @Test
    public void pickTheAddressOnTheMap() {
        signIn(newModerator("picker"));
        prefs().edit().putString("MemberStatusID", "1").commit();
        // The taps below fall about 13 to 25 m from Малышева 3 and about 640 m from Ленина 5, so
        // the reverse lookup answers Малышева 3.
        GeocoderStandIn.place(56.8482, 60.5802, "Малышева 3", "Екатеринбург", "Россия");
        GeocoderStandIn.place(56.8500, 60.5900, "Ленина 5", "Екатеринбург", "Россия");
        ActionActivity act = Robolectric.buildActivity(ActionActivity.class).setup().get();
        touch(act.findViewById(R.id.GPS_Lbl));
        Intent pick = shadowOf(act).getNextStartedActivity();
        MapAddrActivity map = Robolectric.buildActivity(MapAddrActivity.class, pick).setup().get();
        GoogleMap googleMap = map.googleMap;
        googleMap.tap(new LatLng(56.8480, 60.5800));
        googleMap.tap(new LatLng(56.8481, 60.5801));
        // Two taps leave one marker, because each tap replaces the previous marker.
        assertEquals(1, googleMap.getMarkers().size());
        waitForAppThreads();
        // The city line comes first, then the street line, joined by ", ".
        assertEquals("Екатеринбург, Малышева 3", text(map.findViewById(R.id.et_location)));
        GeocoderStandIn.place(56.8700, 60.6000, "Плотинка", null, "Россия");
        // With no city line the street stands alone, without a comma.
        googleMap.tap(new LatLng(56.8700, 60.6000));
        waitForAppThreads();
        assertEquals("Плотинка", text(map.findViewById(R.id.et_location)));

        ((EditText) map.findViewById(R.id.et_location)).setText("ленина");
        touch(map.findViewById(R.id.btn_find));
        assertEquals("ленина", prefs().getString("GPS_addr", ""));
        // Lower-case "ленина" finds "Ленина 5" because GeocoderStandIn compares lower-cased lines.
        // The marker title is the street, then the country.
        waitUntil(() -> googleMap.getMarkers().size() == 1 && "Ленина 5, Россия".equals(googleMap.getMarkers().get(0).getTitle()));
        ((EditText) map.findViewById(R.id.et_location)).setText("Нигде 0");
        touch(map.findViewById(R.id.btn_find));
        // A miss shows only a toast, and the marker from the last hit stays.
        waitUntil(() -> "No Location found".equals(ShadowToast.getTextOfLatestToast()));
        LatLng found = googleMap.getMarkers().get(0).getPosition();
        assertEquals(List.of(56.85, 60.59), List.of(found.latitude, found.longitude));
        touch(map.findViewById(R.id.Ok_but));
        assertTrue(map.isFinishing());
        assertEquals(1, shadowOf(map).getResultCode());
        assertEquals(List.of("56.85", "60.59", "True"), List.of(prefs().getString("lats", ""),
                prefs().getString("lngs", ""), prefs().getString("GPSok", "")));
        // Separately built activities are not linked, so the result is delivered by hand. The
        // field then shows "Нигде 0", the last text searched, not the found place's address.
        shadowOf(act).receiveResult(pick, 1, null);
        assertEquals("Нигде 0", text(act.findViewById(R.id.addr_edit_text)));

        // Cancel gives 0, which is Activity.RESULT_CANCELED.
        MapAddrActivity cancelled = Robolectric.buildActivity(MapAddrActivity.class, pick).setup().get();
        touch(cancelled.findViewById(R.id.Cancel_but));
        assertTrue(cancelled.isFinishing());
        assertEquals(0, shadowOf(cancelled).getResultCode());
    }
}
