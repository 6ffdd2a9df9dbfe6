/*
 * Launches the main screen against the local API server, with the server's latest version set to
 * 2.0. The first test checks the four tabs, the six categories and the mobile info fetched on
 * start, the version dialog, and the service classes registered with the push SDK. The second test
 * seeds two saved categories and holds the server's store lock while launching, so the category
 * tabs are built from the saved ones first. Once the lock is released, both category tab bars must
 * grow to six and the lists must load their items.
 */
package cc.mibelor.mobile.sevenpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import cc.mibelor.mobile.sevenpa.api.PerfUtils;
import cc.mibelor.mobile.sevenpa.model.SessionInfo;
import cc.mibelor.mobile.sevenpa.push.DemoIntentService;
import cc.mibelor.mobile.sevenpa.push.DemoPushService;
import com.igexin.sdk.PushManager;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the app starts from its launcher activity. */
public class MainActivityTest extends JobTest {

    @Test
    public void startShowsTabsLoadsCategoriesAndInfoAndChecksVersion() {
        server.store().setLatestVersion("2.0");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        MainActivity main = launch(MainActivity.class);

        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        String[] titles = main.getResources().getStringArray(R.array.mainTabs);
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        // The six categories come from the server's store, and id 1 must map to the name checked
        // next.
        waitUntil("categories", () -> SessionInfo.getInstance().getCategorys().size() == 6);
        assertEquals("书画", SessionInfo.getInstance().getCategoryName("1"));
        waitUntil("mob info", () -> !PerfUtils.getStringInfo(main, "MobileForAbout").isEmpty());
        waitUntil("version dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(DemoPushService.class, PushManager.getInstance().getPushServiceClass());
        assertEquals(DemoIntentService.class, PushManager.getInstance().getIntentServiceClass());
    }

    @Test
    public void categoriesSavedByAnEarlierStartGiveWayToTheServersOnes() {
        PerfUtils.saveCategory(RuntimeEnvironment.getApplication(),
                "[{\"Id\":\"2\",\"Name\":\"瓷器\"},{\"Id\":\"1\",\"Name\":\"书画\"}]");
        // Loads the saved categories into the session before launch, as an earlier start would
        // have left them.
        SessionInfo.getInstance().loadCategorys(RuntimeEnvironment.getApplication());
        MainActivity main;
        synchronized (server.store()) {   // a slow server: the category tabs are built from the saved ones first
            main = launch(MainActivity.class);
            ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
            // A bar of two tabs shows the tabs were built from the two saved categories while the
            // server was held.
            waitUntil("saved categories", () -> tabView(main, TouBiaoFragment.class) != null
                    && ((TabLayout) tabView(main, TouBiaoFragment.class).findViewById(R.id.tabtitle)).getTabCount() == 2);
        }
        // After the lock is released at the block's end the server answers, and its six categories
        // replace the two saved ones.
        waitUntil("server's categories", () -> SessionInfo.getInstance().getCategorys().size() == 6);
        waitUntil("calligraphy tenders", () -> shows(shownList(main), "【徐悲鸿】近代 徐悲鸿款 奔马图"));
        for (Class<?> tab : new Class<?>[] {HomeFragment.class, TouBiaoFragment.class}) {
            assertEquals(6, ((TabLayout) tabView(main, tab).findViewById(R.id.tabtitle)).getTabCount());
            assertEquals(View.VISIBLE, tabView(main, tab).findViewById(R.id.moreview).getVisibility());
        }
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        waitUntil("calligraphy auctions", () -> shows(shownList(main), "【齐白石】齐白石款 虾趣图"));
    }

    /**
     * Returns the view of the first fragment of the given class in the main screen's manager, or
     * null while no such fragment exists.
     */
    private static View tabView(MainActivity main, Class<?> tab) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }
}
