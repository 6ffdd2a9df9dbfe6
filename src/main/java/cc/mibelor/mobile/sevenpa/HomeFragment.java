/*
 * Home screen: a tab strip over a ViewPager with one HomeSubFragment page per category from
 * SessionInfo, plus a popup grid of all categories for jumping to a tab. Categories are read in
 * onCreate; if there are none yet, a loading view shows until onRefresh (the
 * CategoryRefreshCallBack hook) reads them again, swaps them into the pager adapter and rebuilds
 * the tabs. The search menu item forwards to the host BaseActivity. Picking a grid item calls
 * setCurrentFragment, which moves the pager and closes the popup.
 */
package cc.mibelor.mobile.sevenpa;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.mibelor.mobile.sevenpa.model.Category;
import cc.mibelor.mobile.sevenpa.model.CategoryRefreshCallBack;
import cc.mibelor.mobile.sevenpa.model.SessionInfo;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment implements CategoryRefreshCallBack{
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    /**
     * The list may be null until categories arrive. Both adapters receive the reference taken in
     * onCreate, and the cast throws if SessionInfo returns a List that is not an ArrayList.
     */
    private ArrayList<Category> mTabCategorys = null;
    private RelativeLayout mLoadingView;
    private LinearLayout moreView;
    private LinearLayout rootView;

    CustomAdapter mCustomAdapter;
    MoreAdapter moreAdapter;

    RecyclerView categoryMoreRecyclerView;
    PopupWindow moreCategoryPop;
    Button menuMore;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is never called and the search item does not appear.
        setHasOptionsMenu(true);

        mTabCategorys = (ArrayList<Category>)SessionInfo.getInstance().getCategorys();
        mCustomAdapter = new CustomAdapter(getChildFragmentManager(), mTabCategorys);
        moreAdapter = new MoreAdapter(getActivity(), mTabCategorys);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)  {
        inflater.inflate(R.menu.search, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The search item counts as handled even when the host is not a BaseActivity and nothing
        // opens.
        boolean ok = true;
        if (item.getItemId() == R.id.action_search) {
            Activity activity = getActivity();
            if(activity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity)activity;
                baseActivity.openSearchPane();
            }
        } else {
            ok = super.onOptionsItemSelected(item);
        }
        return ok;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView=(LinearLayout)view.findViewById(R.id.rootview);
        moreView=(LinearLayout)view.findViewById(R.id.moreview);
        menuMore=(Button)view.findViewById(R.id.menumore);

        mLoadingView = (RelativeLayout) view.findViewById(R.id.loading);
        mTabLayout = (TabLayout) view.findViewById(R.id.tabtitle);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);

        // With no categories, the pager starts empty and only the loading view is visible;
        // onRefresh hides it later.
        if(SessionInfo.getInstance().getCategorys()==null||SessionInfo.getInstance().getCategorys().size()==0) {
            moreView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
        }
        else{
            // The "more" button is kept only for 5 or more categories; this code hides it and
            // onRefresh shows it again.
            if(SessionInfo.getInstance().getCategorys().size()<5){
                moreView.setVisibility(View.GONE);
            }
            mLoadingView.setVisibility(View.GONE);
        }

        mViewPager.setAdapter(mCustomAdapter);
        // Posted so tab setup runs later on the UI thread, after this method has attached the
        // adapter.
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                mTabLayout.setupWithViewPager(mViewPager);
            }
        });

        menuMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreCategory();
            }
        });
    }

    /**
     * Returns null when the view is not created yet, the list is empty, or the pager index is out
     * of range. For example, with 0 categories it returns null.
     */
    public Category getCurrentCategory() {
        Category result = null;
        if (mViewPager != null && mTabCategorys != null && mTabCategorys.size() > 0) {
            int index = mViewPager.getCurrentItem();
            if (index >= 0 && index < mTabCategorys.size()) {
                result = mTabCategorys.get(index);
            }
        }
        return result;
    }

    /**
     * Builds a new popup on every click. The grid has 4 columns, so 10 categories fill rows of 4,
     * 4 and 2.
     */
    private void showMoreCategory(){
        LayoutInflater mLayoutInflater = LayoutInflater.from(getActivity());
        View contentView = mLayoutInflater.inflate(R.layout.categorymenu, null);
        categoryMoreRecyclerView=(RecyclerView)contentView.findViewById(R.id.recyclerview);
        categoryMoreRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),4));
        categoryMoreRecyclerView.setHasFixedSize(true);
        categoryMoreRecyclerView.setAdapter(moreAdapter);

        // The last argument makes the popup focusable, so the back key closes it. The background
        // drawable set below is what older Android versions need before an outside touch will
        // close it.
        moreCategoryPop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        moreCategoryPop.setTouchable(true);
        moreCategoryPop.setOutsideTouchable(true);
        moreCategoryPop.update();
        moreCategoryPop.setBackgroundDrawable(new BitmapDrawable());
        // Drops the popup down under the fragment's root layout.
        moreCategoryPop.showAsDropDown(rootView);
    }

    /**
     * The index is a position in the category list, the same order as the tabs. The popup
     * reference is cleared so a later call does not dismiss a closed window.
     */
    public void setCurrentFragment(int index){
        if(mViewPager !=null) {
            mViewPager.setCurrentItem(index);
        }
        if(moreCategoryPop !=null) {
            moreCategoryPop.dismiss();
        }
        moreCategoryPop =null;
    }

    @Override
    public void onRefresh() {
        mTabCategorys = (ArrayList<Category>)SessionInfo.getInstance().getCategorys();
        mCustomAdapter.setTabs(mTabCategorys);
        // Pages are kept by category id and all are placed anew, so each position shows the page
        // of its category, made now if the category is new.
        mCustomAdapter.notifyDataSetChanged();

        // Tabs are rebuilt from the adapter's titles after the data change; posting delays this
        // until the pager has processed the change.
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                mTabLayout.setupWithViewPager(mViewPager);
            }
        });
        mLoadingView.setVisibility(View.GONE);

        if(SessionInfo.getInstance().getCategorys().size()<5){
            moreView.setVisibility(View.GONE);
        } else {
            moreView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pager adapter whose page titles, pages and ids all come from the current category list.
     */
    public class CustomAdapter extends FragmentPagerAdapter {
        private ArrayList<Category> mTabs;

        public CustomAdapter(FragmentManager fm, ArrayList<Category> categorys) {
            super(fm);
            mTabs = categorys;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).name;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no stored fragment carries this position's
            // item id, so an existing category keeps its page.
            return HomeSubFragment.newInstance(mTabs.get(position), "");
        }

        @Override
        public long getItemId(int position) {
            // The adapter tags stored fragments with this id, which ties a page to its category id
            // rather than to its position.
            return mTabs.get(position).id.hashCode();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages, so the pager stays empty until onRefresh supplies
            // categories.
            return mTabs == null ? 0 : mTabs.size();
        }

        public void setTabs(ArrayList<Category> categorys) {
            mTabs = categorys;
        }
    }

    /**
     * Grid adapter for the popup; each cell shows a category name, and its index matches the
     * pager's tab index.
     */
    public class MoreAdapter extends RecyclerView.Adapter<MoreAdapter.ViewHolder> {
        private Context context;
        private ArrayList<Category> mTabs;

        public MoreAdapter(Context context, ArrayList<Category> categorys) {
            this.context = context;
            mTabs = categorys;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private LinearLayout rootView;

            public ViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.name);
                rootView=(LinearLayout)itemView.findViewById(R.id.rootview);
            }
        }

        @Override
        public MoreAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 给ViewHolder设置布局文件
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.morecategoryitem, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MoreAdapter.ViewHolder holder, final int position) {
            holder.nameView.setText(mTabs.get(position).name);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured position selects the pager page at the same index, because both
                    // adapters list categories in the same order.
                    setCurrentFragment(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mTabs == null ? 0 : mTabs.size();
        }

        /**
         * Only swaps the list; nothing is notified, so the caller must request a rebind for the
         * grid to change.
         */
        public void refresh(ArrayList<Category> categorys) {
            mTabs = categorys;
        }
    }
}
