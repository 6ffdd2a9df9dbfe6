/*
 * Robolectric tests, run against the test server, of resetting a forgotten password with an SMS
 * code and of changing the password from user settings. Each flow first hits a refusal: an unknown
 * number, mismatched passwords or a wrong old password. It then succeeds, which is proven by
 * logging in with the new password. The middle test destroys the reset screen while its code
 * request is pending and then waits so that the reply arrives.
 */
package cc.mibelor.mobile.sevenpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cc.mibelor.mobile.sevenpa.model.SessionInfo;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 13 and 14: forgotten password reset by SMS code, and password change from user settings. */
public class PasswordTest extends JobTest {

    @Test
    public void forgottenPasswordIsResetWithSmsCode() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.forgetpassword);
        ForgetPwdActivity forget = follow(login, ForgetPwdActivity.class);
        // An unknown number must be refused by the server before any code is sent, so the toast is
        // waited for.
        type(forget, R.id.username, "13700000009");
        click(forget, R.id.getcode);
        waitForToast("该用户不存在");

        type(forget, R.id.username, DEMO_USER);
        click(forget, R.id.getcode);
        waitUntil("sms", () -> server.lastSmsCode(DEMO_USER) != null);
        // The code typed in is read back from the server's last SMS to the demo user.
        type(forget, R.id.code, server.lastSmsCode(DEMO_USER));
        type(forget, R.id.password, "newpass");
        // The mismatched confirmation is caught on the device, so the toast is checked at once
        // without waiting.
        type(forget, R.id.password2, "newpas");
        click(forget, R.id.registerbt);
        assertEquals("两次输入的密码不一致", toast());
        type(forget, R.id.password2, "newpass");
        click(forget, R.id.registerbt);
        waitUntil("reset", forget::isFinishing);
        assertEquals("密码重置成功", toast());

        login(DEMO_USER, "newpass");
        assertTrue(SessionInfo.getInstance().isLogin());
    }

    @Test
    public void leavingBeforeTheResetCodeIsSentKeepsTheAppRunning() {
        ActivityController<ForgetPwdActivity> controller = Robolectric.buildActivity(ForgetPwdActivity.class).setup();
        type(controller.get(), R.id.username, DEMO_USER);
        click(controller.get(), R.id.getcode);
        // The screen is destroyed before the code request returns. Once the server has recorded
        // the code, the test keeps running for about 500 ms so that the late reply reaches a
        // destroyed screen.
        controller.pause().stop().destroy();
        waitUntil("sms", () -> server.lastSmsCode(DEMO_USER) != null);
        long end = System.currentTimeMillis() + 500;
        waitUntil("the reply", () -> System.currentTimeMillis() > end);
    }

    @Test
    public void passwordIsChangedFromUserSettings() {
        login(DEMO_USER, DEMO_PASSWORD);
        UserSettingsActivity settings = launch(UserSettingsActivity.class);
        click(settings, R.id.changepwd);
        ChangePwdActivity change = follow(settings, ChangePwdActivity.class);
        type(change, R.id.oldpwd, "wrong1");
        type(change, R.id.password, "abc789");
        type(change, R.id.password2, "abc789");
        click(change, R.id.registerbt);
        // A wrong old password is reported by the server, so the toast is waited for and the
        // screen must stay open.
        waitForToast("原密码错误");
        assertFalse(change.isFinishing());

        type(change, R.id.oldpwd, DEMO_PASSWORD);
        click(change, R.id.registerbt);
        waitUntil("changed", change::isFinishing);
        assertEquals("密码修改成功", toast());

        login(DEMO_USER, "abc789");
        assertTrue(SessionInfo.getInstance().isLogin());
    }
}
