/*
 * Stops the parent set through setParentView from taking over touches on the banner. On every
 * action except ACTION_UP, the dispatch, intercept and touch handlers each ask that parent not to
 * intercept before passing the event to the base banner. Without a parent the banner behaves like
 * the base class.
 */
package cc.mibelor.mobile.sevenpa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.bigkoo.convenientbanner.ConvenientBanner;

public class CusConvenientBanner<T> extends ConvenientBanner {

    private ViewGroup mParentView;


    /**
     * Must be set before touches arrive to take effect. Passing null turns the behaviour off.
     */
    public void setParentView(ViewGroup view)
    {
        mParentView = view;
    }

    public CusConvenientBanner(Context context) {
        super(context);
    }

    public CusConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
            if(mParentView!=null) {
                // The raw action is compared, so only a plain ACTION_UP is skipped. CANCEL, MOVE
                // and the other actions all renew the request.
                if (ev.getAction() != MotionEvent.ACTION_UP) {
                    mParentView.requestDisallowInterceptTouchEvent(true);
                }
            }
        return super.dispatchTouchEvent(ev);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if(mParentView!=null) {
            if (ev.getAction() != MotionEvent.ACTION_UP) {
                mParentView.requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.onTouchEvent(ev);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if(mParentView!=null) {
            if (ev.getAction() != MotionEvent.ACTION_UP) {
                mParentView.requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.onInterceptTouchEvent(ev);

    }

}
