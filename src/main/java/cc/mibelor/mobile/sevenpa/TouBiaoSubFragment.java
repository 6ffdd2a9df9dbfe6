/*
 * Shows one category's items as a paged list with pull-to-refresh, a swipeable banner header and
 * load-more at the bottom. A pull, or the automatic refresh posted when the view first appears,
 * runs reloadAction; reaching the end of the list runs loadMoreAction. Both send the same list
 * request and give a WeakQuerySobjectCallBack a reload flag, which routes the response to
 * onReloadResult or onLoadMoreResult. Those handlers share pageNum, mLoading and mLoadingMore to
 * keep the two kinds of request from overlapping and to know which page to ask for next.
 * CustomAdapter holds the rows, and CreateHeaderView builds the banner from hotItems.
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

public class TouBiaoSubFragment extends BaseFragment {
	private LoadMoreRecyclerView mRecyclerView;
	private CusPtrClassicFrameLayout mPtrClassicFrameLayout;
	private CustomAdapter mCustomAdapter;
	/**
	 * Set when a request is sent and cleared by each result handler; because onCreate also sets
	 * it, onViewCreated starts the first refresh.
	 */
	private boolean mLoading = false;
	/**
	 * True only while a load-more request is running; it blocks pull-to-refresh and is cleared by
	 * reloadAction and onLoadMoreResult.
	 */
	private boolean mLoadingMore = false;
	private int testloadmoreindex = 0;
	/**
	 * Next page to request. It starts at 1, is reset to 1 by reloadAction and rises by one only
	 * after a successful result that reports more pages: a reload gets page 1 and sets 2, then the
	 * next load-more gets page 2 and sets 3.
	 */
	private int pageNum = 1;
	private int pageSize = 10;
	private String mQuery;
	private int mHotSize;
	Handler handler = new Handler();

	private Category category;

	/**
	 * Arguments go through the Bundle so they survive the fragment being recreated; onCreate reads
	 * them back under the same keys.
	 */
	public static TouBiaoSubFragment newInstance(Category category, String query) {
		TouBiaoSubFragment fragment = new TouBiaoSubFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("category", category);
		bundle.putString("query", query);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mQuery = getArguments().getString("query");
		// An empty or missing query gives a hot size of 5 and any other query gives 0; the value
		// is sent as a string with every list request.
		if (TextUtils.isEmpty(mQuery))
			mHotSize = 5;
		else
			mHotSize = 0;

		category = getArguments().getParcelable("category");

		// The adapter is built here rather than in onViewCreated, so its rows outlive a recreated
		// view and are reattached when the view is built again.
		mCustomAdapter = new CustomAdapter(getActivity(), new ArrayList<Sobject>(), category);

		mLoading = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_toubiaosub, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mPtrClassicFrameLayout = (CusPtrClassicFrameLayout) view
				.findViewById(R.id.fragment_rotate_header_with_view_group_frame);
		mRecyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.recyclerview);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mRecyclerView.setAdapter(mCustomAdapter);

		// hotItems is kept from the last successful reload, so a recreated view gets its banner
		// back without a new request.
		if (hotItems != null) {
			CreateHeaderView(hotItems);
			mRecyclerView.addHeaderView(convenientBanner);
			mRecyclerView.setHeaderEnable(true);
		}

		mRecyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				mLoadingMore = true;
				loadMoreAction();
			}
		});

		// Pull-to-refresh is refused while a load-more request is in flight, so a pull cannot
		// start a reload on top of it.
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

		// Posted rather than called at once so the refresh starts after the frame is laid out;
		// autoRefresh fires onRefreshBegin, which sends the first reloadAction.
		if (mLoading) {
			mPtrClassicFrameLayout.post(new Runnable() {
				@Override
				public void run() {
					if (mPtrClassicFrameLayout != null)
						mPtrClassicFrameLayout.autoRefresh();
				}
			});
		}
	}

	/**
	 * Wraps each string as an Sobject with only ObjectName set; a null array gives an empty list.
	 */
	private ArrayList<Sobject> createTextDataArray(String[] data) {
		ArrayList<Sobject> arrayList = new ArrayList<>();
		if (data != null) {
			for (int i = 0; i < data.length; i++) {
				Sobject sobject = new Sobject();
				sobject.ObjectName = data[i];
				arrayList.add(sobject);
			}
		}
		return arrayList;
	}

	/**
	 * Requests page pageNum with the reload flag off, so the result is appended. Auto load-more is
	 * turned off first, so scrolling cannot send a second request for the same page before
	 * onLoadMoreResult runs.
	 */
	private void loadMoreAction() {

		mLoading = true;

		mRecyclerView.setAutoLoadMoreEnable(!mLoading);

		Invoker.getSobjectList(new WeakQuerySobjectCallBack(this, false), null, "1", category.id, pageSize, pageNum,
				"" + mHotSize, mQuery);

	}

	/**
	 * Reload always restarts from page 1 and clears any pending load-more state. Auto load-more
	 * stays off until its result, so no page is asked for meanwhile.
	 */
	private void reloadAction() {
		mLoadingMore = false;

		pageNum = 1;

		mLoading = true;
		mRecyclerView.setAutoLoadMoreEnable(!mLoading);
		mPtrClassicFrameLayout.setEnabled(!mLoadingMore);

		Invoker.getSobjectList(new WeakQuerySobjectCallBack(this, true), null, "1", category.id, pageSize, pageNum,
				"" + mHotSize, mQuery);

	}

	/**
	 * Runs for every reload response. On success it rebuilds the banner, replaces all rows with
	 * the new page and sets auto load-more from hasMore. On failure it only shows the message,
	 * leaving the old rows in place and auto load-more off, as reloadAction left it. Both paths
	 * end the refresh indicator.
	 */
	private void onReloadResult(InvokerBase.Result<PagerResult<Sobject>> result) {
		mLoading = false;
		if (result.succeeded()) {
			hotItems = result.getData().hotItems;
			// Nothing at all to show: put a placeholder into the header
			if ((hotItems == null || hotItems.size() <= 0)
					&& (result.getData().items == null || result.getData().items.size() <= 0)) {
				// A new list is made when the server sent none, so the placeholder banner appears
				// even with no hot items at all.
				if (hotItems == null)
					hotItems = new ArrayList<>();

				Sobject sb = new Sobject();
				sb.ObjectID = "-1";
				hotItems.add(sb);
			}
			if (hotItems != null) {
				CreateHeaderView(hotItems);
				mRecyclerView.addHeaderView(convenientBanner);
				mRecyclerView.setHeaderEnable(true);
			}
			mRecyclerView.removeAll();
			mCustomAdapter.setData(result.getData().items);
			mRecyclerView.setAutoLoadMoreEnable(result.getData().hasMore());
			// pageNum goes from 1 to 2 here, since the reload fetched page 1.
			if (result.getData().hasMore())
				pageNum++;
		} else {
			displayMessage(result.getMessage());
		}

		mRecyclerView.notifyDataSetChanged();
		mPtrClassicFrameLayout.refreshComplete();
	}

	/**
	 * Appends the next page. When no more pages remain, or the request failed, auto load-more
	 * stays off until the next reload.
	 */
	private void onLoadMoreResult(InvokerBase.Result<PagerResult<Sobject>> result) {
		mLoading = false;
		mLoadingMore = false;
		mPtrClassicFrameLayout.setEnabled(!mLoadingMore);

		if (result.succeeded()) {
			mCustomAdapter.addDatas(result.getData().items);
		} else {
			displayMessage(result.getMessage());
		}

		// pageNum advances only when this page came back and more pages exist; otherwise auto
		// load-more stays off and only a reload, which resets pageNum to 1, restarts paging.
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
	 * Passes one response to either onReloadResult or onLoadMoreResult, chosen by the flag given
	 * when the request was sent, while the fragment still has its activity.
	 */
	private static class WeakQuerySobjectCallBack
			extends InvokerBase.WeakResultCallback<TouBiaoSubFragment, PagerResult<Sobject>> {
		/**
		 * Fixed for each request, so a reload and a load-more answered out of order still reach
		 * their own handler.
		 */
		private boolean mReload;

		public WeakQuerySobjectCallBack(TouBiaoSubFragment obj, boolean reload) {
			super(obj);
			mReload = reload;
		}

		@Override
		protected void onResult(TouBiaoSubFragment obj, InvokerBase.Result<PagerResult<Sobject>> result) {
			if (obj.getActivity() == null)
				return;
			if (mReload)
				obj.onReloadResult(result);
			else
				obj.onLoadMoreResult(result);
		}
	}
	// 广告头
	private CusConvenientBanner convenientBanner;
	// 广告数据
	List<Sobject> hotItems;
	// 设置广告头必要参数
	private void CreateHeaderView(final List<Sobject> items) {
		// Builds a new banner view on every call; the callers add it to the list as the header.
		if (convenientBanner != null || items == null) {
			convenientBanner = null;
		}
		convenientBanner = (CusConvenientBanner) LayoutInflater.from(getActivity()).inflate(R.layout.adapter_header_cb, null);

		// Height is half the screen width, giving a 2:1 banner: a 1080 px wide screen gives 540
		// px.
		int height = (getResources().getDisplayMetrics().widthPixels / 2);
		convenientBanner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

		convenientBanner.setPages(new CBViewHolderCreator<LisetHeaderHolderView>() {
			@Override
			public LisetHeaderHolderView createHolder() {
				return new LisetHeaderHolderView();
			}
		}, items).setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// 占位条目 "-1" 不做跳转
				if (!TextUtils.isEmpty(items.get(position).ObjectID)
						&& !items.get(position).ObjectID.equals("-1")) {
					Intent i = new Intent(getActivity(), TBProductDetailActivity.class);
					i.putExtra("id", items.get(position).ObjectID);
					startActivity(i);
				}
			}
		});

		//设置广告显示滚动展示
		//指示器效果设置
		if (items.size() > 1) {
			convenientBanner.setCanLoop(true);
			convenientBanner.setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused});
			convenientBanner.startTurning(3000000);
		} else {
			convenientBanner.setCanLoop(false);
		}
	}
	/**
	 * Keeps its own list of Sobjects, and the constructor copies the given list into it. addDatas
	 * and setData change that list, and the fragment then calls the list's notify methods itself.
	 */
	public static class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder> {
		private ArrayList<Sobject> mDataSet = new ArrayList<>();
		private Context mContext;
		private Category category;

		public CustomAdapter(Context context, ArrayList<Sobject> dataset, Category category) {
			mContext = context;
			this.category = category;
			mDataSet.addAll(dataset);
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.toubiao_recycleritem, parent, false);

			return new ViewHolder(v);
		}

		@Override
		public void onBindViewHolder(final ViewHolder holder, final int position) {
			// A missing author or name becomes empty: author "A" and name "B" give "【A】B", and
			// neither gives "【】".
			String title = String.format("【%s】%s",
					TextUtils.isEmpty(mDataSet.get(position).ObjectAuthor) ? "" : mDataSet.get(position).ObjectAuthor,
					TextUtils.isEmpty(mDataSet.get(position).ObjectName) ? "" : mDataSet.get(position).ObjectName);
			holder.mCategoryText.setText(category.name);
			holder.mTitleText.setText(title);
			holder.mStatusText.setText(App.getInstance().getObjectStatus(mDataSet.get(position).ObjectStatus));

			// FloorPrice is shown with two decimals, so 12.5 shows as "12.50".
			holder.mCurrentPriceText.setText(String.format("%.2f", mDataSet.get(position).FloorPrice));
			holder.mPresentNumText
					.setText(mContext.getResources().getString(R.string.producthint8, "" + mDataSet.get(position).Flow));
			holder.mAttentionNumText.setText(mContext.getResources().getString(R.string.producthint7,
					mDataSet.get(position).PartPeopleCount));
			// The loading drawable is shown first so a recycled row does not keep showing the
			// previous item's image while the new one loads; a row without an icon shows the
			// failure drawable.
			if (!TextUtils.isEmpty(mDataSet.get(position).ObjectIcon)) {
				holder.imageView.setImageResource(R.drawable.loading);
				if (TextUtils.isEmpty(mDataSet.get(position).ObjectIcon))
					holder.imageView.setImageResource(R.drawable.loadfail);
				else
					ImageLoader.getInstance().displayImage(mDataSet.get(position).ObjectIcon, holder.imageView,
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									holder.imageView.setImageResource(R.drawable.loadfail);
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									holder.imageView.setImageBitmap(loadedImage);
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {

								}
							});
			} else {
				// The pending load for this view is cancelled, so an image from a row this view
				// showed earlier cannot arrive after the fail drawable is set.
				ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
				holder.imageView.setImageResource(R.drawable.loadfail);
			}

			// Each card opens the detail screen with the row's ObjectID as the "id" extra, as the
			// banner does.
			holder.mCardView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(mContext, TBProductDetailActivity.class);
					i.putExtra("id", mDataSet.get(position).ObjectID);
					mContext.startActivity(i);
				}
			});
		}

		@Override
		public int getItemCount() {
			return mDataSet == null ? 0 : mDataSet.size();
		}

		/**
		 * Appends without notifying; onLoadMoreResult refreshes the list afterwards.
		 */
		public void addDatas(List<Sobject> data) {
			if (mDataSet == null) {
				mDataSet = new ArrayList<>();
			}

			mDataSet.addAll(data);
		}

		/**
		 * Replaces all rows. notifyItemRangeChanged covers only the new count, and onReloadResult
		 * follows it with the list's notifyDataSetChanged.
		 */
		public void setData(List<Sobject> data) {
			if (mDataSet == null) {
				mDataSet = new ArrayList<>();
			} else {
				mDataSet.clear();
			}
			mDataSet.addAll(data);
			notifyItemRangeChanged(0, data.size());
		}

		/**
		 * Looks up each row's views once, when the row view is inflated, so binding does no
		 * findViewById.
		 */
		public static class ViewHolder extends RecyclerView.ViewHolder {
			private CardView mCardView;
			private TextView mCategoryText;
			private ImageView imageView;
			private TextView mTitleText;
			private TextView mStatusText;
			private TextView mCurrentPriceText;
			private TextView mAttentionNumText;
			private TextView mPresentNumText;

			public ViewHolder(View itemView) {
				super(itemView);
				mCardView = (CardView) itemView.findViewById(R.id.card_view);
				mCategoryText = (TextView) itemView.findViewById(R.id.categorytext);
				imageView = (ImageView) itemView.findViewById(R.id.image);
				mTitleText = (TextView) itemView.findViewById(R.id.title);
				mStatusText = (TextView) itemView.findViewById(R.id.status);
				mCurrentPriceText = (TextView) itemView.findViewById(R.id.currentprice);
				mAttentionNumText = (TextView) itemView.findViewById(R.id.attentionnum);
				mPresentNumText = (TextView) itemView.findViewById(R.id.presentnum);
			}
		}
	}
}
