package cc.mibelor.mobile.sevenpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.mibelor.mobile.sevenpa.api.InvokerBase;
import cc.mibelor.mobile.sevenpa.model.SessionInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import standin.api.ApiStandIn;
import standin.api.Store;

/**
 * Base of the job tests: the API stand-in runs in-process on the port that the JVM's proxy
 * settings point every request of the app at, and the app's static session starts logged out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    static final String DEMO_USER = "13800000000";
    static final String DEMO_PASSWORD = "123456";

    protected ApiStandIn server;
    private Thread clock;

    @Before
    public void startServer() {
        server = ApiStandIn.start(Integer.parseInt(System.getProperty("http.proxyPort")));
        SessionInfo session = SessionInfo.getInstance();
        session.userId = null;
        session.username = null;
        session.password = null;
        session.getCategorys().clear();
        InvokerBase.setUserNameAndPassWord(null, null);
        // The main looper's clock moves with real time, as on a device, so that the pull-to-refresh
        // animations, which repost themselves until their time is up, come to an end.
        clock = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(5);
                    SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 5);
                }
            } catch (InterruptedException e) {
                // stopped
            }
        });
        clock.setDaemon(true);
        clock.start();
    }

    @After
    public void stopServer() {
        clock.interrupt();
        server.stop();
        ImageLoader.getInstance().destroy();
    }

    /** Runs the main looper, with the clock moving, until the condition holds. */
    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Ten more items on sale in the category, so that its list has two pages. */
    void addTenItems(String idPrefix, String name, String type, int tradeType) {
        for (int k = 0; k < 10; k++) {
            Store.Item i = new Store.Item();
            i.id = idPrefix + k;
            i.name = name + k;
            i.type = type;
            i.tradeType = tradeType;
            i.status = 2;
            i.floor = new BigDecimal(100);
            i.step = new BigDecimal(10);
            i.supplierId = "S1";
            server.store().items.add(i);
        }
    }

    /** The main screen on the given tab, once the first page of the list with the ten added items shows. */
    MainActivity mainWithTwoPagesOnTab(int tab) {
        MainActivity main = launch(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(tab).select();
        waitUntil("first page", () -> shownList(main) != null && shownList(main).getAdapter().getItemCount() == 12);
        return main;
    }

    /** With the stand-in stopped, the next page that the list asks for at its end fails: the footer ends, the rows stay. */
    void nextPageFails(Activity screen, RecyclerView list) {
        int rows = list.getAdapter().getItemCount();
        server.stop();
        list.scrollBy(0, 100000);
        waitUntil("footer finished", () -> shows(list, "没有更多了"));
        assertFalse(screen.isFinishing());
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Starts the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started from " + from, intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        return launch(expected, intent);
    }

    /** Logs in on the login screen as a user would. */
    static void login(String user, String password) {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.username, user);
        type(login, R.id.password, password);
        login.findViewById(R.id.loginbt).performClick();
        waitUntil("login", login::isFinishing);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(toast()));
    }

    /** All texts shown under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        collect(view, result);
        return result;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    static boolean shows(View view, String part) {
        for (String text : texts(view)) {
            if (text.contains(part)) {
                return true;
            }
        }
        return false;
    }

    static boolean shows(Activity activity, String part) {
        return shows(activity.getWindow().getDecorView(), part);
    }

    /** The text view under the view that shows exactly that text, or null. */
    static TextView withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list of the page shown now: the innermost visible fragment's recyclerview. */
    static RecyclerView shownList(FragmentActivity activity) {
        return shownList(activity.getSupportFragmentManager());
    }

    private static RecyclerView shownList(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment != null && fragment.isResumed() && fragment.getUserVisibleHint() && fragment.getView() != null) {
                RecyclerView inner = shownList(fragment.getChildFragmentManager());
                return inner != null ? inner : (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
            }
        }
        return null;
    }
}
