package com.fenrovik.MotoRouter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GeocoderStandIn;

/**
 * Starts the app under Robolectric as Android starts it: the manifest's permissions granted, the
 * launcher activity from the launch intent, then each activity and service the app starts. It
 * prints what the screen shows and takes a user's commands from standard input (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Set<Integer> notified = new HashSet<>();
    private int toasts;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private Application app;

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        // Location on, as a phone's setting has it: Robolectric leaves the network provider off.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        open(launchIntent());
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            try {
                command(line.trim().split("\\s+", 3));
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle();
        }
    }

    private void command(String[] c) throws Exception {
        Activity a = screens.isEmpty() ? null : screens.peek().get();
        // Android prepares a managed dialog each time it shows it, Robolectric only once: a hidden
        // one is dropped so that its next showing takes the app's current message.
        for (int id = 0; a != null && id < 20; id++) {
            Dialog d = shadowOf(a).getDialogById(id);
            if (d != null && !d.isShowing()) a.removeDialog(id);
        }
        switch (c[0]) {
            case "tap": touch(view(a, c[1])); break;
            case "type": ((EditText) view(a, c[1])).setText(c.length > 2 ? c[2] : ""); break;
            case "spin": ((Spinner) view(a, c[1])).setSelection(Integer.parseInt(c[2])); break;
            case "row": ListView list = (ListView) view(a, c[1]);
                int n = Integer.parseInt(c[2]);
                list.performItemClick(list.getAdapter().getView(n, null, list), n, n); break;
            case "hold": ListView held = (ListView) view(a, c[1]);
                View child = held.getChildAt(Integer.parseInt(c[2]) - held.getFirstVisiblePosition());
                if (child == null) throw new IllegalArgumentException("row " + c[2] + " is not on screen");
                held.showContextMenuForChild(child); break;
            case "item": shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Integer.parseInt(c[1])); break;
            case "yes": case "no": ShadowAlertDialog.getLatestAlertDialog()
                    .getButton(c[0].equals("yes") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick(); break;
            case "menu": shadowOf(a).clickMenuItem(c[1].equals("exit") ? Menu_Main.IDM_EXIT : Menu_Main.IDM_Options); break;
            case "gps": case "net": Location l = new Location(c[0].equals("gps") ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
                l.setLatitude(Double.parseDouble(c[1]));
                l.setLongitude(Double.parseDouble(c[2].split("\\s+")[0]));
                l.setAccuracy(10);
                l.setTime(System.currentTimeMillis());
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l); break;
            case "wait": for (long s = Long.parseLong(c[1]); s > 0; s--) { // the wall clock the app reads moves too
                    Thread.sleep(1000);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                } break;
            case "alarm": AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
                shadowOf(am).getScheduledAlarms().forEach(alarm -> shadowOf(am).fireAlarm(alarm)); break;
            case "boot": app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)); break;
            case "launch": if (screens.isEmpty()) open(launchIntent()); break;
            case "marker": Marker m = marker(a, c[1]);
                View window = map(a).showInfoWindow(m);
                if (window != null) print(window, "  ");
                else System.out.println(m.getTitle() == null ? "  (no info window)" : "  " + m.getTitle() + "\n  " + m.getSnippet());
                break;
            case "window": map(a).clickInfoWindow(marker(a, c[1])); break;
            case "place": String[] at = c[2].split("\\s+", 2), lines = at[1].split(";"); // what the phone's geocoding service knows
                GeocoderStandIn.place(Double.parseDouble(c[1]), Double.parseDouble(at[0]), lines[0].trim(), lines[1].trim(), lines[2].trim()); break;
            case "maptap": map(a).tap(new LatLng(Double.parseDouble(c[1]), Double.parseDouble(c[2].split("\\s+")[0]))); break;
            case "back": a.finish(); break;
            case "show": break;
            default: System.out.println("? tap|type|spin|row|hold ID ..., item K, yes, no, menu options|exit, gps|net|maptap LAT LNG,"
                    + " marker|window N, place LAT LNG STREET; CITY; COUNTRY, wait S, alarm, boot, launch, back, show, quit");
        }
    }

    private Intent launchIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** The map of the screen's fragment `map`, or null. */
    private GoogleMap map(Activity a) {
        int id = app.getResources().getIdentifier("map", "id", app.getPackageName());
        Fragment f = a instanceof FragmentActivity ? ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(id) : null;
        return f instanceof SupportMapFragment ? ((SupportMapFragment) f).getMap() : null;
    }

    private Marker marker(Activity a, String n) {
        if (map(a) == null) throw new IllegalStateException("no map on this screen");
        return map(a).getMarkers().get(Integer.parseInt(n));
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screens.push(Robolectric.buildActivity(c, intent).setup());
    }

    /** Lets the app's threads and the main looper run, then follows what the app started. */
    private void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // As Android does, a stopped service is destroyed and a running one takes the next start.
        Set<String> stopped = new HashSet<>();
        for (Intent s; (s = shadowOf(app).getNextStoppedService()) != null; ) stopped.add(s.getComponent().getClassName());
        services.forEach((name, sc) -> { if (shadowOf(sc.get()).isStoppedBySelf()) stopped.add(name); });
        for (String name : stopped) {
            ServiceController<? extends Service> sc = services.remove(name);
            if (sc != null) sc.destroy();
        }
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> c = Class.forName(s.getComponent().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> sc = services.get(c.getName());
            if (sc == null) services.put(c.getName(), sc = Robolectric.buildService(c, s).create());
            sc.withIntent(s).startCommand(0, 1);
            System.out.println("(service " + c.getSimpleName() + " ran)");
        }
        ActivityController<? extends Activity> top = screens.peek();
        Intent next = top == null ? null : shadowOf(top.get()).getNextStartedActivity();
        if (next != null && next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
            open(next);
            settle();
            return;
        }
        if (next != null) System.out.println("(intent to another app: " + next.getAction() + " " + next.getData() + ")");
        while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = screens.pop();
            // Android dismisses a closed screen's managed dialogs, which Robolectric's showDialog keeps apart.
            for (int id = 0; id < 20; id++) {
                Dialog d = shadowOf(done.get()).getDialogById(id);
                if (d != null && d.isShowing()) d.dismiss();
            }
            done.pause().stop().destroy();
            if (!screens.isEmpty()) {
                shadowOf(screens.peek().get()).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(),
                        shadowOf(done.get()).getResultIntent());
                settle();
                return;
            }
        }
        print();
    }

    private void print() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (notified.add(System.identityHashCode(n))) System.out.println("(notification: " + n.tickerText + ")");
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("(toast: " + ShadowToast.getTextOfLatestToast() + ")");
        }
        if (screens.isEmpty()) {
            System.out.println("== the app has closed ==");
            return;
        }
        Activity a = screens.peek().get();
        System.out.println("== " + a.getClass().getSimpleName() + " ==");
        print(a.getWindow().getDecorView(), "");
        GoogleMap map = map(a);
        for (int i = 0; map != null && i < map.getMarkers().size(); i++) {
            Marker m = map.getMarkers().get(i);
            System.out.println("(marker " + i + ": " + m.getPosition().latitude + ", " + m.getPosition().longitude + (m.getTitle() == null ? "" : " " + m.getTitle()) + ")");
        }
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d == null || !d.isShowing()) return;
        ListAdapter items = d.getListView() == null ? null : d.getListView().getAdapter();
        if (items == null) System.out.println("-- dialog: " + shadowOf(d).getMessage());
        for (int i = 0; items != null && i < items.getCount(); i++) System.out.println("-- item " + i + ": " + items.getItem(i));
    }

    private void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? " " + app.getResources().getResourceEntryName(v.getId()) : "";
            String text = t.getText().length() == 0 && t.getHint() != null ? "(" + t.getHint() + ")" : t.getText().toString();
            System.out.println(indent + "[" + v.getClass().getSimpleName() + id + "] " + text);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
        }
    }

    private View view(Activity a, String name) {
        View v = a.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
        if (v == null) throw new IllegalArgumentException("no view " + name);
        return v;
    }

    private static void touch(View v) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
