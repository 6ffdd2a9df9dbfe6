package cc.mibelor.mobile.sevenpa;

import static org.junit.Assert.assertFalse;

import android.view.View;
import java.util.ArrayList;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 11: QQ, WeChat and Weibo sign-in on the login screen; nobody is signed in there. */
public class ThirdPartyLoginTest extends JobTest {

    @Test
    public void eachThirdPartyButtonEndsInTheAuthorizationErrorMessage() {
        LoginActivity login = launch(LoginActivity.class);
        for (String button : new String[] {"QQ登录", "微信登录", "微博登录"}) {
            ShadowToast.reset();
            ArrayList<View> found = new ArrayList<>();
            login.getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
            waitForToast("授权操作遇到错误");
        }
        assertFalse(login.isFinishing());
    }
}
