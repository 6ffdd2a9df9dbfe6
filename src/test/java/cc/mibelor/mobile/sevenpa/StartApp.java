/*
 * Grants the storage and phone-state permissions, launches MainActivity and prints every tab
 * title. Then, for each of the first two tabs, it selects the tab, waits until that tab's list has
 * more than one row, and prints each row's texts joined by " | ". Nothing is asserted; the output
 * is only a record of what the screen shows.
 */
package cc.mibelor.mobile.sevenpa;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the launcher activity against the API stand-in, as Android
 * would, and prints what the screen shows on the first two tabs.
 */
public class StartApp extends JobTest {

    @Test
    public void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        MainActivity main = launch(MainActivity.class);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        StringBuilder out = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.append(" [").append(tabs.getTabAt(i).getText()).append("]");
        }
        System.out.println(out);
        for (int tab = 0; tab < 2; tab++) {
            tabs.getTabAt(tab).select();
            // The list is looked up again on every check, because selecting a tab can put a
            // different list view on screen.
            waitUntil("rows", () -> shownList(main) != null && shownList(main).getChildCount() > 1);
            System.out.println("== " + tabs.getTabAt(tab).getText());
            RecyclerView list = shownList(main);
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println("  " + String.join(" | ", texts(list.getChildAt(i))));
            }
        }
    }
}
