/*
 * Robolectric tests of coupons: one logs in, lets MainActivity fetch coupons into the "setting"
 * preferences, then opens CouponActivity from the settings tab. One starts CouponActivity with
 * coupon JSON as an extra and a chosen stored server time. One seeds the store so no coupon counts
 * and checks the badge.
 */
package cc.mibelor.mobile.sevenpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import standin.api.Store;

/** Job 30: the coupons fetched on the preview tab, shown from the settings tab; and their rules. */
public class CouponActivityTest extends JobTest {

    static SharedPreferences setting() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    /**
     * Waits until exactly that many rows are laid out.
     */
    static RecyclerView rows(CouponActivity coupons, int count) {
        RecyclerView list = (RecyclerView) coupons.findViewById(R.id.lv_coupon);
        waitUntil("coupons", () -> list.getChildCount() == count);
        return list;
    }

    /** The coupon's background: coupon_no when it can be used, coupon_off when used or expired. */
    static int background(RecyclerView list, int row) {
        // Reads the drawable resource the background was created from.
        return shadowOf(list.getChildAt(row).findViewById(R.id.iv_coupon_item).getBackground()).getCreatedFromResId();
    }

    @Test
    public void couponsShowValidAndUsedOrExpired() {
        login(DEMO_USER, DEMO_PASSWORD);
        MainActivity main = launch(MainActivity.class);
        // The default is true here, so the wait ends only once the fetch has stored false.
        waitUntil("coupons fetched", () -> !setting().getBoolean("AllIsUsed", true));
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        waitUntil("settings tab", () -> main.findViewById(R.id.ll_coupon) != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_have_coupon).getVisibility());
        // Expiry is judged against this stored server time, so the test waits for it before
        // opening the list.
        waitUntil("server time", () -> setting().getLong("currentTime", 0) > 0);
        click(main, R.id.ll_coupon);
        RecyclerView list = rows(follow(main, CouponActivity.class), 3);
        // Row texts: the sign, the amount, the label, and the validity range from the date parts
        // of start and end.
        assertEquals(Arrays.asList("￥", "50", "优惠券", "有效期:2025-01-01至2099-12-31"), texts(list.getChildAt(0)));
        assertEquals(R.drawable.coupon_no, background(list, 0));
        assertEquals("20", texts(list.getChildAt(1)).get(1));
        assertEquals(R.drawable.coupon_off, background(list, 1));
        assertEquals("有效期:2024-01-01至2024-06-30", texts(list.getChildAt(2)).get(3));
        assertEquals(R.drawable.coupon_off, background(list, 2));
    }

    @Test
    public void expiryFollowsTheStoredServerTime() throws Exception {
        String coupons = "[{\"UserName\":\"u\",\"Money\":30,\"StartTime\":\"2024-01-01 00:00:00\",\"EndTime\":\"2024-06-30 23:59:59\",\"IsUsed\":false},"
                + "{\"UserName\":\"u\",\"Money\":20,\"StartTime\":\"2024-01-01 00:00:00\",\"EndTime\":\"2024-06-30 23:59:59\",\"IsUsed\":true},"
                + "{\"UserName\":\"u\",\"Money\":10,\"StartTime\":\"2024-01-01 00:00:00\",\"EndTime\":\"2024-02-29 23:59:59\",\"IsUsed\":false}]";
        // 2024-03-01 12:00 is inside the first two windows and after the third's end on
        // 2024-02-29, so only the unused first coupon counts as usable.
        long serverTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-03-01 12:00:00").getTime();
        setting().edit().putLong("currentTime", serverTime).commit();
        RecyclerView list = rows(launch(CouponActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CouponActivity.class).putExtra("coupon", coupons)), 3);
        assertEquals(R.drawable.coupon_no, background(list, 0));
        assertEquals(R.drawable.coupon_off, background(list, 1));
        assertEquals(R.drawable.coupon_off, background(list, 2));
    }

    static Store.Coupon coupon(String start, String end, boolean used) {
        Store.Coupon c = new Store.Coupon();
        c.userName = DEMO_USER;
        c.money = BigDecimal.TEN;
        c.startTime = start;
        c.endTime = end;
        c.used = used;
        return c;
    }

    @Test
    public void badgeOnlyForAnUnusedCouponInsideItsWindow() {
        List<Store.Coupon> stored = server.store().coupons;
        stored.clear();
        // Used, though inside its window.
        stored.add(coupon("2020-01-01 00:00:00", "2099-12-31 23:59:59", true));
        // Unused, but ended in 2020.
        stored.add(coupon("2020-01-01 00:00:00", "2020-12-31 23:59:59", false));
        // Unused, but not started until 2099; none of the three counts, so AllIsUsed is stored
        // true and the badge is hidden.
        stored.add(coupon("2099-01-01 00:00:00", "2099-12-31 23:59:59", false));
        login(DEMO_USER, DEMO_PASSWORD);
        MainActivity main = launch(MainActivity.class);
        // Waits for the stored coupon text, since AllIsUsed defaults to false in this test's
        // check.
        waitUntil("coupons fetched", () -> setting().getString("coupon", null) != null);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        waitUntil("settings tab", () -> main.findViewById(R.id.iv_have_coupon) != null);
        assertTrue(setting().getBoolean("AllIsUsed", false));
        assertEquals(View.GONE, main.findViewById(R.id.iv_have_coupon).getVisibility());
    }
}
