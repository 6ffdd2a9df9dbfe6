/*
 * Drives MainActivity's third tab (index 2) against the API server and checks the tender list: its
 * inner category tabs, its rows, a row opening TBProductDetailActivity, and the more-grid
 * switching the category. It also checks that scrolling while a refresh is held back asks for no
 * page, and that destroying the screen while rows load leaves nothing running. The held-back cases
 * hold the lock of server.store(). ApiStandIn.respond takes that same lock around every route, so
 * replies wait until the synchronized block ends.
 */
package cc.mibelor.mobile.sevenpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import in.srain.cube.views.ptr.PtrFrameLayout;
import java.util.concurrent.ThreadPoolExecutor;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 4: the tender tab, one list of listtype 1 per category, with its banner and category grid. */
public class TenderListTest extends JobTest {

    @Test
    public void categoryTabsBannerRowsAndMoreGrid() {
        MainActivity main = launch(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        waitUntil("rows", () -> shownList(main) != null && shows(shownList(main), "【徐悲鸿】近代 徐悲鸿款 奔马图"));
        View tenderTab = null;
        // The fragment is found by type, so the order of the fragment list does not matter; if
        // none matches, tenderTab stays null and the next line throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TouBiaoFragment) {
                tenderTab = f.getView();
            }
        }
        assertEquals(6, ((TabLayout) tenderTab.findViewById(R.id.tabtitle)).getTabCount());
        RecyclerView list = shownList(main);
        assertTrue(shows(list, "5000.00"));
        assertFalse(shows(list, "齐白石"));
        assertTrue(shows(list.getChildAt(1), "流程阶段：2"));

        ((View) withText(list.getChildAt(0), "近代 徐悲鸿款 奔马图").getParent()).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(TBProductDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The extra carries the clicked row's item id as a string, here 1012 for the 徐悲鸿 row.
        assertEquals("1012", opened.getStringExtra("id"));

        tenderTab.findViewById(R.id.menumore).performClick();
        // The grid lives in a PopupWindow outside the activity's view tree, so it is reached
        // through the application shadow's latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView grid = (RecyclerView) popup.getContentView().findViewById(R.id.recyclerview);
        // Six cells are waited for, the same number as the inner category tabs asserted above.
        waitUntil("grid", () -> grid.getChildCount() == 6);
        ((View) withText(grid, "珠宝").getParent()).performClick();
        waitUntil("jewellery rows", () -> shows(shownList(main), "【海水珍珠】南洋金珠 项链"));
        // Choosing 珠宝 reloads the list for that category, so the painting row from the first
        // category must be gone.
        assertFalse(shows(shownList(main), "徐悲鸿"));
    }

    @Test
    public void aFailedNextPageEndsTheFooterAndKeepsTheRows() {
        addTenItems("92", "投标加拍", "1", 1);
        MainActivity main = mainWithTwoPagesOnTab(2);
        nextPageFails(main, shownList(main));
    }

    @Test
    public void scrollingDownWhileARefreshIsPendingAsksForNoPage() {
        addTenItems("92", "投标加拍", "1", 1);
        MainActivity main = mainWithTwoPagesOnTab(2);
        RecyclerView list = shownList(main);
        PtrFrameLayout frame = (PtrFrameLayout) list.getParent();
        synchronized (server.store()) {   // a slow server: the refresh is pending while the list is scrolled
            // The pull starts a refresh whose request now blocks on the store lock, so the scroll
            // to the end and the idle happen while the refresh is still pending.
            PreviewListTest.pull(frame);
            list.scrollBy(0, 100000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waiting for the pool to have no active task, as well as for the frame, makes sure the
        // blocked refresh request has really finished.
        waitUntil("refreshed", () -> !frame.isRefreshing() && requests.getActiveCount() == 0);
        // The count is still 12 after the refresh, so the scroll made while it was pending loaded
        // no extra page.
        assertEquals(12, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        waitUntil("second page", () -> shows(list, "投标加拍9"));
        // The second page, asked for by this later scroll, adds one entry to the 12.
        assertEquals(13, list.getAdapter().getItemCount());
    }

    @Test
    public void closingTheScreenWhileTheListLoadsIsHarmless() {
        // An ActivityController is used instead of launch so the test can drive pause, stop and
        // destroy itself.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) controller.get().findViewById(R.id.tabs)).getTabAt(2).select();
        synchronized (server.store()) {   // a slow server: the screen is gone before the rows come
            waitUntil("tender rows asked for", () -> shownList(controller.get()) != null
                    && ((PtrFrameLayout) shownList(controller.get()).getParent()).isRefreshing());
            // The screen is destroyed while the refresh request is blocked, so its reply can only
            // arrive after the activity is gone.
            controller.pause().stop().destroy();
        }
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The test ends once no request task is active, that is once the late reply has been
        // processed.
        waitUntil("replies handled", () -> requests.getActiveCount() == 0);
    }
}
