/*
 * Robolectric tests of bids through ChuJiaDialogFragment on the detail of item 1004: the dialog's
 * own checks show a toast at once, while accepted bids go to the server and the detail and the
 * store are checked afterwards. The last case puts another user's bid straight into the store so
 * the server's refusal is shown.
 */
package cc.mibelor.mobile.sevenpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;
import java.math.BigDecimal;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import standin.api.Store;

/** Job 7: a bid typed into ChuJiaDialogFragment on the auction detail. */
public class BidTest extends JobTest {

    @Test
    public void bidBecomesTheNewTopBidAndABidBelowTheTopIsRefused() {
        login(DEMO_USER, DEMO_PASSWORD);
        LXProductDetailActivity detail = openDetail();
        View dialog = openBidDialog(detail);
        // The input starts at the current top price.
        assertTrue(shows(dialog, "1200.00"));
        bid(dialog, "1100.00");
        // Read at once without waiting, so this refusal comes from the dialog itself.
        assertEquals(detail.getString(R.string.chujia_hint3), toast());

        // 1300 is the top of 1200 plus one step of 100.
        bid(dialog, "1300");
        waitForToast("出价成功");
        waitUntil("new top bid", () -> shows(detail, "当前价：1300.00元"));
        assertTrue(shows(detail.findViewById(R.id.translist), DEMO_USER));
        // compareTo, since BigDecimal equals would also compare the scale.
        assertEquals(0, new BigDecimal(1300).compareTo(server.store().topPrice("1004")));
    }

    @Test
    public void dialogRefusesOffStepAndOverBalanceAndShowsTheServersRefusal() {
        login(DEMO_USER, DEMO_PASSWORD);
        server.store().user(DEMO_USER).balance = new BigDecimal(1300);
        LXProductDetailActivity detail = openDetail();
        View dialog = openBidDialog(detail);
        // 1250 is off the 100 step from 1200.
        bid(dialog, "1250");
        assertEquals(detail.getString(R.string.input_hint_pre, detail.getString(R.string.chujia_hint2)), toast());
        // 1400 is over the balance of 1300.
        bid(dialog, "1400");
        assertEquals("余额不足", toast());

        // A bid equal to the balance of 1300 is covered: the dialog sends it and the server refuses it.
        Store.Bid other = new Store.Bid();
        other.id = "29999";
        other.itemId = "1004";
        other.userId = "10002";
        other.offer = new BigDecimal(1300);
        other.time = "2025-06-08 10:00:00";
        // Added only in the store, so the detail still shows 1200 as the top while the server's
        // top is already 1300.
        server.store().bids.add(other);
        dialog.findViewById(R.id.cancel).performClick();
        bid(openBidDialog(detail), "1300");
        waitForToast("出价须高于当前最高价 1300.00 元");
        // The server kept the other user's bid as the top.
        assertEquals("10002", server.store().topBid("1004").userId);
    }

    private static LXProductDetailActivity openDetail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LXProductDetailActivity.class).putExtra("id", "1004");
        LXProductDetailActivity detail = launch(LXProductDetailActivity.class, intent);
        waitUntil("detail", () -> shows(detail, "当前价：1200.00元"));
        return detail;
    }

    private static View openBidDialog(LXProductDetailActivity detail) {
        // Finishes pending fragment changes so a dialog closed before is gone before the new one
        // is looked up.
        detail.getSupportFragmentManager().executePendingTransactions();
        click(detail, R.id.chujia);
        waitUntil("bid dialog", () -> detail.getSupportFragmentManager().findFragmentByTag("chujia") != null
                && ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("chujia")).getView() != null);
        return ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("chujia")).getView();
    }

    private static void bid(View dialog, String amount) {
        ((TextView) dialog.findViewById(R.id.input)).setText(amount);
        dialog.findViewById(R.id.ok).performClick();
    }
}
