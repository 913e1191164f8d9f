/*
 * Drives MotoRouterActivity through its start-up checks, location handling and buttons, and tests
 * two helpers of the event model. Each test sets shared preferences and server data first, then
 * starts the activity. It then checks the intents the activity fires, the texts it shows and the
 * preferences it writes. Asynchronous work is waited for with waitUntil or waitForDialog before
 * any assertion.
 */
package com.fenrovik.MotoRouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GeocoderStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {
    /**
     * The preference keys LoadVerPr fills from the F1a reply, in the same order as the expected
     * values below.
     */
    private static final String[] F1A_KEYS = {"VerPr", "MemberStatusID", "MinuteUpDateServer", "KolZapForGSM", "CheckNikForum"};

    private static MotoRouterActivity start() {
        return Robolectric.buildActivity(MotoRouterActivity.class).setup().get();
    }

    /** A newer version, then a ban by a moderator, open the exit page, which closes after 10 s. */
    @Test
    public void newVersionOrBanOpensTheExitPage() {
        User rider = signIn(newUser("banned"));
        User mod = newModerator("judge");
        // The moderator bans the rider through F92, passing the id of the event the rider just
        // reported.
        SERVER.call("F92", mod.pwd, mod.login, mod.imei, report(rider, 3, "бан", 56.8150, 60.5600, ""));
        // A stored VerPr of "2" makes the first start treat the installed version as outdated.
        prefs().edit().putString("VerPr", "2").commit();

        MotoRouterActivity first = start();
        Intent exit = shadowOf(first).getNextStartedActivity();
        assertEquals("Ваша версия программы устарела загрузите обновление.", exit.getStringExtra("MesErr"));
        // The main screen finishes itself after opening the exit page.
        assertTrue(first.isFinishing());
        // The same start reloads the status through F1a, which writes the ban as -1, so the second
        // start sees it.
        waitUntil(() -> "-1".equals(prefs().getString("MemberStatusID", "")));

        MotoRouterActivity second = start();
        exit = shadowOf(second).getNextStartedActivity();
        assertEquals(ExitPageActivity.class.getName(), exit.getComponent().getClassName());
        ExitPageActivity page = Robolectric.buildActivity(ExitPageActivity.class, exit).setup().get();
        assertEquals("Вы попали в БАН, программа будет закрыта.", text(page.findViewById(R.id.MemoTxt)));
        // At 9 s the page is still open; one more second reaches the 10 s close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(page.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(page.isFinishing());
    }

    /** A GPS fix shows "ok", is stored, and a move beyond 3 x accuracy reloads the list and the address. */
    @Test
    public void gpsFixIsStoredAndAMoveReloadsTheList() {
        User rider = signIn(newUser("gps"));
        report(rider, 3, "рядом", 56.8400, 60.6000, "");
        // The stored position is about 5 km from the event, beyond the 1 km list distance, so the
        // first load finds nothing.
        prefs().edit().putString("lats", "56.87").putString("lngs", "60.66").putString("DistanceList", "1").commit();
        // Registers the address returned for coordinates near each of the two positions.
        GeocoderStandIn.place(56.8701, 60.6601, "Мира 19", "Екатеринбург", "Россия");
        GeocoderStandIn.place(56.8401, 60.6001, "Ленина 5", "Екатеринбург", "Россия");
        MotoRouterActivity main = start();
        waitForDialog("Нет событий");
        // The address of the stored position is saved as city, then street.
        waitUntil(() -> "Екатеринбург, Мира 19".equals(prefs().getString("GPS_addr", "")));

        // The move from 56.87, 60.66 to 56.84, 60.60 is kilometres, far beyond 3 × the 10 m
        // accuracy. The list and address therefore reload, and the event is now within 1 km.
        fix(LocationManager.GPS_PROVIDER, 56.84, 60.60, 10, 0);
        assertEquals("ok ", text(main.findViewById(R.id.myLocationText)));
        assertEquals("56.84", prefs().getString("lats", ""));
        // Stored as the double's text, so 60.60 becomes "60.6".
        assertEquals("60.6", prefs().getString("lngs", ""));
        // Accuracy is stored here without decimals, unlike the "250.0" DeltaService writes.
        assertEquals("10", prefs().getString("accs", ""));
        ListView list = main.findViewById(R.id.ActionListView);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        waitUntil(() -> "Екатеринбург, Ленина 5".equals(prefs().getString("GPS_addr", "")));
        assertEquals("Екатеринбург, Ленина 5", text(main.findViewById(R.id.addr_edit_text)));
    }

    /** No GPS: a disabled provider shows "отключен", and after 10 s a network fix is taken. */
    @Test
    public void withoutGpsANetworkFixIsTakenAfterTenSeconds() {
        signIn(newUser("net"));
        MotoRouterActivity main = start();
        locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Idling lets the provider change reach the activity's listener.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("отключен", text(main.findViewById(R.id.myLocationText)));

        // The network request begins only after 10 s without GPS.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        fix(LocationManager.NETWORK_PROVIDER, 56.85, 60.61, 10, 0);
        assertEquals("ok ", text(main.findViewById(R.id.myLocationText)));
        assertEquals("56.85", prefs().getString("lats", ""));
    }

    /** The operator button dials +70000000000. */
    @Test
    public void operatorButtonDialsTheOperator() {
        signIn(newUser("dial"));
        MotoRouterActivity main = start();
        touch(main.findViewById(R.id.Operator_Button));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+70000000000", dial.getDataString());
    }

    /** On Line stores "On" and starts DeltaService2; a second press turns it off. */
    @Test
    public void onLineButtonTogglesAndStartsTheService() {
        signIn(newUser("online"));
        MotoRouterActivity main = start();
        Button onLine = main.findViewById(R.id.OnLine_But);
        touch(onLine);
        assertEquals("On", prefs().getString("isOnLine", ""));
        assertEquals("On Line", onLine.getText().toString());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DeltaService2.class.getName(), service.getComponent().getClassName());

        touch(onLine);
        assertEquals("Off", prefs().getString("isOnLine", ""));
        assertEquals("Off Line", onLine.getText().toString());
        // Turning on line off starts no service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** Rule: LoadVerPr reads F1a's fixed-width reply; "False" (unknown login) changes nothing. */
    @Test
    public void loadVerPrReadsTheF1aReply() {
        signIn(newModerator("ver"));
        start();
        // CheckNikForum is the last key written, so its presence means the whole reply was read.
        waitUntil(() -> prefs().contains("CheckNikForum"));
        // For this moderator, F1a gives version 1, status 1, a 5-minute interval, 2 for
        // KolZapForGSM and "No".
        String[] expected = {"1", "1", "5", "2", "No"};
        for (int i = 0; i < F1A_KEYS.length; i++) assertEquals(expected[i], prefs().getString(F1A_KEYS[i], ""));

        User ghost = newUser("ghost");
        // The server does not know this login, so F1a replies "False".
        ghost.login = "ghost-" + ghost.login;
        signIn(ghost);
        start();
        // No value changes, so there is nothing to wait for; the test waits for the app's threads
        // to finish instead.
        waitForAppThreads();
        for (int i = 0; i < F1A_KEYS.length; i++) assertEquals(expected[i], prefs().getString(F1A_KEYS[i], ""));
    }

    /** Rule: Osmotry.getDistance trims values of 10 and more; getNik colours the nick and marks a ban. */
    @Test
    public void osmotryDistanceAndNick() {
        // Values under 10 come back as they are.
        assertEquals("3.75", osm("a", "3.75", "0").getDistance());
        // From 10 upwards the fraction is dropped, so "10.0" gives "10" and "123.4" gives "123".
        assertEquals("10", osm("a", "10.0", "0").getDistance());
        assertEquals("123", osm("a", "123.4", "0").getDistance());
        // A non-numeric value passes through unchanged.
        assertEquals("далеко", osm("a", "далеко", "0").getDistance());
        prefs().edit().putString("userNik", "Rider").commit();
        // The user's own nick is red and bold; it matches userNik "Rider" regardless of case.
        assertEquals("<font color='#FF0000'><b>rider</b></font>", osm("rider", "1", "0").getNik(prefs()));
        // Another user's nick is dark red, and status -1 adds a red (БАН) mark.
        assertEquals("<font color='#800000'><b>other</b></font> <b><font color='#FF0000'>(БАН)</font></b>",
                osm("other", "1", "-1").getNik(prefs()));
    }

    /**
     * Builds an Osmotry whose only varying fields are the nick (third), the distance (13th) and
     * the status (19th). The other fields are fixed filler.
     */
    private static Osmotry osm(String nik, String distance, String status) {
        return new Osmotry("1", "12:00", nik, "7", "0", "ДТП", "", "", "", "", "0", "0", distance, "0", "0", "",
                "0", "0", status, "", "0");
    }
}
