/*
 * From the settings tab, opens UserinfoActivity and follows its real-name entry to
 * RealNameAuthActivity. There it saves mail and address, checks them in the store, and reopens the
 * screens to see the saved values. A second test edits and saves the receiver through
 * ReceiverAddressActivity. Both rely on the server keeping what modifyBuyerInfo wrote and
 * returning it in the next getbuyerinfo reply.
 */
package cc.mibelor.mobile.sevenpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.TextView;
import org.junit.Test;
import standin.api.Store;

/** Jobs 17 and 18: the user's info from the settings tab, edited and saved, and the receiver address. */
public class UserInfoTest extends JobTest {

    /**
     * Reads a TextView's current text; it fails if the id is missing from the activity's layout or
     * is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void userInfoShowsBuyerAndEditsAreSaved() {
        login(DEMO_USER, DEMO_PASSWORD);
        MainActivity main = launch(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        waitUntil("settings tab", () -> main.findViewById(R.id.userinfo) != null);
        main.findViewById(R.id.userinfo).performClick();
        UserinfoActivity info = follow(main, UserinfoActivity.class);
        // An empty status means the buyer info reply has not been shown yet.
        waitUntil("user info", () -> !text(info, R.id.realnamestatus).isEmpty());
        assertEquals("张三", text(info, R.id.usernametext));
        assertEquals("已认证", text(info, R.id.realnamestatus));

        click(info, R.id.realname);
        Intent toAuth = shadowOf(info).getNextStartedActivity();
        // The shadow only records started activities, so the auth screen is launched here from the
        // recorded intent.
        RealNameAuthActivity auth = launch(RealNameAuthActivity.class, toAuth);
        assertEquals("110105199001011234", text(auth, R.id.real_certificatenumb));
        type(auth, R.id.real_mail, "zs@example.org");
        type(auth, R.id.real_address, "北京市东城区王府井大街1号");
        shadowOf(auth).clickMenuItem(R.id.commit);
        waitUntil("saved", auth::isFinishing);
        Store.User user = server.store().user(DEMO_USER);
        assertEquals("zs@example.org", user.email);
        assertEquals("北京市东城区王府井大街1号", user.address);
        // modifyBuyerInfo names a sent base64 picture "/Upload/Cert/<user id>_<next store id>",
        // with .png for PNG bytes. This URL therefore expects user 10001, a PNG, and a next id of
        // 1.
        assertEquals("http://api.service.example/Upload/Cert/10001_1.png", user.certificateImg);
        // A screen launched from a recorded intent has no link back to info, so its result code is
        // handed over by hand.
        shadowOf(info).receiveResult(toAuth, shadowOf(auth).getResultCode(), null);
        assertTrue(info.isFinishing());

        UserinfoActivity again = launch(UserinfoActivity.class);
        waitUntil("user info", () -> !text(again, R.id.realnamestatus).isEmpty());
        click(again, R.id.realname);
        RealNameAuthActivity reopened = launch(RealNameAuthActivity.class, shadowOf(again).getNextStartedActivity());
        assertEquals("zs@example.org", text(reopened, R.id.real_mail));
    }

    @Test
    public void receiverAddressIsSavedAndShownAgain() {
        login(DEMO_USER, DEMO_PASSWORD);
        UserinfoActivity info = launch(UserinfoActivity.class);
        click(info, R.id.address);
        ReceiverAddressActivity address = follow(info, ReceiverAddressActivity.class);
        waitUntil("stored address", () -> text(address, R.id.receiver).equals("张三"));
        assertEquals("北京市朝阳区建国路88号SOHO现代城A座1201", text(address, R.id.receiveraddress));

        // A blank phone must be refused on the screen itself, with the toast asserted below,
        // before any save.
        type(address, R.id.receiverphone, " ");
        click(address, R.id.save);
        assertEquals("请输入收货人手机号", toast());
        type(address, R.id.receiver, "王五");
        type(address, R.id.receiverphone, "13611112222");
        type(address, R.id.receiveraddress, "上海市浦东新区世纪大道100号");
        click(address, R.id.save);
        waitUntil("saved", address::isFinishing);
        // modifyBuyerInfo skips empty values, so only fields that were sent can change.
        assertEquals("王五", server.store().user(DEMO_USER).receiveUser);

        click(info, R.id.address);
        ReceiverAddressActivity again = follow(info, ReceiverAddressActivity.class);
        waitUntil("saved address", () -> text(again, R.id.receiver).equals("王五"));
        assertEquals("13611112222", text(again, R.id.receiverphone));
        assertEquals("上海市浦东新区世纪大道100号", text(again, R.id.receiveraddress));
    }
}
