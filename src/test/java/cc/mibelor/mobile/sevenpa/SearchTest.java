/*
 * Robolectric tests of the search pane on the main screen's list tabs. search() opens the pane,
 * submits a query on the SearchView and starts the SearchListActivity it launched. The first test
 * searches from the second tab and then from the first, checking which rows match and how many
 * adapter items there are. The second test recreates the main screen and checks that the search
 * carries the category of the tab shown.
 */
package cc.mibelor.mobile.sevenpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import cc.mibelor.mobile.sevenpa.model.Category;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 5: the search pane of the list tabs opens SearchListActivity with the matching rows. */
public class SearchTest extends JobTest {

    @Test
    public void searchFromAuctionAndPreviewTabsShowsMatchingRows() {
        MainActivity main = launch(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        waitUntil("auction rows", () -> shownList(main) != null && shows(shownList(main), "齐白石"));

        SearchListActivity found = search(main, "款");
        waitUntil("matches", () -> shows(shownList(found), "【文徵明】明 文徵明款 行书手卷"));
        RecyclerView list = shownList(found);
        assertTrue(shows(list, "【齐白石】齐白石款 虾趣图"));
        assertFalse(shows(list, "荷花图"));
        // The adapter holds exactly 3 items for this query, and rows without the text are left
        // out.
        assertEquals(3, list.getAdapter().getItemCount());

        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).select();
        SearchListActivity preview = search(main, "翡翠");
        waitUntil("preview match", () -> shownList(preview) != null && shows(shownList(preview), "【缅甸A货】天然翡翠手镯"));
        // The query on the first tab gives 2 adapter items.
        assertEquals(2, shownList(preview).getAdapter().getItemCount());
    }

    @Test
    public void searchAfterTheScreenIsRecreatedUsesTheShownCategory() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) controller.get().findViewById(R.id.tabs)).getTabAt(1).select();
        waitUntil("auction rows", () -> shownList(controller.get()) != null && shows(shownList(controller.get()), "齐白石"));
        // recreate() rebuilds the activity as a configuration change would. The tab is selected
        // again and its rows are awaited before searching.
        MainActivity main = controller.recreate().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        waitUntil("auction rows again", () -> shownList(main) != null && shows(shownList(main), "齐白石"));

        SearchListActivity found = search(main, "款");
        waitUntil("matches", () -> shownList(found) != null && shows(shownList(found), "【文徵明】明 文徵明款 行书手卷"));
        // The Category parcelable extra of the started search intent must name the category of the
        // selected tab.
        assertEquals("书画", found.getIntent().<Category>getParcelableExtra("Category").name);
    }

    private static SearchListActivity search(MainActivity main, String text) {
        click(main, R.id.action_search);
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_pane).getVisibility());
        ((SearchView) main.findViewById(R.id.search_view)).setQuery(text, true);
        return follow(main, SearchListActivity.class);
    }
}
