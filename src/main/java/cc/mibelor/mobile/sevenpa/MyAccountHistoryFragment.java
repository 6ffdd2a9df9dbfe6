/*
 * Lists account history entries in a pull-to-refresh fragment whose paging is handled by
 * PullBaseFragment. The base class gets its adapter from onCreatePullCustomAdapter, then calls
 * onReloadAction or onLoadMoreAction with a page number and page size. Both actions request the
 * same Invoker.getAccountHistoryList query and differ only in the flag passed to the weak
 * callback: true for a reload, false for a load-more. Each row shows the entry's remarks, its time
 * and a signed amount.
 */
package cc.mibelor.mobile.sevenpa;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.mibelor.mobile.sevenpa.api.Invoker;
import cc.mibelor.mobile.sevenpa.model.AccountHistory;

import java.util.ArrayList;

public class MyAccountHistoryFragment extends PullBaseFragment {

	public static MyAccountHistoryFragment getInstance() {
		return new MyAccountHistoryFragment();
	}

	@Override
	public PullCustomAdapter onCreatePullCustomAdapter() {
		PullCustomAdapter<AccountHistory> adapter = new PullCustomAdapter<AccountHistory>(getActivity(), new ArrayList<AccountHistory>()) {

			@Override
			public PullCustomAdapter.ViewHolder onCreateVHolder(ViewGroup parent, int viewType) {
				View v = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_myaccounthistory, parent, false);
				return new CustomViewHolder(v);
			}

			@Override
			public void onBindVHolder(PullCustomAdapter.ViewHolder holder, ArrayList<AccountHistory> datas, int position) {
				// Rows whose holder is not a CustomViewHolder are left unbound.
				if (holder instanceof CustomViewHolder) {
					CustomViewHolder customHolder = (CustomViewHolder)holder;
					customHolder.mTitleText.setText(datas.get(position).Remarks);
					customHolder.mDateText.setText(datas.get(position).AddTime);
					String pre;
					// ChangeType 0 gives a "-￥" prefix and a blue title, and any other value gives
					// "+￥" and a red title. For example, Amount 12.5 with ChangeType 0 shows
					// "-￥12.5".
					if (datas.get(position).ChangeType == 0) {
						pre = "-￥";
						customHolder.mTitleText.setTextColor(Color.parseColor("#22AEEE"));
					} else {
						pre = "+￥";
						customHolder.mTitleText.setTextColor(Color.parseColor("#FF7E7E"));
					}
					customHolder.mPriceText.setText(pre + datas.get(position).Amount);
				}
			}
		};
		return adapter;
	}

	@Override
	public void onLoadMoreAction(int pageNum, int pageSize) {
		// Invoker takes the page size before the page number, with null as the second argument.
		Invoker.getAccountHistoryList(new PullBaseFragment.WeakQueryBaseCallBack<>(this, false), null, pageSize, pageNum);
	}

	@Override
	public void onReloadAction(int pageNum, int pageSize) {
		Invoker.getAccountHistoryList(new PullBaseFragment.WeakQueryBaseCallBack<>(this, true), null, pageSize, pageNum);
	}



	/**
	 * An inner class, so each holder keeps a reference to the fragment that created it.
	 */
	public class CustomViewHolder extends PullCustomAdapter.ViewHolder {
		private LinearLayout view;
		private TextView mTitleText;
		private TextView mDateText;
		private TextView mPriceText;

		public CustomViewHolder(View itemView) {
			super(itemView);
			view = (LinearLayout)itemView.findViewById(R.id.rootview);
			mTitleText = (TextView)itemView.findViewById(R.id.title);
			mDateText = (TextView)itemView.findViewById(R.id.date);
			mPriceText = (TextView)itemView.findViewById(R.id.price);
		}
	}

}
