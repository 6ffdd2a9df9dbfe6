/*
 * Shows a pull-to-refresh list of order rows filled from fixed string arrays, each batch arriving
 * two seconds after it is asked for. On start a posted autoRefresh makes the pull frame run
 * reloadAction, which replaces the adapter's rows with fifteen items and turns auto load-more on.
 * Reaching the end of the list fires the load-more listener, which sets mLoadingMore and calls
 * loadMoreAction; each round appends four rows, and after the sixth round load-more is switched
 * off. The two paths share mLoadingMore, which refuses a pull while set, and mLoading, which
 * decides whether auto load-more is enabled; every runnable runs on the main thread.
 */
package cc.mibelor.mobile.sevenpa;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.mibelor.mobile.sevenpa.model.MyOrder;
import cc.mibelor.mobile.sevenpa.widget.LoadMoreRecyclerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class MyAccountHistoryActivity2 extends BaseActivity {

	Handler handler = new Handler();

	/**
	 * Set true in initView and in loadMoreAction; it is cleared only when a reload finishes, and
	 * that clear is what lets auto load-more turn back on.
	 */
	private boolean mLoading = false;
	private boolean mLoadingMore = false;
	private LoadMoreRecyclerView mRecyclerView;
	private PtrClassicFrameLayout mPtrClassicFrameLayout;
	private CustomAdapter mCustomAdapter;
	private String[] mData = new String[] { "sdf", "sdfsdf", "sdfdsfsd", "54212", "65200",
			"540111", "651210", "41100000" };
	private String[] testData = new String[] { "1", "2", "3", "4", "5", "6", "7",
			"8", "9", "10", "11", "12", "13", "14", "15" };

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setShowLeftBackup(true);
		setContentView(R.layout.activity_myaccounthistory);
		initView();
	}

	private void initView() {

		mPtrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.fragment_rotate_header_with_view_group_frame);
		mPtrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {

			@Override
			public boolean checkCanDoRefresh2() {
				// Refuses a pull while a load-more round or a reload is pending, so the two
				// delayed runnables never overlap.
				return !mLoadingMore;
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				reloadAction();
			}
		});
		mPtrClassicFrameLayout.setLastUpdateTimeRelateObject(this);

		mRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.recyclerview);
		// Adding or removing rows does not change the RecyclerView's own size, so it can skip a
		// full relayout.
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		ArrayList<MyOrder> testList = new ArrayList<MyOrder>();
		// The adapter starts empty; the first rows appear only when the automatic reload finishes.
		mCustomAdapter = new CustomAdapter(this, testList);
		mRecyclerView.setAdapter(mCustomAdapter);
		mRecyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {

			@Override
			public void onLoadMore() {
				mLoadingMore = true;
				loadMoreAction();
			}
		});

		mLoading = true;
		// Deferred to a later pass of the main looper so that autoRefresh runs after onCreate has
		// returned.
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
	 * Counts load-more rounds; a reload does not reset it.
	 */
	private int testloadmoreindex = 0;

	private void loadMoreAction() {
		mLoading = true;

		// Auto load-more stays off while this round is pending, because mLoading has just been set
		// true.
		mRecyclerView.setAutoLoadMoreEnable(!mLoading);

		mRecyclerView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mLoadingMore = false;
				mPtrClassicFrameLayout.setEnabled(!mLoadingMore);

				testloadmoreindex++;
				mCustomAdapter.addDatas(createTextDataArray(new String[] { "2421","33413","231223","31321"}));
				// Rounds 1 to 5 keep load-more on. Round 6 fails the test because 6 > 5, and the
				// list then holds 15 + 6 × 4 = 39 rows. After a reload the next round is 7, so it
				// appends four rows and switches load-more off at once.
				if (testloadmoreindex <= 5) {
					mRecyclerView.setAutoLoadMoreEnable(true);
					mRecyclerView.notifyDataSetChanged();
				} else {
					mRecyclerView.setAutoLoadMoreEnable(false);
					mRecyclerView.notifyMoreFinish(false);
				}

				// Also called here, so that a header started by a pull is reset even when a
				// load-more round finishes first.
				mPtrClassicFrameLayout.refreshComplete();
			}
		}, 2000);
	}

	/**
	 * While a reload is pending, mLoadingMore blocks a second pull and the frame is disabled. The
	 * reload's runnable, like the load-more one, turns the frame back on.
	 */
	private void reloadAction() {
		mLoadingMore = true;
		mPtrClassicFrameLayout.setEnabled(!mLoadingMore);
		mRecyclerView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mLoading = false;
				mLoadingMore = false;
				mPtrClassicFrameLayout.setEnabled(!mLoadingMore);
				// setData clears the adapter's list too; notifyDataSetChanged below then redraws
				// the whole list, which the range notice in setData alone would not do when the
				// row count changes.
				mRecyclerView.removeAll();
				mCustomAdapter.setData(createTextDataArray(testData));
				mRecyclerView.setAutoLoadMoreEnable(!mLoading);
				mRecyclerView.notifyDataSetChanged();
				mPtrClassicFrameLayout.refreshComplete();
			}
		}, 2000);
	}

	/**
	 * Turns each string into a MyOrder whose ObjectName holds that string. A null array gives an
	 * empty list.
	 */
	private ArrayList<MyOrder> createTextDataArray(String[] data) {
		ArrayList<MyOrder> dataset = new ArrayList<MyOrder>();
		if (data!=null) {
			for (int i= 0 ; i<data.length ; i++) {
				MyOrder order = new MyOrder();
				order.ObjectName = data[i];
				dataset.add(order);
			}
		}
		return dataset;
	}

	public static class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder> {

		public static class ViewHolder extends RecyclerView.ViewHolder {
			private LinearLayout view;
			private TextView mTitleText;
			private TextView mDateText;
			private TextView mPriceText;

			public ViewHolder(View itemView) {
				super(itemView);
				view = (LinearLayout)itemView.findViewById(R.id.rootview);
				mTitleText = (TextView)itemView.findViewById(R.id.title);
				mDateText = (TextView)itemView.findViewById(R.id.date);
				mPriceText = (TextView)itemView.findViewById(R.id.price);
			}
		}

		private ArrayList<MyOrder> mDataSet = new ArrayList<MyOrder> ();
		private int screenWidth;
		private Context mContext;

		/**
		 * Copies the elements into the adapter's own list, so later changes to the passed list do
		 * not reach the rows.
		 */
		public CustomAdapter(Context context, ArrayList<MyOrder> dataset) {
			mContext = context;
			for(int i=0;i<dataset.size();i++){
				mDataSet.add(dataset.get(i));
			}

		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_myaccounthistory, parent, false);
			return new ViewHolder(v);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			holder.view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}

		@Override
		public int getItemCount() {
			return mDataSet == null ? 0 : mDataSet.size();
		}

		/**
		 * Does not notify the RecyclerView itself; loadMoreAction does that after the call.
		 */
		public void addDatas(ArrayList<MyOrder> data) {
			if (data != null && data.size() >= 0) {
				if (mDataSet == null) {
					mDataSet = new ArrayList<MyOrder>();
				}

				mDataSet.addAll(data);
			}
		}

		public void setData(ArrayList<MyOrder> data) {
			if (data != null && data.size() >= 0) {
				if (mDataSet == null) {
					mDataSet = new ArrayList<MyOrder>();
				} else {
					mDataSet.clear();
				}

				mDataSet.addAll(data);

				// Only rows 0 to data.size()-1 are marked as changed.
				notifyItemRangeChanged(0, data.size());
			}
		}

	}
}
