/*
 * Exercises the account screen and the screens it opens, each reached from the settings tab
 * through SettingsTabTest helpers. The tests cover recharge by each of three pay ways, withdrawal
 * with its local limits and server refusals, the history showing a recharge and a withdrawal, and
 * the pay password screen. Results are checked on screen and in the server's store, such as the
 * balance after a withdrawal and the pay type stored for each recharge.
 */
package cc.mibelor.mobile.sevenpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import cc.mibelor.mobile.yiqipai.wxapi.WXPayEntryActivity;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 20, 21, 23, 24 and 25: the account screen and the screens it opens. */
public class MyAccountTest extends SettingsTabTest {

    /**
     * Waiting for the 5000.00 available balance makes sure the account data has loaded before any
     * button is used.
     */
    static MyAccountActivity account() {
        MyAccountActivity account = open(settingsTab(), R.id.useraccount, MyAccountActivity.class);
        waitUntil("balance", () -> text(account, R.id.availablemoney).equals("5000.00"));
        return account;
    }

    @Test
    public void accountShowsBalance() {
        MyAccountActivity account = account();
        assertEquals("0.00", text(account, R.id.frozenmoney));
        assertEquals("5000.00", text(account, R.id.totalmoney));
    }

    @Test
    public void rechargeByEachPayWay() {
        RechargerActivity recharger = open(account(), R.id.recharger, RechargerActivity.class);
        click(recharger, R.id.next);
        // The toast is checked without waiting, so the empty-amount check runs within the click
        // itself.
        assertEquals("请输入充值金额", toast());

        type(recharger, R.id.moneyet, "100");
        click(recharger, R.id.next);
        waitUntil("union pay page", () -> shadowOf(recharger).peekNextStartedActivity() != null);
        RechargerCachActivity page = follow(recharger, RechargerCachActivity.class);
        // The page loads a URL that ends with the id of the first recharge the server stored.
        assertEquals("http://api.service.example/Pay/UnionPay?id=" + server.store().recharges.get(0).id,
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        click(recharger, R.id.zfb);
        click(recharger, R.id.next);
        waitForToast("支付失败");

        // Clears the earlier failure toast, which has the same text, so the wait below can only
        // match a new one.
        ShadowToast.reset();
        click(recharger, R.id.weixin);
        click(recharger, R.id.next);
        waitUntil("wechat pay", () -> shadowOf(recharger).peekNextStartedActivity() != null);
        // The intent is peeked before follow takes it, so that the pay screen's result can be sent
        // back with it.
        Intent payIntent = shadowOf(recharger).peekNextStartedActivityForResult().intent;
        WXPayEntryActivity pay = follow(recharger, WXPayEntryActivity.class);
        shadowOf(recharger).receiveResult(payIntent, shadowOf(pay).getResultCode(), null);
        waitForToast("支付失败");
        // Each of the three recharges is stored, with pay types 1, 2 and 3 in the order the pay
        // ways were tried.
        assertEquals(Arrays.asList(1, 2, 3), server.store().recharges.stream().map(r -> r.payType).collect(Collectors.toList()));
    }

    @Test
    public void withdrawLowersBalance() {
        MyAccountActivity account = account();
        CashAvanceActivity cash = open(account, R.id.cashadvance, CashAvanceActivity.class);
        waitUntil("bank details", () -> text(cash, R.id.banknumber).equals("6222020200112233445"));
        type(cash, R.id.moneyet, "1");
        click(cash, R.id.commit);
        // Both limits are checked within the click, with no wait: 1 is under the 2 minimum, and
        // 5000.5 is above the 5000.00 available.
        assertEquals("提现金额不能少于2元", toast());
        type(cash, R.id.moneyet, "5000.5");
        click(cash, R.id.commit);
        assertEquals("提现金额不能大于可用余额", toast());
        type(cash, R.id.moneyet, "100");
        click(cash, R.id.commit);
        waitUntil("withdrawal", cash::isFinishing);
        // 5000.00 minus 100 leaves 4900.00 on the server, and a newly launched account screen must
        // show the same.
        assertEquals(new BigDecimal("4900.00"), server.store().balance(DEMO_USER));
        MyAccountActivity reopened = launch(MyAccountActivity.class);
        waitUntil("new balance", () -> text(reopened, R.id.availablemoney).equals("4900.00"));
    }

    @Test
    public void serverRefusalsOfWithdrawal() {
        login(DEMO_USER, DEMO_PASSWORD);
        // Opened directly with 5000.00 as the current amount, so 100 passes the local check; the
        // server's balance, lowered to 50.00 next, then refuses it.
        CashAvanceActivity cash = launch(CashAvanceActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CashAvanceActivity.class).putExtra("CurrentAmount", "5000.00"));
        waitUntil("bank details", () -> !text(cash, R.id.banknumber).isEmpty());
        server.store().user(DEMO_USER).balance = new BigDecimal("50.00");
        type(cash, R.id.moneyet, "100");
        click(cash, R.id.commit);
        waitForToast("提现金额不能超过账户余额 50.00 元");
        // A refusal over the balance must not start any screen.
        assertNull(shadowOf(cash).peekNextStartedActivity());

        // With no certificate number, the refusal sends the user to the user info screen and
        // leaves the withdrawal screen open.
        server.store().user(DEMO_USER).certificateNumb = null;
        click(cash, R.id.commit);
        waitForToast("请先完善个人信息（实名认证）后再提现");
        follow(cash, UserinfoActivity.class);
        assertFalse(cash.isFinishing());
        // Neither refusal changed the stored balance.
        assertEquals(new BigDecimal("50.00"), server.store().balance(DEMO_USER));
    }

    @Test
    public void historyShowsRechargeAndWithdrawal() {
        MyAccountActivity account = account();
        RechargerActivity recharger = open(account, R.id.recharger, RechargerActivity.class);
        type(recharger, R.id.moneyet, "300");
        click(recharger, R.id.next);
        waitUntil("union pay page", () -> shadowOf(recharger).peekNextStartedActivity() != null);
        CashAvanceActivity cash = open(account, R.id.cashadvance, CashAvanceActivity.class);
        waitUntil("bank details", () -> !text(cash, R.id.banknumber).isEmpty());
        type(cash, R.id.moneyet, "200");
        click(cash, R.id.commit);
        waitUntil("withdrawal", cash::isFinishing);

        // The history lists the later withdrawal first and the recharge second.
        MyAccountHistoryActivity history = open(account, R.id.acount, MyAccountHistoryActivity.class);
        waitUntil("records", () -> shownList(history) != null && shows(shownList(history), "提现至"));
        RecyclerView list = shownList(history);
        // Within a row, text index 0 is the description and index 2 is the signed amount.
        List<String> withdrawal = texts(list.getChildAt(0));
        assertEquals("提现至中国工商银行北京朝阳支行（张三，尾号3445）", withdrawal.get(0));
        assertEquals("-￥200.00", withdrawal.get(2));
        List<String> recharge = texts(list.getChildAt(1));
        // The recharge was never paid, yet it is listed with its amount of 300.00.
        assertEquals("银联充值 300.00 元，尚未支付", recharge.get(0));
        assertEquals("+￥300.00", recharge.get(2));
    }

    @Test
    public void payPasswordOpens() {
        PayPasswordActivity pay = open(account(), R.id.password, PayPasswordActivity.class);
        assertTrue(shows(pay, "支付密码"));
    }
}
