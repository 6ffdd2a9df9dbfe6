/*
 * A RecyclerView adapter base that owns its own list of items and leaves view creation and binding
 * to subclass hooks. It passes the hooks the whole list plus the position. setData replaces the
 * items and addDatas appends them; addDatas posts no change notification itself.
 */
package cc.mibelor.mobile.sevenpa;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public  abstract class PullCustomAdapter<T> extends RecyclerView.Adapter<PullCustomAdapter.ViewHolder>{

    private ArrayList<T> mDataSet = new ArrayList<T>();
    private Context mContext;

    /**
     * dataset must not be null, since addAll on null throws; its elements are copied into the
     * adapter's own list.
     */
    public PullCustomAdapter(Context context,ArrayList<T> dataset) {
        this.mContext = context;

        mDataSet.addAll(dataset);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return  onCreateVHolder(parent,viewType);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
         // The subclass gets the full list and must index it by position itself.
         onBindVHolder(holder,mDataSet,position);
    }

    @Override
    public int getItemCount() {
        return mDataSet == null ? 0 : mDataSet.size();
    }

    public void addDatas(List<T> data){
            if(mDataSet==null){
                mDataSet = new ArrayList<T>();
            }
        mDataSet.addAll(data);
    }

    /**
     * Clears and refills the same list object. Only positions 0 to data.size()-1 are reported as
     * changed; a change in item count is not signalled here.
     */
    public void setData(List<T> data){
        if(mDataSet==null){
            mDataSet = new ArrayList<T>();
        }else{
            mDataSet.clear();
        }
        mDataSet.addAll(data);
        notifyItemRangeChanged(0, data.size());
    }
    public abstract ViewHolder onCreateVHolder( ViewGroup parent, int viewType) ;
    public abstract void  onBindVHolder(ViewHolder holder,ArrayList<T> datas,int position) ;

    public  static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);

        }

    }


}
