package cc.mibelor.mobile.sevenpa;

import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Refreshes only when the content can be pulled down and the screen's own check allows it.
 */
public abstract class PtrDefaultHandler extends in.srain.cube.views.ptr.PtrDefaultHandler {

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return super.checkCanDoRefresh(frame, content, header) && checkCanDoRefresh2();
    }

    public abstract boolean checkCanDoRefresh2();
}
