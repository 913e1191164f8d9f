/*
 * Checks a moderator's two actions, hiding and banning, from the main list and from the entry list
 * on an event's details screen. A context-menu choice opens a yes/no question; after "Да" the app
 * calls the server. The test then queries the server as a plain user and as the moderator to see
 * the effect. Every event sits at one fixed point, which is also the moderator's stored position.
 */
package com.fenrovik.MotoRouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModerationTest extends AppTestSupport {
    private static final double LAT = 45.0437, LNG = 38.9791;

    /**
     * Stores moderator status 1 and the events' own position before starting the main screen.
     */
    private static MotoRouterActivity mainAsModerator(User moderator) {
        signIn(moderator);
        prefs().edit().putString("MemberStatusID", "1").putString("lats", Double.toString(LAT))
                .putString("lngs", Double.toString(LNG)).commit();
        return Robolectric.buildActivity(MotoRouterActivity.class).setup().get();
    }

    /** A long press on the row and a choice in the context menu, "Да" on the question. */
    private static void longPress(ListView list, int pos, int item, String question) {
        // getChildAt indexes only visible rows, so the position is made relative to the first
        // visible one; the assert fails if the row has scrolled out.
        View child = list.getChildAt(pos - list.getFirstVisiblePosition());
        assertNotNull(child);
        assertTrue(list.showContextMenuForChild(child));
        // In the context menu, item 0 hides and item 1 bans.
        shadowOf(latestDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        // The question must begin with the expected prefix; the full message is shown on failure.
        assertTrue(dialogMessage(), dialogMessage().startsWith(question));
        clickYes();
    }

    private static Map<String, String> event(User u, String id) {
        // Fetches events near the fixed point as user u and returns the row whose AFID matches, or
        // null if that user cannot see it.
        return rows(u, "F6", Double.toString(LNG), Double.toString(LAT), "1").stream()
                .filter(r -> r.get("AFID").equals(id)).findFirst().orElse(null);
    }

    /** A moderator's long press on the main list hides an event (F91) or bans its author (F92). */
    @Test
    public void moderatorHidesAnEventAndBansItsAuthor() {
        User author = newUser("author"), plain = newUser("plain"), mod = newModerator("mod");
        String id = report(author, 3, "реклама", LAT, LNG, "");
        MotoRouterActivity main = mainAsModerator(mod);
        ListView list = main.findViewById(R.id.ActionListView);
        waitUntil(() -> position(list, id) >= 0);

        longPress(list, position(list, id), 0, "Скрыть '");
        waitForDialog("Информация передана.");
        // Once F91 hides the event, it no longer reaches a plain user.
        assertNull(event(plain, id));

        // The list reloads after the hide. The test waits until the progress bar is gone and the
        // row is back, since the moderator still sees it.
        waitUntil(() -> main.Main_ProgressBar.getVisibility() != View.VISIBLE && position(list, id) >= 0);
        longPress(list, position(list, id), 1, "Бан '" + author.nick);
        waitForDialog("Информация передана.");
        // After the ban the moderator sees the author's status as -1.
        assertEquals("-1", event(mod, id).get("US"));
    }

    /** A moderator's long press on a tab list hides an entry (F91a) or bans its author (F92a). */
    @Test
    public void moderatorHidesAnEntryAndBansItsAuthor() {
        User writer = newUser("writer"), plain = newUser("plain"), mod = newModerator("mod");
        String id = report(newUser("author"), 3, "", LAT, LNG, "");
        // The writer adds the entry "продаю" to the event through F32, giving the entry list
        // something to moderate.
        SERVER.call("F32", writer.pwd, writer.login, writer.imei, id, "7", "продаю", Double.toString(LNG),
                Double.toString(LAT), "10");
        MotoRouterActivity main = mainAsModerator(mod);
        ListView list = main.findViewById(R.id.ActionListView);
        waitUntil(() -> position(list, id) >= 0);
        // The click starts the details screen, which is then built from that started intent.
        list.performItemClick(null, position(list, id), 0);
        ActionViewActivity v = Robolectric.buildActivity(ActionViewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The details arrive asynchronously.
        waitUntil(() -> v.tableOsm_Str != null);
        // The third switch shows the entry list.
        touch(v.Switch3_But);
        waitUntil(() -> v.Switch3_ListView.getCount() > 0);

        longPress(v.Switch3_ListView, 0, 0, "Скрыть '");
        waitUntil(() -> !latestDialog().isShowing());
        // Once F91a hides the entry, it no longer reaches a plain user.
        assertTrue(rows(plain, "F83", id).isEmpty());

        // Waits for the reload after the hide before the second long press.
        waitUntil(() -> v.Switch2_ProgressBar.getVisibility() != View.VISIBLE);
        longPress(v.Switch3_ListView, 0, 1, "Бан '" + writer.nick);
        waitUntil(() -> !latestDialog().isShowing());
        // After F92a the moderator sees the writer's status as -1.
        assertEquals("-1", rows(mod, "F83", id).get(0).get("US"));
    }
}
