/*
 * Wraps the caller's adapter in a private WrapperAdapter that adds the header and footer
 * positions, and mirrors every change of that adapter as a full refresh of the wrapper. A scroll
 * listener added in the constructor runs checkLoadMore on each scroll, which posts one listener
 * call when the last visible position reaches the wrapper's last position. Changes made through
 * setAutoLoadMoreEnable, setHeaderEnable and addHeaderView show only after a notify.
 */
package cc.mibelor.mobile.sevenpa.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A RecyclerView that shows an optional header view above the adapter's rows and, once a
 * LoadMoreListener is set, a footer row below them. While auto load-more is on, scrolling to the
 * end of the list calls the listener once; the caller turns it off and on again around each
 * request.
 */
public class LoadMoreRecyclerView extends RecyclerView {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * Set at the bottom of the int range so they are unlikely to clash with the inner adapter's
     * view types; every other type is passed through to that adapter.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    /**
     * The caller's adapter; RecyclerView itself is only ever given mWrapperAdapter.
     */
    private Adapter mInnerAdapter;
    private final WrapperAdapter mWrapperAdapter = new WrapperAdapter();
    private LoadMoreListener mLoadMoreListener;
    private View mHeaderView;
    private boolean mHeaderEnable;
    private boolean mAutoLoadMore;
    /**
     * Stays true from posting until the runnable runs, so further scroll callbacks in between
     * queue no second load.
     */
    private boolean mLoadMorePosted;

    /**
     * Every kind of change is forwarded as a full refresh, because the header shifts each inner
     * position by one and the footer's position moves with the inner count.
     */
    private final AdapterDataObserver mInnerObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            mWrapperAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            mWrapperAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mWrapperAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mWrapperAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            mWrapperAdapter.notifyDataSetChanged();
        }
    };

    public LoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Drops the observer from the old adapter so its later changes no longer refresh this
        // list.
        if (mInnerAdapter != null) {
            mInnerAdapter.unregisterAdapterDataObserver(mInnerObserver);
        }
        mInnerAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mInnerObserver);
        }
        // Set even for a null adapter, so header and footer can still show with no inner rows.
        super.setAdapter(mWrapperAdapter);
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        mLoadMoreListener = listener;
        // The footer exists exactly while a listener is set, so the row count changes here.
        mWrapperAdapter.notifyDataSetChanged();
    }

    /**
     * Only sets the flag; the footer text follows at the next notify.
     */
    public void setAutoLoadMoreEnable(boolean enable) {
        mAutoLoadMore = enable;
    }

    /**
     * The header shows from the next notify on, and only while enabled.
     */
    public void setHeaderEnable(boolean enable) {
        mHeaderEnable = enable;
    }

    /**
     * Replaces any earlier header view.
     */
    public void addHeaderView(View view) {
        mHeaderView = view;
    }

    /**
     * Drops the row views kept for reuse and returns to the top, so a reloaded list is bound
     * afresh from its first row.
     */
    public void removeAll() {
        stopScroll();
        getRecycledViewPool().clear();
        scrollToPosition(0);
    }

    public void notifyDataSetChanged() {
        mWrapperAdapter.notifyDataSetChanged();
    }

    /**
     * Ends a load-more: auto load-more stays on only when there is more to load.
     */
    public void notifyMoreFinish(boolean hasMore) {
        setAutoLoadMoreEnable(hasMore);
        mWrapperAdapter.notifyDataSetChanged();
    }

    private boolean hasHeader() {
        return mHeaderEnable && mHeaderView != null;
    }

    private boolean hasFooter() {
        return mLoadMoreListener != null;
    }

    private void checkLoadMore() {
        // GridLayoutManager extends LinearLayoutManager, so grids pass this check too; other
        // layout managers never trigger a load.
        if (!mAutoLoadMore || mLoadMoreListener == null || mLoadMorePosted
                || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        // With a footer, the last wrapper position is the footer: for 10 inner rows, a header and
        // a footer the count is 12, so the load fires once position 11 is visible.
        if (last != NO_POSITION && last >= mWrapperAdapter.getItemCount() - 1) {
            // Posted, because this runs inside a layout or scroll pass, where the listener's
            // adapter changes are not allowed.
            mLoadMorePosted = true;
            post(new Runnable() {
                @Override
                public void run() {
                    // Cleared first so a later scroll can post again; the flag and listener are
                    // read again because setAutoLoadMoreEnable may have run between posting and
                    // running.
                    mLoadMorePosted = false;
                    if (mAutoLoadMore && mLoadMoreListener != null) {
                        mLoadMoreListener.onLoadMore();
                    }
                }
            });
        }
    }

    private class WrapperAdapter extends Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            // Example: 10 inner rows, an enabled header view and a set listener give 10 + 1 + 1 =
            // 12.
            int count = mInnerAdapter == null ? 0 : mInnerAdapter.getItemCount();
            return count + (hasHeader() ? 1 : 0) + (hasFooter() ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (hasHeader() && position == 0) {
                return TYPE_HEADER;
            }
            // Checked after the header, so with no inner rows and both extras position 0 is the
            // header and position 1 the footer.
            if (hasFooter() && position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            // Reached only for positions inside the inner range, so a null inner adapter, which
            // adds no rows, never gets here.
            return mInnerAdapter.getItemViewType(innerPosition(position));
        }

        private int innerPosition(int position) {
            // Wrapper position 3 with a header is inner position 2; without a header the positions
            // match.
            return hasHeader() ? position - 1 : position;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
                // The header frame starts empty and receives its view at bind time; only the
                // footer gets its TextView now.
                FrameLayout frame = new FrameLayout(parent.getContext());
                frame.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                if (viewType == TYPE_FOOTER) {
                    TextView text = new TextView(parent.getContext());
                    text.setGravity(Gravity.CENTER);
                    // 12 dp scaled by density and truncated, e.g. 36 px at density 3.
                    int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
                    text.setPadding(padding, padding, padding, padding);
                    frame.addView(text, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                return new ViewHolder(frame) {
                };
            }
            return mInnerAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == TYPE_HEADER) {
                FrameLayout frame = (FrameLayout) holder.itemView;
                // Re-added only when the frame does not already hold the current header, so a view
                // replaced through addHeaderView is swapped in at the next bind.
                if (frame.getChildCount() == 0 || frame.getChildAt(0) != mHeaderView) {
                    frame.removeAllViews();
                    // A view can have only one parent, so it is detached from whatever holder it
                    // was bound into before.
                    if (mHeaderView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) mHeaderView.getParent()).removeView(mHeaderView);
                    }
                    frame.addView(mHeaderView);
                }
            } else if (type == TYPE_FOOTER) {
                TextView text = (TextView) ((FrameLayout) holder.itemView).getChildAt(0);
                // The text follows mAutoLoadMore at bind time, which is why a flag change shows
                // only after a notify: the loading text while on, the end text once off.
                text.setText(mAutoLoadMore ? "加载中…" : "没有更多了");
            } else {
                // The inner adapter binds the holder it created for its own view type, at its own
                // position.
                mInnerAdapter.onBindViewHolder(holder, innerPosition(position));
            }
        }
    }
}
