package com.fenrovik.MotoRouter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import standin.GeocoderStandIn;
import standin.SoapServiceStandIn;

/**
 * What the tests share: one stand-in web service for the whole run, at HttpConnector's address
 * setting, users registered on it, and the user's touches, waits and dialogs.
 */
public abstract class AppTestSupport {
    /** How many logins the stand-in gives moderator status. */
    static final int MODERATOR_LOGINS = 20;
    static final SoapServiceStandIn SERVER;
    private static int sequence;
    private static int moderators;

    static {
        List<String> moderatorLogins = new ArrayList<>();
        for (int i = 1; i <= MODERATOR_LOGINS; i++) moderatorLogins.add("moder" + i);
        try {
            SERVER = SoapServiceStandIn.start(0, 1, moderatorLogins, Map.of("forumnik", "79990000000"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("motorouter.url", SERVER.url());
    }

    static final class User {
        String login, pwd, nick, phone, imei = "555xxx";
    }

    /** Registers a user on the service the way the app does it: F2, the code, F22. */
    static User newUser(String nick) {
        int n = ++sequence;
        return register(nick + n, "user" + n, String.format("7916%07d", n));
    }

    /** A user whose login the service gives moderator status (member status 1). */
    static User newModerator(String nick) {
        int n = ++moderators;
        return register(nick + "m" + n, "moder" + n, String.format("7926%07d", n));
    }

    static User register(String nick, String login, String phone) {
        User u = new User();
        u.nick = nick;
        u.login = login;
        u.pwd = "secret" + login;
        u.phone = phone;
        return register(u);
    }

    static User register(User u) {
        SERVER.call("F2", "", "", "", u.phone);
        Object r = SERVER.call("F22", u.pwd, u.login, u.imei, u.phone, SERVER.codeFor(u.phone), u.nick);
        if (!"True".equals(r)) throw new IllegalStateException(String.valueOf(r));
        return u;
    }

    /** The app's settings as they stand after the user registered on this device. */
    static User signIn(User u) {
        prefs().edit().putString("TelNo", u.phone).putString("KodSMS", SERVER.codeFor(u.phone))
                .putString("ChekInOk", "Ok").putString("userName", u.login).putString("userPwd", u.pwd)
                .putString("userNik", u.nick).putString("mIMEI", u.imei).commit();
        return u;
    }

    /** Reports an event by the user at a point, as ActionActivity sends it (server F31n). */
    static String report(User u, int type, String memo, double lat, double lng, String addr) {
        String[] ids = {"-1", "-1", "-1", "-1", "-1", "-1", "-1"};
        if (type == 0) { ids[0] = "0"; ids[1] = "0"; ids[2] = "0"; }
        if (type == 1) { ids[3] = "0"; ids[4] = "0"; }
        if (type == 2) ids[5] = "0";
        if (type == 3) ids[6] = "0";
        Object r = SERVER.call("F31n", u.pwd, u.login, u.imei, Integer.toString(type), ids[0], ids[1], ids[2],
                ids[3], ids[4], ids[5], ids[6], memo, Double.toString(lng), Double.toString(lat), "10", addr);
        if (!"True".equals(r)) throw new IllegalStateException(String.valueOf(r));
        return newestEventId(u, lat, lng);
    }

    static String newestEventId(User u, double lat, double lng) {
        return rows(u, "F6", Double.toString(lng), Double.toString(lat), "1").get(0).get("AFID");
    }

    /** A table function of the service called by the user. */
    @SuppressWarnings("unchecked")
    static List<Map<String, String>> rows(User u, String fn, String... args) {
        String[] p = new String[args.length + 3];
        p[0] = u.pwd;
        p[1] = u.login;
        p[2] = u.imei;
        System.arraycopy(args, 0, p, 3, args.length);
        return (List<Map<String, String>>) SERVER.call(fn, p);
    }

    /** The list position of the event with this id, or -1. */
    static int position(ListView list, String id) {
        for (int i = 0; i < list.getCount(); i++)
            if (((Osmotry) list.getItemAtPosition(i)).getAcFl_ID().equals(id)) return i;
        return -1;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Runs the main thread's work until the condition holds, while the app's threads work. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The phone's geocoding service knows only the places that the test tells it. */
    @Before
    public void forgetPlaces() {
        GeocoderStandIn.clear();
    }

    /** Waits until no thread of the app is alive and the main thread has run what they posted. */
    @After
    public void waitForAppThreads() {
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith("com.fenrovik."))
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The device's location service, as a test drives it. */
    static ShadowLocationManager locations() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /** A fix from the provider, timed `later` ms after now, handed to the app's location listeners. */
    static void fix(String provider, double lat, double lng, float accuracy, long later) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis() + later);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations().simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** A finger down and up on the view, as the app's touch listeners take a press. */
    static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The message of the newest dialog on screen, or "" when none shows. */
    static String dialogMessage() {
        AlertDialog d = latestDialog();
        return d == null || !d.isShowing() ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    /** Waits for a shown dialog with this message. */
    static void waitForDialog(String message) {
        waitUntil(() -> dialogMessage().equals(message));
    }

    /** "Да" on the newest dialog. */
    static void clickYes() {
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
