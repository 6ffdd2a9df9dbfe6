/*
 * Shows a paged list of MyProduct items with pull-to-refresh and load-more. A refresh resets
 * pageNum to 1 and requests one page through Invoker. A load-more requests the page that pageNum
 * currently points at. Both requests go through WeakGetMyProductListCallBack, whose reload flag
 * sends the answer to onReloadResult or onLoadMoreResult. Those handlers replace or append the
 * adapter's items and advance pageNum only when the server reports more pages. The mLoading and
 * mLoadingMore flags keep a pull-down refresh from starting while a load-more is pending.
 */
package cc.mibelor.mobile.sevenpa;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.mibelor.mobile.sevenpa.api.Invoker;
import cc.mibelor.mobile.sevenpa.api.InvokerBase;
import cc.mibelor.mobile.sevenpa.model.PagerResult;
import cc.mibelor.mobile.sevenpa.widget.LoadMoreRecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MyProductActivity extends BaseActivity {

    private LoadMoreRecyclerView mRecyclerView;
    private CustomAdapter mCustomAdapter;

    private PtrClassicFrameLayout mPtrClassicFrameLayout;
    Handler handler=new Handler();
    /**
     * Set when any page request starts and cleared by onReloadResult. Its negation is passed to
     * setAutoLoadMoreEnable, so auto load-more is off while a request runs.
     */
    private boolean mLoading=false;
    /**
     * True from the load-more trigger until onLoadMoreResult runs. The pull-down handler refuses
     * to start a refresh while it is set.
     */
    private boolean mLoadingMore=false;
    private int testloadmoreindex=0;

    /**
     * 1-based page to request next. It is reset to 1 on refresh and incremented after each
     * successful page that reports more.
     */
    private int pageNum=1;
    /**
     * Number of items requested per page.
     */
    private int pageSize=10;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myproduct);
        setCenterTitle(R.string.user_products);
        // initView also schedules the first automatic refresh, so data loads without any user
        // gesture.
        initView();
    }

    private void initView() {
        // 初始化下拉刷新控件
        mPtrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.fragment_rotate_header_with_view_group_frame);
        // A pull-down calls reloadAction. checkCanDoRefresh2 blocks the gesture while a load-more
        // request is outstanding, so the two requests do not both move pageNum at once.
        mPtrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh2() {
                return !mLoadingMore;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //初始化数据
                reloadAction();
            }
        });

        mPtrClassicFrameLayout.setLastUpdateTimeRelateObject(this);

        mRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.recyclerview);
        // Item changes do not resize the list itself, so RecyclerView can skip relaying out its
        // parent.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ArrayList<MyProduct> myProducts=new ArrayList<MyProduct>();
        // The adapter starts empty; the first refresh fills it through setData.
        mCustomAdapter = new CustomAdapter(this, myProducts);
        mRecyclerView.setAdapter(mCustomAdapter);
        //加载更多
        mRecyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Flag the load-more before the request so a pull-down refresh is refused until
                // onLoadMoreResult clears it.
                mLoadingMore = true;
                loadMoreAction();
            }
        });


        //首先数据初始化
        mLoading = true;

        // Deferred with post so autoRefresh runs after the current setup pass returns. It fires
        // onRefreshBegin, which performs the first reloadAction.
        mPtrClassicFrameLayout.post(new Runnable() {
            @Override
            public void run() {
                if (mPtrClassicFrameLayout != null) {
                    mPtrClassicFrameLayout.autoRefresh();
                }
            }
        });
    }

    /**
     * 加载更多
     */
    private void loadMoreAction(){
        // Auto load-more is switched off for the whole request; onLoadMoreResult turns it back on
        // only if more pages remain. The request uses pageNum as the previous result left it.
        mLoading = true;
        mRecyclerView.setAutoLoadMoreEnable(!mLoading);
        // reload=false sends the answer to onLoadMoreResult.
        Invoker.getMyProductList(new WeakGetMyProductListCallBack( this,false),null,pageSize,pageNum);

    }

    /**
     * 刷新
     */
    private void reloadAction(){

        mLoading=true;
        mLoadingMore=false;
        // Start again from the first page; the old items are replaced only when the answer
        // arrives.
        pageNum=1;
        mRecyclerView.setAutoLoadMoreEnable(!mLoading);
        // mLoadingMore was just cleared, so this re-enables the pull header.
        mPtrClassicFrameLayout.setEnabled(!mLoadingMore);

        // reload=true sends the answer to onReloadResult.
        Invoker.getMyProductList(new WeakGetMyProductListCallBack( this,true),null,pageSize,pageNum);

    }

    private void onReloadResult(InvokerBase.Result<PagerResult<MyProduct>> result) {
        // Only the refresh flag is cleared here; the load-more flag was reset when the refresh
        // began.
        mLoading=false;
        if (result.succeeded()) {
            mRecyclerView.removeAll();
            mCustomAdapter.setData(result.getData().items);
            // With more pages, pageNum moves from 1 to 2, so the next load-more asks for the
            // second page. Otherwise it stays 1 and load-more stays off.
            mRecyclerView.setAutoLoadMoreEnable(result.getData().hasMore());
            if(result.getData().hasMore()){
                pageNum++;
            }
        } else {
            // On failure the adapter keeps its old items, load-more is turned off and the server
            // message is shown.
            mRecyclerView.setAutoLoadMoreEnable(false);
            displayMessage(result.getMessage());
        }
        mRecyclerView.notifyDataSetChanged();
        // Ends the pull-down animation whether or not the request succeeded.
        mPtrClassicFrameLayout.refreshComplete();
    }

    private void onLoadMoreResult(InvokerBase.Result<PagerResult<MyProduct>> result) {
        mLoadingMore=false;
        // Pull-down refresh is allowed again now that the load-more has finished.
        mPtrClassicFrameLayout.setEnabled(!mLoadingMore);

            if (result.succeeded()) {
                // Successful pages are appended, so earlier items keep their positions.
                mCustomAdapter.addDatas(result.getData().items);
            } else {
                displayMessage(result.getMessage());
            }
            // pageNum advances only on success with more data. For example, after page 3 reports
            // more, pageNum becomes 4. A failure leaves pageNum unchanged and turns auto load-more
            // off.
            if (result.succeeded() && result.getData().hasMore()) {
                pageNum++;
                mRecyclerView.setAutoLoadMoreEnable(true);
                mRecyclerView.notifyDataSetChanged();
            } else {
                mRecyclerView.setAutoLoadMoreEnable(false);
                mRecyclerView.notifyMoreFinish(false);
            }
            mPtrClassicFrameLayout.refreshComplete();

    }



    /**
     * Builds one empty MyProduct per element of data without reading the strings. A null array
     * yields an empty list.
     */
    private ArrayList<MyProduct> createTextDataArray(String[] data){
        ArrayList<MyProduct> arrayList=new ArrayList<MyProduct>();
        if(data!=null){
            for(int i=0;i<data.length;i++){
                MyProduct product=new MyProduct();
                arrayList.add(product);
            }
        }
        return arrayList;
    }

    /**
     * Keeps its own item list, which the constructor fills, setData replaces and addDatas extends.
     * Each row shows title, status, floor price, participant count, offer and icon. Tapping a row
     * opens a detail screen chosen by trade type.
     */
    public static class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder> {

        /**
         * Elements are copied in by the constructor and setters, so the adapter never holds the
         * caller's list itself.
         */
        private ArrayList<MyProduct> mDataSet=new ArrayList<MyProduct>();
        private Context mContext;

        /**
         * Provide a reference to the type of views you're using
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout mRootView;
            private ImageView mImageView;
            private TextView mTitleText;
            private TextView mStatusText;
            private TextView mText1;
            private TextView mPrice2Text;
            private TextView mPrice1Text;

            public ViewHolder(View itemView) {
                super(itemView);
                mRootView=(LinearLayout)itemView.findViewById(R.id.rootview);
                mImageView=(ImageView)itemView.findViewById(R.id.image);
                mTitleText=(TextView)itemView.findViewById(R.id.title);
                mPrice1Text=(TextView)itemView.findViewById(R.id.price1);
                mPrice2Text=(TextView)itemView.findViewById(R.id.price2);
                mStatusText=(TextView)itemView.findViewById(R.id.status);
                mText1=(TextView)itemView.findViewById(R.id.text1);
                mImageView=(ImageView)itemView.findViewById(R.id.image);
            }
        }


        public CustomAdapter(Context context,List<MyProduct> dataset) {
            mContext=context;
            mDataSet.addAll(dataset);
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Create a new view.
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_myproduct, viewGroup, false);

            return new ViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Captured as final so the click listener reads the item bound here rather than
            // whatever is at that position later.
            final MyProduct itemdata=mDataSet.get(position);

            // A null or empty author or name becomes an empty string. For example, author A with
            // name B renders as 【A】B, and a missing author renders as 【】B.
            String title = String.format("【%s】%s",TextUtils.isEmpty(mDataSet.get(position).ObjectAuthor) ? "" : mDataSet.get(position).ObjectAuthor,
                               TextUtils.isEmpty(mDataSet.get(position).ObjectName) ? "" : mDataSet.get(position).ObjectName);
            holder.mTitleText.setText(title);

            // App turns the status code into display text.
            holder.mStatusText.setText(App.getInstance().getObjectStatus(mDataSet.get(position).ObjectStatus));

            // FloorPrice is formatted to two decimals before insertion, e.g. 12.5 becomes 12.50.
            holder.mText1.setText(mContext.getResources().getString(R.string.producthint3, String.format("%.2f", mDataSet.get(position).FloorPrice)));
            holder.mPrice2Text.setText(mContext.getString(R.string.producthint5,itemdata.PartPeopleCount));
            holder.mPrice1Text.setText(itemdata.BOffer);

            // With no icon URL the load-failure image is shown directly. Otherwise the icon loads
            // asynchronously and falls back to the same image if loading fails.
            if(TextUtils.isEmpty(itemdata.ObjectIcon)){
                holder.mImageView.setImageResource(R.drawable.loadfail);
            }
            else {
                ImageLoader.getInstance().displayImage(itemdata.ObjectIcon, holder.mImageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        holder.mImageView.setImageResource(R.drawable.loadfail);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }



            // TradeType 0 opens LXProductDetailActivity and TradeType 1 opens
            // TBProductDetailActivity, passing ObjectID as "id". Any other value does nothing on
            // tap.
            holder.mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemdata.TradeType==0){
                    Intent i=new Intent(mContext,LXProductDetailActivity.class);
                    i.putExtra("id",itemdata.ObjectID);
                    mContext.startActivity(i);
                    }
                    if(itemdata.TradeType==1){
                        Intent i=new Intent(mContext,TBProductDetailActivity.class);
                        i.putExtra("id",itemdata.ObjectID);
                        mContext.startActivity(i);
                    }

                }
            });
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Reports 0 instead of failing if the list is absent.
            return mDataSet == null ? 0 : mDataSet.size();
        }

        /**
         * Appends without any notify call; the activity refreshes the list widget itself
         * afterwards.
         */
        public void addDatas(List<MyProduct> dataset){
            if(mDataSet==null){
                mDataSet=new ArrayList<MyProduct>();
            }
            mDataSet.addAll(dataset);
        }

        /**
         * Replaces all items, then notifies a change over the new item count only. For example,
         * going from 10 items to 4 notifies positions 0 to 3, so the caller also triggers a full
         * refresh.
         */
        public void setData(List<MyProduct> dataset){
            if(mDataSet==null){
                mDataSet=new ArrayList<MyProduct>();
            }
            else{
                mDataSet.clear();
            }
            mDataSet.addAll(dataset);


            notifyItemRangeChanged(0,dataset.size());
        }

    }

    /**
     * Hands the activity to its superclass, which passes it back in onResult. mReload decides
     * which handler gets the answer.
     */
    static class WeakGetMyProductListCallBack extends InvokerBase.WeakResultCallback<MyProductActivity, PagerResult<MyProduct>> {
        private boolean mReload;
        public WeakGetMyProductListCallBack(MyProductActivity obj,boolean reload) {
            super(obj);
            mReload=reload;
        }
        @Override
        protected void onResult(MyProductActivity obj, InvokerBase.Result<PagerResult<MyProduct>> result) {
            if(mReload) {
                obj.onReloadResult(result);
            }
            else{
                obj.onLoadMoreResult(result);
            }
        }
    }
}
