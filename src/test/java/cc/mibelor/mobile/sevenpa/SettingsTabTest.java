package cc.mibelor.mobile.sevenpa;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

/** Base of the tests of the screens behind the settings tab, for the logged-in demo user. */
public abstract class SettingsTabTest extends JobTest {

    /** Logs the demo user in and shows the settings tab of the launcher activity. */
    static MainActivity settingsTab() {
        login(DEMO_USER, DEMO_PASSWORD);
        MainActivity main = launch(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        waitUntil("settings tab", () -> main.findViewById(R.id.useraccount) != null);
        return main;
    }

    /** Taps a row of a screen and starts the screen it opens. */
    static <T extends Activity> T open(Activity from, int row, Class<T> expected) {
        click(from, row);
        return follow(from, expected);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
