/*
 * Runs the background services end to end inside the Robolectric application. It covers
 * DeltaService2 rounds that set a repeating alarm, raise alerts and may ask for a fix;
 * DeltaService, which gets a network fix and hands it back; the alarm receiver; and the boot
 * receiver. The services share state only through shared preferences and through the
 * started-service and alarm queues the shadows record. startedService consumes the queue entry it
 * returns, while peekNextStartedService leaves it in place.
 */
package com.fenrovik.MotoRouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends AppTestSupport {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    private static String startedService() {
        // Takes the next started intent off the queue, so a second call sees the one after it;
        // returns null when no service was started.
        Intent i = shadowOf(app()).getNextStartedService();
        return i == null ? null : i.getComponent().getClassName();
    }

    /** A round sends the stored fix and counts from 0, shows the alert of an event nearby; a round that
     *  drops a stale fix starts DeltaService. */
    @Test
    public void backgroundRoundsAlertAndThenAskForANetworkFix() {
        signIn(newUser("bg"));
        // The event lies under 1 km from the stored fix at 55.034, 82.925, well inside the 5 km
        // alert distance.
        report(newUser("near"), 0, "лежит", 55.041, 82.931, "Красный проспект 7");
        // A fresh, unsent fix, so the round sends it instead of asking DeltaService for one.
        prefs().edit().putString("isOnLine", "On").putString("DistanceAlert", "5").putString("CountStart", "1")
                .putString("lngs_s", "82.925").putString("lats_s", "55.034").putString("accs_s", "30").commit();
        ServiceController<DeltaService2> service = Robolectric.buildService(DeltaService2.class).create();

        service.startCommand(0, 1);
        waitUntil(() -> "1".equals(prefs().getString("CountStart", "")));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // A repeating alarm every 5 minutes, sent as a broadcast with the refresh action, brings
        // the next round.
        assertEquals(5 * 60000, alarm.interval);
        assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
        assertEquals(DeltaAlarmReceiver.ACTION_REFRESH_ALARM,
                shadowOf(alarm.operation).getSavedIntent().getAction());
        Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // The distance text varies, so a pattern matches the ticker around "км" and the address.
        assertTrue(n.tickerText.toString(), n.tickerText.toString().matches("ДТП .* км: Красный проспект 7"));
        // After sending, the stored longitude is overwritten with "x".
        assertEquals("x", prefs().getString("lngs_s", ""));
        // Peek rather than get, so the queue is left untouched for the second round.
        assertNull(shadowOf(app()).peekNextStartedService());

        // A new unsent fix whose last network time is 11 minutes old counts as stale. This round
        // drops it and starts DeltaService to get a new one.
        prefs().edit().putString("lngs_s", "82.925").putString("lats_s", "55.034")
                .putLong("TimeLastGSM", System.currentTimeMillis() - 11 * 60000).commit();
        service.startCommand(0, 2);
        waitUntil(() -> shadowOf(app()).peekNextStartedService() != null);
        assertEquals(DeltaService.class.getName(), startedService());
        // The second round leaves CountStart at "100".
        assertEquals("100", prefs().getString("CountStart", ""));
    }

    /** DeltaService ignores a fix in its first 4 s, then stores the next one and starts DeltaService2;
     *  stopped before a fix, it turns off the Wi-Fi it turned on. */
    @Test
    public void networkFixIsStoredAndHandedToTheAlertService() {
        signIn(newUser("net"));
        locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off so the test can see DeltaService turn it on.
        wifi.setWifiEnabled(false);
        ServiceController<DeltaService> stopped = Robolectric.buildService(DeltaService.class).create().startCommand(0, 1);
        assertTrue(wifi.isWifiEnabled());
        // Destroyed before any fix, the service turns Wi-Fi back off.
        stopped.destroy();
        assertFalse(wifi.isWifiEnabled());

        DeltaService service = Robolectric.buildService(DeltaService.class).create().startCommand(0, 1).get();
        // This fix arrives inside the first 4 s, so nothing is stored.
        fix(LocationManager.NETWORK_PROVIDER, 55.021, 82.911, 250, 0);
        assertNull(prefs().getString("lngs_s", null));

        // Backdating TimePred by 5 s moves the service past its start-up pause.
        service.TimePred -= 5000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        fix(LocationManager.NETWORK_PROVIDER, 55.022, 82.912, 250, 0);
        assertEquals("82.912", prefs().getString("lngs_s", ""));
        assertEquals("55.022", prefs().getString("lats_s", ""));
        // Accuracy is stored as the float's text, so 250 becomes "250.0".
        assertEquals("250.0", prefs().getString("accs_s", ""));
        // The fix is written both to the service keys and to the main-screen keys lats and lngs.
        assertEquals("82.912", prefs().getString("lngs", ""));
        assertEquals("55.022", prefs().getString("lats", ""));
        assertEquals(DeltaService2.class.getName(), startedService());
    }

    /** The alarm DeltaService2 sets starts DeltaService2 through DeltaAlarmReceiver. */
    @Test
    public void alarmStartsTheAlertService() {
        signIn(newUser("alarm"));
        prefs().edit().putString("isOnLine", "On").putLong("TimeLastLanchMain", System.currentTimeMillis()).commit();
        Robolectric.buildService(DeltaService2.class).create().startCommand(0, 1);
        // The round itself starts no other service; only the alarm does.
        assertNull(shadowOf(app()).peekNextStartedService());

        // Firing the alarm sends the broadcast. Idling the main looper then lets
        // DeltaAlarmReceiver run and start DeltaService2.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DeltaService2.class.getName(), startedService());
    }

    /** BOOT_COMPLETED resets the round settings and starts DeltaService2. */
    @Test
    public void bootResetsTheRoundAndStartsTheAlertService() {
        // Non-default values, so each reset can be seen.
        prefs().edit().putString("DegDate", "7").putLong("TimeLastLanchMain", 99).putString("CountStart", "5").commit();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", prefs().getString("DegDate", ""));
        assertEquals(0, prefs().getLong("TimeLastLanchMain", -1));
        assertEquals("1", prefs().getString("CountStart", ""));
        assertEquals(DeltaService2.class.getName(), startedService());
    }
}
