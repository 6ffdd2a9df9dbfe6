/*
 * Hosts the app's main tabbed pager and keeps the tab bar and pager in step. Whenever page 3 is
 * chosen without a logged-in session, it opens LoginActivity. During creation it sets up push: it
 * either asks for the storage and phone-state permissions or initializes push directly, then binds
 * the saved user name as alias and tag. After onPostCreate it starts three server calls, and each
 * answer comes back through a small static callback class to an onGet... method. Mobile info
 * strings go to preferences, an outdated version shows a download dialog, and a changed category
 * list is reloaded and handed to the fragments. A search submitted from the search pane opens
 * SearchListActivity with the current page's category.
 */
package cc.mibelor.mobile.sevenpa;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cc.mibelor.mobile.sevenpa.api.Invoker;
import cc.mibelor.mobile.sevenpa.api.InvokerBase;
import cc.mibelor.mobile.sevenpa.api.PerfUtils;
import cc.mibelor.mobile.sevenpa.model.Category;
import cc.mibelor.mobile.sevenpa.model.CategoryRefreshCallBack;
import cc.mibelor.mobile.sevenpa.model.MobInfo;
import cc.mibelor.mobile.sevenpa.model.SessionInfo;
import cc.mibelor.mobile.sevenpa.model.VersionUpdate;
import cc.mibelor.mobile.sevenpa.push.DemoApplication;
import cc.mibelor.mobile.sevenpa.push.DemoIntentService;
import cc.mibelor.mobile.sevenpa.push.DemoPushService;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;

import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Static so the pager adapter and the search handler reach the same instances; every onCreate
     * replaces all three, and the adapter takes the pages it shows, restored ones too.
     */
    private static TouBiaoFragment mTouBiaoFragment;
    private static YuZhanFragment mYuZhanFragment;
    private static HomeFragment mHomeFragment;
    public static final String NEWINTENT_ACTION_EXIT = "NewIntent_ACTION_EXIT";
    public static final String NEWINTENT_ACTION_LOGIN = "NewIntent_ACTION_LOGIN";
    private ViewPager mPager;
    private TabLayout mTabs;
    private Class userPushService = DemoPushService.class;

    /**
     * The re-delivered intent may carry an "action" extra. The exit action finishes the activity
     * and the login action opens LoginActivity. Any other intent, including one with no extra,
     * selects the first tab. mTabs is set in initView during onCreate, so this relies on onCreate
     * having run first.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String action = intent.getStringExtra("action");
            if (!TextUtils.isEmpty(action) && action.equals(NEWINTENT_ACTION_EXIT)) {
                finish();
                return;
            } else if (!TextUtils.isEmpty(action) && action.equals(NEWINTENT_ACTION_LOGIN)) {
                toLogin();
                return;
            }
        }
        mTabs.getTabAt(0).select();
    }

    /**
     * Passes a category-list answer from Invoker.getSobjectType to onGetSobjectTypeResult on the
     * MainActivity that the base class hands back. As a static nested class it holds no implicit
     * reference to an activity.
     */
    private static class WeakGetSobjectTypeCallBack extends InvokerBase.WeakResultCallback<MainActivity, String> {

        public WeakGetSobjectTypeCallBack(MainActivity obj) {
            super(obj);
        }

        @Override
        protected void onResult(MainActivity obj, InvokerBase.Result<String> result) {
            obj.onGetSobjectTypeResult(result);
        }
    }

    protected void onGetSobjectTypeResult(InvokerBase.Result<String> result) {
        // needRefresh is read before reLoadCategorys because the reload fills the list. Fragments
        // are told to refresh when it was empty beforehand or held other categories, saved by an
        // earlier load.
        if (result.succeeded()) {
            boolean needRefresh = false;
            // Example: preferences hold category data "A" from an earlier load and the server now
            // returns "B". The equals check fails, so every CategoryRefreshCallBack fragment
            // refreshes. If "A" comes back again while the session list is non-empty, no fragment
            // is told to refresh.
            if (SessionInfo.getInstance().getCategorys() == null || SessionInfo.getInstance().getCategorys().size() == 0
                    || !result.getData().equals(PerfUtils.loadCategory(this))) {
                needRefresh = true;
            }
            SessionInfo.getInstance().reLoadCategorys(this, result.getData());
            if (needRefresh) {
                // The support manager's fragments include the pager pages, because
                // FragmentPagerAdapter adds them to this manager. A failed result leaves both the
                // categories and the fragments untouched.
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof CategoryRefreshCallBack) {
                        ((CategoryRefreshCallBack) fragment).onRefresh();
                    }
                }
            }
        }
    }

    /**
     * Extends View only so its static helpers can use View's protected state-set constants.
     */
    protected static class TintHelper extends View {

        public TintHelper(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * ColorStateList picks the first spec that matches, and EMPTY_STATE_SET matches any state,
         * so the selected entry must come first. With this order a selected tab gets selectedColor
         * and every other tab gets defaultColor. Swapping the two entries would leave every tab in
         * defaultColor.
         */
        private static ColorStateList createColorStateList(int defaultColor, int selectedColor) {
            final int[][] states = new int[2][];
            final int[] colors = new int[2];
            int i = 0;
            states[i] = SELECTED_STATE_SET;
            colors[i] = selectedColor;
            i++;

            states[i] = EMPTY_STATE_SET;
            colors[i] = defaultColor;
            i++;

            return new ColorStateList(states, colors);
        }

        /**
         * mutate() gives this drawable its own state, so the tint does not carry over to other
         * drawables loaded from the same resource. resId must name an existing drawable.
         */
        static Drawable tint(Context context, int resId, int defaultColor, int selectedColor) {
            final Drawable original = ContextCompat.getDrawable(context, resId);
            final Drawable wrapped = DrawableCompat.wrap(original.mutate());
            DrawableCompat.setTintList(wrapped, createColorStateList(defaultColor, selectedColor));
            return wrapped;
        }
    }

    /**
     * Supplies the pager pages, one page per entry of the titles array, which also gives page
     * count and titles.
     */
    private static class MyAdapter extends FragmentPagerAdapter {
        private String[] mTitles;

        public MyAdapter(String[] titles, FragmentManager fm) {
            super(fm);
            this.mTitles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            switch (position) {

                case 0:
                    fragment = mYuZhanFragment == null ? YuZhanFragment
                            .newInstance("") : mYuZhanFragment;
                    break;
                case 1:
                    fragment = mHomeFragment == null ? HomeFragment.newInstance()
                            : mHomeFragment;
                    break;
                case 2:
                    fragment = mTouBiaoFragment == null ? TouBiaoFragment
                            .newInstance() : mTouBiaoFragment;
                    break;
                case 3:
                    fragment = SettingFragment.newInstance();
                    break;

            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // On a restore the pager shows the restored pages, which the search handler must read.
            Object fragment = super.instantiateItem(container, position);
            // YuZhanFragment is not recorded because the search handler builds the page 0 category
            // itself.
            if (fragment instanceof HomeFragment) {
                mHomeFragment = (HomeFragment) fragment;
            } else if (fragment instanceof TouBiaoFragment) {
                mTouBiaoFragment = (TouBiaoFragment) fragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public int getCount() {
            return mTitles.length;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowLeftBackup(false);
        setContentView(R.layout.activity_main);

        mHomeFragment = HomeFragment.newInstance();
        mTouBiaoFragment = TouBiaoFragment.newInstance();
        mYuZhanFragment = YuZhanFragment.newInstance("");

        setTitle("");
        initView();
        initPush();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        loadMobInfo();
        loadVersionUpdate();
        checkCategorys();
    }

    private void initPush() {
        PackageManager pkgManager = getPackageManager();//检查系统权限
        // 读写 sd card 权限非常重要, android6.0默认禁止的, 建议初始化之前就弹窗让用户赋予该权限
        boolean sdCardWritePermission = pkgManager.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", getPackageName()) == PackageManager.PERMISSION_GRANTED;//sd card写入的权限
        boolean phoneSatePermission = pkgManager.checkPermission("android.permission.READ_PHONE_STATE", getPackageName()) == PackageManager.PERMISSION_GRANTED;//读取手机状态的权限
        // On API 23 and up, a missing storage grant triggers the request, and a missing
        // phone-state grant triggers it on any version. After a request, push is initialized in
        // onRequestPermissionsResult instead of here.
        if ((Build.VERSION.SDK_INT >= 23 && !sdCardWritePermission) || !phoneSatePermission) {
            requestPermission();//针对6.0系统,请求上面两项权限
        } else {
            PushManager.getInstance().initialize(this.getApplicationContext(), userPushService);//个推的初始化函数
        }
        // The intent service is registered on both paths, even when initialize has not run yet.
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), DemoIntentService.class);//个推的另一个初始化函数
        if (DemoApplication.payloadData != null) {
        }
        setTagAndbindAlias();
    }

    /**
     * Does nothing until a user name has been saved. Otherwise the name becomes both the push
     * alias and the single tag. The current time in milliseconds is the setTag serial number, so
     * each call sends a new one.
     */
    private void setTagAndbindAlias() {
        final String userName = PerfUtils.loadUserName(this);
        if (!TextUtils.isEmpty(userName)) {
            PushManager.getInstance().bindAlias(this, userName);
            Tag[] tagParam = new Tag[1];
            Tag tag = new Tag();
            tag.setName(userName);
            tagParam[0] = tag;
            PushManager.getInstance().setTag(this, tagParam, String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * 动态赋予权限 用于android 6.0以上的权限操作 。
     */
    private void requestPermission() {
        // Request code 0 pairs with case 0 in onRequestPermissionsResult. Below API 23,
        // ActivityCompat also reports through that method using the current grant state.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"}, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 0 belongs to this activity; every other code goes up to the superclass.
        switch (requestCode) {
            case 0:
                // push is initialized whether or not the permissions were granted
                if (grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    PushManager.getInstance().initialize(this.getApplicationContext(), userPushService);
                } else {
                    PushManager.getInstance().initialize(this.getApplicationContext(), userPushService);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void checkCategorys() {

        // The answer arrives later in onGetSobjectTypeResult through WeakGetSobjectTypeCallBack.
        Invoker.getSobjectType(new WeakGetSobjectTypeCallBack(this), null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2000 is the code toLogin uses. On RESULT_OK page 3 is shown; otherwise the view returns
        // to page 0 so the login-gated page does not stay on screen. The pager is moved directly
        // as well, because the tab listener moves it only when the session reports a login.
        if (requestCode == 2000) {
            if (resultCode == RESULT_OK) {
                mTabs.getTabAt(3).select();
                mPager.setCurrentItem(3);
            } else {
                mTabs.getTabAt(0).select();
                mPager.setCurrentItem(0);
            }
        }
    }

    /**
     * Called from onNewIntent and whenever page or tab 3 is picked without a login. The outcome
     * lands in onActivityResult under code 2000.
     */
    private void toLogin() {
        Intent i = new Intent(this, LoginActivity.class);
        startActivityForResult(i, 2000);
    }

    private void initView(){
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(false);
        }

        // mainTabIcons below is read at the same indexes as these titles, so it needs an icon for
        // each title.
        String[] titles = getResources().getStringArray(R.array.mainTabs);

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new MyAdapter(titles, this.getSupportFragmentManager()));
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 3 && !SessionInfo.getInstance().isLogin()) {
                    toLogin();
                } else {
                    updateTitle();
                    TabLayout.Tab tab = mTabs.getTabAt(position);
                    if (tab != null) {
                        tab.select();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTabs = (TabLayout) findViewById(R.id.tabs);

        int defaultBarColor = getResources().getColor(R.color.text2);
        int selectedBarColor = Color.parseColor("#f87878");
        TypedArray tabsIcons = getResources().obtainTypedArray(R.array.mainTabIcons);
        // TintHelper.tint gives each icon the two colors above, so an icon's color follows its
        // tab's selected state.
        for (int i = 0; i < titles.length; i++) {
            mTabs.addTab(mTabs.newTab()
                    .setText(titles[i])
                    .setIcon(TintHelper.tint(this, tabsIcons.getResourceId(i, 0),
                            defaultBarColor, selectedBarColor)));
            mTabs.getTabAt(i).setCustomView(R.layout.main_tab_item);
        }
        // The TypedArray is recycled once every icon id has been read, as the framework requires.
        tabsIcons.recycle();

        // A tap on tab 3 without a login opens LoginActivity and leaves the pager where it is. Any
        // other tap moves the pager, whose listener then updates the title.
        mTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                if (pos == 3 && !SessionInfo.getInstance().isLogin()) {
                    MainActivity.this.toLogin();
                } else {
                    mPager.setCurrentItem(pos);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        updateTitle();

        // The first added tab is selected before this listener exists, so selecting tab 0 directly
        // would count as a reselect. Going through tab 1 makes onTabSelected run for tab 0, which
        // puts the pager on page 0.
        mTabs.getTabAt(1).select();
        mTabs.getTabAt(0).select();

        setupSearchPane();
    }

    @Override
    protected void onQueryTextSubmitAction(String text) {
        if (mPager != null) {
            int index = mPager.getCurrentItem();
            Category category;
            switch (index) {
                case 0:
                    category = new Category("-1", this.getString(R.string.tab3));
                    Intent intent1 = new Intent(this, SearchListActivity.class);
                    intent1.putExtra("Category", category);
                    intent1.putExtra("index", index);
                    intent1.putExtra("query", text);
                    startActivity(intent1);
                    break;
                case 1:
                    category = mHomeFragment.getCurrentCategory();
                    Intent intent = new Intent(this, SearchListActivity.class);
                    intent.putExtra("Category", category);
                    intent.putExtra("index", index);
                    intent.putExtra("query", text);
                    startActivity(intent);
                    break;
                case 2:
                    category = mTouBiaoFragment.getCurrentCategory();
                    Intent intent2 = new Intent(this, SearchListActivity.class);
                    intent2.putExtra("Category", category);
                    intent2.putExtra("index", index);
                    intent2.putExtra("query", text);
                    startActivity(intent2);
                    break;
                case 3:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When checkCloseSearchPane returns true, the back press was used on the search pane and
        // the activity stays.
        if (!checkCloseSearchPane()) {
            super.onBackPressed();
        }
    }

    /**
     * Called from initView and on each page change, so the centre title always matches the current
     * page.
     */
    private void updateTitle() {
        if (mPager != null) {
            this.setCenterTitle((String) mPager.getAdapter().getPageTitle(
                    mPager.getCurrentItem()));
        }
    }

    private void loadMobInfo() {
        Invoker.getMobInfo(new WeakGetMobInfoCallBack(this), null);
    }

    void onGetMobInfoResult(InvokerBase.Result<MobInfo> result) {
        // Six strings are saved under keys that match the MobInfo field names. On failure or null
        // data, values saved earlier stay as they are.
        if (result.succeeded() && result.getData() != null) {
            PerfUtils.saveStringInfo(this, "MobileForRule", result.getData().MobileForRule);
            PerfUtils.saveStringInfo(this, "MobileForAbout", result.getData().MobileForAbout);
            PerfUtils.saveStringInfo(this, "MobileForHelp", result.getData().MobileForHelp);
            PerfUtils.saveStringInfo(this, "MobileContactTel", result.getData().MobileContactTel);
            PerfUtils.saveStringInfo(this, "SupplierOrgJson", result.getData().SupplierOrgJson);
            PerfUtils.saveStringInfo(this, "RegProtect", result.getData().RegProtect);
        }
    }

    static class WeakGetMobInfoCallBack extends InvokerBase.WeakResultCallback<MainActivity, MobInfo> {

        public WeakGetMobInfoCallBack(MainActivity obj) {
            super(obj);
        }

        @Override
        protected void onResult(MainActivity obj, InvokerBase.Result<MobInfo> result) {
            obj.onGetMobInfoResult(result);
        }
    }

    private void loadVersionUpdate() {
        Invoker.getVersionUpdate(new WeakGetVeriosnUpdateCallBack(this), null, App.getVersionName(this));
    }

    void onGetVeriosnUpdateResult(InvokerBase.Result<VersionUpdate> result) {
        if (result.succeeded() && result.getData() != null) {
            final VersionUpdate versionUpdate = result.getData();
            // The dialog appears only when the server reports this is not the latest version. OK
            // opens downUrl through a VIEW intent, and Cancel only closes the dialog.
            if (!versionUpdate.isLastVerison) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage(getString(R.string.verionupdate_mes));

                builder.setTitle("提示");

                builder.setPositiveButton(R.string.action_ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(versionUpdate.downUrl);
                                intent.setData(content_url);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });

                builder.setNegativeButton(R.string.action_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                builder.create().show();
            }
        }
    }

    static class WeakGetVeriosnUpdateCallBack extends InvokerBase.WeakResultCallback<MainActivity, VersionUpdate> {

        public WeakGetVeriosnUpdateCallBack(MainActivity obj) {
            super(obj);
        }

        @Override
        protected void onResult(MainActivity obj, InvokerBase.Result<VersionUpdate> result) {
            obj.onGetVeriosnUpdateResult(result);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the application-wide payloadData buffer in place as the activity is destroyed.
        DemoApplication.payloadData.delete(0, DemoApplication.payloadData.length());
    }
}
