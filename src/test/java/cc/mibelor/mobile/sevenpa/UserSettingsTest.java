/*
 * Checks that each UserSettingsActivity entry starts its screen, and that logout returns to
 * MainActivity with the login action. It checks that About, Help, Rule and RegProtect show the
 * texts the store serves. With the server stopped, Help must show the failure message, while Rule
 * falls back to a text cached beforehand. The page helper waits for the WebView's last
 * loadDataWithBaseURL call and returns the HTML it was given.
 */
package cc.mibelor.mobile.sevenpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import cc.mibelor.mobile.sevenpa.api.PerfUtils;
import java.util.concurrent.ThreadPoolExecutor;
import org.junit.Test;

/** Jobs 15 and 16: the user settings entries, and the screens showing the server's HTML texts. */
public class UserSettingsTest extends JobTest {

    @Test
    public void userSettingsEntriesOpenTheirScreens() {
        login(DEMO_USER, DEMO_PASSWORD);
        MainActivity main = launch(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        waitUntil("settings tab", () -> shows(main, "张三"));
        main.findViewById(R.id.usersettings).performClick();
        UserSettingsActivity settings = follow(main, UserSettingsActivity.class);

        click(settings, R.id.changepwd);
        follow(settings, ChangePwdActivity.class);
        click(settings, R.id.about);
        follow(settings, AboutActivity.class);
        click(settings, R.id.help);
        follow(settings, HelpActivity.class);
        click(settings, R.id.logout);
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(MainActivity.NEWINTENT_ACTION_LOGIN, back.getStringExtra("action"));
    }

    @Test
    public void aboutHelpRulesAndAgreementShowTheServerTexts() {
        String about = page(launch(AboutActivity.class));
        // About puts a version line ahead of the server text, so only the ending is compared.
        assertTrue(about.contains("版本号") && about.endsWith(server.store().about));
        assertEquals(server.store().help, page(launch(HelpActivity.class)));
        assertEquals(server.store().rule, page(launch(RuleActivity.class)));
        assertEquals(server.store().regProtect, page(launch(RegProtectActivity.class)));
    }

    @Test
    public void withoutServerTheCachedTextOrTheFailureMessageShows() {
        server.stop();
        HelpActivity help = launch(HelpActivity.class);
        TextView message = (TextView) help.findViewById(R.id.message);
        waitUntil("failure", () -> message.getVisibility() == View.VISIBLE);
        assertEquals(help.getString(R.string.load_fail), message.getText().toString());

        // The cache key is MobileForRule, the same name the rule text has in the getmobinfo reply.
        PerfUtils.saveStringInfo(help, "MobileForRule", "<p>cached</p>");
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Counting completed tasks from here lets the wait end only after RuleActivity's own
        // request has failed, not an earlier one.
        long done = requests.getCompletedTaskCount();
        RuleActivity rule = launch(RuleActivity.class);
        waitUntil("request failed", () -> requests.getCompletedTaskCount() > done);
        assertEquals("<p>cached</p>", page(rule));
        // With a cached text to show, the failure message stays hidden.
        assertEquals(View.GONE, rule.findViewById(R.id.message).getVisibility());
    }

    private static String page(FragmentActivity activity) {
        WebView view = (WebView) activity.findViewById(R.id.webview);
        waitUntil("html", () -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }
}
