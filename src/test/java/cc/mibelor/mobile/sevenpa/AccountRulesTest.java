/*
 * Robolectric tests built on JobTest's helpers. One feeds category JSON to SessionInfo and checks
 * that a bad string leaves both the list in memory and the stored copy as they were. One stops the
 * usual mock server and answers login requests from a fake HTTP server with chosen replies. One
 * walks each account form's submit button through its empty fields in order.
 */
package cc.mibelor.mobile.sevenpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import cc.mibelor.mobile.sevenpa.api.Invoker;
import cc.mibelor.mobile.sevenpa.api.InvokerBase;
import cc.mibelor.mobile.sevenpa.api.PerfUtils;
import cc.mibelor.mobile.sevenpa.model.SessionInfo;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Rules under jobs 10 to 14: the saved categories, the login reply's required keys, the forms' checks. */
public class AccountRulesTest extends JobTest {

    @Test
    public void categoriesAreSavedOnlyWhenTheyParse() {
        Context app = RuntimeEnvironment.getApplication();
        SessionInfo session = SessionInfo.getInstance();
        String good = "[{\"Id\":\"7\",\"Name\":\"古籍\"},{\"Id\":\"8\",\"Name\":\"文房\"}]";
        session.reLoadCategorys(app, good);
        assertEquals("文房", session.getCategoryName("8"));
        // An unknown id reads as an empty string, not null.
        assertEquals("", session.getCategoryName("9"));

        // A JSON object where an array is expected, and text that is not JSON, must each throw.
        for (String bad : new String[] {"{\"Id\":\"1\"}", "not json{"}) {
            try {
                session.reLoadCategorys(app, bad);
                fail("accepted " + bad);
            } catch (RuntimeException expected) {
                assertEquals(2, session.getCategorys().size());
                // The stored text is still the last good string, so storing happens only after a
                // string parses.
                assertEquals(good, PerfUtils.loadCategory(app));
            }
        }
        // Emptying the list in memory before loadCategorys shows the categories come back from
        // storage.
        session.getCategorys().clear();
        session.loadCategorys(app);
        assertEquals("古籍", session.getCategoryName("7"));
    }

    @Test
    public void loginReplyWithoutUserOrCategoriesFails() throws Exception {
        // The usual server is stopped so the fake can bind the loopback port named by the
        // http.proxyPort property, where the app's requests are sent.
        server.stop();
        AtomicReference<String> reply = new AtomicReference<>();
        HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Integer.parseInt(System.getProperty("http.proxyPort"))), 0);
        // Every path gets status 200 and whatever reply text was set last.
        fake.createContext("/", exchange -> {
            byte[] body = reply.get().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        fake.start();
        try {
            String user = "\"user\":{\"UserId\":\"10001\",\"RealName\":\"张三\"}", dic = "\"dic\":[]";
            assertEquals("10001", loginReply(reply, "{" + user + "," + dic + "}").getData().userId);
            // Success is 1 in both, yet a reply lacking dic or lacking user must not count as
            // succeeded.
            assertFalse(loginReply(reply, "{" + dic + "}").succeeded());
            assertFalse(loginReply(reply, "{" + user + "}").succeeded());
        } finally {
            fake.stop(0);
        }
    }

    private static InvokerBase.Result<Invoker.LoginResult> loginReply(AtomicReference<String> reply, String data) {
        // Wraps the given Data in an envelope with Success 1 and an empty Message.
        reply.set("{\"Success\":1,\"Message\":\"\",\"Data\":" + data + "}");
        AtomicReference<InvokerBase.Result<Invoker.LoginResult>> result = new AtomicReference<>();
        Invoker.login(result::set, null, DEMO_USER, DEMO_PASSWORD);
        // The reply arrives through the callback, not on return, so the test polls until a result
        // is stored.
        waitUntil("login reply", () -> result.get() != null);
        return result.get();
    }

    @Test
    public void formsReportTheFirstMissingField() {
        RegisterActivity register = launch(RegisterActivity.class);
        // Ticked first so each submit below reports a field message.
        click(register, R.id.agree);
        checkOrder(register, new int[] {R.id.phone, R.id.code, R.id.password, R.id.password2},
                "请输入手机号", "请输入验证码", "请输入密码", "请输入密码");
        checkOrder(launch(ForgetPwdActivity.class), new int[] {R.id.username, R.id.code, R.id.password, R.id.password2},
                "请输入手机号", "请输入验证码", "请输入新密码", "请输入新密码");
        checkOrder(launch(ChangePwdActivity.class), new int[] {R.id.oldpwd, R.id.password, R.id.password2},
                "请输入原密码", "请输入新密码", "请输入新密码");
    }

    /** Submits with the fields filled one by one; each submit must name the first empty field. */
    private static void checkOrder(Activity form, int[] fields, String... messages) {
        for (int i = 0; i < fields.length; i++) {
            // Each round submits, expects the message for field i, then fills field i with "x"
            // plus i so the next submit moves on to the following field.
            click(form, R.id.registerbt);
            assertEquals(messages[i], toast());
            type(form, fields[i], "x" + i);
        }
        // The loop ends after filling the last field without submitting again, so only that the
        // form is still open is checked.
        assertFalse(form.isFinishing());
    }
}
