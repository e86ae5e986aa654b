/*
 * Tests the two parts of the Notifications screen. Email sign-up swaps the form for a thank-you
 * view and reports errors in a text view. Push settings are sent with the stored registration id
 * and are read back the next time the screen opens. BackendServer.phones records what each phone
 * sent, keyed by its id.
 */
package com.cybevik.hailreports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import backend.BackendServer;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    /**
     * Fills the email, the password and both names, then submits as the screen's button would,
     * with a null view.
     */
    private static void signUp(Notifications screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.emailText)).setText(email);
        ((EditText) screen.findViewById(R.id.passwordText)).setText(password);
        ((EditText) screen.findViewById(R.id.firstText)).setText("Pat");
        ((EditText) screen.findViewById(R.id.lastText)).setText("Storm");
        screen.submitUser(null);
    }

    @Test
    public void emailSignUpThanksOnceAndRefusesADuplicate() throws Exception {
        Notifications screen = Robolectric.buildActivity(Notifications.class).setup().get();
        View thankYou = screen.findViewById(R.id.thankyouView);
        View form = screen.findViewById(R.id.emailView);
        signUp(screen, "pat+storm@example.com", "hail");
        // The thank-you view appears only after the answer to the sign-up arrives.
        Backend.waitUntil(() -> thankYou.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, form.getVisibility());

        // Signed up: the thank-you view shows on opening; newEmailAddress brings the form back.
        Notifications again = Robolectric.buildActivity(Notifications.class).setup().get();
        // A new screen opens straight on the thank-you view, so the signed-up state outlives the
        // activity.
        assertEquals(View.VISIBLE, again.findViewById(R.id.thankyouView).getVisibility());
        assertEquals(again.getString(R.string.emailThankYou),
                ((TextView) again.findViewById(R.id.emailAlertThanks)).getText().toString());
        // newEmailAddress brings the form back for a second sign-up.
        again.newEmailAddress(null);
        assertEquals(View.VISIBLE, again.findViewById(R.id.emailView).getVisibility());
        TextView error = again.findViewById(R.id.errorText);
        signUp(again, "pat+storm@example.com", "hailstone");
        // The same address is refused with the duplicate message, even with another password.
        Backend.waitUntil(() -> again.getString(R.string.duplicateEmail).equals(error.getText().toString()));

        signUp(again, "new@example.com", "abc");
        // A three-letter password is refused at once, before anything is sent, while the
        // four-letter passwords in this test pass.
        assertEquals(again.getString(R.string.passwordLengthError), error.getText().toString());
        signUp(again, "", "abcd");
        // An empty address with a valid password gets the email error; the test waits for it
        // rather than expecting it at once.
        Backend.waitUntil(() -> again.getString(R.string.emailSignUpEmail).equals(error.getText().toString()));
    }

    @Test
    public void pushSettingsAreSentWithTheRegistrationIdAndShownNextTime() throws Exception {
        Notifications screen = Robolectric.buildActivity(Notifications.class).setup().get();
        // With no registration id stored, the save fails with an error toast.
        screen.saveSettings(null);
        String error = "There was an error saving your settings. If the error persists please contact the developer.";
        Backend.waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));

        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(Notifications.MyPREFERENCES, Context.MODE_PRIVATE);
        // The stored id is what saveSettings sends along with the choices.
        prefs.edit().putString(Notifications.PROPERTY_REG_ID, "phone-1").commit();
        screen.activeChk.setChecked(true);
        screen.AKChk.setChecked(true);
        screen.WYChk.setChecked(true);
        ((Spinner) screen.findViewById(R.id.pushSizes)).setSelection(1);
        ((Spinner) screen.findViewById(R.id.pushSound)).setSelection(2);
        // Size index 1 is "1.75" and sound index 2 is "Silent", as the reopened screen confirms.
        screen.saveSettings(null);
        Backend.waitUntil(() -> "Push Settings Saved Successfully".equals(ShadowToast.getTextOfLatestToast()));

        Map<String, String> sent = BackendServer.phones.get("phone-1");
        assertEquals("1.75", sent.get("size"));
        assertEquals("1", sent.get("active"));
        // State flags are sent as 50 comma-separated 0/1 values; AK is the first and WY the last,
        // so only those two are 1.
        assertEquals("1," + "0,".repeat(48) + "1", sent.get("state"));

        // A new screen shows the saved choices: the two ticked states, KS still unticked, and the
        // same spinner values.
        Notifications reopened = Robolectric.buildActivity(Notifications.class).setup().get();
        assertTrue(reopened.activeChk.isChecked());
        assertTrue(reopened.AKChk.isChecked() && reopened.WYChk.isChecked());
        assertEquals(false, ((CheckBox) reopened.findViewById(R.id.KSChk)).isChecked());
        assertEquals("1.75", ((Spinner) reopened.findViewById(R.id.pushSizes)).getSelectedItem());
        assertEquals("Silent", ((Spinner) reopened.findViewById(R.id.pushSound)).getSelectedItem());
    }
}
