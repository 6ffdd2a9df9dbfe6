/*
 * Lists the user's collected items in a PullBaseFragment, paging through Invoker.getMyCollectList.
 * The weak callback is flagged true for a reload and false for a load-more. Each row shows the
 * item's name, a category name that SessionInfo looks up from ObjectType, a status text from App,
 * and an icon. Tapping a row opens one of two detail screens chosen by the item's type, passing
 * ObjectID as the "id" extra.
 */
package cc.mibelor.mobile.sevenpa;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.mibelor.mobile.sevenpa.api.Invoker;
import cc.mibelor.mobile.sevenpa.model.CollectsItem;
import cc.mibelor.mobile.sevenpa.model.SessionInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyCollectListFragment extends PullBaseFragment {

	public static MyCollectListFragment getInstance() {
		return new MyCollectListFragment();
	}

	@Override
	public PullCustomAdapter onCreatePullCustomAdapter() {
		PullCustomAdapter<CollectsItem> adapter = new PullCustomAdapter<CollectsItem>(getActivity(), new ArrayList<CollectsItem>()) {

			@Override
			public PullCustomAdapter.ViewHolder onCreateVHolder(ViewGroup parent, int viewType) {
				View v = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_mycollect, parent, false);
				return new CustomViewHolder(v);
			}

			@Override
			public void onBindVHolder(PullCustomAdapter.ViewHolder holder, final ArrayList<CollectsItem> datas, final int position) {
				// Rows whose holder is not a CustomViewHolder get no text, image or click
				// listener.
				if (holder instanceof CustomViewHolder) {
					CustomViewHolder customHolder = (CustomViewHolder)holder;
					customHolder.mTitleText.setText(datas.get(position).ObjectName);
					customHolder.mCategoryText.setText(SessionInfo.getInstance().getCategoryName(datas.get(position).ObjectType));

					customHolder.mText.setText(App.getInstance().getObjectStatus(datas.get(position).status));
					// The image is requested only for a non-empty ObjectIcon. Otherwise the image
					// view shows the layout's loading image.
					if (!TextUtils.isEmpty(datas.get(position).ObjectIcon)) {
						ImageLoader.getInstance().displayImage(datas.get(position).ObjectIcon, customHolder.imageView);
					} else {
						customHolder.imageView.setImageResource(R.drawable.loading);
					}
					// The listener reads datas at the captured position when the row is tapped,
					// not when it is bound.
					customHolder.rootView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Type 0 and type 1 each open their own detail screen; any other type
							// opens nothing.
							if (datas.get(position).type == 0) {
								//产品详情Activity
								Intent i = new Intent(getActivity(), LXProductDetailActivity.class);
								i.putExtra("id", datas.get(position).ObjectID);
								startActivity(i);
							}

							if (datas.get(position).type == 1) {
								//个人淘宝店铺产品详情Activity
								Intent i = new Intent(getActivity(), TBProductDetailActivity.class);
								i.putExtra("id", datas.get(position).ObjectID);
								startActivity(i);
							}
						}
					});
				}
			}

		};
		return adapter;
	}

	@Override
	public void onLoadMoreAction(int pageNum, int pageSize) {
		// Invoker takes the page size before the page number, with null as the second argument.
		Invoker.getMyCollectList(new PullBaseFragment.WeakQueryBaseCallBack<>(this, false), null, pageSize, pageNum);
	}

	@Override
	public void onReloadAction(int pageNum, int pageSize) {
		Invoker.getMyCollectList(new PullBaseFragment.WeakQueryBaseCallBack<>(this, true), null, pageSize, pageNum);
	}

	/**
	 * imageView has package access, unlike the other views, which are private.
	 */
	public class CustomViewHolder extends PullCustomAdapter.ViewHolder {
		private TextView mTitleText;
		private TextView mText;
		private LinearLayout rootView;
		ImageView imageView;
		private TextView mCategoryText;

		public CustomViewHolder(View itemView) {
			super(itemView);
			mTitleText = (TextView)itemView.findViewById(R.id.title);
			mText = (TextView)itemView.findViewById(R.id.status);
			rootView = (LinearLayout) itemView.findViewById(R.id.rootview);
			imageView = (ImageView)itemView.findViewById(R.id.image);
			mCategoryText = (TextView) itemView.findViewById(R.id.categorytext);
		}
	}

}
