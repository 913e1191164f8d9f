/*
 * Robolectric tests of the options screen, OptionActivity. Valid radii are stored and
 * DeltaService2 is restarted, while out-of-range ones raise an error dialog and store nothing. The
 * tests also confirm a forum nick and exit through the menu. radii types both fields and presses
 * Ok, and checkNikAfterF1a rebuilds the main screen so that it writes CheckNikForum afresh.
 */
package com.fenrovik.MotoRouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {

    /**
     * Both fields are set on every call, so each radiusBounds case pairs the value under test with
     * a valid one.
     */
    private static void radii(OptionActivity o, String alert, String list) {
        o.DistanceAlert_EditText.setText(alert);
        o.DistanceList_EditText.setText(list);
        touch(o.findViewById(R.id.Ok_but));
    }

    /** Settings from the menu store valid radii and restart DeltaService2. */
    @Test
    public void settingsStoreRadii() {
        signIn(newUser("opt"));
        prefs().edit().putString("lats", "59.9312").putString("lngs", "30.3105").commit();
        MotoRouterActivity main = Robolectric.buildActivity(MotoRouterActivity.class).setup().get();
        shadowOf(main).clickMenuItem(Menu_Main.IDM_Options);
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(OptionActivity.class.getName(), i.getComponent().getClassName());
        OptionActivity o = Robolectric.buildActivity(OptionActivity.class, i).setup().get();
        // Services started while the screen was built are dropped, so the service checked below
        // must come from pressing Ok.
        shadowOf(o).clearStartedServices();
        radii(o, "200", "3");
        // 200 sits at the alert limit and 3 at the list minimum, and both are accepted.
        assertEquals("200", prefs().getString("DistanceAlert", ""));
        assertEquals("3", prefs().getString("DistanceList", ""));
        assertEquals(DeltaService2.class.getName(), shadowOf(o).getNextStartedService().getComponent().getClassName());
        assertTrue(o.isFinishing());
    }

    /** The main screen's F1a, as LoadVerPr stores it; returns the stored CheckNikForum. */
    private static String checkNikAfterF1a() {
        // The key is removed first, so waitUntil waits for a new write rather than a value left
        // from an earlier call.
        prefs().edit().remove("CheckNikForum").commit();
        Robolectric.buildActivity(MotoRouterActivity.class).setup();
        waitUntil(() -> prefs().contains("CheckNikForum"));
        return prefs().getString("CheckNikForum", "");
    }

    /** A forum nick is unconfirmed until F1b confirms it; F1a then reports it confirmed. */
    @Test
    public void confirmNick() {
        signIn(register("forumnik", "forumlogin", "79990000000"));
        assertEquals("No", checkNikAfterF1a());
        OptionActivity o = Robolectric.buildActivity(OptionActivity.class).setup().get();
        // The button asks for confirmation first, and the success message arrives as a dialog
        // after the yes.
        touch(o.findViewById(R.id.nik_check_Button));
        clickYes();
        waitForDialog("Ник подтвержден.");
        assertEquals("Yes", checkNikAfterF1a());
        o = Robolectric.buildActivity(OptionActivity.class).setup().get();
        assertEquals(View.GONE, o.findViewById(R.id.nik_check_Button).getVisibility());
    }

    /** Menu "Выход" closes the screen. */
    @Test
    public void exitFromMenu() {
        SMS_KodActivity a = Robolectric.buildActivity(SMS_KodActivity.class).setup().get();
        shadowOf(a).clickMenuItem(Menu_Main.IDM_EXIT);
        assertTrue(a.isFinishing());
    }

    /** Rule: radius bounds of OptionActivity; a refused value stores nothing. Robolectric's showDialog
     *  calls onPrepareDialog only on creation, so dialog 4 is removed to show each new message. */
    @Test
    public void radiusBounds() {
        OptionActivity o = Robolectric.buildActivity(OptionActivity.class).setup().get();
        // Each row holds an alert radius, a list radius and the expected message. The accepted
        // ranges are 3 to 200 km and 3 to 5000 km. The value 2.9 shows that a fraction is read as
        // a number and refused only for its size.
        String[][] cases = {
                {"x", "100", "Поле Радиус оповещения о ДТП должно быть числом."},
                {"201", "100", "Радиус оповещения о ДТП не может быть больше 200 км."},
                {"2.9", "100", "Радиус оповещения о ДТП не может быть меньше 3 км."},
                {"200", "x", "Поле Радиус для событий должно быть числом."},
                {"3", "5001", "Радиус для событий не может быть больше 5000 км."},
                {"3", "2.9", "Радиус для событий не может быть меньше 3 км."}};
        for (String[] c : cases) {
            radii(o, c[0], c[1]);
            assertEquals(c[2], dialogMessage());
            // This is checked after every case, so a refused pair never stores even its valid
            // half.
            assertFalse(prefs().contains("DistanceAlert") || prefs().contains("DistanceList"));
            o.removeDialog(Menu_Main.Error_DIALOG);
        }
        // A refused Ok leaves the screen open.
        assertFalse(o.isFinishing());
    }
}
