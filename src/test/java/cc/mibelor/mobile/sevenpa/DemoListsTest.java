/*
 * Launches the attention and account-history list screens against the local API server and checks
 * their row counts, first-row texts, loading more rows on scroll, and pull-to-refresh. A second
 * test clicks an attention row and follows the intent it started into the preview detail screen.
 * Both tests wait through the base class's waitUntil, which runs the main looper until a condition
 * holds.
 */
package cc.mibelor.mobile.sevenpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import in.srain.cube.views.ptr.PtrFrameLayout;
import org.junit.Test;

/** Jobs 9 and 31: the demo lists with their fixed rows, and the preview detail opened from one. */
public class DemoListsTest extends JobTest {

    @Test
    public void attentionAndAccountHistoryDemoListsShowTheirFixedRows() {
        MyAttentionActivity attention = launch(MyAttentionActivity.class);
        RecyclerView rows = (RecyclerView) attention.findViewById(R.id.recyclerview);
        // Waits until at least two rows are laid out, because the list fills only after the looper
        // has run.
        waitUntil("attention rows", () -> rows.getChildCount() > 1);
        assertEquals(9, rows.getAdapter().getItemCount());
        assertTrue(shows(rows.getChildAt(0), "某某大师作品-山水游"));
        // Scrolling far past the end makes the list ask for its next page, so the count goes from
        // 9 to 13.
        rows.scrollBy(0, 100000);
        waitUntil("more attention rows", () -> rows.getAdapter().getItemCount() == 13);

        MyAccountHistoryActivity2 history = launch(MyAccountHistoryActivity2.class);
        RecyclerView records = (RecyclerView) history.findViewById(R.id.recyclerview);
        waitUntil("history rows", () -> records.getAdapter().getItemCount() == 16);
        assertTrue(shows(records.getChildAt(0), "账户变动"));
        PtrFrameLayout frame = (PtrFrameLayout) history.findViewById(R.id.fragment_rotate_header_with_view_group_frame);
        // The pull below starts only after the content view is back at top 0, so it begins from a
        // closed header.
        waitUntil("header closed", () -> frame.getContentView().getTop() == 0);
        PreviewListTest.pull(frame);
        assertTrue(frame.isRefreshing());
    }

    @Test
    public void attentionRowOpensThePreviewDetail() {
        MyAttentionActivity attention = launch(MyAttentionActivity.class);
        RecyclerView rows = (RecyclerView) attention.findViewById(R.id.recyclerview);
        waitUntil("attention rows", () -> rows.getChildCount() > 1);
        // Index 1 is the second laid-out row, and its card view takes the click.
        rows.getChildAt(1).findViewById(R.id.card_view).performClick();
        YZProductDetailActivity detail = follow(attention, YZProductDetailActivity.class);
        assertTrue(shows(detail, "预展详情"));
        // Both action views must stay hidden on a detail that was opened from this list.
        assertEquals(View.GONE, detail.findViewById(R.id.chujia).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.toubiao).getVisibility());
    }
}
