/*
 * Lists coupons passed in as a JSON array string under the intent extra coupon, and marks each as
 * spent or expired by comparing it with a time saved in the setting preferences. onCreate reads
 * that time and gives it to the adapter, then setData parses the JSON into Coupon objects and
 * replaces the adapter's list. The adapter formats each coupon's dates and picks its background
 * when a row is bound.
 */
package cc.mibelor.mobile.sevenpa;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.mibelor.mobile.sevenpa.model.Coupon;
import cc.mibelor.mobile.sevenpa.widget.LoadMoreRecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponActivity extends BaseActivity {
    private CustomAdapter mCustomAdapter;
    private static final int GETLIST = 0;
    private long currentTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon);
        setShowLeftBackup(true);
        setCenterTitle("我的优惠券");
        SharedPreferences sharedPref = getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Defaults to 0 when never saved; with 0 no coupon with a parsed end time counts as
        // expired, so only used ones get the off background.
        currentTime = sharedPref.getLong("currentTime",0);
        LoadMoreRecyclerView mRecyclerView = (LoadMoreRecyclerView)findViewById(R.id.lv_coupon);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mCustomAdapter = new CustomAdapter(this,new ArrayList<Coupon>(),currentTime);
        mRecyclerView.setAdapter(mCustomAdapter);
        setData();
    }

    /**
     * A missing extra leaves the list empty. A missing key or wrong type in any entry throws
     * JSONException and drops the whole list, so the adapter also stays empty.
     */
    private void setData(){
        String data = getIntent().getStringExtra("coupon");
        if(data != null){
            try {
                List<Coupon> coupons = new ArrayList<>();
                JSONArray array = new JSONArray(data);
                for(int i = 0;i < array.length();i++){
                    JSONObject object = array.getJSONObject(i);
                    Coupon coupon = new Coupon();
                    coupon.setUserName(object.getString("UserName"));
                    coupon.setMoney(object.getDouble("Money"));
                    coupon.setStartTime(object.getString("StartTime"));
                    coupon.setEndTime(object.getString("EndTime"));
                    coupon.setUsed(object.getBoolean("IsUsed"));
                    coupons.add(coupon);
                }
                // setData notifies only a range, and this full refresh also covers rows that
                // disappear when the new list is shorter.
                mCustomAdapter.setData(coupons);
                mCustomAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder> {
        private ArrayList<Coupon> mDataSet = new ArrayList<>();
        private Context mContext;
        private int screenWidth;
        /**
         * Milliseconds compared with each coupon's end time to decide expiry; fixed when the
         * adapter is built.
         */
        private long currentTime;

        public CustomAdapter(Context context, ArrayList<Coupon> dataset, long currentTime) {
            mContext = context;
            mDataSet.addAll(dataset);
            this.currentTime = currentTime;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.coupon_item, parent, false);
            return new ViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Dates arrive as yyyy-MM-dd HH:mm:ss and are shown as yyyy-MM-dd. If parsing fails,
            // the strings not yet converted are shown as received and lendTime stays 0, so any
            // positive currentTime marks the coupon expired.
            Coupon coupon = mDataSet.get(position);
            int back_id = R.drawable.coupon_no;
            long lendTime = 0;
            Calendar c = Calendar.getInstance();
            String startTime = "",endTime = "";
            try {
                startTime = coupon.getStartTime();
                endTime = coupon.getEndTime();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");

                c.setTime(sdf.parse(startTime));
                startTime = sdf2.format(c.getTime());

                c.setTime(sdf.parse(endTime));
                lendTime = c.getTimeInMillis();
                endTime = sdf2.format(c.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if(coupon.getUsed()){
                back_id = R.drawable.coupon_off;
            }else{
                // A coupon is expired when the saved time is later than its end time in
                // milliseconds; equal times still count as valid.
                if(currentTime > lendTime){
                    back_id = R.drawable.coupon_off;
                }
            }
            holder.iv_coupon_item.setBackgroundResource(back_id);
            // The int cast truncates, so a Money of 9.99 shows as 9.
            holder.tv_coupon_money.setText(""+(int)coupon.getMoney());
            holder.tv_coupon_title.setText("优惠券");
            holder.tv_coupon_period.setText("有效期:"+startTime+"至"+endTime);
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return mDataSet == null ? 0 : mDataSet.size();
        }

        /**
         * Appends without notifying, so the caller has to trigger a refresh.
         */
        public void addDatas(List<Coupon> data) {
            if (mDataSet == null) {
                mDataSet = new ArrayList<>();
            }
            mDataSet.addAll(data);
        }

        public void setData(List<Coupon> data) {
            if (mDataSet == null) {
                mDataSet = new ArrayList<>();
            } else {
                mDataSet.clear();
            }
            mDataSet.addAll(data);
            // Only positions 0 to data.size()-1 are notified as changed; CouponActivity follows
            // with notifyDataSetChanged for a full refresh.
            notifyItemRangeChanged(0,data.size());
        }

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public static class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView iv_coupon_item;
            private TextView tv_coupon_money;
            private TextView tv_coupon_title;
            private TextView tv_coupon_period;

            /**
             * Looks up the four child views once per holder, so binding only has to set values.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                iv_coupon_item = (ImageView) itemView.findViewById(R.id.iv_coupon_item);
                tv_coupon_money = (TextView) itemView.findViewById(R.id.tv_coupon_money);
                tv_coupon_title = (TextView) itemView.findViewById(R.id.tv_coupon_title);
                tv_coupon_period = (TextView) itemView.findViewById(R.id.tv_coupon_period);
            }

        }
    }
}
