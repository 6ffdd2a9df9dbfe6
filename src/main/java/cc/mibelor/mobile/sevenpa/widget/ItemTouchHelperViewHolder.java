package cc.mibelor.mobile.sevenpa.widget;

/**
 * Interface to notify an item ViewHolder of relevant callbacks from {@link
 * ItemTouchHelper.Callback}.
 */
public interface ItemTouchHelperViewHolder {
    /**
     * Paired with onItemClear, which should undo what this sets.
     */
    void onItemSelected();
    void onItemClear();
}
