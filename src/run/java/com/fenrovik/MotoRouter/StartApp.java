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
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app under Robolectric as Android starts it: the manifest's permissions granted, the
 * launcher activity from the launch intent, then each activity and service the app starts. It
 * prints what the screen shows and takes a user's commands from standard input (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Set<Integer> notified = new HashSet<>();
    private Application app;

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), 4096).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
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
        Activity a = screens.peek().get();
        // Android prepares a managed dialog each time it shows it, Robolectric only once: a hidden
        // one is dropped so that its next showing takes the app's current message.
        for (int id = 0; id < 20; id++) {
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
            case "yes": case "no": ShadowAlertDialog.getLatestAlertDialog()
                    .getButton(c[0].equals("yes") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick(); break;
            case "menu": shadowOf(a).clickMenuItem(c[1].equals("exit") ? Menu_Main.IDM_EXIT : Menu_Main.IDM_Options); break;
            case "gps": Location l = new Location(LocationManager.GPS_PROVIDER);
                l.setLatitude(Double.parseDouble(c[1]));
                l.setLongitude(Double.parseDouble(c[2].split("\\s+")[0]));
                l.setAccuracy(10);
                l.setTime(System.currentTimeMillis());
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l); break;
            case "wait": shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(c[1]))); break;
            case "alarm": AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
                shadowOf(am).getScheduledAlarms().forEach(alarm -> shadowOf(am).fireAlarm(alarm)); break;
            case "back": a.finish(); break;
            case "show": break;
            default: System.out.println("? tap|type|spin|row ID ..., yes, no, menu options|exit, gps LAT LNG, wait S, alarm, back, show, quit");
        }
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screens.push(Robolectric.buildActivity(c, intent).setup());
        settle();
    }

    /** Lets the app's threads and the main looper run, then follows what the app started. */
    private void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> c = Class.forName(s.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(c, s).create().startCommand(0, 1);
            System.out.println("(service " + c.getSimpleName() + " ran)");
        }
        ActivityController<? extends Activity> top = screens.peek();
        Intent next = top == null ? null : shadowOf(top.get()).getNextStartedActivity();
        if (next != null && next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
            open(next);
            return;
        }
        if (next != null) System.out.println("(intent to another app: " + next.getAction() + " " + next.getData() + ")");
        while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = screens.pop();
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
        if (screens.isEmpty()) {
            System.out.println("== the app has closed ==");
            return;
        }
        Activity a = screens.peek().get();
        System.out.println("== " + a.getClass().getSimpleName() + " ==");
        print(a.getWindow().getDecorView(), "");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d != null && d.isShowing()) System.out.println("-- dialog: " + shadowOf(d).getMessage());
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
