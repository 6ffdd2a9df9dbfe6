/*
 * Robolectric tests of the main screen's first tab, which is filled from the server's items. They
 * cover paging, pull-to-refresh, a failing next page, and coupons and messages saved to the
 * "setting" shared preferences. Ten items built by previewItem are added so that the list needs
 * more than one page. pull() sends raw touch events to the refresh header frame. The last test
 * holds the store's monitor while the screen is created and destroyed, then checks that the
 * coupons are still cached.
 */
package cc.mibelor.mobile.sevenpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import java.math.BigDecimal;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import standin.api.Store;

/** Job 2: the preview tab lists listtype -1, pulls to refresh, loads more and caches coupons and messages. */
public class PreviewListTest extends JobTest {

    @Test
    public void previewRowsPageRefreshAndCacheCouponsAndMessages() {
        for (int k = 0; k < 10; k++) {
            server.store().items.add(previewItem("90" + k, "预展加拍" + k));
        }
        login(DEMO_USER, DEMO_PASSWORD);
        MainActivity main = launch(MainActivity.class);
        // The first page gives 11 adapter items. One scroll to the end brings the count to 14, and
        // a second scroll only brings the end footer.
        waitUntil("first page", () -> shownList(main) != null && shownList(main).getAdapter().getItemCount() == 11);
        RecyclerView list = shownList(main);
        assertTrue(shows(list, "【王翚】清 王翚 山水立轴"));
        assertTrue(shows(list, "起拍价：8000.00元"));

        // Scrolling by 100000 pixels reaches the bottom in one call and asks for the next page.
        list.scrollBy(0, 100000);
        waitUntil("second page", () -> list.getAdapter().getItemCount() == 14);
        list.scrollBy(0, 100000);
        waitUntil("end", () -> shows(list, "没有更多了"));
        assertTrue(shows(list, "预展加拍9"));

        // An item inserted at index 0 of the store must appear only after a pull from the top
        // reloads the first page, and the reload brings the count back to 11.
        server.store().items.add(0, previewItem("999", "新上预展"));
        list.scrollToPosition(0);
        // The pull is sent only once the list can no longer scroll up, so that the drag acts on
        // the refresh header.
        waitUntil("top", () -> !list.canScrollVertically(-1));
        pull(main.findViewById(R.id.fragment_rotate_header_with_view_group_frame));
        waitUntil("reloaded first page", () -> shows(list, "新上预展"));
        assertEquals(11, list.getAdapter().getItemCount());

        SharedPreferences setting = main.getSharedPreferences("setting", Context.MODE_PRIVATE);
        waitUntil("coupons", () -> setting.getString("coupon", null) != null);
        // AllIsUsed defaults to true in this read, so the wait ends only once a stored false says
        // that a coupon is unused.
        waitUntil("unused coupon", () -> !setting.getBoolean("AllIsUsed", true));
        assertTrue(setting.getString("coupon", "").contains("\"Money\":50"));
        assertTrue(setting.getString("messageList", "").contains("40002"));
    }

    @Test
    public void aFailedNextPageEndsTheFooterAndKeepsTheRows() {
        for (int k = 0; k < 10; k++) {
            server.store().items.add(previewItem("90" + k, "预展加拍" + k));
        }
        MainActivity main = launch(MainActivity.class);
        waitUntil("first page", () -> shownList(main) != null && shownList(main).getAdapter().getItemCount() == 11);
        nextPageFails(main, shownList(main));
    }

    @Test
    public void couponsAreCachedWhenTheScreenClosesRightAfterOpening() {
        login(DEMO_USER, DEMO_PASSWORD);
        synchronized (server.store()) {   // a slow server: the screen is gone before the replies come
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            controller.pause().stop().destroy();
        }
        SharedPreferences setting = RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE);
        waitUntil("coupons", () -> setting.getString("coupon", null) != null);
    }

    /**
     * Builds an item of type 3 with floor 100 and step 10. The supplier id is fixed and the id and
     * name come from the caller.
     */
    private static Store.Item previewItem(String id, String name) {
        Store.Item i = new Store.Item();
        i.id = id;
        i.name = name;
        i.type = "3";
        i.floor = new BigDecimal(100);
        i.step = new BigDecimal(10);
        i.supplierId = "S1";
        return i;
    }

    /** A finger drags the list down from its top and lets go. */
    static void pull(View frame) {
        // Every event shares the down time t. Twenty moves of 15 px, 10 ms apart, drag the finger
        // at x 100 from y 20 to y 320. It is lifted there 300 ms after the down.
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int s = 1; s <= 20; s++) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + s * 10, MotionEvent.ACTION_MOVE, 100, 20 + s * 15, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 320, 0));
    }
}
