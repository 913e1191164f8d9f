/*
 * Walks through registration on SMS_KodActivity: opening it when unregistered, asking for an SMS
 * code, confirming it, and registering nick, login and password. It also covers the error and
 * reset paths and the checks on names and phone numbers. The activity keeps its views and results
 * in static fields, so the helpers fill and read those directly after open. Server state and
 * shared preferences, such as a code already sent, are prepared up front so each test starts at
 * the step it checks.
 */
package com.fenrovik.MotoRouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends AppTestSupport {

    private static SMS_KodActivity open() {
        return Robolectric.buildActivity(SMS_KodActivity.class).setup().get();
    }

    /**
     * Asks the server for a code through F2 and stores the phone the way the app does after a
     * request. Returns the code the server sent.
     */
    private static String smsSentTo(String phone) {
        SERVER.call("F2", "", "", "", phone);
        // TelNoTxt gets a leading plus.
        prefs().edit().putString("TelNo", phone).putString("TelNoTxt", "+" + phone).commit();
        return SERVER.codeFor(phone);
    }

    private static void fillUser(String nick, String login, String pwd, String confirm) {
        SMS_KodActivity.NikName_EditText.setText(nick);
        SMS_KodActivity.userName_EditText.setText(login);
        SMS_KodActivity.userPwd_EditText.setText(pwd);
        SMS_KodActivity.userPwd_confirm_EditText.setText(confirm);
    }

    /**
     * Returns ChekUserName's message: "Ok" or the joined error texts.
     */
    private static String user(String nick, String login, String pwd, String confirm) {
        fillUser(nick, login, pwd, confirm);
        return SMS_KodActivity.ChekUserName();
    }

    private static void fillPhone(String kod, String n123, String n45, String n67) {
        // The country code is always 7 here.
        SMS_KodActivity.TelNo_Cantry.setText("7");
        SMS_KodActivity.TelNo_Kod.setText(kod);
        SMS_KodActivity.TelNo_123.setText(n123);
        SMS_KodActivity.TelNo_45.setText(n45);
        SMS_KodActivity.TelNo_67.setText(n67);
    }

    private static String phone(String kod, String n123, String n45, String n67) {
        fillPhone(kod, n123, n45, n67);
        return SMS_KodActivity.ChekNumberPhone();
    }

    /**
     * Looks the view up through the root of a static layout, so it finds views of the activity
     * opened last.
     */
    private static boolean shown(int id) {
        return SMS_KodActivity.EmptyTelNo_Layout.getRootView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Unregistered start opens the registration screen. */
    @Test
    public void startWithoutRegistrationOpensSmsCodeScreen() {
        MotoRouterActivity main = Robolectric.buildActivity(MotoRouterActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SMS_KodActivity.class.getName(), next.getComponent().getClassName());
        // The main screen finishes after handing over to registration.
        assertTrue(main.isFinishing());
    }

    /** Asking for an SMS code. */
    @Test
    public void askForSmsCode() {
        open();
        fillPhone("921", "555", "01", "01");
        touch(SMS_KodActivity.get_sms_kod_but);
        // Confirms the question before the request is sent.
        clickYes();
        waitForDialog("Запрос кода по СМС передан.");
        // The server now holds a code for the number built from the groups, and the app has stored
        // that number.
        assertNotNull(SERVER.codeFor("79215550101"));
        assertEquals("79215550101", prefs().getString("TelNo", ""));
        // The screen has moved from the phone step to the code step.
        assertTrue(shown(R.id.EmptySmsKod_Layout));
        assertFalse(shown(R.id.EmptyTelNo_Layout));
    }

    /** Confirming the SMS code, after an empty and a wrong one (dialog 4 removed: Robolectric
     *  prepares a managed dialog only once). */
    @Test
    public void confirmSmsCode() {
        String code = smsSentTo("79215550102");
        SMS_KodActivity sms = open();
        touch(SMS_KodActivity.send_sms_kod_but);
        // An empty code is refused at once, before any request.
        assertEquals("Укажите код", dialogMessage());
        clickYes();
        sms.removeDialog(Menu_Main.Error_DIALOG);
        SMS_KodActivity.SMS_Kod_EditText.setText("1");
        touch(SMS_KodActivity.send_sms_kod_but);
        clickYes();
        waitForDialog("Ошибка. Код НЕ принят.");
        // A wrong code leaves KodSMS at "0".
        assertEquals("0", prefs().getString("KodSMS", "0"));
        clickYes();
        SMS_KodActivity.SMS_Kod_EditText.setText(code);
        touch(SMS_KodActivity.send_sms_kod_but);
        clickYes();
        waitForDialog("Код принят.");
        // The accepted code is stored, and the screen moves on to the user-name step.
        assertEquals(code, prefs().getString("KodSMS", ""));
        assertTrue(shown(R.id.Empty_userName_Layout));
    }

    /** Registering nick, login and password. */
    @Test
    public void registerUser() {
        // Starts at the user step, with the phone stored and a valid code already in KodSMS.
        prefs().edit().putString("KodSMS", smsSentTo("79215550103")).commit();
        SMS_KodActivity sms = open();
        fillUser("w1rider", "w1login", "w1secret", "w1secret");
        touch(SMS_KodActivity.registracia_but);
        clickYes();
        waitForDialog("Регистрация прошла успешно.");
        // ChekInOk "Ok" marks registration as done.
        assertEquals("Ok", prefs().getString("ChekInOk", ""));
        // The server now knows the login and password, so F1a gives its 12-character reply rather
        // than "False".
        assertEquals(12, SERVER.call("F1a", "w1secret", "w1login", "").toString().length());
        clickYes();
        // After the success dialog the main screen opens.
        assertEquals(MotoRouterActivity.class.getName(),
                shadowOf(sms).getNextStartedActivity().getComponent().getClassName());
    }

    /** F22 error path: a refused SMS code resets the phone number. */
    @Test
    public void registrationWithRefusedCodeResetsPhone() {
        smsSentTo("79215550104");
        // A code the server never sent.
        prefs().edit().putString("KodSMS", "1").commit();
        open();
        fillUser("w1other", "w1other", "w1secret", "w1secret");
        touch(SMS_KodActivity.registracia_but);
        clickYes();
        // F22 refuses the code, and the reply mentions СМС.
        waitUntil(() -> dialogMessage().contains("СМС"));
        // Phone and code both reset to "0", sending the user back to the phone step.
        assertEquals("0", prefs().getString("TelNo", ""));
        assertEquals("0", prefs().getString("KodSMS", ""));
        assertTrue(shown(R.id.EmptyTelNo_Layout));
    }

    /** Resetting the phone number 5 minutes after the SMS request. */
    @Test
    public void resetPhoneNumber() {
        smsSentTo("79215550105");
        // The request is 301 s old, just over 5 minutes, so the reset button is shown.
        prefs().edit().putString("SendSMS_Time", Long.toString(System.currentTimeMillis() - 301_000)).commit();
        open();
        assertTrue(shown(R.id.clear_TelNo_but));
        touch(SMS_KodActivity.clear_TelNo_but);
        assertEquals("0", prefs().getString("TelNo", ""));
        assertTrue(shown(R.id.EmptyTelNo_Layout));
        assertFalse(shown(R.id.EmptySmsKod_Layout));
    }

    /** Rules: ChekUserName lengths and confirmation, ChekNumberPhone. */
    @Test
    public void userNameAndPhoneRules() {
        open();
        String p7 = "1234567", p25 = "x".repeat(25), n20 = "n".repeat(20);
        // The lower bounds: 3 characters for nick and login, 7 for the password.
        assertEquals("Ok", user("abc", "abc", p7, p7));
        // The upper bounds: 20 for nick and login, 25 for the password.
        assertEquals("Ok", user(n20, n20, p25, p25));
        // Each message ends with a space, so several errors join into one string.
        String nick = "Ник должен быть от 3 до 20 символов. ", login = "Логин должен быть от 3 до 20 символов. ";
        String pwd = "Пароль должен быть от 7 до 25 символов. ";
        assertEquals(nick, user("ab", "abc", p7, p7));
        assertEquals(nick, user(n20 + "n", "abc", p7, p7));
        assertEquals(login, user("abc", "ab", p7, p7));
        assertEquals(login, user("abc", n20 + "n", p7, p7));
        assertEquals(pwd, user("abc", "abc", "123456", "123456"));
        assertEquals(pwd, user("abc", "abc", p25 + "x", p25 + "x"));
        // The lengths are fine, but the confirmation differs in its last digit.
        assertEquals("Пароль и подтверждение не совпадают. ", user("abc", "abc", p7, "1234568"));

        // The last group needs two digits.
        assertEquals("Неправильный номер телефона.", phone("921", "555", "01", "0"));
        // Letters are refused.
        assertEquals("Неправильный номер телефона.", phone("921", "555", "01", "0a"));
        assertEquals("Ok", phone("921", "555", "01", "02"));
        // A valid number is kept as digits for the SMS, country first, and as formatted text for
        // display.
        assertEquals("79215550102", SMS_KodActivity.TelNoForSMS);
        assertEquals("+7(921)555-01-02", SMS_KodActivity.TelNoTxt);
    }

    /** Rules: IsRegistred reports the first missing step; isNumeric. */
    @Test
    public void registrationStepsAndNumbers() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        // IsRegistred reports each step until its key is set, in order: phone, SMS code, user
        // name.
        assertEquals("EmptyTelNo", HttpConnector.IsRegistred(c));
        prefs().edit().putString("TelNo", "79215550106").commit();
        assertEquals("EmptyKodSMS", HttpConnector.IsRegistred(c));
        prefs().edit().putString("KodSMS", "1234").commit();
        assertEquals("Empty_userName", HttpConnector.IsRegistred(c));
        prefs().edit().putString("ChekInOk", "Ok").commit();
        assertEquals("Ok", HttpConnector.IsRegistred(c));

        assertTrue(HttpConnector.isNumeric("79215550106"));
        // A decimal point is accepted.
        assertTrue(HttpConnector.isNumeric("12.5"));
        assertFalse(HttpConnector.isNumeric("12a"));
        // An empty string is not numeric.
        assertFalse(HttpConnector.isNumeric(""));
    }
}
