/*
 * Runs each account task through its own activities under Robolectric against one backend Server
 * shared by the whole class, checking both what the screens show and what ends up in preferences,
 * the local database and the backend. Screens supplies starting, typing, clicking, waiting and
 * direct backend calls, and the private helpers below reach pages, menus and dialogs the same way
 * in every test. Each test first clears the cached user and creates its accounts under e-mail
 * addresses no other test uses, so tests do not depend on one another's order.
 */
package smartdata.com.elock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smartdata.com.elock.Screens.account;
import static smartdata.com.elock.Screens.await;
import static smartdata.com.elock.Screens.click;
import static smartdata.com.elock.Screens.code;
import static smartdata.com.elock.Screens.error;
import static smartdata.com.elock.Screens.fields;
import static smartdata.com.elock.Screens.next;
import static smartdata.com.elock.Screens.start;
import static smartdata.com.elock.Screens.started;
import static smartdata.com.elock.Screens.type;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Server;
import smartdata.com.elock.ble.BluetoothLeService;
import smartdata.com.elock.dataObject.User;
import smartdata.com.elock.db.DBSource;
import smartdata.com.elock.fragment.AccountSettingFragment;
import smartdata.com.elock.fragment.LockListFragment;
import smartdata.com.elock.fragment.TermsAndCondtionsFragment;
import smartdata.com.elock.utils.SharedPreferenceUtils;
import smartdata.com.elock.utils.Utility;

/** The account jobs, each driven from its screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Started once for the class and stopped after the last test, so accounts made in one test
     * stay on the backend for the rest.
     */
    private static Server server;
    private Application app;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Screens.backend();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /** As at a new start: no cached user, and the system binds the lock service. */
    @Before
    public void newStart() {
        app = RuntimeEnvironment.getApplication();
        // Clears the in-memory user so one test's login cannot show up in the next.
        Utility.setUser(null);
        // Lets bindService for BluetoothLeService connect to a service built by Robolectric,
        // handing back the binder its onBind returns.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                Robolectric.setupService(BluetoothLeService.class).onBind(null));
    }

    @Test
    public void signUpWithTheMailedCodeOpensTheLockListLoggedIn() {
        SignupActivity signup = start(SignupActivity.class, null);
        assertEquals("", fields(signup).get(1).getText().toString());
        type(fields(signup), "Ann", "5551234567", "ann@example.com", "secret1", "secret1");
        terms(signup).setChecked(true);
        click(signup.findViewById(R.id.done_tv));
        EmailVerificationActivity verify = next(signup, EmailVerificationActivity.class);
        type(fields(verify), code("ann@example.com"));
        click(verify.findViewById(R.id.send_tv));
        MainActivity main = next(verify, MainActivity.class);
        // A finished sign-up leaves three traces: the isLoggedIn preference, the user row in the
        // local database and the lock list as the current page.
        assertTrue(SharedPreferenceUtils.getBooleanValue(main, "isLoggedIn"));
        assertEquals("Ann", DBSource.getInstance(main).getUser().getName());
        assertTrue(page(main) instanceof LockListFragment);
    }

    @Test
    public void loginWithRememberMeIsKeptForTheNextStart() throws Exception {
        account("Bob", "bob@example.com", "secret1");
        LoginActivity login = start(LoginActivity.class, null);
        type(fields(login), "bob@example.com", "secret1");
        ((CheckBox) login.findViewById(R.id.remeber_checkbox)).setChecked(true);
        click(login.findViewById(R.id.login));
        started(login, MainActivity.class);
        assertEquals("bob@example.com", DBSource.getInstance(app).getUser().getEmail());

        // With the in-memory user cleared, only what login left behind can take the splash screen
        // on to MainActivity.
        Utility.setUser(null);
        started(start(SplashActivity.class, null), MainActivity.class);
    }

    @Test
    public void aSecondLoginInTheSameProcessShowsTheSecondUsersAccount() throws Exception {
        // Both logins run in one process; on the second pass the account page must show Kim, not
        // the name from the first login.
        for (String name : new String[]{"Jo", "Kim"}) {
            account(name, name + "@example.com", "secret1");
            LoginActivity login = start(LoginActivity.class, null);
            type(fields(login), name + "@example.com", "secret1");
            click(login.findViewById(R.id.login));
            MainActivity main = next(login, MainActivity.class);
            menu(main, R.id.account_setting);
            assertEquals(name, fields(page(main).getView()).get(0).getText().toString());
        }
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCodeThenLogsIn() throws Exception {
        account("Cy", "cy@example.com", "secret1");
        LoginActivity login = start(LoginActivity.class, null);
        click(forgotPassword(login));
        ChangePasswordActivity reset = next(login, ChangePasswordActivity.class);
        List<EditText> f = fields(reset);
        type(f, "cy@example.com");
        click(reset.findViewById(R.id.send_tv));
        // Sending the address alone reveals the code and password fields; the wait ends once the
        // second field is shown.
        await("code form", () -> f.get(1).isShown());
        type(f, null, code("cy@example.com"), "newpass1", "newpass1");
        click(reset.findViewById(R.id.send_tv));
        // The screen finishing itself marks the reset as accepted, and the login that follows
        // proves the new password works.
        await("reset page closes", reset::isFinishing);

        login = start(LoginActivity.class, null);
        type(fields(login), "cy@example.com", "newpass1");
        click(login.findViewById(R.id.login));
        started(login, MainActivity.class);
    }

    @Test
    public void createAccountPageOpensSignUpAndSignUpOpensTheTerms() {
        CreateNewAccountPage page = start(CreateNewAccountPage.class, null);
        click(page.findViewById(R.id.sign_up_tv));
        SignupActivity signup = next(page, SignupActivity.class);
        click(signup.findViewById(R.id.terms_tv));
        // The terms open in a container on the sign-up screen itself rather than in a new
        // activity, and OK hides that container again.
        assertEquals(View.VISIBLE, signup.findViewById(R.id.terms_fragment_container).getVisibility());
        assertTrue(signup.getSupportFragmentManager().findFragmentById(R.id.terms_fragment_container)
                instanceof TermsAndCondtionsFragment);
        click(signup.findViewById(R.id.ok_tv));
        assertEquals(View.GONE, signup.findViewById(R.id.terms_fragment_container).getVisibility());
    }

    @Test
    public void accountSettingsEditRefusesATakenEmailAndDeactivateLogsOut() throws Exception {
        account("Eve", "eve@example.com", "secret1");
        MainActivity main = lockList(account("Dee", "dee@example.com", "secret1"));
        menu(main, R.id.account_setting);
        View settings = page(main).getView();
        List<EditText> f = fields(settings);
        type(f, null, "abc");
        save(settings);
        assertEquals(app.getString(R.string.phone_invalid), error(f.get(1)));
        assertNull(error(f.get(2)));
        type(f, "Dee Two", "5550001111", "eve@example.com");
        save(settings);
        // A refused save writes nothing locally: the page stays open for another try and the
        // database keeps the old e-mail.
        assertTrue(page(main) instanceof AccountSettingFragment);
        await("e-mail taken", () -> "Email already exists".equals(error(f.get(2))));
        assertNull(error(f.get(1)));
        assertEquals("dee@example.com", DBSource.getInstance(main).getUser().getEmail());

        type(f, null, null, "dee2@example.com");
        save(settings);
        // Only an accepted save closes the page, and then all three edited values reach the local
        // user row.
        await("settings close", () -> page(main) instanceof LockListFragment);
        User user = DBSource.getInstance(main).getUser();
        assertEquals("Dee Two/5550001111/dee2@example.com", user.getName() + "/" + user.getPhone() + "/" + user.getEmail());

        menu(main, R.id.account_setting);
        click(page(main).getView().findViewById(R.id.deactivate_account_tv));
        // Deactivation needs the dialog confirmed; afterwards the backend refuses the old
        // credentials with status 0.
        yes();
        started(main, LoginActivity.class);
        assertLoggedOut();
        assertEquals(0, login("dee2@example.com", "secret1").get("status").getAsInt());
    }

    @Test
    public void signOutFromTheDrawerOpensLogin() throws Exception {
        MainActivity main = lockList(account("Fay", "fay@example.com", "secret1"));
        // Sign-out also asks for confirmation before leaving for the login screen.
        menu(main, R.id.sign_out);
        yes();
        started(main, LoginActivity.class);
        assertLoggedOut();
    }

    @Test
    public void signUpChecksShowTheirMessages() throws Exception {
        account("Gus", "gus@example.com", "secret1");
        SignupActivity signup = start(SignupActivity.class, null);
        List<EditText> f = fields(signup);
        View done = signup.findViewById(R.id.done_tv);
        // Each click after a change shows the next failing check in field order, and fixing a
        // field clears its message, as the null checks show.
        type(f, "Hal", "");
        click(done);
        assertEquals(app.getString(R.string.error_phone_empty), error(f.get(1)));
        type(f, null, "5551234567", "");
        click(done);
        assertEquals(app.getString(R.string.empty_email_err), error(f.get(2)));
        type(f, null, null, "hal@example");
        click(done);
        assertEquals(app.getString(R.string.email_err), error(f.get(2)));
        assertNull(error(f.get(1)));
        type(f, null, null, "gus@example.com", "abc", "abc");
        click(done);
        assertEquals(app.getString(R.string.password_error), error(f.get(3)));
        type(f, null, null, null, "secret1", "secret2");
        click(done);
        assertEquals(app.getString(R.string.password_confirm), error(f.get(4)));
        type(f, null, null, null, null, "secret1");
        click(done);
        // With every field valid the terms box is still required, and that refusal comes as a
        // toast rather than a field error.
        assertEquals(app.getString(R.string.accept_terms), ShadowToast.getTextOfLatestToast());
        terms(signup).setChecked(true);
        click(done);
        await("e-mail taken", () -> "Email already exists".equals(error(f.get(2))));

        type(f, null, null, "hal@example.com");
        click(done);
        EmailVerificationActivity verify = next(signup, EmailVerificationActivity.class);
        type(fields(verify), "000000");
        click(verify.findViewById(R.id.send_tv));
        await("wrong code refused", () -> "Invalid verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(verify.isFinishing());
    }

    @Test
    public void loginAndResetChecksShowTheirMessages() throws Exception {
        account("Ida", "ida@example.com", "secret1");
        LoginActivity login = start(LoginActivity.class, null);
        List<EditText> f = fields(login);
        View submit = login.findViewById(R.id.login);
        // Login checks run in order: empty e-mail, e-mail format, empty password, password length,
        // and only then the backend's answer.
        click(submit);
        assertEquals(app.getString(R.string.empty_email_err), error(f.get(0)));
        type(f, "ida@example");
        click(submit);
        assertEquals(app.getString(R.string.email_err), error(f.get(0)));
        type(f, "ida@example.com");
        click(submit);
        assertEquals(app.getString(R.string.password_empty), error(f.get(1)));
        type(f, null, "abc");
        click(submit);
        assertEquals(app.getString(R.string.password_error), error(f.get(1)));
        type(f, null, "wrong12");
        click(submit);
        await("login refused", () -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));

        ChangePasswordActivity reset = start(ChangePasswordActivity.class, null);
        List<EditText> r = fields(reset);
        View send = reset.findViewById(R.id.send_tv);
        // Reset first asks the backend whether the address has an account; only a known address
        // moves on to the code form.
        type(r, "nobody@example.com");
        click(send);
        await("unknown e-mail", () -> app.getString(R.string.no_account_exist).equals(ShadowToast.getTextOfLatestToast()));
        type(r, "ida@example.com");
        click(send);
        await("code form", () -> r.get(1).isShown());
        type(r, null, "000000", "newpass1", "newpass1");
        click(send);
        await("wrong code refused", () -> "Invalid verification code".equals(ShadowToast.getTextOfLatestToast()));
        // Even with the right code the password rules still apply, first the length and then the
        // matching confirmation.
        type(r, null, code("ida@example.com"), "abc", "abc");
        click(send);
        assertEquals(app.getString(R.string.password_error), error(r.get(2)));
        type(r, null, null, "newpass1", "newpass2");
        click(send);
        assertEquals(app.getString(R.string.password_confirm), error(r.get(3)));
        // None of those attempts completed a reset, so the original password still logs in with
        // status 1.
        assertEquals(1, login("ida@example.com", "secret1").get("status").getAsInt());
    }

    /**
     * Puts the app in the state a finished login leaves, user saved and isLoggedIn set, so
     * MainActivity can be started without the login screens.
     */
    private MainActivity lockList(User user) {
        Utility.saveUser(app, user);
        SharedPreferenceUtils.saveBooleanValue(app, "isLoggedIn", true);
        return start(MainActivity.class, new Intent(app, MainActivity.class));
    }

    private static Fragment page(MainActivity main) {
        // The page shown inside MainActivity is whatever fragment sits in fragment_container.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void menu(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Idling the main looper runs the work the menu action posted, such as the fragment
        // change, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void yes() {
        // Confirms whichever AlertDialog was shown last.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Saves with the confirmation, and waits for the backend's answer. */
    private static void save(View settings) {
        View progress = settings.findViewById(R.id.progress_bar);
        click(settings.findViewById(R.id.save_tv));
        yes();
        // The progress bar is hidden again once the backend's answer has been handled, whether it
        // accepted or refused.
        await("save answered", () -> progress.getVisibility() == View.GONE);
    }

    private static CheckBox terms(SignupActivity signup) {
        // The terms CheckBox is looked up by type under the content view.
        return (CheckBox) Screens.find(signup.findViewById(android.R.id.content), v -> v instanceof CheckBox);
    }

    /** The login screen's link without an id: "forgot password". */
    private static View forgotPassword(LoginActivity login) {
        return Screens.find(login.findViewById(android.R.id.content),
                v -> v instanceof TextView && v.getId() == View.NO_ID && v.hasOnClickListeners());
    }

    private void assertLoggedOut() {
        assertFalse(SharedPreferenceUtils.getBooleanValue(app, "isLoggedIn"));
        // Logged out means both the preference is cleared and no user row is left in the database.
        assertNull(DBSource.getInstance(app).getUser());
    }

    private static JsonObject login(String email, String password) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", password);
        // Calls the backend's login endpoint directly, without the app, to check which password it
        // accepts now.
        return Screens.post("login", body);
    }
}
