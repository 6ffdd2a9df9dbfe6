/*
 * Drives login through the app's own screens against the local API server. Selecting the fourth
 * tab while logged out starts the login screen, and its result is handed back to the main screen
 * by hand. restartApp clears the static session and reruns the application's onCreate, as a new
 * process would. Further tests check that a server refusal after the password changes reopens
 * login with the user name filled in, and that a password ending in a space is kept whole.
 */
package cc.mibelor.mobile.sevenpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.TextView;
import cc.mibelor.mobile.sevenpa.api.InvokerBase;
import cc.mibelor.mobile.sevenpa.model.SessionInfo;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 10: log in from the settings tab, the session survives a restart, log out. */
public class LoginTest extends JobTest {

    @Test
    public void logInFromSettingsTabKeepsSessionAndLogOutReturnsToLogin() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        // Tab index 3 needs a login, so selecting it while logged out starts the login screen
        // instead.
        tabs.getTabAt(3).select();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        LoginActivity login = launch(LoginActivity.class, toLogin);
        type(login, R.id.username, DEMO_USER);
        type(login, R.id.password, "wrong");
        click(login, R.id.loginbt);
        waitForToast("用户名或密码错误");
        assertFalse(login.isFinishing());
        type(login, R.id.password, DEMO_PASSWORD);
        click(login, R.id.loginbt);
        waitUntil("login", login::isFinishing);
        // The finished login's result code is passed to the main screen by hand, as the system
        // would pass it on a device.
        shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        waitUntil("settings tab", () -> shows(main, "张三"));
        assertEquals(3, tabs.getSelectedTabPosition());

        // After the statics are cleared, the session can only come back from what the login saved.
        restartApp();
        assertTrue(SessionInfo.getInstance().isLogin());

        main.findViewById(R.id.usersettings).performClick();
        UserSettingsActivity settings = follow(main, UserSettingsActivity.class);
        click(settings, R.id.logout);
        assertTrue(settings.isFinishing());
        Intent back = shadowOf(settings).getNextStartedActivity();
        // Delivers the intent that logout started to the running main screen, which then starts
        // login again.
        controller.newIntent(back);
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
        // Cancelling that login leaves the tab still needing a login, as the next select shows.
        shadowOf(main).receiveResult(again, Activity.RESULT_CANCELED, null);
        tabs.getTabAt(3).select();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        restartApp();
        assertFalse(SessionInfo.getInstance().isLogin());
    }

    @Test
    public void unauthorizedReplyOpensLogin() {
        login(DEMO_USER, DEMO_PASSWORD);
        // With the password changed on the server, the app's saved credentials are refused on the
        // next request.
        server.store().user(DEMO_USER).password = "changed";
        UserinfoActivity info = launch(UserinfoActivity.class);
        waitUntil("login screen", () -> shadowOf(info).peekNextStartedActivity() != null);
        LoginActivity login = follow(info, LoginActivity.class);
        assertEquals(DEMO_USER, ((TextView) login.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void passwordEndingInSpaceIsSentWhole() {
        // Both the server's password and the typed one end in a space; a trimmed password would be
        // refused and would open login instead of the user info.
        server.store().user(DEMO_USER).password = DEMO_PASSWORD + " ";
        login(DEMO_USER, DEMO_PASSWORD + " ");
        UserinfoActivity info = launch(UserinfoActivity.class);
        waitUntil("user info", () -> ((TextView) info.findViewById(R.id.usernametext)).getText().toString().equals("张三"));
        assertEquals(null, shadowOf(info).peekNextStartedActivity());
    }

    /** What a new process does: the statics start empty and App.onCreate loads the saved login. */
    private static void restartApp() {
        SessionInfo.getInstance().userId = null;
        SessionInfo.getInstance().username = null;
        InvokerBase.setUserNameAndPassWord(null, null);
        // Reruns the application's onCreate so that it reloads the saved login into the cleared
        // statics.
        RuntimeEnvironment.getApplication().onCreate();
    }
}
