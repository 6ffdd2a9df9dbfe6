/*
 * A paged list fragment with a pull-to-refresh header and scroll-triggered loading of further
 * pages. onCreate takes the adapter from the subclass and sets mLoading, so onViewCreated posts a
 * first autoRefresh. A pull runs reloadAction, which resets pageNum to 1 and calls onReloadAction.
 * Reaching the list end runs loadMoreAction, which calls onLoadMoreAction. WeakQueryBaseCallBack
 * delivers each result back, clears the loading flags, replaces or appends the adapter's items,
 * advances pageNum and turns auto load-more on or off. The flags mLoading and mLoadingMore, and
 * pageNum, are the state these steps share.
 */
package cc.mibelor.mobile.sevenpa;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.mibelor.mobile.sevenpa.api.InvokerBase;
import cc.mibelor.mobile.sevenpa.model.PagerResult;
import cc.mibelor.mobile.sevenpa.widget.LoadMoreRecyclerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

public abstract class PullBaseFragment extends BaseFragment {

    private LoadMoreRecyclerView mRecyclerView;
    /**
     * mLoading is set when any request starts and cleared only in WeakQueryBaseCallBack.onResult;
     * mLoadingMore is set only by the scroll listener and cleared by reloadAction or a load-more
     * result.
     */
    private boolean mLoading = false;
    private boolean mLoadingMore = false;
    /**
     * Next page to request: 1 after a reload, raised only by a successful result whose hasMore is
     * true. Example: a reload returns page 1 with hasMore, pageNum becomes 2, and the next
     * load-more asks for page 2.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    private PtrClassicFrameLayout mPtrClassicFrameLayout;
    /**
     * Created once in onCreate, so the same adapter and its items are reattached if the view is
     * rebuilt.
     */
    PullCustomAdapter mPullCustomAdapter;
    public PullBaseFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPullCustomAdapter = onCreatePullCustomAdapter();
        // Setting this before the view exists makes onViewCreated post an autoRefresh. It stays
        // true until a result clears it.
        mLoading = true;
        Log.e("debug", "PullBaseFragment onCreate mLoading=" + mLoading);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pullbase, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPtrClassicFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.fragment_rotate_header_with_view_group_frame);
        mRecyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.recyclerview);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mPullCustomAdapter);
        mRecyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Set before the request so checkCanDoRefresh2 below returns false while this page
                // is being fetched.
                mLoadingMore = true;
                loadMoreAction();
            }
        });
        mRecyclerView.setHeaderEnable(false);

        mPtrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh2() {
                return !mLoadingMore;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                reloadAction();
            }
        });
        mPtrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
        if (mLoading) {
            // Posted rather than called directly, so autoRefresh runs after this view setup pass
            // has finished.
            mPtrClassicFrameLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (mPtrClassicFrameLayout != null) {
                        mPtrClassicFrameLayout.autoRefresh();
                    }
                }
            });
        }

    }

    /**
     * True while either a reload or a load-more request has no result yet.
     */
    public boolean isLoading() {
        Log.e("debug", "PullBaseFragment isLoading mLoading=" + mLoading);
        Log.e("debug", "PullBaseFragment isLoading mLoadingMore=" + mLoadingMore);
        return mLoading || mLoadingMore;
    }

    /**
     * Dereferences mPtrClassicFrameLayout outside the Runnable, so it must only be called after
     * onViewCreated.
     */
    public void autoReload() {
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
     * Disables auto load-more so scrolling can't fire a second request before the result
     * re-enables it; pageNum is sent unchanged and only the callback advances it.
     */
    private void loadMoreAction() {
        mLoading = true;
        Log.e("debug", "PullBaseFragment loadMoreAction mLoading=" + mLoading);
        mRecyclerView.setAutoLoadMoreEnable(!mLoading);
        onLoadMoreAction(pageNum, pageSize);
    }

    /**
     * Since mLoadingMore is cleared just above, the setEnabled call always re-enables the frame
     * here.
     */
    private void reloadAction() {
        mLoading = true;
        pageNum = 1;
        mLoadingMore = false;
        mRecyclerView.setAutoLoadMoreEnable(!mLoading);
        mPtrClassicFrameLayout.setEnabled(!mLoadingMore);

        Log.e("debug", "PullBaseFragment reloadAction  mLoading=" + mLoading);

        // Implementations must eventually deliver a result through a WeakQueryBaseCallBack with
        // reload true, as nothing else clears mLoading.
        onReloadAction(pageNum, pageSize);
    }

    /**
     * A static class, so it holds the fragment only weakly and writes its fields through obj.
     */
    public static class WeakQueryBaseCallBack<T> extends InvokerBase.WeakResultCallback<PullBaseFragment, PagerResult<T>> {

        /**
         * True selects the replace-the-list branch of onResult, false the append branch.
         */
        private boolean mReload;

        public WeakQueryBaseCallBack(PullBaseFragment obj,boolean reload) {
            super(obj);
            mReload = reload;
        }

        @Override
        protected void onResult(PullBaseFragment obj, InvokerBase.Result<PagerResult<T>> result) {
            // Reload result: on success the old rows are removed and replaced, and auto load-more
            // follows hasMore. On failure the current list stays and the message is shown. Either
            // branch ends the header animation with refreshComplete.
            if(mReload) {
                obj.mLoading = false;
                Log.e("debug", "PullBaseFragment onResult mLoading=" + obj.mLoading);
                if (result.succeeded()) {
                    obj.mRecyclerView.removeAll();
                    obj.mPullCustomAdapter.setData(result.getData().items);
                    if (result.getData().hasMore()) {
                        obj.pageNum++;
                    }
                    obj.mRecyclerView.setAutoLoadMoreEnable(result.getData().hasMore());
                } else {
                    obj.displayMessage(result.getMessage());
                }
                obj.mRecyclerView.notifyDataSetChanged();
                obj.mPtrClassicFrameLayout.refreshComplete();
            }else{
                // Load-more result: both flags clear, so pull-to-refresh is allowed again.
                obj.mLoading = false;
                obj.mLoadingMore = false;
                obj.mPtrClassicFrameLayout.setEnabled(!obj.mLoadingMore);

                if(result.succeeded()){
                    obj.mPullCustomAdapter.addDatas(result.getData().items);
                }else{
                    obj.displayMessage(result.getMessage());
                }

                // A failure is treated like the last page: auto load-more stays off until a
                // reload. Example: page 2 succeeds with hasMore, so pageNum becomes 3 and loading
                // continues on scroll.
                if (result.succeeded() && result.getData().hasMore()) {
                    obj.pageNum++;
                    obj.mRecyclerView.setAutoLoadMoreEnable(true);
                    obj.mRecyclerView.notifyDataSetChanged();
                } else {
                    obj.mRecyclerView.setAutoLoadMoreEnable(false);
                    obj.mRecyclerView.notifyMoreFinish(false);
                }

                obj.mPtrClassicFrameLayout.refreshComplete();
            }
        }
    }


    public abstract PullCustomAdapter onCreatePullCustomAdapter();

    public abstract void onReloadAction(int pageNum, int pageSize);

    /**
     * Called with the current pageNum; the matching callback must be built with reload false.
     */
    public abstract void onLoadMoreAction(int pageNum, int pageSize);




}
