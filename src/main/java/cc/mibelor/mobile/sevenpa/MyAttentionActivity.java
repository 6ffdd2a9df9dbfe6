/*
 * Shows a pull-to-refresh list of placeholder cards. Every card has the same fixed title and three
 * square images, and tapping any card opens YZProductDetailActivity. The adapter starts with the
 * eight strings in mData. Reaching the end appends four strings after 500 ms, and a pull replaces
 * the list with the fifteen strings in testData after 5000 ms. isLoadMore is true while a
 * load-more round is pending and refuses a pull during that time. testloadmoreindex counts the
 * rounds, and after the sixth round the list is told there is nothing more.
 */
package cc.mibelor.mobile.sevenpa;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.mibelor.mobile.sevenpa.model.UtilTool;
import cc.mibelor.mobile.sevenpa.widget.LoadMoreRecyclerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class MyAttentionActivity extends BaseActivity {

	Handler handler = new Handler();
	boolean isLoadMore = false;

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
		setContentView(R.layout.activity_myattention);
		initView();
	}

	private void initView() {

		mPtrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.fragment_rotate_header_with_view_group_frame);
		mRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.recyclerview);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mCustomAdapter = new CustomAdapter(this, mData);
		mRecyclerView.setAdapter(mCustomAdapter);
		mRecyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {

			@Override
			public void onLoadMore() {
				isLoadMore = true;
				// The round completes 500 ms later on the main thread; isLoadMore stays true until
				// then.
				mRecyclerView.postDelayed(new Runnable() {
					@Override
					public void run() {
						testloadmoreindex++;
						mCustomAdapter.addDatas(new String[] { "2421","33413","231223","31321"});
						// Rounds 1 to 5 keep paging open. From round 6 on, the four strings are
						// still appended, but the list is told there is nothing more.
						if (testloadmoreindex <= 5) {
							mRecyclerView.notifyDataSetChanged();
						} else {
							mRecyclerView.notifyMoreFinish(false);
						}
						isLoadMore = false;
					}
				}, 500);
			}
		});
		mRecyclerView.setAutoLoadMoreEnable(true);
		mPtrClassicFrameLayout.setLastUpdateTimeRelateObject(this);

		mPtrClassicFrameLayout.setPtrHandler(new PtrHandler() {

			// Returns true when the content is not at its top. Below API 14 an AbsListView counts
			// as scrolled when its first visible position is above 0 or its first child sits above
			// the top padding; for example, first visible position 3 gives true. Otherwise
			// canScrollVertically with direction -1 checks for room to scroll upward.
			public boolean canChildScrollUp(View mTarget) {
				// for compat below android 4.0
				if (android.os.Build.VERSION.SDK_INT < 14) {
					if (mTarget instanceof AbsListView) {
						final AbsListView absListView = (AbsListView) mTarget;
						return absListView.getChildCount() > 0
								&& (absListView.getFirstVisiblePosition() > 0 || absListView
								.getChildAt(0).getTop() < absListView
								.getPaddingTop());
					} else {
						return ViewCompat.canScrollVertically(mTarget, -1) || mTarget.getScrollY() > 0;
					}
				} else {
					return ViewCompat.canScrollVertically(mTarget, -1);
				}
			}

			public boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content,
													   View header) {
				return !canChildScrollUp(content);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull starts only when the content is at its top and no load-more round is
				// pending.
				return checkContentCanBePulledDown(frame, content, header) && !isLoadMore;
			}

			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// The pull is completed after 5000 ms. Auto load-more is re-enabled, which also
				// restores paging after notifyMoreFinish(false).
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mRecyclerView.removeAll();
						mCustomAdapter.setData(testData);
						mRecyclerView.setAutoLoadMoreEnable(true);
						mPtrClassicFrameLayout.refreshComplete();
					}
				}, 5000);
			}
		});
	}

	/**
	 * Not reset by a pull, so after six rounds every later round ends paging straight away.
	 */
	private int testloadmoreindex = 0;

	public static class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder> {

		public static class ViewHolder extends RecyclerView.ViewHolder {
			private CardView mCardView;
			private TextView mTitleText;
			private ImageView mImageView1;
			private ImageView mImageView2;
			private ImageView mImageView3;

			public ViewHolder(View itemView) {
				super(itemView);
				mCardView = (CardView)itemView.findViewById(R.id.card_view);
				mTitleText = (TextView)itemView.findViewById(R.id.title);
				mImageView1 = (ImageView)itemView.findViewById(R.id.image);
				mImageView2 = (ImageView)itemView.findViewById(R.id.image1);
				mImageView3 = (ImageView)itemView.findViewById(R.id.image2);
			}
		}

		private ArrayList<String> mDataSet = new ArrayList<String> ();
		private int screenWidth;
		private Context mContext;

		/**
		 * The dataset must not be null, since its length is read; its strings are copied into the
		 * adapter's own list.
		 */
		public CustomAdapter(Context context, String[] dataset) {
			mContext = context;
			for(int i=0;i<dataset.length;i++){
				mDataSet.add(dataset[i]);
			}

		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_myattention, parent, false);
			return new ViewHolder(v);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {

			// Recomputed on every bind. Each image gets a third of the screen width left after 50
			// dp. For example, on a 1080 px screen where 50 dp is 150 px, each image is (1080 -
			// 150) / 3 = 310 px square.
			screenWidth = UtilTool.getScreenWidth(mContext);
			int scape = UtilTool.dip2px(mContext, 50.0F);
			int imageWidth = (screenWidth - scape)/3;

			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
					imageWidth ,imageWidth );

			// All three images share one LayoutParams object with the same width and height.
			holder.mImageView1.setLayoutParams(ll);
			holder.mImageView2.setLayoutParams(ll);
			holder.mImageView3.setLayoutParams(ll);

			holder.mTitleText.setText("某某大师作品-山水游");
			holder.mCardView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(mContext, YZProductDetailActivity.class);
					mContext.startActivity(i);
				}
			});
		}

		@Override
		public int getItemCount() {
			return mDataSet == null ? 0 : mDataSet.size();
		}

		/**
		 * Appends without notifying the RecyclerView; the load-more runnable does that. A null
		 * array throws NullPointerException.
		 */
		public void addDatas(String[] data) {
			if (mDataSet == null) {
				mDataSet = new ArrayList<String>();
			}

			for (int i = 0; i < data.length; i++) {
				mDataSet.add(data[i]);
			}
		}

		public void setData(String[] data) {
			if (mDataSet == null) {
				mDataSet = new ArrayList<String>();
			} else {
				mDataSet.clear();
			}

			for (int i = 0; i < data.length; i++) {
				mDataSet.add(data[i]);
			}

			// Only positions 0 to data.length-1 are marked as changed; the caller clears the
			// RecyclerView with removeAll beforehand.
			notifyItemRangeChanged(0, data.length);
		}

	}
}
