package cc.mibelor.mobile.sevenpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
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
        waitUntil("categories", () -> SessionInfo.getInstance().getCategorys().size() == 6);
        assertEquals("书画", SessionInfo.getInstance().getCategoryName("1"));
        waitUntil("mob info", () -> !PerfUtils.getStringInfo(main, "MobileForAbout").isEmpty());
        waitUntil("version dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(DemoPushService.class, PushManager.getInstance().getPushServiceClass());
        assertEquals(DemoIntentService.class, PushManager.getInstance().getIntentServiceClass());
    }
}
