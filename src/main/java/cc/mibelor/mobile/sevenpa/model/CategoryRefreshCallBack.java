/*
 * Callback interface with one method that takes no arguments and returns nothing.
 */
package cc.mibelor.mobile.sevenpa.model;

/**
 * 刷新分类
 */
public interface CategoryRefreshCallBack {
    public void onRefresh();
}
