package com.fenrovik.MotoRouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionViewTest extends AppTestSupport {
    private static final double LAT = 45.0412, LNG = 38.9836;

    /** Opens the event's details as a click on its row in the main list does, the user at lat, LNG. */
    private static ActionViewActivity open(String id, double lat) {
        prefs().edit().putString("lats", Double.toString(lat)).putString("lngs", Double.toString(LNG)).commit();
        MotoRouterActivity main = Robolectric.buildActivity(MotoRouterActivity.class).setup().get();
        ListView list = main.findViewById(R.id.ActionListView);
        waitUntil(() -> position(list, id) >= 0);
        int pos = position(list, id);
        list.performItemClick(null, pos, pos);
        ActionViewActivity v = Robolectric.buildActivity(ActionViewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitUntil(() -> v.tableOsm_Str != null);
        return v;
    }

    private static void post(User u, String fn, String id, String kind, String text, double lat) {
        assertEquals("True", SERVER.call(fn, u.pwd, u.login, u.imei, id, kind, text, Double.toString(LNG),
                Double.toString(lat), "10"));
    }

    /** A list row opens the details with the event's texts and the buttons for the viewer. */
    @Test
    public void rowOpensTheDetailsWithTheButtonsForTheViewer() {
        User author = newUser("author");
        String id = report(author, 0, "лежит", LAT, LNG, "Красная 5");
        signIn(newUser("viewer"));
        ActionViewActivity v = open(id, LAT + 0.01);
        assertEquals(author.nick, text(v.NikTxt));
        assertEquals("ДТП - Мот - авто", text(v.TypeActionTxt));
        assertEquals("Без пострадавших", text(v.TypeActionTxt1));
        assertEquals("На ходу", text(v.TypeActionTxt2));
        assertEquals("лежит", text(v.MemoTxt));
        assertEquals("1.1 км Красная 5", text(v.DistanceTxt));
        assertEquals("В процессе", text(v.StatusTxt));
        assertEquals(View.VISIBLE, v.Edu_but.getVisibility());
        assertEquals(View.GONE, v.Fin_but.getVisibility());

        signIn(author);
        v = open(id, LAT);
        assertEquals(View.VISIBLE, v.Fin_but.getVisibility());
        assertEquals(View.GONE, v.Edu_but.getVisibility());
    }

    /** "Еду" sends F32 kind 1 through the dialog screen, which returns 3; the details close with 1. */
    @Test
    public void goingIsSentAndClosesTheDetails() {
        String id = report(newUser("author"), 1, "колесо", LAT, LNG, "");
        User u = signIn(newUser("rider"));
        ActionViewActivity v = open(id, LAT);
        touch(v.Edu_but);
        Intent in = shadowOf(v).getNextStartedActivity();
        assertEquals("1", in.getStringExtra("getMesType_ID"));
        ActionMesageDialogActivity d = Robolectric.buildActivity(ActionMesageDialogActivity.class, in).setup().get();
        touch(d.Ok_But);
        waitForDialog("Информация передана.");
        assertEquals(u.nick, rows(u, "F82", id).get(0).get("NI"));
        assertEquals(3, shadowOf(d).getResultCode());
        shadowOf(v).receiveResult(in, 3, null);
        assertTrue(v.isFinishing());
        assertEquals(1, shadowOf(v).getResultCode());
    }

    /** A message goes out by F32 kind 7 and shows on the messages tab with its distance. */
    @Test
    public void messageShowsOnTheMessagesTab() {
        String id = report(newUser("author"), 3, "", LAT, LNG, "");
        signIn(newUser("rider"));
        ActionViewActivity v = open(id, LAT + 0.01);
        touch(v.Mes_but);
        Intent in = shadowOf(v).getNextStartedActivity();
        assertEquals("7", in.getStringExtra("getMesType_ID"));
        ActionMesageDialogActivity d = Robolectric.buildActivity(ActionMesageDialogActivity.class, in).setup().get();
        d.MemoTxt.setText("еду с тросом");
        touch(d.Ok_But);
        waitUntil(d::isFinishing);
        assertEquals(4, shadowOf(d).getResultCode());
        shadowOf(v).receiveResult(in, 4, null);
        assertEquals(View.VISIBLE, v.Switch3_Layout.getVisibility());
        waitUntil(() -> v.Switch3_ListView.getCount() > 0);
        View row = v.Switch3_ListView.getAdapter().getView(0, null, v.Switch3_ListView);
        assertEquals("еду с тросом", text(row.findViewById(R.id.MemoTxt)));
        assertEquals("1.1 км", text(row.findViewById(R.id.DistanceTxt)));
    }

    /** "На месте" under 2 km asks and sends F33; 2 km or more is refused. */
    @Test
    public void onSiteOnlyWithinTwoKilometres() {
        String id = report(newUser("author"), 2, "", LAT, LNG, "");
        User u = signIn(newUser("rider"));
        post(u, "F32", id, "1", "", LAT);
        ActionViewActivity far = open(id, LAT + 0.03);
        touch(far.Na_Meste_but);
        assertEquals("Ваша дистанция до события больше 2 км, отметить статус На месте нельзя.", dialogMessage());

        ActionViewActivity v = open(id, LAT + 0.01);
        assertEquals(View.VISIBLE, v.Na_Meste_but.getVisibility());
        touch(v.Na_Meste_but);
        waitForDialog("Передать статус 'На месте'?");
        clickYes();
        waitUntil(v::isFinishing);
        assertEquals(u.nick, rows(u, "F81", id).get(0).get("NI"));
    }

    /** "Отбой" asks and sends F34; the event gets its finish time. */
    @Test
    public void finishSetsTheFinishTime() {
        User author = signIn(newUser("author"));
        String id = report(author, 3, "", LAT, LNG, "");
        ActionViewActivity v = open(id, LAT);
        touch(v.Fin_but);
        waitForDialog("Передать статус 'Отбой'?");
        clickYes();
        waitUntil(v::isFinishing);
        Map<String, String> e = rows(author, "F6", Double.toString(LNG), Double.toString(LAT), "1").stream()
                .filter(r -> r.get("AFID").equals(id)).findFirst().get();
        assertNotEquals("", e.get("DF"));
    }

    /** The tabs list who is on site and who is going (with the going text); a count of 0 shows "Нет записей". */
    @Test
    public void tabsListOnSiteGoingAndNoRecords() {
        String id = report(newUser("author"), 3, "", LAT, LNG, "");
        User there = newUser("there"), going = newUser("going");
        post(there, "F33", id, "1", "", LAT + 0.01);
        post(going, "F32", id, "1", "с тросом", LAT + 0.02);
        User u = signIn(newUser("viewer"));
        ActionViewActivity v = open(id, LAT);

        touch(v.Switch1_But);
        waitUntil(() -> v.Switch1_ListView.getCount() > 0);
        View row = v.Switch1_ListView.getAdapter().getView(0, null, v.Switch1_ListView);
        assertEquals(there.nick, text(row.findViewById(R.id.NikTxt)));
        assertEquals(rows(u, "F81", id).get(0).get("TI").substring(0, 5), text(row.findViewById(R.id.TimeOsmTxt)));
        assertEquals("1.1 км", text(row.findViewById(R.id.DistanceTxt)));

        touch(v.Switch2_But);
        waitUntil(() -> v.Switch2_ListView.getCount() > 0);
        row = v.Switch2_ListView.getAdapter().getView(0, null, v.Switch2_ListView);
        assertEquals(going.nick, text(row.findViewById(R.id.NikTxt)));
        assertEquals("с тросом", text(row.findViewById(R.id.MemoTxt)));
        assertEquals("2.2 км", text(row.findViewById(R.id.DistanceTxt)));
        assertEquals(View.VISIBLE, v.Switch2_Layout.getVisibility());
        assertEquals(View.GONE, v.Switch1_Layout.getVisibility());

        touch(v.Switch3_But);
        assertEquals(View.VISIBLE, v.NoRecordTxt.getVisibility());
        assertEquals(View.VISIBLE, v.Switch3_Layout.getVisibility());
    }

    /** The call button dials the author's phone. */
    @Test
    public void callDialsTheAuthor() {
        User author = newUser("author");
        String id = report(author, 3, "", LAT, LNG, "");
        signIn(newUser("rider"));
        ActionViewActivity v = open(id, LAT);
        touch(v.Call_but);
        Intent dial = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + author.phone, dial.getDataString());
    }

    /** The map button sends the event's point to a map app, or says none is installed. */
    @Test
    public void mapShowsThePointOrSaysNoMapApp() {
        String id = report(newUser("author"), 3, "", LAT, LNG, "");
        signIn(newUser("rider"));
        ActionViewActivity v = open(id, LAT);
        touch(v.Map_but);
        Intent geo = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        assertEquals("geo:0,0?q=" + LAT + "," + LNG, geo.getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        touch(v.Map_but);
        assertEquals("У Вас не установлена ни одна картографическая программа, принимающая координаты. "
                + "Установите, например, Яндекс Карты и нажмите кнопку снова.", dialogMessage());
    }

    /** The no-connection text: an unresolvable service host gives "Отсутствует подключение к интернету.". */
    @Test
    public void unreachableServiceSaysNoInternet() throws Exception {
        User author = newUser("author");
        String id = report(author, 3, "", LAT, LNG, "");
        post(author, "F32", id, "7", "тут", LAT);
        signIn(newUser("rider"));
        ActionViewActivity v = open(id, LAT);
        Field url = HttpConnector.class.getDeclaredField("URL");
        url.setAccessible(true);
        Object standIn = url.get(null);
        try {
            url.set(null, "https://service.example:448/MotoRouter.asmx?WSDL");
            touch(v.Switch3_But);
            waitForDialog("Отсутствует подключение к интернету.");
        } finally {
            url.set(null, standIn);
        }
    }
}
