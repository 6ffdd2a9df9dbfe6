/*
 * Signs in through LoginActivity's QQ and WeChat buttons and checks the session user name and the
 * server's users. A repeated QQ sign-in must reuse the first account, because ApiStandIn.register2
 * only creates a user whose name is not yet in the store.
 */
package cc.mibelor.mobile.sevenpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.design.widget.TabLayout;
import android.view.View;
import cc.mibelor.mobile.sevenpa.model.SessionInfo;
import java.util.ArrayList;
import org.junit.Test;

/** Job 11: QQ and WeChat sign-in on the login screen make the account, then log it in. */
public class ThirdPartyLoginTest extends JobTest {

    @Test
    public void signInRegistersThenLogsInAndASecondSignInLogsTheSameAccountIn() {
        signIn("QQ登录");
        assertEquals("QQ-10000001", SessionInfo.getInstance().username);
        assertEquals("QQ用户", server.store().user("QQ-10000001").realName);
        MainActivity main = launch(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        waitUntil("name on the settings tab", () -> shows(main, "QQ用户"));

        signIn("微信登录");
        assertEquals("WX-20000001", SessionInfo.getInstance().username);
        assertNotNull(server.store().user("WX-20000001"));

        // The user count is taken just before the repeat sign-in, so the check holds whatever
        // users the store started with.
        int users = server.store().users.size();
        signIn("QQ登录");
        assertEquals("QQ-10000001", SessionInfo.getInstance().username);
        assertEquals(users, server.store().users.size());
    }

    private static void signIn(String button) {
        LoginActivity login = launch(LoginActivity.class);
        ArrayList<View> found = new ArrayList<>();
        // The button is found by its label text; found.get(0) throws if no view shows that text.
        login.getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // LoginActivity finishing marks the end of the register-then-login sequence started by the
        // click.
        waitUntil("login", login::isFinishing);
    }
}
