/*
 * Shows a paged list of Sobject items in a LoadMoreRecyclerView wrapped in pull-to-refresh. A pull
 * calls reloadAction, which fetches page one and replaces the list. Reaching the end calls
 * loadMoreAction, which fetches pageNum and appends. Both send a WeakQuerySobjectCallBack whose
 * reload flag routes the result to onReloadResult or onLoadMoreResult. The mLoading and
 * mLoadingMore flags keep auto load-more off while a request is pending and block a pull while a
 * page is loading, and pageNum moves on only after a result that reports more. Each resume also
 * starts a thread that rewrites coupon and message entries in the "setting" preferences.
 */
package cc.mibelor.mobile.sevenpa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.mibelor.mobile.sevenpa.api.HttpConn;
import cc.mibelor.mobile.sevenpa.api.Invoker;
import cc.mibelor.mobile.sevenpa.api.InvokerBase;
import cc.mibelor.mobile.sevenpa.api.PerfUtils;
import cc.mibelor.mobile.sevenpa.model.PagerResult;
import cc.mibelor.mobile.sevenpa.model.Sobject;
import cc.mibelor.mobile.sevenpa.widget.LoadMoreRecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YuZhanFragment extends BaseFragment {
	private static final int GETCOUPONLIST = 0;
	private CustomAdapter mCustomAdapter;
	private PtrClassicFrameLayout mPtrClassicFrameLayout;
	private LoadMoreRecyclerView mRecyclerView;
	private int mHotSize;

	Handler handler = new Handler();
	boolean isLoadMore = false;
	private String[] mData = {
			"sdf", "sdfsdf", "sdfdsfsd", "54212",
			"65200", "540111", "651210", "41100000"
	};
	private String[] testData={"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
	/**
	 * Set in onCreate so the first onViewCreated starts an automatic refresh; it is also true
	 * while a load-more request is pending, and each result handler clears it.
	 */
	private boolean mLoading=false;

	/**
	 * True from a load-more trigger until its result; while it is set, checkCanDoRefresh2 refuses
	 * a pull.
	 */
	private boolean mLoadingMore = false;

	private int testloadmoreindex = 0;
	/**
	 * Next page to request. A reload resets it to 1, and a result that reports more advances it: a
	 * reload fetches page 1, then hasMore makes it 2 for the first load-more.
	 */
	private int pageNum=1;
	private int pageSize=10;
	/**
	 * Passed as the last argument of every list request; when empty, the search menu is shown.
	 */
	private String mQuery;
	public static YuZhanFragment newInstance(String query) {
		YuZhanFragment fragment = new YuZhanFragment();
		Bundle bundle = new Bundle();
		bundle.putString("query", query);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Requires the fragment to be built through newInstance, since getArguments() is otherwise
		// null here.
		mQuery = getArguments().getString("query");
		// Built here rather than in onViewCreated, so its items outlive a recreated view.
		mCustomAdapter = new CustomAdapter(getActivity(), new ArrayList<Sobject>());
		mLoading = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not just the first, so the preference flags are rebuilt each time
		// the fragment returns.
		getCouponList();
	}

	/**
	 * Both HTTP fetches run on a new worker thread, away from the UI thread. The thread keeps the
	 * activity it was started from, as the fragment may be detached before it runs.
	 */
	private void getCouponList(){

		final Activity activity = getActivity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences share = activity.getSharedPreferences("setting", Activity.MODE_PRIVATE);
				final SharedPreferences.Editor editor=share.edit();
				// All three keys are reset before any fetch, so a missing user or a failed request
				// leaves coupon and messageList null and AllIsUsed true. Each put is committed on
				// its own.
				editor.putString("coupon", null).commit();
				editor.putString("messageList", null).commit();
				editor.putBoolean("AllIsUsed", true).commit();

				// 获取消息列表
				String userId = PerfUtils.loadUserId(activity);
				if(userId!=null){
					// The user id is appended as is, while the user name below goes through
					// Uri.encode.
					String messageUrl=InvokerBase.makeUrl("Api/User/MessageList2?status=0&size=1000&page=1&userId=")+userId;

					String messageResult=HttpConn.GetContent(messageUrl);
					if(messageResult!=null){
						try {
							JSONObject jsonObject=new JSONObject(messageResult);
							// The whole Data array is stored only if some entry has MessageStauts
							// 0; the loop stops at the first such entry.
							if(jsonObject.getInt("Success")==1){
								JSONArray messageArray=new JSONArray(jsonObject.getString("Data"));
								int len=messageArray.length();
								for(int i=0;i<len;i++){
									int MessageStauts=messageArray.getJSONObject(i).getInt("MessageStauts");
									if(MessageStauts == 0 ){

										editor.putString("messageList", jsonObject.getString("Data")).commit();
										break;
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					//获取优惠券列表
					String userName = PerfUtils.loadUserName(activity);
					if(userName!=null) {
						String url = InvokerBase.makeUrl("api/user/getCouponList?username=")+Uri.encode(userName);

						String result=HttpConn.GetContent(url);

						if(result!=null) {
							try {
								JSONObject jsonObject=new JSONObject(result);
								if(jsonObject.getInt("Success")==1){
									String str=jsonObject.getString("Data");
									JSONArray jsonArrayCoupon=new JSONArray(str);
									int len=jsonArrayCoupon.length();
									// An empty coupon array leaves the coupon key null and
									// AllIsUsed true.
									if(len>0) {
										editor.putString("coupon", str).commit();

										for(int i=0;i<len;i++){
											Boolean IsUsed=jsonArrayCoupon.getJSONObject(i).getBoolean("IsUsed");
											String  StartTime=jsonArrayCoupon.getJSONObject(i).getString("StartTime");
											String  EndTime=jsonArrayCoupon.getJSONObject(i).getString("EndTime");
											// Times are parsed in the device's default time zone.
											SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
											Long lStartTime=sdf.parse(StartTime).getTime();
											Long lEndTime=sdf.parse(EndTime).getTime();
											Long currTime=new Date().getTime();

											// AllIsUsed becomes false at the first unused coupon
											// whose window strictly contains the current time; a
											// time equal to StartTime or EndTime counts as
											// outside.
											if(currTime>lStartTime&&currTime<lEndTime){
												if(IsUsed==false){
													editor.putBoolean("AllIsUsed", false).commit();
													break;
												}
											}

										}
									}
								}
							} catch (JSONException e) {
								// A bad entry ends the loop, so the coupon list may already be
								// stored while AllIsUsed is still true.
								e.printStackTrace();
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}).start();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if(TextUtils.isEmpty(mQuery))
			inflater.inflate(R.menu.search, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		if(item.getItemId() == R.id.action_search) {
			Activity activity = getActivity();
			// The search pane opens only under a BaseActivity, but the item is consumed either
			// way.
			if (activity instanceof BaseActivity) {
				BaseActivity baseActivity = (BaseActivity) activity;
				baseActivity.openSearchPane();
			}
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_yuzhan,container,false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPtrClassicFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.fragment_rotate_header_with_view_group_frame);
		mRecyclerView=(LoadMoreRecyclerView) view.findViewById(R.id.recyclerview);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		mRecyclerView.setAdapter(mCustomAdapter);
		mRecyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				mLoadingMore = true;
				loadMoreAction();
			}
		});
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

		// Posted so the refresh starts after the layout is attached; the runnable checks for null
		// because it runs later.
		if(mLoading){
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

	private ArrayList<Sobject> createTextDataArray(String[] data){
		ArrayList<Sobject> arrayList=new ArrayList<Sobject>();
		if(data!=null){
			for(int i=0;i<data.length;++i){
				Sobject sobject=new Sobject();

				sobject.ObjectName=data[i];
				arrayList.add(sobject);
			}
		}
		return arrayList;
	}

	private void loadMoreAction(){
		mLoading=true;
		// Turns auto load-more off until the result arrives, so no second page is asked for
		// meanwhile.
		mRecyclerView.setAutoLoadMoreEnable(!mLoading); // false
		// The false flag routes this result to onLoadMoreResult.
		Invoker.getSobjectList(new WeakQuerySobjectCallBack(this, false), null, "-1", "", pageSize, pageNum, "0", mQuery);
	}

	private void reloadAction(){
		// Cancels the load-more state, so pull-to-refresh is re-enabled on the next line.
		mLoadingMore=false;
		pageNum=1;
		// Auto load-more stays off until the reload's result, so no page is asked for meanwhile.
		mLoading=true;
		mRecyclerView.setAutoLoadMoreEnable(!mLoading);
		mPtrClassicFrameLayout.setEnabled(!mLoadingMore);
		Invoker.getSobjectList(new WeakQuerySobjectCallBack(this, true), null, "-1", "", pageSize, pageNum, "0", mQuery);
	}

	/**
	 * Clears mLoading in both outcomes and ends the refresh animation. On failure the old items
	 * stay and auto load-more stays off, since reloadAction turned it off.
	 */
	private void onReloadResult(InvokerBase.Result<PagerResult<Sobject>> result){
		mLoading=false;
		if(result.succeeded()){
			// 更改adapter的数据
			mRecyclerView.removeAll();
			mCustomAdapter.setData(result.getData().items);
			mRecyclerView.setAutoLoadMoreEnable(result.getData().hasMore());
			if(result.getData().hasMore()){
				// Advanced only when more pages exist: after page 1 with more, pageNum becomes 2.
				pageNum++;
			}
		}
		else{
			displayMessage(result.getMessage());
		}

		mRecyclerView.notifyDataSetChanged();
		mPtrClassicFrameLayout.refreshComplete();
	}

	/**
	 * Appends items and re-enables pull-to-refresh. When no pages remain, or the request failed,
	 * auto load is switched off and notifyMoreFinish(false) ends paging.
	 */
	private void onLoadMoreResult(InvokerBase.Result<PagerResult<Sobject>> result){
		mLoading=false;
		mLoadingMore=false;
		mPtrClassicFrameLayout.setEnabled(!mLoadingMore);

		if(result.succeeded()){
			// 更改adapter的数据
			mCustomAdapter.addDatas(result.getData().items);

		}
		else{
			displayMessage(result.getMessage());
		}

		// For example, page 2 with more advances pageNum to 3 and keeps auto load enabled. A
		// failure or a last page leaves pageNum unchanged.
		if(result.succeeded() && result.getData().hasMore()){
			pageNum++;
			mRecyclerView.setAutoLoadMoreEnable(true);
			mRecyclerView.notifyDataSetChanged();
		}
		else{
			mRecyclerView.setAutoLoadMoreEnable(false);
			mRecyclerView.notifyMoreFinish(false);
		}

		mPtrClassicFrameLayout.refreshComplete();
	}

	/**
	 * Keeps its own list, filled by copying the given items, then replaced by setData or extended
	 * by addDatas.
	 */
	public static class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder> {
		private int screenWidth;
		private ArrayList<Sobject> mDataSet=new ArrayList<>();
		private Context mContext;
		public CustomAdapter(Context context, ArrayList<Sobject> dataset) {
			mContext = context;
            mDataSet.addAll(dataset);
		}

		@Override
		public CustomAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.yuzhan_recycleritem, parent, false);
			return new CustomAdapter.ViewHolder(v);
		}

		@Override
		public void onBindViewHolder(final ViewHolder holder, final int position) {
			final Sobject itemdata=mDataSet.get(position);
			// With author "A" and name "B" the title is 【A】B; a missing part becomes empty, as in
			// 【】B.
			String title = String.format("【%s】%s",
					TextUtils.isEmpty(mDataSet.get(position).ObjectAuthor) ? "" : mDataSet.get(position).ObjectAuthor,
					TextUtils.isEmpty(mDataSet.get(position).ObjectName) ? "" : mDataSet.get(position).ObjectName);
			holder.mTitleText.setText(title);
			holder.mStatusText.setText(App.getInstance().getTradingType(mDataSet.get(position).TradeType));
			holder.mText1.setText(mContext.getResources().getString(R.string.producthint3,
					String.format("%.2f",mDataSet.get(position).FloorPrice)));
			holder.mPrice1Text.setText(mContext.getString(R.string.auctionbegintime_pre,itemdata.AuctionBeginTime));
			if(TextUtils.isEmpty(itemdata.ObjectIcon)){
				// Cancels any pending load on this recycled view, so an earlier item's image
				// cannot replace the placeholder.
				ImageLoader.getInstance().cancelDisplayTask(holder.mImageView);
				holder.mImageView.setImageResource(R.drawable.loadfail);

			}
			else{
				ImageLoader.getInstance().displayImage(itemdata.ObjectIcon, holder.mImageView,
						 new ImageLoadingListener() {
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
						 }
				);

			}


			holder.mRootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// TradeType 0 opens the LX detail screen and 1 opens the TB detail screen; any
					// other value makes the tap do nothing.
					if(itemdata.TradeType==0){
						Intent i = new Intent(mContext, LXProductDetailActivity.class);
						i.putExtra("id", itemdata.ObjectID);
						mContext.startActivity(i);
					}
					if(itemdata.TradeType==1){
						Intent i = new Intent(mContext, TBProductDetailActivity.class);
						i.putExtra("id", itemdata.ObjectID);
						mContext.startActivity(i);
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			return mDataSet == null ? 0 : mDataSet.size();
		}

		public void addDatas(List<Sobject> data) {
			if (mDataSet == null)
				mDataSet = new ArrayList<>();

               // Does not notify; onLoadMoreResult refreshes the recycler view afterwards.
               mDataSet.addAll(data);
		}

		public void setData(List<Sobject> data) {
			if (mDataSet == null)
				mDataSet = new ArrayList<>();
			else {
				mDataSet.clear();
			}
			mDataSet.addAll(data);
			// Covers only the new item count, so onReloadResult also calls notifyDataSetChanged to
			// account for a shorter list.
			notifyItemRangeChanged(0, data.size());
		}

		/**
		 * Looks up each item's child views once when it is inflated, so binding does no view
		 * searches.
		 */
		public static class ViewHolder extends RecyclerView.ViewHolder {
			private CardView mCardView;
			private LinearLayout mRootView;
			private ImageView mImageView;
			private TextView mTitleText;
			private TextView mPrice1Text;
			private TextView mPrice2Text;
			private TextView mStatusText;
			private TextView mText1;

			public ViewHolder(View itemView) {
				super(itemView);
				mCardView = (CardView) itemView.findViewById(R.id.card_view);
				mRootView = (LinearLayout) itemView.findViewById(R.id.rootview);
				mImageView = (ImageView) itemView.findViewById(R.id.image);
				mTitleText = (TextView) itemView.findViewById(R.id.title);
				mPrice1Text = (TextView) itemView.findViewById(R.id.price1);
				mPrice2Text = (TextView) itemView.findViewById(R.id.price2);
				mStatusText = (TextView) itemView.findViewById(R.id.status);
				mText1 = (TextView) itemView.findViewById(R.id.text1);
				mImageView=(ImageView)itemView.findViewById(R.id.image);
			}
		}
	}

	/**
	 * One instance per request; the reload flag picks which result handler the fragment gets.
	 */
	private static class WeakQuerySobjectCallBack extends InvokerBase.WeakResultCallback<YuZhanFragment, PagerResult<Sobject>>{

		private boolean mReload;

		public WeakQuerySobjectCallBack(YuZhanFragment obj, boolean reload) {
			super(obj);
			mReload=reload;
		}

		@Override
		protected void onResult(YuZhanFragment obj, InvokerBase.Result<PagerResult<Sobject>> result) {
			if(mReload)
				obj.onReloadResult(result);
			else
			obj.onLoadMoreResult(result);
		}
	}
}
