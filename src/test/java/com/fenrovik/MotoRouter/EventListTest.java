/*
 * Checks that the main screen loads nearby events into its list and fills each row with the
 * author's nick and event type, the note and the address.
 */
package com.fenrovik.MotoRouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventListTest extends AppTestSupport {

    @Test
    public void mainScreenListsTheEventsNearby() {
        signIn(newUser("rider"));
        User other = newUser("other");
        // Reported by a different user, so the row shows that user's nick.
        report(other, 0, "лежит", 55.7520, 37.6180, "Тверская 1");

        MotoRouterActivity main = Robolectric.buildActivity(MotoRouterActivity.class).setup().get();
        ListView list = main.findViewById(R.id.ActionListView);
        // The list fills asynchronously, hence the wait.
        waitUntil(() -> list.getAdapter().getCount() > 0);

        // A null convertView makes the adapter build a new row view.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.NikTxt)).getText().toString().startsWith(other.nick + " - ДТП"));
        assertEquals("лежит", ((TextView) row.findViewById(R.id.MemoTxt)).getText().toString());
        assertEquals("Тверская 1", ((TextView) row.findViewById(R.id.AddrTxt)).getText().toString());
    }
}
