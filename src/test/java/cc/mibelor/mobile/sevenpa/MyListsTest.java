/*
 * Robolectric tests of the message, bid and follow lists behind the settings tab, run against the
 * test server, whose store is seeded through server.store() before a screen is opened. Each test
 * reaches its screen through settingsTab() and open(). Those log the demo user in, select the
 * fourth tab, tap a row and start the screen it launched. Rows arrive asynchronously, so the rows
 * helper waits until the shown list contains a given text. The last test stops the server so that
 * the next-page request fails, then checks that the loaded rows and both screens survive.
 */
package cc.mibelor.mobile.sevenpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import java.math.BigDecimal;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import standin.api.Store;

/** Jobs 26, 27 and 28: the user's messages, products bid on and follows. */
public class MyListsTest extends SettingsTabTest {

    /**
     * Polls until shownList finds a list that shows the text, then calls shownList again rather
     * than keeping a reference, because the list can be null until data has arrived.
     */
    static RecyclerView rows(FragmentActivity screen, String shown) {
        waitUntil(shown, () -> shownList(screen) != null && shows(shownList(screen), shown));
        return shownList(screen);
    }

    @Test
    public void messageOpensAndBecomesRead() {
        MyMessageListActivity messages = open(settingsTab(), R.id.usermessages, MyMessageListActivity.class);
        RecyclerView list = rows(messages, "恭喜您竞得拍品");
        assertEquals("未读", text(list.getChildAt(0), R.id.status));
        assertEquals("已读", text(list.getChildAt(1), R.id.status));

        // Tapping the first row starts the detail screen for a result. The intent is peeked, not
        // taken, so follow can still launch it and receiveResult can later answer that same
        // request.
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(messages).peekNextStartedActivityForResult().intent;
        MyMessageDetailActivity detail = follow(messages, MyMessageDetailActivity.class);
        waitUntil("message text", () -> shows(detail, "恭喜您竞得拍品“清 粉彩人物碗”"));
        // Opening the detail must have set status 1 on the store's message at index 1, so the read
        // state is recorded on the server.
        assertEquals(1, server.store().messages.get(1).status);
        // A cancelled result with no data must still refresh the first row's status. The wait
        // reads shownList again each time.
        shadowOf(messages).receiveResult(intent, Activity.RESULT_CANCELED, null);
        waitUntil("read", () -> text(shownList(messages).getChildAt(0), R.id.status).equals("已读"));
    }

    @Test
    public void productsShowTheUsersBids() {
        // Adds a bid of 850 by the demo user (id 10001) on item 1005, so the first product row
        // must show this offer with two decimals, as 850.00.
        Store.Bid bid = new Store.Bid();
        bid.id = "29001";
        bid.itemId = "1005";
        bid.userId = "10001";
        bid.offer = new BigDecimal("850");
        bid.time = "2025-06-10 10:00:00";
        server.store().bids.add(bid);
        MyProductActivity products = open(settingsTab(), R.id.userproducts, MyProductActivity.class);
        RecyclerView list = (RecyclerView) products.findViewById(R.id.recyclerview);
        // Products load asynchronously, so the test waits for the item's name before reading
        // children by index.
        waitUntil("products", () -> shows(list, "荷花图"));
        assertEquals("【佚名】当代 张大千风格 荷花图", text(list.getChildAt(0), R.id.title));
        assertEquals("850.00", text(list.getChildAt(0), R.id.price1));
        assertEquals("【民国造】袁大头 民国三年 银元", text(list.getChildAt(1), R.id.title));
        assertEquals("350.00", text(list.getChildAt(1), R.id.price1));
    }

    @Test
    public void followedItemIsListed() {
        MainActivity main = settingsTab();
        LXProductDetailActivity detail = launch(LXProductDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LXProductDetailActivity.class).putExtra("id", "1005"));
        waitUntil("detail", () -> shows(detail, "荷花图"));
        // Tapping follow must create the follow record in the store before the follows list is
        // opened, or the list could load without it.
        click(detail, R.id.follow);
        waitUntil("followed", () -> server.store().follow("10001", "1005") != null);
        MyCollectListActivity follows = open(main, R.id.userattentions, MyCollectListActivity.class);
        RecyclerView list = rows(follows, "荷花图");
        // The new follow is listed first, ahead of the follow the store already holds.
        assertEquals("当代 张大千风格 荷花图", text(list.getChildAt(0), R.id.title));
        assertEquals("齐白石款 虾趣图", text(list.getChildAt(1), R.id.title));
        assertEquals("书画", text(list.getChildAt(1), R.id.categorytext));
        assertEquals("竞拍中", text(list.getChildAt(1), R.id.status));
    }

    @Test
    public void failedLoadMoreKeepsTheProductsAndFollows() {
        // Gives every stored item one bid and one follow by the demo user. Prefixing 28 or 38 to
        // the item id makes the ids unique, and the lists become long enough to ask for a further
        // page.
        for (Store.Item i : server.store().items) {
            Store.Bid bid = new Store.Bid();
            bid.id = "28" + i.id;
            bid.itemId = i.id;
            bid.userId = "10001";
            bid.offer = BigDecimal.ONE;
            bid.time = "2025-06-10 10:00:00";
            server.store().bids.add(bid);
            Store.Follow follow = new Store.Follow();
            follow.id = "38" + i.id;
            follow.userId = "10001";
            follow.itemId = i.id;
            server.store().follows.add(follow);
        }
        MainActivity main = settingsTab();
        MyProductActivity products = open(main, R.id.userproducts, MyProductActivity.class);
        RecyclerView productRows = (RecyclerView) products.findViewById(R.id.recyclerview);
        // The first page gives 11 adapter items. The same count is expected after the failed load,
        // so nothing is added or dropped.
        waitUntil("products", () -> productRows.getAdapter().getItemCount() == 11);
        MyCollectListActivity follows = open(main, R.id.userattentions, MyCollectListActivity.class);
        waitUntil("follows", () -> shownList(follows) != null && shownList(follows).getAdapter().getItemCount() == 11);
        RecyclerView followRows = shownList(follows);

        // With the server stopped, the next-page request of both lists fails. Scrolling by 100000
        // pixels reaches the bottom in one call and triggers the load.
        server.stop();
        for (RecyclerView list : new RecyclerView[] {productRows, followRows}) {
            list.scrollBy(0, 100000);
            waitUntil("load-more ended", () -> shows(list, "没有更多了"));
            assertEquals(11, list.getAdapter().getItemCount());
        }
        // Neither screen may finish because of the failed request.
        assertFalse(products.isFinishing() || follows.isFinishing());
    }
}
