/*
 * Robolectric tests of MainActivity's auction tab: the category tabs and their rows, the banner's
 * click into a detail, the popup grid that switches category, and the load-more paging, including
 * a next page that fails.
 */
package cc.mibelor.mobile.sevenpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 3: the auction tab, one list of listtype 0 per category, with the hot-item banner and the category grid. */
public class AuctionListTest extends JobTest {

    @Test
    public void categoryTabsBannerRowsAndMoreGrid() {
        MainActivity main = launch(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        waitUntil("rows", () -> shownList(main) != null && shows(shownList(main), "当代 张大千风格 荷花图"));
        TabLayout categories = (TabLayout) main.findViewById(R.id.tabtitle);
        assertEquals(6, categories.getTabCount());
        assertEquals("书画", categories.getTabAt(0).getText().toString());
        RecyclerView list = shownList(main);
        assertTrue(shows(list, "【齐白石】齐白石款 虾趣图"));
        assertTrue(shows(list, "最高出价：1200.00元"));
        // Porcelain belongs to another category, so it must not appear in the first tab's list.
        assertFalse(shows(list, "青花"));

        View banner = list.getChildAt(0);
        assertTrue(shows(banner, "明 文徵明款 行书手卷"));
        ((View) withText(banner, "齐白石款 虾趣图").getParent()).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(LXProductDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1004", opened.getStringExtra("id"));

        click(main, R.id.menumore);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView grid = (RecyclerView) popup.getContentView().findViewById(R.id.recyclerview);
        // One grid cell per category, the same six as the tabs.
        waitUntil("grid", () -> grid.getChildCount() == 6);
        ((View) withText(grid, "瓷器").getParent()).performClick();
        waitUntil("porcelain rows", () -> shows(shownList(main), "【景德镇窑】清 青花缠枝莲纹盘"));
        // Picking a category closes the popup and replaces the rows.
        assertFalse(popup.isShowing());
        assertFalse(shows(shownList(main), "齐白石"));
    }

    @Test
    public void categoryPagesOnScrollUntilAShortPage() {
        // The extra items push this category past one page.
        addTenItems("91", "钱币加拍", "4", 0);
        MainActivity main = launch(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        waitUntil("categories", () -> ((TabLayout) main.findViewById(R.id.tabtitle)).getTabCount() == 6);
        ((TabLayout) main.findViewById(R.id.tabtitle)).getTabAt(3).select();
        waitUntil("first page", () -> shows(shownList(main), "光绪元宝"));
        RecyclerView list = shownList(main);
        // 12 = ten item rows plus the banner header and the footer row.
        assertEquals(12, list.getAdapter().getItemCount());

        list.scrollBy(0, 100000);
        // 14 - 12 = 2 more rows from the second page.
        waitUntil("second page", () -> list.getAdapter().getItemCount() == 14);
        list.scrollBy(0, 100000);
        // The page short of ten turns auto load-more off, so another scroll loads nothing and the
        // footer shows its end text.
        waitUntil("end", () -> shows(list, "没有更多了"));
        assertTrue(shows(list, "钱币加拍9"));
        assertEquals(14, list.getAdapter().getItemCount());
    }

    @Test
    public void aFailedNextPageEndsTheFooterAndKeepsTheRows() {
        addTenItems("93", "书画加拍", "1", 0);
        MainActivity main = mainWithTwoPagesOnTab(1);
        nextPageFails(main, shownList(main));
    }
}
