/*
 * Base activity that sets up the toolbar on every setContentView and offers a search pane with an
 * animated search bar, toast and progress-dialog helpers, and a favorite action. setupSearchPane
 * must run before the open and close methods that use its views unguarded. Opening and closing
 * animate the bar, then finish in openSearchPaneAE or closeSearchPaneAE. Progress dialogs are
 * DialogFragments looked up by a fixed tag, so displayProgress and dismissProgress must use the
 * same FragmentManager. Subclasses override the empty hooks for query submits, favorite results
 * and cancelled progress.
 */
package cc.mibelor.mobile.sevenpa;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import cc.mibelor.mobile.sevenpa.api.Invoker;
import cc.mibelor.mobile.sevenpa.api.InvokerBase;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class BaseActivity extends AppCompatActivity {

    /**
     * Tag under which every progress dialog is shown and later looked up for dismissal.
     */
    private static final String TAG_PROGRESS_DIALOG = "progressDialog";
    private static final String TAG_MESSAGE_DIALOG = "messageDialog";

    /**
     * Looked up in setupSearchPane and null until it runs; mTabArea may also stay null when the
     * layout lacks it, which hideTabArea and showTabArea check for.
     */
    private View mSearchBar,mTabArea;
    private View mSearchPane;
    private View mMainPane;
    private SearchView mSearchView;

    /**
     * Last toast shown, kept so the next message can cancel it instead of queuing behind it.
     */
    private Toast mToast;

    /**
     * Read by setActionBar during setContentView, so a subclass must change it before calling
     * setContentView for it to take effect.
     */
    private boolean showLeftBackup = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        setActionBar();
    }

    protected void setupSearchPane() {
        mTabArea = findViewById(R.id.tabArea);
        mMainPane = findViewById(R.id.main_pane);
        mSearchPane = findViewById(R.id.search_pane);
        mSearchBar = findViewById(R.id.search_bar);
        mSearchView = (SearchView) findViewById(R.id.search_view);
        // The suggestion dropdown is anchored to the whole search bar rather than to the text
        // field, and its size is fitted again on every layout of the bar.
        final AutoCompleteTextView actv = findACTV(mSearchView);
        if (actv != null) {
            actv.setDropDownAnchor(R.id.search_bar);
            // View.addOnLayoutChangeListener exists only from API 11; older devices fall back to a
            // global layout listener, which fires on any layout pass in the tree.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                addOnLayoutChangeListenerToDropDownAnchorSDK11(actv);
            } else {
                addOnLayoutChangeListenerToDropDownAnchorBase(actv);
            }
        }
        // Tapping the pane outside the bar dismisses it.
        mSearchPane.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearchPane();
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The pane is closed before the subclass hook runs; returning true tells
                // SearchView the submit is handled, so it does no default search handling of its
                // own.
                closeSearchPane();
                onQueryTextSubmitAction(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to SearchView's default suggestion handling.
                return false;
            }
        });
        // Links the view to this activity's searchable configuration, which can supply
        // suggestions.
        SearchManager searchManager =
                (SearchManager) getSystemService(SEARCH_SERVICE);
        mSearchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearchPane();
            }
        });
    }

    /**
     * Empty hook that subclasses override to act on the submitted query.
     */
    protected void onQueryTextSubmitAction(String query) {}

    /**
     * Lets a subclass's back handling close an open pane first; returns true only when the pane
     * was visible and closing began.
     */
    protected boolean checkCloseSearchPane(){
        boolean closed = false;
        if(mSearchPane.getVisibility()== View.VISIBLE) {
            closeSearchPane();
            closed = true;
        }
        return closed;
    }

    /**
     * Only focuses the search field, without showing or animating the pane.
     */
    public void openSearchPaneAE(){
        mSearchView.requestFocus();
    }

    public void closeSearchPane() {
        // The null check makes this a no-op when setupSearchPane never ran or the pane is already
        // hidden.
        if (mSearchPane != null && mSearchPane.getVisibility() == View.VISIBLE) {
            mSearchView.clearFocus();
            showTabArea();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // get the center for the clipping circle
                int cy = mSearchBar.getHeight() / 2;
                // With cy as half the height, the center sits half a height in from the right
                // edge; e.g. a 1000x100 bar gives cy 50, cx 950 and radius max(1000,100)=1000,
                // enough to cover the bar from that point.
                int cx = mSearchBar.getWidth() - cy;
                // get the final radius for the clipping circle
                int finalRadius = Math.max(mSearchBar.getWidth(), mSearchBar.getHeight());
                // create the animator for this view (the end radius is zero)
                Animator ani =
                        ViewAnimationUtils.createCircularReveal(mSearchBar, cx, cy, finalRadius, 0);
                ani.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The pane is hidden only when the animation ends or is cancelled, so the
                        // main pane stays disabled while it runs.
                        closeSearchPaneAE();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        closeSearchPaneAE();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                ani.start();
            } else {
                // Before Lollipop the bar fades to transparent instead; the open path resets alpha
                // to 0 before fading in again.
                ViewPropertyAnimator.animate(mSearchBar).alpha(0).setListener(
                        new com.nineoldandroids.animation.Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                                closeSearchPaneAE();
                            }

                            @Override
                            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                                closeSearchPaneAE();
                            }

                            @Override
                            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

                            }
                        }
                );
            }
        }
    }

    /**
     * Final step of closing; re-enables the main pane that openSearchPane disabled.
     */
    public void closeSearchPaneAE(){
        mSearchPane.setVisibility(View.INVISIBLE);
        mMainPane.setEnabled(true);
    }

    public void openSearchPane() {
        // Only an INVISIBLE pane is opened, the state closeSearchPaneAE leaves; a visible or GONE
        // pane is ignored.
        if (mSearchPane.getVisibility() == View.INVISIBLE) {
            // The pane is made visible before the animation starts so the reveal or fade is seen;
            // the main pane stays disabled until closeSearchPaneAE.
            mMainPane.setEnabled(false);
            hideTabArea();
            mSearchPane.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // get the center for the clipping circle
                int cy = mSearchBar.getHeight() / 2;
                // Same geometry as in closeSearchPane, but the radius grows from 0 to cover the
                // bar.
                int cx = mSearchBar.getWidth() - cy;
                // get the final radius for the clipping circle
                int finalRadius = Math.max(mSearchBar.getWidth(), mSearchBar.getHeight());
                // create the animator for this view (the start radius is zero)
                Animator ani =
                        ViewAnimationUtils.createCircularReveal(mSearchBar, cx, cy, 0, finalRadius);
                ani.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        openSearchPaneAE();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        openSearchPaneAE();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                ani.start();
            } else {
                // Alpha is set to 0 first so the fade always starts from transparent, whatever
                // state the bar was left in.
                ViewHelper.setAlpha(mSearchBar, 0);
                ViewPropertyAnimator.animate(mSearchBar).alpha(1).setListener(
                        new com.nineoldandroids.animation.Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                                openSearchPaneAE();
                            }

                            @Override
                            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                                openSearchPaneAE();
                            }

                            @Override
                            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

                            }
                        }
                ).start();
            }
        }

    }

    /**
     * Slides the tab area down by its own height, then hides it and resets the offset so it sits
     * at its normal position when shown again.
     */
    private void hideTabArea(){
        if(mTabArea!=null){
            ViewPropertyAnimator.animate(mTabArea).
                    translationY(mTabArea.getHeight()).setListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    // End and cancel finish the same way, so an interrupted slide still leaves the
                    // area hidden and unshifted.
                    mTabArea.setVisibility(View.GONE);
                    ViewHelper.setTranslationY(mTabArea,0);
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                    mTabArea.setVisibility(View.GONE);
                    ViewHelper.setTranslationY(mTabArea,0);
                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

                }
            });
        }
    }

    private void showTabArea(){
        if(mTabArea!=null){
            // Starts one height below its resting place and slides up to 0, the reverse of
            // hideTabArea.
            ViewHelper.setTranslationY(mTabArea,mTabArea.getHeight());
            mTabArea.setVisibility(View.VISIBLE);
            ViewPropertyAnimator.animate(mTabArea).
                    translationY(0).setListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    ViewHelper.setTranslationY(mTabArea,0);
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                    ViewHelper.setTranslationY(mTabArea,0);
                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

                }
            });
        }
    }

    /**
     * Depth-first search returning the view itself if it is an AutoCompleteTextView, else the
     * first one found in child order, or null when none exists; used to reach SearchView's inner
     * text field.
     */
    protected static AutoCompleteTextView findACTV(View view) {
        AutoCompleteTextView result;
        if (view instanceof AutoCompleteTextView) {
            result = (AutoCompleteTextView) view;
        } else {
            if (view instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) view;
                for (int i = 0; i < g.getChildCount(); i++) {
                    result = findACTV(g.getChildAt(i));
                    if (result != null)
                        return result;
                }
            }
            result = null;
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void addOnLayoutChangeListenerToDropDownAnchorSDK11(final AutoCompleteTextView actv) {
        mSearchBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                adjustDropDownSizeAndPosition(actv);
            }
        });
    }

    private void addOnLayoutChangeListenerToDropDownAnchorBase(final AutoCompleteTextView actv) {
        mSearchBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustDropDownSizeAndPosition(actv);
            }
        });
    }

    /**
     * Keeps the suggestion dropdown flush with the bar's left edge, as wide as the bar, and offset
     * downward by the search_spacing dimension.
     */
    private void adjustDropDownSizeAndPosition(AutoCompleteTextView actv) {
        actv.setDropDownHorizontalOffset(0);
        actv.setDropDownWidth(mSearchBar.getWidth());
        actv.setDropDownVerticalOffset(getResources().getDimensionPixelOffset(R.dimen.search_spacing));
    }

    /**
     * Must be called before setContentView, which is when the flag is read.
     */
    protected void setShowLeftBackup(boolean show){
        showLeftBackup = show;
    }

    /**
     * Uses the layout's toolbar as action bar when present, otherwise whatever action bar exists;
     * the up arrow is enabled only while showLeftBackup is true.
     */
    protected void setActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null && showLeftBackup) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void setCenterTitle(int resid){
        String title = getString(resid);
        setCenterTitle(title);
    }

    /**
     * Does nothing when the layout has no center_title view.
     */
    protected void setCenterTitle(String title){
        TextView titletext = (TextView)findViewById(R.id.center_title);
        if (titletext!=null) {
            titletext.setText(title);
        }
    }

    /**
     * Shows a non-cancelable progress dialog, then sends the favorite request for id; the callback
     * dismisses the dialog and shows the returned text.
     */
    void onCollectAction(String id){
        displayProgress(R.string.wait_progress_message);
        Invoker.onFavoriteAction(new WeakOnCollectActionCallBack(this),
                null, id);
    }

    protected void onCollectSuccess(){

    }

    protected void onCollectFaile(){

    }

    /**
     * Static so it keeps no implicit reference to the activity; the activity reaches onResult
     * through the base callback.
     */
    static class WeakOnCollectActionCallBack extends InvokerBase.WeakResultCallback<BaseActivity, String> {

        public WeakOnCollectActionCallBack(BaseActivity obj) {
            super(obj);
        }

        @Override
        protected void onResult(BaseActivity obj, InvokerBase.Result<String> result) {
            // Dismissed first so the dialog closes on both success and failure; on success the
            // returned data string is displayed as the message.
            obj.dismissProgress();
            if (result.succeeded()) {
                obj.onCollectSuccess();
                obj.displayMessage(result.getData());
            }else{
                obj.onCollectFaile();
                obj.displayMessage(result.getMessage());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean handled;
        int id = item.getItemId();

        // The toolbar's up button behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            handled=true;
        }else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Null or empty messages are ignored; the previous toast is cancelled so the new message
     * replaces it at once.
     */
    protected void displayMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            if (mToast == null) {
                mToast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
            } else {
                mToast.cancel();
                mToast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
            }
            mToast.show();
        }
    }

    protected void displayMessage(int messageId){
        displayMessage(getString(messageId));
    }

    protected void displayProgress(int messageId){
        displayProgress(getString(messageId));
    }

    /**
     * Non-cancelable, no title, key -1; e.g. displayProgress(R.string.wait_progress_message) ends
     * here with those defaults.
     */
    protected void displayProgress(String message){
        displayProgress(null, message, false, -1);
    }

    protected void displayProgress(int messageId, int invokerKey){
        displayProgress(getString(messageId),invokerKey);
    }

    /**
     * The keyed overloads are cancelable, and the key lets cancelling abort that request.
     */
    protected void displayProgress(String message, int invokerKey){
        displayProgress(null, message, true, invokerKey);
    }

    protected void displayProgress(String title, String message, boolean cancelable, int invokerKey) {
        displayProgress(getSupportFragmentManager(), title, message, cancelable, invokerKey);
    }

    /**
     * Takes the fragment manager explicitly so BaseFragment can show the dialog in its child
     * manager.
     */
    protected void displayProgress(FragmentManager fragmentManager, String title, String message, boolean cancelable, int invokerKey) {
        ProgressFragment.newInstance(title, message, cancelable, invokerKey).show(fragmentManager, TAG_PROGRESS_DIALOG);
    }

    protected void dismissProgress() {
        dismissProgress(getSupportFragmentManager());
    }

    protected void dismissProgress(FragmentManager fragmentManager) {
        // Looks up with the same tag used by displayProgress; nothing happens if no dialog was
        // shown in this manager.
        ProgressFragment fragment = (ProgressFragment) fragmentManager.findFragmentByTag(TAG_PROGRESS_DIALOG);
        if (fragment != null) {
            // dismissAllowingStateLoss lets the dialog close even after the activity's state was
            // saved, as when a result arrives while it is in the background.
            fragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Indeterminate progress dialog whose settings live in its arguments, so they are available
     * again when the fragment is recreated.
     */
    public static class ProgressFragment extends DialogFragment {

        private static final String ARG_TITLE = "argTitle";
        private static final String ARG_MESSAGE = "argMessage";
        private static final String ARG_CANCELABLE = "argCancelable";
        private static final String ARG_INVOKER_KEY = "argInvokerKey";

        public static ProgressFragment newInstance(String title, String message, boolean cancelable, int invokerKey) {
            Bundle args = new Bundle();
            args.putString(ARG_TITLE, title);
            args.putString(ARG_MESSAGE, message);
            args.putBoolean(ARG_CANCELABLE, cancelable);
            args.putInt(ARG_INVOKER_KEY, invokerKey);
            ProgressFragment fragment = new ProgressFragment();
            fragment.setArguments(args);
            // Fragment cancelability is set to match, which governs dismissal by back press.
            fragment.setCancelable(cancelable);
            return fragment;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            String title = args.getString(ARG_TITLE);
            String message = args.getString(ARG_MESSAGE);
            boolean cancelable = args.getBoolean(ARG_CANCELABLE);
            ProgressDialog dialog = new ProgressDialog(getActivity());
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            dialog.setCancelable(cancelable);
            dialog.setIndeterminate(true);
            // Only cancelable dialogs get a Cancel button; its cancel() call leads to onCancel
            // below.
            if (cancelable) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
            }
            return dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // newInstance always stores the key, so abort receives the caller's key, -1 from the
            // non-keyed overloads.
            if (getArguments().containsKey(ARG_INVOKER_KEY)) {
                Invoker.abort(getArguments().getInt(ARG_INVOKER_KEY));
            }
            ((BaseActivity) getActivity()).onProgressCancelled();
        }

    }

    /**
     * Empty hook called after a progress dialog is cancelled.
     */
    protected void onProgressCancelled() {

    }

    protected void onMessageAction(MessageAction messageAction) {

    }

    /**
     * MessageActions names a set of dialog buttons; MessageAction names a single chosen button,
     * the value onMessageAction receives.
     */
    protected enum MessageActions {
        OK, OK_CANCEL, YES_NO, YES_NO_CANCEL
    }

    protected enum MessageAction {
        OK, CANCEL, YES, NO
    }


}
