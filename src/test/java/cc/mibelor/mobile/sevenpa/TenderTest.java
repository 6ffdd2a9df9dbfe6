/*
 * Logs in the demo user, opens the tender tab and switches its inner category tabs to index 4. It
 * then opens the second row's TBProductDetailActivity and sends three tenders through the dialog
 * tagged "toubiao". The first is below the 2000.00 floor, the second is above the balance, and the
 * third is accepted; the accepted one is checked both in the detail's transaction list and in the
 * store.
 */
package cc.mibelor.mobile.sevenpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import java.math.BigDecimal;
import org.junit.Test;

/** Job 8: a tender row opens TBProductDetailActivity, whose ToubiaoDialogFragment sends the tender. */
public class TenderTest extends JobTest {

    @Test
    public void tenderRowOpensDetailAndATenderAboveTheFloorIsSent() {
        login(DEMO_USER, DEMO_PASSWORD);
        MainActivity main = launch(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        waitUntil("tender rows", () -> shownList(main) != null && shows(shownList(main), "徐悲鸿"));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TouBiaoFragment) {
                ((TabLayout) f.getView().findViewById(R.id.tabtitle)).getTabAt(4).select();
            }
        }
        waitUntil("sundries", () -> shows(shownList(main), "【佚名】紫檀木 雕山水笔筒"));
        shownList(main).getChildAt(1).findViewById(R.id.card_view).performClick();
        TBProductDetailActivity detail = follow(main, TBProductDetailActivity.class);
        waitUntil("detail", () -> shows(detail, "起拍价：2000.00元"));
        assertTrue(shows(detail, "标的详情"));

        // The balance is set to exactly 2600 so the accepted tender equals it. ApiStandIn.bid
        // refuses only when the balance is below the offer, and for a tender (TradeType 1) it
        // otherwise checks only that the offer is not under the floor.
        server.store().user(DEMO_USER).balance = new BigDecimal(2600);
        click(detail, R.id.toubiao);
        // The dialog's view exists only after its fragment transaction has run, so both the tag
        // lookup and getView are waited for.
        waitUntil("tender dialog", () -> detail.getSupportFragmentManager().findFragmentByTag("toubiao") != null
                && ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("toubiao")).getView() != null);
        View dialog = ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("toubiao")).getView();
        tender(dialog, "1500");
        assertEquals(detail.getString(R.string.tbdj_error), toast());
        tender(dialog, "6000");
        assertEquals("余额不足", toast());
        tender(dialog, "2600");
        waitForToast("出价成功");
        waitUntil("tender listed", () -> shows(detail.findViewById(R.id.translist), "2600.00"));
        assertEquals("10001", server.store().topBid("1010").userId);
        // compareTo is used rather than equals, because BigDecimal.equals also compares scale, and
        // 2600 differs from 2600.00 there.
        assertEquals(0, new BigDecimal(2600).compareTo(server.store().topPrice("1010")));
    }

    private static void tender(View dialog, String amount) {
        ((TextView) dialog.findViewById(R.id.input)).setText(amount);
        dialog.findViewById(R.id.ok).performClick();
    }
}
