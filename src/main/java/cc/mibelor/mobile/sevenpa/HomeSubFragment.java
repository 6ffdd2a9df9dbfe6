/*
 * Shows a pull-to-refresh list of items for one category and optional query, with a banner of hot
 * items as the list header, loaded one page at a time. onCreate reads the arguments and marks a
 * first load as pending, and onViewCreated wires the list, the load-more listener and the refresh
 * handler, then posts an autoRefresh that starts reloadAction. Each request's result returns
 * through WeakQuerySobjectCallBack to onReloadResult or onLoadMoreResult, which replace or append
 * rows, advance pageNum and switch load-more on or off. The flags mLoading, mLoadingMore and
 * touchHeadView decide when a refresh or a further page may start.
 */
package cc.mibelor.mobile.sevenpa;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.mibelor.mobile.sevenpa.api.Invoker;
import cc.mibelor.mobile.sevenpa.api.InvokerBase;
import cc.mibelor.mobile.sevenpa.model.Category;
import cc.mibelor.mobile.sevenpa.model.PagerResult;
import cc.mibelor.mobile.sevenpa.model.Sobject;
import cc.mibelor.mobile.sevenpa.widget.CusConvenientBanner;
import cc.mibelor.mobile.sevenpa.widget.CusPtrClassicFrameLayout;
import cc.mibelor.mobile.sevenpa.widget.LisetHeaderHolderView;
import cc.mibelor.mobile.sevenpa.widget.LoadMoreRecyclerView;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class HomeSubFragment extends BaseFragment {

    Handler handler = new Handler();


    private CusPtrClassicFrameLayout mPtrClassicFrameLayout;
    private Category category;

    /**
     * Banner items from the last successful reload, kept on the fragment so that a recreated view
     * can rebuild the banner in onViewCreated without a new request.
     */
    List<Sobject> hotItems;

    private LoadMoreRecyclerView mRecyclerView;
    private CustomAdapter mCustomAdapter;

    private CusConvenientBanner convenientBanner;

    //是否加载中
    private boolean mLoading = false;
    //是否更多加载中
    private boolean mLoadingMore = false;

    /**
     * Page number sent with the next request: reloadAction resets it to 1, and each result
     * reporting more pages advances it, so a reload sends 1, then on hasMore the next load-more
     * sends 2.
     */
    private int pageNum = 1;
    private int pageSize = 10;

    /**
     * True between ACTION_DOWN and ACTION_UP on the banner, and while true pull-to-refresh is
     * refused so swiping the banner does not start a refresh.
     */
    private boolean touchHeadView = false;

    /**
     * The keys "category" and "query" must match the ones onCreate reads back from the arguments.
     */
    public static HomeSubFragment newInstance(Category category, String query) {
        HomeSubFragment fragment = new HomeSubFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("category", category);
        bundle.putString("query", query);
        fragment.setArguments(bundle);
        return fragment;
    }

    private String mQuery;
    private int mHotSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty or missing query asks for 5 hot items for the banner, while a search asks for
        // 0. The count is sent as a string with every request.
        mQuery = getArguments().getString("query");
        if(TextUtils.isEmpty(mQuery))
            mHotSize = 5;
        else mHotSize = 0;
        category = getArguments().getParcelable("category");
        // The adapter is made here rather than with the view, so its rows outlive a recreated view
        // and are attached again in onViewCreated.
        mCustomAdapter = new CustomAdapter(getActivity(), new ArrayList<Sobject>(), category);
        // Marks the first load as pending, and onViewCreated only schedules the automatic refresh
        // when this is true.
        mLoading = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_homesub, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //初始化RecyclerView
        mPtrClassicFrameLayout = (CusPtrClassicFrameLayout) view.findViewById(R.id.fragment_rotate_header_with_view_group_frame);
        mRecyclerView =  (LoadMoreRecyclerView)view.findViewById(R.id.recyclerview);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mCustomAdapter);

        // On a first creation hotItems is still null and the banner is added later by
        // onReloadResult, while a recreated view rebuilds it from the kept items.
        if(hotItems != null){
            //创建顶部广告条
            CreateHeaderView(hotItems);
            mRecyclerView.addHeaderView(convenientBanner);
            mRecyclerView.setHeaderEnable(true);
        }
        //载入更多
        mRecyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Set before the request so that checkCanDoRefresh2 refuses a pull-to-refresh
                // while a page is loading, and onLoadMoreResult clears it.
                mLoadingMore = true;
                loadMoreAction();
            }
        });
        mPtrClassicFrameLayout.setPtrHandler(
                new PtrDefaultHandler() {
                    @Override
                    public boolean checkCanDoRefresh2() {
                        // A refresh may begin only when no page load is running and no finger is
                        // on the banner.
                        return !mLoadingMore && !touchHeadView;
                    }

                    @Override
                    public void onRefreshBegin(PtrFrameLayout frame) {
                        //重新加载
                        reloadAction();
                    }
                }
        );

        //设置时间
        mPtrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
        //首次加载
        if(mLoading){
            // Posted so the refresh starts after the current view setup has finished, and
            // autoRefresh leads to onRefreshBegin and thus to reloadAction.
            mPtrClassicFrameLayout.post(new Runnable() {
                @Override
                public void run() {
                    if(mPtrClassicFrameLayout!=null)
                    {
                        mPtrClassicFrameLayout.autoRefresh();
                    }
                }
            });
        }
    }


    //alternative Header Contents Creation
    private ArrayList<Sobject> createTextDataArray(String[] data) {
        // Builds one Sobject per string with only ObjectName set, and a null array gives an empty
        // list.
        ArrayList<Sobject> textDataArray = new ArrayList<>();
        if(data != null)
            for (int i = 0; i < data.length; i++){
                Sobject sb = new Sobject();
                sb.ObjectName = data[i];
                textDataArray.add(sb);
            }
        return textDataArray;
    }


    //加载更多的时候调用
    private void loadMoreAction(){
        // Auto load-more is switched off while this request runs so further scrolling cannot fire
        // a second one, and the request uses the current pageNum with the callback routed to
        // onLoadMoreResult.
        mLoading = true;
        mRecyclerView.setAutoLoadMoreEnable(!mLoading);

        Invoker.getSobjectList(new WeakQuerySobjectCallBack(this, false), null,"0", category.id, pageSize, pageNum, mHotSize + "", mQuery);
    }

    //重新加载调用
    private void reloadAction(){
        // A reload restarts from page 1 and cancels the load-more state, so the refresh frame is
        // enabled again here, since mLoadingMore was just set false.
        mLoadingMore = false;
        pageNum = 1;
        // Auto load-more stays off until the reload's result, so no page is asked for meanwhile.
        mLoading = true;
        mRecyclerView.setAutoLoadMoreEnable(!mLoading);
        mPtrClassicFrameLayout.setEnabled(!mLoadingMore);
        // The true flag sends this result to onReloadResult.
        Invoker.getSobjectList(new WeakQuerySobjectCallBack(this, true), null,"0", category.id, pageSize, pageNum, mHotSize + "", mQuery);
    }

    private void onReloadResult(InvokerBase.Result<PagerResult<Sobject>> result)
    {
        mLoading = false;
        if (result.succeeded()) {
            hotItems = result.getData().hotItems;
            // When neither hot items nor list items came back, a placeholder with ObjectID "-1" is
            // added so the banner still has one page, and its click handler ignores that id.
            if((hotItems == null || hotItems.size() <= 0) && (result.getData().items == null || result.getData().items.size() <= 0))
            {
                if(hotItems == null)hotItems = new ArrayList<>();
                Sobject sb = new Sobject();
                sb.ObjectID = "-1";
                hotItems.add(sb);
            }
            // hotItems stays null only when the response had no hot items but did have list items,
            // and then no banner is built.
            if(hotItems != null){
                //创建顶部广告条
                CreateHeaderView(hotItems);
                mRecyclerView.addHeaderView(convenientBanner);
                mRecyclerView.setHeaderEnable(true);
            }
            // setData clears the adapter's list and copies the new page in, so after a reload only
            // page 1 is shown.
            mRecyclerView.removeAll();
            mCustomAdapter.setData(result.getData().items);
            // With more pages, load-more is enabled and pageNum moves to 2 for the next request,
            // and otherwise it stays off and pageNum stays at 1.
            mRecyclerView.setAutoLoadMoreEnable(result.getData().hasMore());
            if(result.getData().hasMore()) pageNum++;
        } else {
            // On failure the old rows and pageNum are kept, and load-more stays off from
            // reloadAction until a later reload succeeds.
            displayMessage(result.getMessage());
        }
        mRecyclerView.notifyDataSetChanged();
        // Ends the pull-to-refresh animation in both branches.
        mPtrClassicFrameLayout.refreshComplete();
    }

    private void onLoadMoreResult(InvokerBase.Result<PagerResult<Sobject>> result)
    {
        mLoading = false;
        mLoadingMore = false;
        // Pull-to-refresh was disabled only while load-more ran, so it is enabled again here.
        mPtrClassicFrameLayout.setEnabled(!mLoadingMore);
        //更新界面
        if (result.succeeded()) {
            // Appends after the rows already shown, and the adapter sends no notification itself,
            // so the branch below refreshes the list.
            mCustomAdapter.addDatas(result.getData().items);
        } else {
            displayMessage(result.getMessage());
        }

        // hasMore decides whether further pages may be requested. When there are none, or the
        // request failed, load-more is turned off and the footer is told loading has finished.
        if(result.succeeded() && result.getData().hasMore())
        {
            pageNum++;
            mRecyclerView.setAutoLoadMoreEnable(true);
            mRecyclerView.notifyDataSetChanged();
        }
        else
        {
            mRecyclerView.setAutoLoadMoreEnable(false);
            mRecyclerView.notifyMoreFinish(false);
        }
        // Also closes any refresh indicator, in both branches.
        mPtrClassicFrameLayout.refreshComplete();
    }

    /**
     * The callback holds the fragment through the base class, and onResult receives it as obj.
     * mReload routes the result to the reload or the load-more handler, while the fragment still
     * has its activity.
     */
    private static class WeakQuerySobjectCallBack extends InvokerBase.WeakResultCallback<HomeSubFragment, PagerResult<Sobject>> {
        /**
         * Chooses the handler: true for a reload, false for a load-more.
         */
        private boolean mReload;
        public WeakQuerySobjectCallBack(HomeSubFragment obj, boolean reload) {
            super(obj);
            mReload = reload;
        }

        @Override
        protected void onResult(HomeSubFragment obj,
                                InvokerBase.Result<PagerResult<Sobject>> result) {
            // Drops the result once the fragment has lost its activity, since the handlers use the
            // fragment's views, its resources and getActivity().
            if(obj.getActivity() == null)return;
            if(mReload)obj.onReloadResult(result);
            else obj.onLoadMoreResult(result);
        }
    }


    /**
     * Create Header ConvenientBanner
     */
    private void CreateHeaderView(List<Sobject> items) {
        if(convenientBanner != null || items == null)convenientBanner = null;
        // A new banner is inflated on every call and replaces the field, so the touch flag and
        // click handler are always bound to the banner that was just added.
        convenientBanner = (CusConvenientBanner) LayoutInflater.from(getActivity()).inflate(R.layout.adapter_header_cb, null);
        //高度为屏幕宽度的一半
        int height = getResources().getDisplayMetrics().widthPixels/2;
        // For example, a screen 1080 pixels wide gives a banner 540 pixels tall that spans the
        // full width.
        convenientBanner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        convenientBanner.setPages(
                new CBViewHolderCreator<LisetHeaderHolderView>() {
                    @Override
                    public LisetHeaderHolderView createHolder() {
                        return new LisetHeaderHolderView();
                    }
                }, items)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Items with an empty id or the placeholder id "-1" do nothing when
                        // clicked, and the rest open LXProductDetailActivity with the id as the
                        // "id" extra.
                        if (!TextUtils.isEmpty(items.get(position).ObjectID) && !items.get(position).ObjectID.equals("-1"))
                        {
                            Intent i = new Intent(getActivity(), LXProductDetailActivity.class);
                            i.putExtra("id", items.get(position).ObjectID);
                            startActivity(i);
                        }
                    }
                });

        convenientBanner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only DOWN and UP change the flag, so after a gesture that ends in ACTION_CANCEL
                // it stays true until the next ACTION_UP.
                switch (event.getAction()) {
                    //按下
                    case MotionEvent.ACTION_DOWN:
                        touchHeadView = true;
                        break;
                    //抬起
                    case MotionEvent.ACTION_UP:
                        touchHeadView = false;
                        break;
                }

                //这里要返回ture
                return true;
            }
        });

        //设置两个点图片作为翻页指示器,不设置则没有指示器,可以根据自己需求自行配合自己的指示器,不需要圆点可用不设
        if(items.size() > 1){
            // Looping, page dots and automatic turning are used only when there is more than one
            // page, and a single page neither loops nor turns.
            convenientBanner.setCanLoop(true);
            convenientBanner.setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused});
            convenientBanner.startTurning(3000000L);
        }
        else convenientBanner.setCanLoop(false);
    }



    /**
     * Keeps its own list of items and shows the fragment's category name on every row, while
     * onReloadResult and onLoadMoreResult fill the list through setData and addDatas.
     */
    public static class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder>{

        private Context mContext;
        private ArrayList<Sobject> mDataSet = new ArrayList<>();
        private Category category;

        /**
         * Provide a reference to the type of views that you are using (custom ViewHolder)
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * Holds the row's views, looked up once when the row is inflated and reused on every
             * bind.
             */
            private CardView mCardView;
            private TextView mCategoryText;
            private ImageView imageView;
            private TextView mTitleText;
            private TextView mStatusText;
            private TextView mCurrentPriceText;
            private TextView mUpPriceRangeText;
            private TextView mStartPirceText;
            private TextView mAdvancePriceText;
            private TextView mPresentNumText;


            public ViewHolder(View itemView) {
                super(itemView);
                mCardView = (CardView) itemView.findViewById(R.id.card_view);
                mCategoryText = (TextView) itemView.findViewById(R.id.categorytext);
                imageView = (ImageView) itemView.findViewById(R.id.image);
                mTitleText = (TextView) itemView.findViewById(R.id.title);
                mStatusText = (TextView) itemView.findViewById(R.id.status);
                mCurrentPriceText = (TextView) itemView.findViewById(R.id.currentprice);
                mUpPriceRangeText = (TextView) itemView.findViewById(R.id.uppricerange);
                mStartPirceText = (TextView) itemView.findViewById(R.id.startprice);
                mAdvancePriceText = (TextView) itemView.findViewById(R.id.advanceprice);
                mPresentNumText = (TextView) itemView.findViewById(R.id.presentnum);

            }
        }

        /**
         * Copies the given items into its own list, so later changes to the caller's list do not
         * change the rows.
         */
        public CustomAdapter(Context context, ArrayList<Sobject> dataset, Category category) {
            mContext = context;
            this.category = category;
            this.mDataSet.addAll(dataset);
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new view.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_recycleritem, parent, false);

            return new ViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // The title joins author and name, with empty values shown as nothing, so author "A"
            // with no name gives "【A】". Prices use two decimals, so a CurOffer of 12.5 shows as
            // "12.50", and CurOffer fills both the current price and the advance-price hint.
            holder.mCategoryText.setText(category.name);
            String title = String.format("【%s】%s", (TextUtils.isEmpty(mDataSet.get(position).ObjectAuthor) ? "" : mDataSet.get(position).ObjectAuthor), (TextUtils.isEmpty(mDataSet.get(position).ObjectName)? "" : mDataSet.get(position).ObjectName));
            holder.mTitleText.setText(title);
            holder.mStatusText.setText(App.getInstance().getObjectStatus(mDataSet.get(position).ObjectStatus));
            holder.mCurrentPriceText.setText(String.format("%.2f", mDataSet.get(position).CurOffer));
            holder.mUpPriceRangeText.setText(mContext.getResources().getString(R.string.producthint2, String.format("%.2f", mDataSet.get(position).StepPrice)));
            holder.mStartPirceText.setText(mContext.getResources().getString(R.string.producthint3, String.format("%.2f", mDataSet.get(position).FloorPrice)));
            holder.mAdvancePriceText.setText(mContext.getResources().getString(R.string.producthint4, String.format("%.2f", mDataSet.get(position).CurOffer)));
            holder.mPresentNumText.setText(mContext.getResources().getString(R.string.producthint5, mDataSet.get(position).PartPeopleCount));

            // Rows without an icon URL show the failure drawable. Otherwise the loading drawable is
            // shown until the listener sets either the bitmap or the failure drawable.
            if(!TextUtils.isEmpty(mDataSet.get(position).ObjectIcon))
            {
                // load by UIL
                holder.imageView.setImageResource(R.drawable.loading);
                if (TextUtils.isEmpty(mDataSet.get(position).ObjectIcon)) {
                    holder.imageView.setImageResource(R.drawable.loadfail);
                } else {
                    // When loading finishes the bitmap is set, and on failure the failure drawable
                    // is set, while start and cancel leave the loading drawable in place.
                    ImageLoader.getInstance().displayImage(mDataSet.get(position).ObjectIcon, holder.imageView, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            //loading fail
                            holder.imageView.setImageResource(R.drawable.loadfail);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            holder.imageView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                }
            }
            else
            {
                // Cancels any pending load on this reused view so that a late image from an
                // earlier row cannot replace the failure drawable.
                ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
                holder.imageView.setImageResource(R.drawable.loadfail);
            }
            // Opens the detail screen with the ObjectID of the row at the position given when this
            // row was bound.
            holder.mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, LXProductDetailActivity.class);
                    i.putExtra("id", mDataSet.get(position).ObjectID);
                    mContext.startActivity(i);
                }
            });
        }


        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return mDataSet == null ? 0 : mDataSet.size();
        }

        /**
         * Appends without notifying, and onLoadMoreResult tells the list to redraw when more pages
         * remain.
         */
        public void addDatas(List<Sobject> data)
        {
            if(mDataSet == null) {
                mDataSet = new ArrayList<>();
            }
            mDataSet.addAll(data);
        }
        /**
         * Replaces all rows but notifies a change only over the new size. onReloadResult then
         * calls notifyDataSetChanged on the list, which also covers a change in row count, for
         * example 10 old rows replaced by 3 new ones.
         */
        public void setData(List<Sobject> data) {
            if (mDataSet == null) {
                mDataSet = new ArrayList<>();
            }
            mDataSet.clear();
            mDataSet.addAll(data);
            notifyItemRangeChanged(0, data.size());
        }
    }
}
