/*
 * Provides the paged list of the user's messages to the pull-to-refresh base fragment. It builds
 * the adapter that binds each Message row, and turns the reload and load-more actions into Invoker
 * calls whose callback is flagged true for reload and false for load-more. Tapping a row opens
 * MyMessageDetailActivity for that message, and coming back from it reloads the list.
 */
package cc.mibelor.mobile.sevenpa;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.mibelor.mobile.sevenpa.api.Invoker;
import cc.mibelor.mobile.sevenpa.model.Message;

import java.util.ArrayList;

public class MyMessageListFragment extends PullBaseFragment {

	public static MyMessageListFragment getInstance() {
		return new MyMessageListFragment();
	}

	@Override
	public PullCustomAdapter onCreatePullCustomAdapter() {
		PullCustomAdapter<Message> adapter = new PullCustomAdapter<Message>(getActivity(), new ArrayList<Message>()) {

			@Override
			public void onBindVHolder(ViewHolder holder, final ArrayList<Message> datas, final int position) {
				if (holder instanceof CustomViewHolder) {
					CustomViewHolder customHolder = (CustomViewHolder) holder;
					customHolder.mTitleText.setText(datas.get(position).MessageContent);
					customHolder.mDateText.setText(datas.get(position).AddTime);
					// MessageStauts 0 gets the "未读" label; any other value gets "已读", each with
					// its own colour.
					if(datas.get(position).MessageStauts == 0){
						customHolder.mStatusText.setTextColor(Color.parseColor("#FE2933"));
						customHolder.mStatusText.setText("未读");
					}else {
						customHolder.mStatusText.setTextColor(Color.parseColor("#929497"));
						customHolder.mStatusText.setText("已读");
					}

					// The listener is set again on every bind because holders are reused; it
					// captures this bind's datas list and position.
					customHolder.view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
								Intent intent = new Intent(getActivity(), MyMessageDetailActivity.class);
								intent.putExtra("MessageID", datas.get(position).MessageID);
								// Started from the fragment rather than its activity, so the
								// result comes back to this fragment's onActivityResult.
								startActivityForResult(intent, MyMessageDetailActivity.REQUESTCODE);
						}
					});
				}

			}

			@Override
			public ViewHolder onCreateVHolder(ViewGroup parent, int viewType) {
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mymessagelist, parent, false);
				return new CustomViewHolder(v);
			}
		};
		return adapter;
	}

	@Override
	public void onLoadMoreAction(int pageNum, int pageSize) {
		// Invoker takes pageSize before pageNum; the false flag marks this reply as a load-more
		// rather than a reload.
		Invoker.getMymessagesList(new WeakQueryBaseCallBack<Message>(this, false), null, pageSize,pageNum);
	}

	@Override
	public void onReloadAction(int pageNum, int pageSize) {
		Invoker.getMymessagesList(new WeakQueryBaseCallBack<Message>(this, true), null, pageSize,pageNum);
	}

	/**
	 * Holds the row's root layout, which takes the click listener, and the three text views filled
	 * in onBindVHolder.
	 */
	public class CustomViewHolder extends PullCustomAdapter.ViewHolder {
		private LinearLayout view;
		private TextView mTitleText;
		private TextView mDateText;
		private TextView mStatusText;
		public CustomViewHolder(View itemView) {
			super(itemView);
			view = (LinearLayout) itemView.findViewById(R.id.rootview);
			mTitleText = (TextView) itemView.findViewById(R.id.title);
			mDateText = (TextView) itemView.findViewById(R.id.date);
			mStatusText = (TextView) itemView.findViewById(R.id.status);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads whenever the detail screen returns, whatever its resultCode, so the list is
		// fetched again after every visit.
		if(requestCode == MyMessageDetailActivity.REQUESTCODE){
			this.autoReload();
		}
	}
}
