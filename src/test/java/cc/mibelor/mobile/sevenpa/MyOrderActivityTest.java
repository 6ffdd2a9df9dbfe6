/*
 * Robolectric tests of the order list reached from the settings tab. The first order is confirmed
 * through the commit form and the second order's receipt is confirmed in place, and each step is
 * checked both on screen and in the server's store. Row buttons are found with findViewById on
 * list children, so the tests need the first two rows to be laid out. Screens started for a result
 * are answered by hand with receiveResult. The last test pauses and stops the activity while the
 * receipt request is in flight.
 */
package cc.mibelor.mobile.sevenpa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import cc.mibelor.mobile.sevenpa.api.PerfUtils;
import java.math.BigDecimal;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import standin.api.Store;

/** Job 29: the user's orders; one is confirmed, the other's receipt is confirmed. */
public class MyOrderActivityTest extends SettingsTabTest {

    @Test
    public void confirmOrderAndReceipt() {
        MainActivity main = settingsTab();
        server.store().item("1014").tradeType = 1;   // the silver dollar was sold by tender
        // Waits until the contact number has arrived before the call button is tapped. The dialled
        // tel: URI is compared with the store's contactTel below.
        waitUntil("mob info", () -> !PerfUtils.getStringInfo(main, "MobileContactTel").isEmpty());
        MyOrderActivity orders = open(main, R.id.userorderlists, MyOrderActivity.class);
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.recyclerview);
        waitUntil("orders", () -> list.getChildCount() >= 2 && shows(list, "袁大头"));
        // Title, status and second button are joined with " | " so that one assertion reports the
        // whole row when it fails.
        assertEquals("清 粉彩人物碗 | 待确认 | 确认订单", String.join(" | ", text(list.getChildAt(0), R.id.title),
                text(list.getChildAt(0), R.id.status), text(list.getChildAt(0), R.id.button2)));
        assertEquals("袁大头 民国三年 银元 | 已发货 | 确认收货", String.join(" | ", text(list.getChildAt(1), R.id.title),
                text(list.getChildAt(1), R.id.status), text(list.getChildAt(1), R.id.button2)));

        // button1 of the first row starts an ACTION_CALL intent to the contact number.
        list.getChildAt(0).findViewById(R.id.button1).performClick();
        Intent call = shadowOf(orders).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + server.store().contactTel, call.getDataString());

        list.getChildAt(0).findViewById(R.id.button2).performClick();
        // Peeking leaves the intent in place for follow. It is kept so that the request can be
        // answered once the form finishes.
        Intent commitIntent = shadowOf(orders).peekNextStartedActivityForResult().intent;
        OrderCommitActivity commit = follow(orders, OrderCommitActivity.class);
        assertEquals("清 粉彩人物碗 1100.00", text(commit, R.id.title) + " " + text(commit, R.id.dealprice));
        waitUntil("receiver", () -> !text(commit, R.id.receiverusername).isEmpty());
        // With the logistics option chosen and the receiver cleared, submit is refused on the
        // device with an immediate toast.
        click(commit, R.id.outboundtype_wl);
        type(commit, R.id.receiverusername, "");
        click(commit, R.id.commitBt);
        assertEquals("请输入收货人", toast());
        type(commit, R.id.receiverusername, "李明");
        click(commit, R.id.commitBt);
        waitUntil("confirmed", commit::isFinishing);
        assertEquals("订单已确认（物流配送）", toast());
        // The receiver typed into the form is saved on the demo user's first order in the store.
        assertEquals("李明", server.store().ordersOf("10001").get(0).receiver);
        // Passing back the commit screen's result code makes the list show the first order's new
        // status.
        shadowOf(orders).receiveResult(commitIntent, shadowOf(commit).getResultCode(), null);
        waitUntil("order confirmed", () -> text(list.getChildAt(0), R.id.status).equals("待发货"));

        // The second row's button2 confirms receipt directly, with a toast and no further screen.
        list.getChildAt(1).findViewById(R.id.button2).performClick();
        waitForToast("已确认收货，订单完成");
        waitUntil("order done", () -> text(list.getChildAt(1), R.id.status).equals("已完成"));

        // The screen a row opens depends on the item's trade type. Item 1014 was given tradeType 1
        // above and opens TBProductDetailActivity, while the first row opens
        // LXProductDetailActivity.
        list.getChildAt(0).findViewById(R.id.rootview).performClick();
        follow(orders, LXProductDetailActivity.class);
        list.getChildAt(1).findViewById(R.id.rootview).performClick();
        assertEquals("1014", follow(orders, TBProductDetailActivity.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void failedLoadMoreKeepsTheOrders() {
        // Adds nine orders for item 1013, so the demo user's list fills a first page of 11 adapter
        // items and asks for another, which nextPageFails makes fail.
        for (int k = 0; k < 9; k++) {
            Store.Order o = new Store.Order();
            o.id = "O90" + k;
            o.itemId = "1013";
            o.userId = "10001";
            o.dealPrice = new BigDecimal(900);
            o.advancePayment = BigDecimal.ZERO;
            server.store().orders.add(o);
        }
        MyOrderActivity orders = open(settingsTab(), R.id.userorderlists, MyOrderActivity.class);
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.recyclerview);
        waitUntil("first page", () -> list.getAdapter().getItemCount() == 11);
        nextPageFails(orders, list);
    }

    @Test
    public void receiptConfirmedWhileTheScreenIsStoppedEndsWithoutACrash() {
        MainActivity main = settingsTab();
        click(main, R.id.userorderlists);
        // Builds the order screen from the intent the settings row started, so the test holds its
        // controller and can drive the lifecycle.
        ActivityController<MyOrderActivity> screen = Robolectric.buildActivity(MyOrderActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        RecyclerView list = (RecyclerView) screen.get().findViewById(R.id.recyclerview);
        waitUntil("orders", () -> list.getChildCount() >= 2 && shows(list, "袁大头"));
        list.getChildAt(1).findViewById(R.id.button2).performClick();
        // The receipt request is still in flight when the screen is paused and stopped. The test
        // waits for the store to record status 3 before restarting, so the reply comes while the
        // screen is stopped.
        screen.pause().stop();
        waitUntil("receipt confirmed", () -> server.store().ordersOf("10001").get(1).status == 3);
        // Once the screen is started and resumed, the second row must show the completed status.
        screen.start().resume();
        waitUntil("order done", () -> text(list.getChildAt(1), R.id.status).equals("已完成"));
    }
}
