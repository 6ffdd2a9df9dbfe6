/*
 * Base class for screens that host one pull-to-refresh fragment. onCreate inflates
 * activity_pullbase and puts the fragment from the subclass's createPullFragment into the
 * fragmentview container. It then sets the center title from getDisplayCenterTitle when that value
 * is non-empty.
 */
package cc.mibelor.mobile.sevenpa;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 * 基础上拉加载Activity
 */
public abstract class PullBaseActivity extends BaseActivity {
    PullBaseFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pullbase);
        // replace runs on every onCreate, so a recreated activity swaps in a fresh fragment from
        // createPullFragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentview, createPullFragment()).commit();
        if(!TextUtils.isEmpty(getDisplayCenterTitle())){
            setCenterTitle(getDisplayCenterTitle());
        }
    }


    /**
     * 自定义页面显示的fragment
     * @return
     */
    public abstract PullBaseFragment createPullFragment();

    /**
     * 自定义页面title,为空则不设置
     * @return
     */
    public abstract String getDisplayCenterTitle();
}
