/*
 * Lists the user's orders in a pull-to-refresh frame wrapped around a load-more RecyclerView. A
 * pull or autoRefresh runs reloadAction, which resets paging to page 1, and reaching the end of
 * the list runs loadMoreAction. Both request a page from Invoker, and WeakGetMyOrderListCallBack
 * sends the reply to onReloadResult, which replaces the rows, or to onLoadMoreResult, which
 * appends them. pageNum, mLoading and mLoadingMore are the shared paging state, and pageNum moves
 * forward only after a reply that reports more pages. Row buttons call back into the activity to
 * dial the saved contact number, confirm receipt, or open OrderCommitActivity, whose OK result
 * triggers a refresh.
 */
package cc.mibelor.mobile.sevenpa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.mibelor.mobile.sevenpa.api.Invoker;
import cc.mibelor.mobile.sevenpa.api.InvokerBase;
import cc.mibelor.mobile.sevenpa.api.PerfUtils;
import cc.mibelor.mobile.sevenpa.model.MyOrder;
import cc.mibelor.mobile.sevenpa.model.PagerResult;
import cc.mibelor.mobile.sevenpa.widget.LoadMoreRecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseActivity {
	public static final int REQUEST_CODE_TOORDERCOMMIT = 1234;
	Handler handler = new Handler();
	private PtrClassicFrameLayout mPtrClassicFrameLayout;
	private LoadMoreRecyclerView mRecyclerView;
	private CustomAdapter mCustomAdapter;
	private boolean mLoading = false;
	/**
	 * Set when the end of the list triggers a load and cleared in onLoadMoreResult or
	 * reloadAction; while it is true, checkCanDoRefresh2 returns false, so a pull cannot start a
	 * reload during an append.
	 */
	private boolean mLoadingMore = false;
	private String[] mData = {"sdf", "sdfsdf", "sdfdsfsd", "54212", "65200", "540111", "651210", "41100000",};
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setShowLeftBackup(true);
		setContentView(R.layout.activity_myorder);
		setCenterTitle(R.string.user_orderlists);
		initView();
	}

	private void initView() {
		mPtrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(
				R.id.fragment_rotate_header_with_view_group_frame);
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

		mRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.recyclerview);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		 ArrayList<MyOrder> myOrders = new ArrayList<MyOrder>();
		// The adapter starts empty; rows arrive only through setData and addDatas, called from the
		// page callbacks.
		mCustomAdapter = new CustomAdapter(this, myOrders);
		mRecyclerView.setAdapter(mCustomAdapter);
		mRecyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				mLoadingMore = true;
				loadMoreAction();
			}
		});

		mLoading = true;
		 // Posted to the frame's queue rather than called directly, so it runs after onCreate
		 // returns; autoRefresh fires onRefreshBegin, which makes the first page request.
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
	 * Triggers the same posted refresh as at start-up and ends in reloadAction; it is used after
	 * confirming receipt and after an OK result from OrderCommitActivity.
	 */
	public void autoRefresh(){
		mPtrClassicFrameLayout.post(new Runnable() {
			@Override
			public void run() {
				if (mPtrClassicFrameLayout != null) {
					mPtrClassicFrameLayout.autoRefresh();
				}
			}
		});
	}

	private int testloadmoreindex = 0;
	private String[] testData = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15"};

	/**
	 * Next page to request, counting from 1. For example, a reload fetches page 1 and a hasMore
	 * reply makes this 2; the next load-more asks for page 2 and, if more remain, sets it to 3.
	 */
	private int pageNum = 1;
	private int pageSize = 10;
	private void loadMoreAction() {
		mLoading = true;
		// mLoading was just set to true, so this switches auto load-more off until a reply decides
		// whether to turn it back on.
		mRecyclerView.setAutoLoadMoreEnable(!mLoading);
		// Invoker takes pageSize before pageNum; the false flag sends the reply to
		// onLoadMoreResult.
		Invoker.getMyOrderList(new WeakGetMyOrderListCallBack(this, false), null, pageSize,pageNum);
	}

	private void reloadAction() {
		mLoading = true;
		mLoadingMore = false;
		pageNum = 1;
		// With mLoading true, auto load-more stays off during the reload; mLoadingMore was just
		// cleared, so the next line leaves the frame enabled.
		mRecyclerView.setAutoLoadMoreEnable(!mLoading);
		mPtrClassicFrameLayout.setEnabled(!mLoadingMore);
		Invoker.getMyOrderList(new WeakGetMyOrderListCallBack(this, true), null, pageSize,pageNum);
	}

	/**
	 * Static, so it keeps no implicit reference to the activity; it reaches the activity through
	 * mContext and casts it when a row button must call back into MyOrderActivity.
	 */
	public static class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder> {

		private int screenWidth;
		private List<MyOrder> mDataSet = new ArrayList<MyOrder>();
		private Activity mContext;

		public CustomAdapter(Activity context, ArrayList<MyOrder> dataSet) {
			mContext = context;
			// Copies the items into the adapter's own list, so later changes to the caller's list
			// do not show here.
			for (int i = 0; i < dataSet.size(); i++) {
				mDataSet.add(dataSet.get(i));
			}
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myorder, parent, false);
			return new ViewHolder(v);
		}

		@Override
		public void onBindViewHolder(final ViewHolder holder, final int position) {
			final MyOrder item = mDataSet.get(position);
			holder.mTitleText.setText(TextUtils.isEmpty(item.ObjectName) ? "":item.ObjectName);
			holder.mStatusText.setText(App.getInstance().getOrderStatus(item.OrderStatus));
			// DealPrice is formatted to two decimals before it goes into the orderprice string;
			// for example, 12.5 becomes "12.50".
			holder.mPriceText.setText(mContext.getString(R.string.orderprice, String.format("%.2f", item.DealPrice)));
			holder.mRootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// TradingType 0 opens LXProductDetailActivity and 1 opens
					// TBProductDetailActivity, both passing ObjectID under "id"; any other value
					// does nothing.
					if(item.TradingType == 0) {
						Intent i = new Intent(mContext, LXProductDetailActivity.class);
						i.putExtra("id", item.ObjectID);
						mContext.startActivity(i);
					}
					if(item.TradingType == 1) {
						Intent i = new Intent(mContext, TBProductDetailActivity.class);
						i.putExtra("id", item.ObjectID);
						mContext.startActivity(i);
					}
				}
			});
			// An empty icon URL shows the loadfail drawable at once; otherwise ImageLoader fetches
			// the image, and its listener sets the same drawable on failure.
			if(TextUtils.isEmpty(item.ObjectIcon)){
				holder.mImageView.setImageResource(R.drawable.loadfail);
			}else {
				ImageLoader.getInstance().displayImage(item.ObjectIcon, holder.mImageView, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						holder.mImageView.setImageResource(R.drawable.loadfail);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						holder.mImageView.setImageBitmap(loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
			}

			// Holders are reused, so both buttons are made visible again before the status
			// branches, some of which hide button2.
			holder.button1.setVisibility(View.VISIBLE);
			holder.button2.setVisibility(View.VISIBLE);
			// Status 0 puts each detail label in with an empty value, hides view1 and view2, and
			// wires button2 to open OrderCommitActivity with the whole order.
			if(item.OrderStatus == 0){
				holder.mText1.setText(mContext.getString(R.string.expressway, ""));
				holder.mText2.setText(mContext.getString(R.string.takeaddrss, ""));
				holder.view1.setVisibility(View.GONE);
				holder.view2.setVisibility(View.GONE);
				holder.view3.setVisibility(View.VISIBLE);
				holder.button1.setText(mContext.getString(R.string.contactus));
				holder.button1.setBackgroundResource(R.drawable.bttonbg_1);
				holder.button1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mContext instanceof MyOrderActivity) {
							((MyOrderActivity) mContext).callMobileContactTel();
						}
					}
				});
				holder.button2.setText(mContext.getString(R.string.orderok));
				holder.button2.setTextColor(Color.WHITE);
				holder.button2.setBackgroundResource(R.drawable.bttonbg_2);
				holder.button2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,OrderCommitActivity.class);
						intent.putExtra("order", item);
						// Started from mContext, so the result reaches
						// MyOrderActivity.onActivityResult under REQUEST_CODE_TOORDERCOMMIT.
						mContext.startActivityForResult(intent,REQUEST_CODE_TOORDERCOMMIT);
					}
				});
			}
			// Status 1 with OutboundType 1 shows the shipping line and the receiver line, with
			// button2 hidden.
			if(item.OrderStatus == 1 && item.OutboundType == 1){
				// Fields are joined by single spaces; for example, Express "X", ExpressCode "123"
				// and ShippingDate "D" give "X 123 D".
				String express = item.Express + " " + item.ExpressCode + " " + item.ShippingDate;
				String address = item.Receiver + " " + item.ReceiverTel +" " + item.ReceiverAdress;
				holder.mText1.setText(mContext.getString(R.string.expressway,express));
				holder.mText2.setText(address);
				holder.view1.setVisibility(View.VISIBLE);
				holder.view2.setVisibility(View.VISIBLE);
				holder.view3.setVisibility(View.VISIBLE);
				holder.button1.setText(mContext.getString(R.string.contactus));
				holder.button1.setBackgroundResource(R.drawable.bttonbg_1);
				holder.button1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mContext instanceof MyOrderActivity) {
							((MyOrderActivity) mContext).callMobileContactTel();
						}
					}
				});
				holder.button2.setVisibility(View.GONE);
				holder.button2.setText(mContext.getString(R.string.qrsh));
				holder.button2.setTextColor(Color.WHITE);
				holder.button2.setBackgroundResource(R.drawable.bttonbg_2);
				holder.button2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}

			// Status 2 shows the same shipping details and keeps button2 visible so the user can
			// confirm receipt through onSureOrder with the OrderID.
			if(item.OrderStatus == 2){
				String express = item.Express + " " + item.ExpressCode + " " + item.ShippingDate;
				String address = item.Receiver + " " + item.ReceiverTel +" " + item.ReceiverAdress;
				holder.mText1.setText(mContext.getString(R.string.expressway,express));
				holder.mText2.setText(address);
				holder.view1.setVisibility(View.VISIBLE);
				holder.view2.setVisibility(View.VISIBLE);
				holder.view3.setVisibility(View.VISIBLE);
				holder.button1.setText(mContext.getString(R.string.contactus));
				holder.button1.setBackgroundResource(R.drawable.bttonbg_1);
				holder.button1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mContext instanceof MyOrderActivity) {
							((MyOrderActivity) mContext).callMobileContactTel();
						}
					}
				});
				holder.button2.setText(mContext.getString(R.string.qrsh));
				holder.button2.setTextColor(Color.WHITE);
				holder.button2.setBackgroundResource(R.drawable.bttonbg_2);
				holder.button2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mContext instanceof MyOrderActivity) {
							((MyOrderActivity) mContext).onSureOrder(item.OrderID);
						}
					}
				});
			}

			// Status 3, or status 1 with OutboundType 0 or 2, fills mText2 with the sign time from
			// OverDate and hides view1 and button2.
			if(item.OrderStatus == 3 || (item.OrderStatus == 1 && (item.OutboundType == 0 || item.OutboundType == 2))){
				holder.mText2.setText(mContext.getString(R.string.signtime, item.OverDate));
				holder.view1.setVisibility(View.GONE);
				holder.view2.setVisibility(View.VISIBLE);
				holder.view3.setVisibility(View.VISIBLE);
				holder.button1.setText(mContext.getString(R.string.contactus));
				holder.button1.setBackgroundResource(R.drawable.bttonbg_1);
				holder.button1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mContext instanceof MyOrderActivity) {
							((MyOrderActivity) mContext).callMobileContactTel();
						}
					}
				});
				holder.button2.setVisibility(View.GONE);
			}
		}

		@Override
		public int getItemCount() {
			return mDataSet == null ? 0 : mDataSet.size();
		}

		/**
		 * Appends a page after the current rows and leaves notifying to onLoadMoreResult, which
		 * then calls notifyDataSetChanged or notifyMoreFinish on the RecyclerView; a null page is
		 * ignored.
		 */
		public void addDatas(List<MyOrder> data) {
			if (data != null && data.size() >= 0) {
				if (mDataSet == null) {
					mDataSet = new ArrayList<MyOrder>();
				}
				mDataSet.addAll(data);
			}
		}

		/**
		 * Replaces every row with the given page and notifies the range it covers; a null page
		 * leaves the current rows untouched.
		 */
		public void setData(List<MyOrder> data) {
			if (data != null && data.size() >= 0) {
				if (mDataSet == null) {
					mDataSet = new ArrayList<MyOrder>();
				} else {
					mDataSet.clear();
				}
				mDataSet.addAll(data);
				notifyItemRangeChanged(0, data.size());
			}

		}


		public static class ViewHolder extends RecyclerView.ViewHolder {
			private LinearLayout view1;
			private LinearLayout view2;
			private LinearLayout view3;
			private LinearLayout mRootView;
			private TextView mTitleText;
			private TextView mStatusText;
			private TextView mPriceText;
			private TextView mText1;
			private TextView mText2;
			private Button button1;
			private Button button2;
			private ImageView mImageView;

			public ViewHolder(View itemView) {
				super(itemView);
				view1 = (LinearLayout) itemView.findViewById(R.id.view1);
				view2 = (LinearLayout) itemView.findViewById(R.id.view2);
				view3 = (LinearLayout) itemView.findViewById(R.id.view3);
				mRootView = (LinearLayout) itemView.findViewById(R.id.rootview);
				mTitleText = (TextView) itemView.findViewById(R.id.title);
				mStatusText = (TextView) itemView.findViewById(R.id.status);
				mPriceText = (TextView) itemView.findViewById(R.id.pricetext);
				mText1 = (TextView) itemView.findViewById(R.id.text1);
				mText2 = (TextView) itemView.findViewById(R.id.text2);
				button1 = (Button) itemView.findViewById(R.id.button1);
				button2 = (Button) itemView.findViewById(R.id.button2);
				mImageView =  (ImageView) itemView.findViewById(R.id.image);
			}
		}

	}

	private ArrayList<MyOrder> createTextDataArray(String[] data) {
		ArrayList<MyOrder> arrayList = new ArrayList<MyOrder>();
		if (data != null) {
			for (int i = 0; i < data.length; i++) {
				MyOrder order = new MyOrder();
				order.ObjectName = data[i];
				arrayList.add(order);
			}
		}
		return arrayList;
	}
	/**
	 * Reads the number saved under "MobileContactTel" through PerfUtils and does nothing when it
	 * is empty; otherwise ACTION_CALL places the call directly, which Android allows only with the
	 * CALL_PHONE permission.
	 */
	private void callMobileContactTel(){
		String MobileContactTel = PerfUtils.getStringInfo(this, "MobileContactTel");
		if(!TextUtils.isEmpty(MobileContactTel)) {
			Intent intent = new Intent();
			intent.setData(Uri.parse("tel:" + MobileContactTel));
			intent.setAction(Intent.ACTION_CALL);
			startActivity(intent);

		}
	}




	/**
	 * Called from a status-2 row's button2: shows progress, then asks Invoker to confirm receipt
	 * of the order with this id, and WeakGetOrderCallBack handles the reply.
	 */
	public void onSureOrder(String id) {
		displayProgress(R.string.wait_progress_message);
		Invoker.onGetOrder(new WeakGetOrderCallBack(this), null,id);
	}

	static class WeakGetOrderCallBack extends InvokerBase.WeakResultCallback<MyOrderActivity, String> {
		public WeakGetOrderCallBack(MyOrderActivity obj) {
			super(obj);
		}

		@Override
		protected void onResult(MyOrderActivity obj, InvokerBase.Result<String> result) {
			obj.dismissProgress();
			// On success the returned string is shown and the list reloads to pick up the new
			// status; on failure only the error text is shown.
			if (result.succeeded()) {
				obj.displayMessage(result.getData());
				obj.autoRefresh();
			}else{
				obj.displayMessage(result.getMessage());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode ==  REQUEST_CODE_TOORDERCOMMIT){
			// Refreshes only when OrderCommitActivity reports RESULT_OK; any other result leaves
			// the list as it is.
			if(resultCode == Activity.RESULT_OK) {
				this.autoRefresh();
			}
		}
	}

	static class WeakGetMyOrderListCallBack extends InvokerBase.WeakResultCallback<MyOrderActivity, PagerResult<MyOrder>> {
		/**
		 * Fixed at construction: true sends the reply to onReloadResult and false sends it to
		 * onLoadMoreResult.
		 */
		private boolean mReload;
		public WeakGetMyOrderListCallBack(MyOrderActivity obj, boolean reload) {
			super(obj);
			mReload = reload;
		}
		@Override
		protected void onResult(MyOrderActivity obj, InvokerBase.Result<PagerResult<MyOrder>> result) {
			if(mReload){
				obj.onReloadResult(result);
			}else {
				obj.onLoadMoreResult(result);
			}
		}
	}
	/**
	 * Clears mLoading, replaces the rows on success, and turns auto load-more on only when the
	 * page reports more; on failure it turns load-more off and shows the error, and either way
	 * refreshComplete ends the pull indicator.
	 */
	private void onReloadResult(InvokerBase.Result<PagerResult<MyOrder>> result){
		mLoading = false;
		if (result.succeeded()) {
			mRecyclerView.removeAll();

			mCustomAdapter.setData(result.getData().items);
			mRecyclerView.setAutoLoadMoreEnable(result.getData().hasMore());
			if(result.getData().hasMore()){
				// Only here does pageNum move past 1, so the next load-more asks for page 2.
				pageNum = pageNum + 1;
			}
		}else{
			mRecyclerView.setAutoLoadMoreEnable(false);
			displayMessage(result.getMessage());
		}

		mRecyclerView.notifyDataSetChanged();

		mPtrClassicFrameLayout.refreshComplete();
	}
	private void onLoadMoreResult(InvokerBase.Result<PagerResult<MyOrder>> result){
		// Turns pull-to-refresh back on; mLoading is left as it is.
		mLoadingMore = false;
		mPtrClassicFrameLayout.setEnabled(!mLoadingMore);
		if (result.succeeded()) {
			mCustomAdapter.addDatas(result.getData().items);
		}else{
			displayMessage(result.getMessage());
		}

		// hasMore is read only after a successful reply; a failure or the last page turns auto
		// load-more off and calls notifyMoreFinish(false).
		if(result.succeeded() && result.getData().hasMore()){
			pageNum = pageNum + 1;
			mRecyclerView.setAutoLoadMoreEnable(true);
			mRecyclerView.notifyDataSetChanged();
		}else{
			mRecyclerView.setAutoLoadMoreEnable(false);
			mRecyclerView.notifyMoreFinish(false);
		}
		mPtrClassicFrameLayout.refreshComplete();
	}
}
