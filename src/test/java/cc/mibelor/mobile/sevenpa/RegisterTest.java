/*
 * Robolectric tests of registration from the login screen's menu. The first test loads the
 * agreement page, requests an SMS code and meets refusals for a missing phone, mismatched
 * passwords and a wrong code. It then registers, and success is proven in the server's store and
 * by logging in. The second test destroys the screen while its code request is pending and then
 * lets time pass for the reply.
 */
package cc.mibelor.mobile.sevenpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import cc.mibelor.mobile.sevenpa.model.SessionInfo;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 12: register from the login screen's menu, then log in with the new account. */
public class RegisterTest extends JobTest {

    @Test
    public void registerWithSmsCodeThenLogIn() {
        String phone = "13700000001";
        LoginActivity login = launch(LoginActivity.class);
        shadowOf(login).clickMenuItem(R.id.register);
        RegisterActivity register = follow(login, RegisterActivity.class);

        click(register, R.id.servicerule);
        RegProtectActivity agreement = follow(register, RegProtectActivity.class);
        WebView page = (WebView) agreement.findViewById(R.id.webview);
        // The agreement is loaded into the WebView as data with a base URL, so the test waits for
        // that call before checking the text.
        waitUntil("agreement", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("用户注册协议"));

        click(register, R.id.getcode);
        // With no phone typed, the code request is refused on the device at once.
        assertEquals("请输入手机号", toast());
        type(register, R.id.phone, phone);
        click(register, R.id.getcode);
        waitUntil("sms", () -> server.lastSmsCode(phone) != null);

        // The register button is still disabled before the agreement box is clicked.
        assertFalse(register.findViewById(R.id.registerbt).isEnabled());
        click(register, R.id.agree);
        type(register, R.id.code, server.lastSmsCode(phone));
        type(register, R.id.password, "pass01");
        type(register, R.id.password2, "pass02");
        click(register, R.id.registerbt);
        assertEquals("两次输入的密码不一致", toast());

        type(register, R.id.password2, "pass01");
        // Types a code that is sure to differ from the one sent: 111111 if the server's code is
        // 000000, otherwise 000000.
        type(register, R.id.code, "000000".equals(server.lastSmsCode(phone)) ? "111111" : "000000");
        click(register, R.id.registerbt);
        waitForToast("验证码错误");
        assertFalse(register.isFinishing());

        type(register, R.id.code, server.lastSmsCode(phone));
        click(register, R.id.registerbt);
        waitUntil("registered", register::isFinishing);
        // The store keeps the new user's password as typed.
        assertEquals("pass01", server.store().user(phone).password);

        login(phone, "pass01");
        assertTrue(SessionInfo.getInstance().isLogin());
    }

    @Test
    public void leavingBeforeTheCodeIsSentKeepsTheAppRunning() {
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        type(controller.get(), R.id.phone, "13700000002");
        click(controller.get(), R.id.getcode);
        controller.pause().stop().destroy();
        waitUntil("sms", () -> server.lastSmsCode("13700000002") != null);
        // After the code is recorded, the test keeps waiting for about 500 ms so that the reply
        // reaches a destroyed screen.
        long end = System.currentTimeMillis() + 500;
        waitUntil("the reply", () -> System.currentTimeMillis() > end);
    }
}
