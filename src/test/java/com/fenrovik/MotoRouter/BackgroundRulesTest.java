/*
 * Checks three background rules by driving the services directly: the minutes DeltaService2 waits
 * before its next round, how an alert string becomes a notification, and which network fixes
 * DeltaService throws away. The round test fakes the wall clock by swapping the default time zone
 * around a single service start, then reads the result back from shared preferences. The fix test
 * relies on deliver, which moves a service past its start-up pause before handing it a fix.
 */
package com.fenrovik.MotoRouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class BackgroundRulesTest extends AppTestSupport {

    /** The minutes DeltaService2 stores in "MinutToUpdate" when started at local time hh:mm. */
    private static int minutesAt(int hh, int mm, String start, String fin, String interval) {
        // Each call rewrites the on-line flag, the hours window, the interval and the launch time,
        // so every case starts from the same settings.
        prefs().edit().putString("isOnLine", "On").putString("DegStart", start).putString("DegFin", fin)
                .putString("MinuteUpDateServer", interval)
                .putLong("TimeLastLanchMain", System.currentTimeMillis()).commit();
        TimeZone saved = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // Picks the zone offset that makes local time hh:mm:05 right now. For 10:20 with now at
        // 02:00 UTC, the offset is 8 h 20 min 5 s. floorMod keeps the result in 0..24 h whatever
        // the epoch value of now is.
        int offset = (int) Math.floorMod((hh * 60L + mm) * 60000 + 5000 - now, 86400000L);
        // Offsets past 12 h become the equivalent negative offset, so 20 h becomes -4 h; the local
        // time is the same and the zone stays in a normal range.
        TimeZone.setDefault(new SimpleTimeZone(offset > 43200000 ? offset - 86400000 : offset, "test"));
        try {
            // The service reads local time during this start; the finally restores the real zone
            // even if the start throws, so later tests keep the real clock.
            Robolectric.buildService(DeltaService2.class).create().startCommand(0, 1);
        } finally {
            TimeZone.setDefault(saved);
        }
        // An absent key yields "", and parseInt then throws, failing the case.
        return Integer.parseInt(prefs().getString("MinutToUpdate", ""));
    }

    /** Rule GetMinutToUpDate: the interval inside the hours window, else the minutes to its start. */
    @Test
    public void roundIntervalFollowsTheHoursWindow() {
        signIn(newUser("hours"));
        // Inside the 8-to-22 window the answer is the interval itself.
        assertEquals(5, minutesAt(10, 20, "8", "22", "5"));
        // The start hour counts as inside the window.
        assertEquals(5, minutesAt(8, 0, "8", "22", "5"));
        // 06:30 is 90 minutes before the 08:00 start, and the service answers one more, 91.
        assertEquals(91, minutesAt(6, 30, "8", "22", "5"));
        // At or after the window end, the expected values are the ones the service produces: 55 at
        // 23:10 and 125 at 22:00.
        assertEquals(55, minutesAt(23, 10, "8", "22", "5"));
        assertEquals(125, minutesAt(22, 0, "8", "22", "5"));
        // With start 22 and end 6 the window wraps midnight, so 03:00 and 23:30 both get the
        // 7-minute interval.
        assertEquals(7, minutesAt(3, 0, "22", "6", "7"));
        assertEquals(7, minutesAt(23, 30, "22", "6", "7"));
        // Noon lies outside the wrapped window. The 10 hours to 22:00 are 600 minutes, plus one
        // gives 601.
        assertEquals(22 * 60 - 12 * 60 + 1, minutesAt(12, 0, "22", "6", "7"));
    }

    /** Rule MyGo: the alert string's flags, id and text; short, malformed or unflagged replies show nothing. */
    @Test
    public void alertStringDrivesTheNotification() {
        DeltaService2 service = Robolectric.buildService(DeltaService2.class).create().get();
        ShadowNotificationManager nm = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));

        // The digit at index 6 of the 11-character header is the notification id, as
        // getNotification(3) shows. The text after the header becomes both ticker and body.
        service.MyGo("12111030000Угон: Ленина 5");
        Notification n = nm.getNotification(3);
        assertEquals("Угон: Ленина 5", n.tickerText.toString());
        assertEquals("Угон: Ленина 5", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(n.vibrate != null && (n.flags & Notification.FLAG_INSISTENT) != 0);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MotoRouterActivity.class.getName(), open.getComponent().getClassName());

        // A header with other flag digits gives id 4. It has no vibration, no insistent flag and a
        // content intent without a component.
        service.MyGo("10000040000Прочее");
        n = nm.getNotification(4);
        assertEquals("Прочее", n.tickerText.toString());
        assertTrue(n.vibrate == null && (n.flags & Notification.FLAG_INSISTENT) == 0);
        assertNull(shadowOf(n.contentIntent).getSavedIntent().getComponent());

        // Ten characters, one short of the header, so nothing is shown.
        service.MyGo("1211105000");
        // A leading 0 marks the reply as unflagged, so nothing is shown.
        service.MyGo("02111060000Текст");
        try {
            // A non-digit where the id sits makes MyGo throw NumberFormatException; the catch
            // plays the part of the caller that absorbs it.
            service.MyGo("121110x0000Текст");
        } catch (NumberFormatException absorbedByTheCaller) {
        }
        // Only the first two calls produced notifications.
        assertEquals(2, nm.size());
    }

    /** Rule: DeltaService drops a fix near a listed point and one implying over 140 km/h. */
    @Test
    public void badNetworkFixesAreDropped() {
        signIn(newUser("drop"));
        locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        ServiceController<DeltaService> near = Robolectric.buildService(DeltaService.class).create();
        // This fix lies near a listed point, so it is neither stored nor passed on to another
        // service.
        deliver(near, 55.7380, 37.8415, 0);
        assertNull(prefs().getString("lngs_s", null));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        ServiceController<DeltaService> fast = Robolectric.buildService(DeltaService.class).create();
        // An ordinary fix is stored and starts a service.
        deliver(fast, 55.031, 82.921, 0);
        assertEquals("82.921", prefs().getString("lngs_s", ""));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null);
        // Ten minutes later and 0.27 degrees of latitude north is about 30 km. That implies about
        // 180 km/h, over the 140 km/h limit, so the stored longitude stays and no service starts.
        deliver(fast, 55.301, 82.921, 10 * 60000);
        assertEquals("82.921", prefs().getString("lngs_s", ""));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // After its fix the service has removed its location listener.
        assertTrue(locations().getLocationUpdateListeners().isEmpty());
    }

    /** Starts a run of the service and gives it one network fix taken `later` ms after now. */
    private static void deliver(ServiceController<DeltaService> c, double lat, double lng, long later) {
        // Moving TimePred back 5 s makes the service treat its start as older than its 4 s
        // start-up pause, so the coming fix is not ignored.
        c.startCommand(0, 1).get().TimePred -= 5000;
        // Runs the main looper 5 s ahead, so delayed work posted at start has run before the fix
        // arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The fix has 500 m accuracy; later shifts its timestamp.
        fix(LocationManager.NETWORK_PROVIDER, lat, lng, 500, later);
    }
}
