/*
 * Opens the map from the main screen's map button and checks what MapActionsActivity draws. It
 * expects a marker for the user's own position, one marker per event from F6, the info window
 * built for an event, and the details screen that a window click opens with the event's id and
 * note.
 */
package com.fenrovik.MotoRouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppTestSupport {

    /** The map shows the position and the events from F6; an info window opens the details. */
    @Test
    public void mapOfEventsOpensTheDetails() {
        signIn(newUser("mapper"));
        User author = newUser("author");
        // The expected window texts below show type 1 with this note as a breakdown.
        String id = report(author, 1, "кончился бензин", 56.8250, 60.6400, "Малышева 1");
        // The stored position is within the 1 km list distance of the event.
        prefs().edit().putString("lats", "56.826").putString("lngs", "60.641").putString("DistanceList", "1").commit();
        MotoRouterActivity main = Robolectric.buildActivity(MotoRouterActivity.class).setup().get();
        touch(main.findViewById(R.id.Map_List_But));
        Intent open = shadowOf(main).getNextStartedActivity();
        MapActionsActivity map = Robolectric.buildActivity(MapActionsActivity.class, open).setup().get();
        GoogleMap googleMap = map.googleMap;
        // Markers are added asynchronously: the first is the user's position, the second the
        // event.
        waitUntil(() -> googleMap.getMarkers().size() == 2);

        Marker position = googleMap.getMarkers().get(0), event = googleMap.getMarkers().get(1);
        // The position marker carries "-1" as its snippet and has no info window.
        assertEquals("-1", position.getSnippet());
        assertNull(googleMap.showInfoWindow(position));
        assertEquals(List.of(56.825, 60.64), List.of(event.getPosition().latitude, event.getPosition().longitude));
        View window = googleMap.showInfoWindow(event);
        assertEquals(author.nick + " - Поломка", text(window.findViewById(R.id.NikTxt)));
        assertEquals("Двигатель - Эвакуатор", text(window.findViewById(R.id.ActionTypeTxt)));
        assertEquals("кончился бензин", text(window.findViewById(R.id.MemoTxt)));
        assertEquals("Малышева 1", text(window.findViewById(R.id.AddrTxt)));

        // Clicking the window opens ActionViewActivity with the event's id and note in the extras.
        googleMap.clickInfoWindow(event);
        Intent details = shadowOf(map).getNextStartedActivity();
        assertEquals(ActionViewActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(id, details.getStringExtra("getAcFl_ID"));
        assertEquals("кончился бензин", details.getStringExtra("getMemo"));
    }
}
