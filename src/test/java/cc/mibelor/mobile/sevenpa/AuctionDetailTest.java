/*
 * One Robolectric scenario across several screens: from the auction tab it opens an item's detail,
 * checks the seeded texts, opens the image viewer from the page on screen, and follows through a
 * login whose result is delivered back by hand. It then unfollows and checks the server store,
 * before share, seller and rules.
 */
package cc.mibelor.mobile.sevenpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;

/** Job 6: an auction row opens LXProductDetailActivity with images, prices, attributes, bids, follow, share, seller and rules. */
public class AuctionDetailTest extends JobTest {

    @Test
    public void rowOpensDetailWithImagesPricesBidsFollowShareSellerAndRules() {
        MainActivity main = launch(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        waitUntil("rows", () -> shownList(main) != null && shownList(main).getChildCount() > 1);
        // Child 0 is the banner header, so child 1 is the first item row.
        shownList(main).getChildAt(1).findViewById(R.id.card_view).performClick();
        LXProductDetailActivity detail = follow(main, LXProductDetailActivity.class);
        waitUntil("detail", () -> shows(detail, "【齐白石】齐白石款 虾趣图"));
        for (String text : new String[] {"竞拍中", "当前价：1200.00元", "起拍价：1000.00元", "加价幅度：100.00元",
                "参考价：3000.00元", "年代：近现代", "材质：纸本水墨", "2025-06-03 16:40:00", "北京古韵斋文化有限公司"}) {
            assertTrue(text, shows(detail, text));
        }

        ViewPager images = (ViewPager) ((ViewGroup) detail.findViewById(R.id.banner)).getChildAt(0);
        for (int i = 0; i < images.getChildCount(); i++) {
            // Only the page whose left edge equals the pager's scroll offset is on screen; its
            // neighbours are laid out beside it.
            if (images.getChildAt(i).getLeft() == images.getScrollX()) {
                images.getChildAt(i).performClick();
            }
        }
        waitUntil("image viewer", () -> detail.getSupportFragmentManager().findFragmentByTag("imageshow") != null);
        // The viewer counts the first of the two images.
        assertTrue(shows(((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("imageshow")).getView(), "1/2"));

        click(detail, R.id.follow);
        // The login intent is kept so its result can be handed to the detail with receiveResult
        // once the login finishes.
        Intent toLogin = shadowOf(detail).peekNextStartedActivityForResult().intent;
        LoginActivity login = follow(detail, LoginActivity.class);
        type(login, R.id.username, DEMO_USER);
        type(login, R.id.password, DEMO_PASSWORD);
        click(login, R.id.loginbt);
        waitUntil("login", login::isFinishing);
        shadowOf(detail).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        waitUntil("the user's follow", () -> shows(detail.findViewById(R.id.follow), "已关注"));
        click(detail, R.id.follow);
        waitForToast("已取消关注");
        assertEquals("关注", ((TextView) detail.findViewById(R.id.follow)).getText().toString());
        // After unfollowing, the store holds no follow record for user 10001 and item 1004.
        assertNull(server.store().follow("10001", "1004"));

        click(detail, R.id.share);
        waitForToast("分享：齐白石款 虾趣图");
        click(detail, R.id.seller);
        SellerOrgActivity seller = follow(detail, SellerOrgActivity.class);
        assertTrue(shows(seller, "北京市西城区琉璃厂东街58号"));
        assertTrue(shows(seller, "网络拍卖平台"));
        click(detail, R.id.rule);
        follow(detail, RuleActivity.class);
    }
}
