package cc.mibelor.mobile.sevenpa.widget;

import android.support.v7.widget.RecyclerView;

/**
 * Listener for manual initiation of a drag.
 */
public interface OnStartDragListener {
    /**
     * Starts a drag on the given holder right away.
     */
    public void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
