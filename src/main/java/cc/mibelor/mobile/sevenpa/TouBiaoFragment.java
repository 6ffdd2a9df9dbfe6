/*
 * Shows categories from SessionInfo as tabs over a ViewPager, each page a TouBiaoSubFragment for
 * that category with an empty query. A more button opens a popup grid of the same categories, and
 * tapping a cell moves the pager there and closes the popup. onCreate builds both adapters from
 * the category list, and onViewCreated attaches the pager and shows a loading view while the list
 * is empty. onRefresh, called through CategoryRefreshCallBack, reloads the list into the pager,
 * hides the loading view and shows the more button only at five or more categories.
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

public class TouBiaoFragment extends BaseFragment implements CategoryRefreshCallBack {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private RelativeLayout mLoadingView;
    CustomAdapter mCustomAdapter;
    MoreAdapter moreAdapter;
    private LinearLayout rootView;
    private LinearLayout moreView;
    Button menuMore;
    private ArrayList<Category> mTabCategorys = null;
    RecyclerView categoryMoreRecyclerView;
    PopupWindow moreCategoryPop;
    public static TouBiaoFragment newInstance() {
        return new TouBiaoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never called and the search item would not
        // appear.
        setHasOptionsMenu(true);
        // Both adapters are made here, before any view exists, and the list may still be null or
        // empty at this point.
        mTabCategorys = (ArrayList<Category>) SessionInfo.getInstance().getCategorys();
        mCustomAdapter = new CustomAdapter(getChildFragmentManager(),mTabCategorys);
        moreAdapter = new MoreAdapter(getActivity(),mTabCategorys);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item is reported as handled even when the host is not a BaseActivity and
        // nothing opens.
        boolean result = true;
        if(item.getItemId() == R.id.action_search){
            Activity activity = getActivity();
            if(activity instanceof BaseActivity){
                BaseActivity baseActivity = (BaseActivity) activity;
                baseActivity.openSearchPane();
            }
        }else{
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Returns the category on the pager's current page, or null when the view is not built, the
     * list is null or empty, or the index is out of range.
     */
    public Category getCurrentCategory() {
        Category category = null;
        if(mViewPager != null && mTabCategorys != null && mTabCategorys.size() > 0){
            int index = mViewPager.getCurrentItem();
            if(index >= 0 && index < mTabCategorys.size()){
                category = mTabCategorys.get(index);
            }
        }
        return category;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingView = (RelativeLayout)view.findViewById(R.id.loading);
        moreView = (LinearLayout) view.findViewById(R.id.moreview);
        mTabLayout = (TabLayout) view.findViewById(R.id.tabtitle);
        mViewPager = (ViewPager)view.findViewById(R.id.viewpager);
        rootView = (LinearLayout) view.findViewById(R.id.rootview);
        menuMore = (Button) view.findViewById(R.id.menumore);
        menuMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreCategory();
            }
        });
        // Example: with 3 categories the more button is hidden, and with 5 or more it keeps the
        // layout's visibility. With none, the loading view shows until onRefresh hides it.
        if(SessionInfo.getInstance().getCategorys() == null || SessionInfo.getInstance().getCategorys().size() == 0){
            moreView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
        }else{
            if(SessionInfo.getInstance().getCategorys().size() < 5){
                moreView.setVisibility(View.GONE);
            }
            mLoadingView.setVisibility(View.GONE);
        }
        mViewPager.setAdapter(mCustomAdapter);
        // setupWithViewPager is posted to the tab layout's queue so it runs after this method
        // returns, with the adapter already set, and onRefresh does the same after changing the
        // tabs.
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                mTabLayout.setupWithViewPager(mViewPager);
            }
        });
    }

    @Override
    public void onRefresh() {
        mTabCategorys= (ArrayList<Category>) SessionInfo.getInstance().getCategorys();
        mCustomAdapter.setTabs(mTabCategorys);
        // Pages are kept by category id and all are placed anew, so each position shows the page
        // of its category, made now if the category is new.
        mCustomAdapter.notifyDataSetChanged();
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                mTabLayout.setupWithViewPager(mViewPager);
            }
        });
        mLoadingView.setVisibility(View.GONE);
        if(SessionInfo.getInstance().getCategorys().size() < 5){
            moreView.setVisibility(View.GONE);
        }else{
            moreView.setVisibility(View.VISIBLE);
        }
    }

    private void showMoreCategory() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.categorymenu,null);
        categoryMoreRecyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview);
        // A new popup and content view are built on every tap, and the grid has four columns and
        // reuses moreAdapter.
        categoryMoreRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),4));
        categoryMoreRecyclerView.setHasFixedSize(true);
        categoryMoreRecyclerView.setAdapter(moreAdapter);
        // Passing true makes the popup focusable, so it takes key and touch focus and the back key
        // can close it.
        moreCategoryPop = new PopupWindow(contentView,
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT,true);
        moreCategoryPop.setTouchable(true);
        moreCategoryPop.setOutsideTouchable(true);
        moreCategoryPop.update();
        // A background drawable is set so that touches outside close the popup on older platform
        // versions.
        moreCategoryPop.setBackgroundDrawable(new BitmapDrawable());
        moreCategoryPop.showAsDropDown(rootView);
    }

    /**
     * Takes a grid index from MoreAdapter and uses it as the pager index, then closes the popup
     * and drops the reference. A later call with no popup open only moves the pager.
     */
    public void setCurrentFragment(int position) {
        if(mViewPager != null){
            mViewPager.setCurrentItem(position);
        }
        if(moreCategoryPop != null){
            moreCategoryPop.dismiss();
        }
        moreCategoryPop = null;
    }

    /**
     * getCount treats a null list as zero pages, while the other methods expect a position inside
     * the list.
     */
    public class CustomAdapter extends FragmentPagerAdapter {
        private ArrayList<Category> mTabs;
        public CustomAdapter(FragmentManager fm,ArrayList<Category> categorys) {
            super(fm);
            mTabs = categorys ;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).name;
        }

        @Override
        public Fragment getItem(int position) {
            return TouBiaoSubFragment.newInstance(mTabs.get(position),"");
        }

        @Override
        public long getItemId(int position) {
            // Page ids come from the hash of the category id, so FragmentPagerAdapter finds an
            // existing page by its category rather than by its position.
            return mTabs.get(position).id.hashCode();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mTabs == null ?0:mTabs.size();
        }

        /**
         * This only swaps the list, so the caller must call notifyDataSetChanged afterwards, as
         * onRefresh does.
         */
        public void setTabs(ArrayList<Category> categorys) {
            this.mTabs = categorys;
        }
    }

    /**
     * Each cell shows a category name, and tapping it jumps the pager to the same position.
     */
    public class MoreAdapter extends RecyclerView.Adapter<MoreAdapter.ViewHolder>{

        private ArrayList<Category> mTabs;
        private Context context;
        public MoreAdapter(Context context,ArrayList<Category> categorys) {
            this.context = context;
            mTabs = categorys;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.morecategoryitem, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.nameView.setText(mTabs.get(position).name);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured when the cell is bound, so the click uses that
                    // bind-time index.
                    setCurrentFragment(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mTabs == null?0:mTabs.size();
        }

        /**
         * This swaps the list without notifying, so the caller must notify the adapter to redraw.
         */
        public void refresh(ArrayList<Category> categorys) {
            mTabs = categorys;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView nameView;
            private LinearLayout rootView;
            public ViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.name);
                rootView = (LinearLayout) itemView.findViewById(R.id.rootview);
            }
        }
    }


}
