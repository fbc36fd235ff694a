/*
 * Drives the login, register, recovery and profile screens through their widgets against the
 * server that ServerTest starts, checking alert titles, the token kept in settings and the next
 * started screen. Each test seeds its user with a direct register call, types into fields and
 * presses buttons by their label. It then waits for the background request to show an alert or to
 * finish the screen.
 */
package com.caldetro.adxeq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.caldetro.adxeq.Helper.ServiceHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTest {

    private void register(String name, String email, String password) throws Exception {
        // Values go into the query unencoded, so callers pass only URL-safe text; the reply is
        // ignored, since the call only seeds the server with a user.
        new ServiceHandler().makeServiceCall(server.baseUrl() + "/rest/api/user/register?name=" + name + "&email=" + email + "&password=" + password, 1);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void press(Activity screen, String button) {
        // withText finds the first view under the window's root that shows the label; a label that
        // is nowhere on screen gives null, and this call then throws a NullPointerException.
        withText(screen.getWindow().getDecorView(), button).performClick();
    }

    /** Waits for the next alert and gives its title. */
    private static String alert(int shownBefore) throws Exception {
        // shownBefore is the dialog count before the action; the ProgressDialog check keeps the
        // wait going while a request's progress dialog is the latest, so the title read is the
        // alert's.
        waitFor(() -> ShadowDialog.getShownDialogs().size() > shownBefore && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private static String startedActivity(Activity screen) {
        // getNextStartedActivity removes the intent it returns, so consecutive calls read
        // successive starts, as loginOpensRegisterAndRecovery relies on.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    private static void accountItemOpens(Class<?> screen) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The account item leads to LoginActivity when logged out and to ProfileActivity once
        // logIn has stored a token, as the tests below expect.
        shadowOf(home).clickMenuItem(R.id.action_account);
        assertEquals(screen.getName(), startedActivity(home));
    }

    @Test
    public void loginChecksTheFormThenTheServerAndStoresTheToken() throws Exception {
        register("Ada", "ada@example.com", "secret");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // An address with no dot after the @ fails the form check, and the loop below finds no
        // progress dialog, so no request was sent.
        type(login, R.id.txtEmail, "ada@example");
        type(login, R.id.txtPassword, "secret");
        press(login, "Log in");
        assertEquals("Please check the data you entered.", alert(0));
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog);

        type(login, R.id.txtEmail, "ada@example.com");
        type(login, R.id.txtPassword, "wrong");
        press(login, "Log in");
        assertEquals("Wrong email or password.", alert(1));
        // The refused login keeps no token.
        assertFalse(settings.IsLoggedIn());

        type(login, R.id.txtPassword, "secret");
        press(login, "Log in");
        // The successful login finishes the screen from its background result, so the wait comes
        // before the token is read.
        waitFor(login::isFinishing);
        assertTrue(settings.IsLoggedIn());
        assertEquals(MainActivity.class.getName(), startedActivity(login));
    }

    @Test
    public void loginOpensRegisterAndRecovery() {
        accountItemOpens(LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        press(login, "Register");
        assertEquals(RegisterActivity.class.getName(), startedActivity(login));
        press(login, "Forgot password?");
        assertEquals(RecoverPasswordActivity.class.getName(), startedActivity(login));
    }

    @Test
    public void registerNeedsALongerPasswordAndAnUnusedEmail() throws Exception {
        register("Ada", "ada@example.com", "secret");
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();

        type(screen, R.id.txtName, "Bob");
        type(screen, R.id.txtEmail, "bob@example.com");
        // The form refuses three characters; the four-character "abcd" below passes it and reaches
        // the server.
        type(screen, R.id.txtPassword, "abc");
        press(screen, "Register");
        assertEquals("Please check the data you entered.", alert(0));

        // Ada's address was registered at the start, so the server refuses it.
        type(screen, R.id.txtEmail, "ada@example.com");
        type(screen, R.id.txtPassword, "abcd");
        press(screen, "Register");
        assertEquals("This email is already registered.", alert(1));

        // The password field still holds "abcd", so only the email changes, and registration
        // succeeds and logs the user in.
        type(screen, R.id.txtEmail, "bob@example.com");
        press(screen, "Register");
        waitFor(screen::isFinishing);
        assertTrue(settings.IsLoggedIn());
        assertEquals(MainActivity.class.getName(), startedActivity(screen));
    }

    @Test
    public void recoveryNeedsAValidEmailOfAUser() throws Exception {
        register("Ada", "ada@example.com", "secret");
        RecoverPasswordActivity screen = Robolectric.buildActivity(RecoverPasswordActivity.class).setup().get();

        // Without an @ the address fails the check before any request.
        type(screen, R.id.txtEmail, "ada.example.com");
        press(screen, "Recover password");
        assertEquals("Please check the data you entered.", alert(0));

        type(screen, R.id.txtEmail, "ada@example.com");
        press(screen, "Recover password");
        assertEquals("We have sent you an email to reset your password.", alert(1));
    }

    @Test
    public void theProfileShowsTheUserAndLogoutForgetsTheToken() throws Exception {
        logIn();
        accountItemOpens(ProfileActivity.class);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TextView email = (TextView) profile.findViewById(R.id.txtEmail);
        // The profile fills in after its request returns, so the wait is on the email field having
        // text.
        waitFor(() -> email.getText().length() > 0);
        assertEquals("ada@example.com", email.getText().toString());
        assertEquals("Ada", ((TextView) profile.findViewById(R.id.txtName)).getText().toString());

        // The assertions follow without a wait, since logout clears the token as the button is
        // pressed.
        press(profile, "Log out");
        assertFalse(settings.IsLoggedIn());
        assertEquals(MainActivity.class.getName(), startedActivity(profile));
    }

    @Test
    public void aProfileTheServerDoesNotGiveShowsTheConnectionAlert() throws Exception {
        // A token the server does not know makes the profile request fail; alert(1) waits for a
        // second dialog, so one dialog is shown while the profile loads, before the alert.
        settings.SetAuthToken("a-token-the-server-does-not-know");
        Robolectric.buildActivity(ProfileActivity.class).setup();
        assertEquals("Connection problem", alert(1));
    }
}
