/*
 * Gives fragments the same message and progress helpers by forwarding to the host BaseActivity;
 * each call does nothing when the fragment has no host or the host is not a BaseActivity. Progress
 * dialogs go into this fragment's child fragment manager, so dismissProgress here finds only
 * dialogs this fragment showed.
 */
package cc.mibelor.mobile.sevenpa;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    protected void displayMessage(int messageId) {
        Activity activity = this.getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).displayMessage(messageId);
        }
    }

    protected void displayMessage(String message) {
        Activity activity = this.getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).displayMessage(message);
        }
    }

    protected void displayProgress(int messageId, int invokerKey) {
        Activity activity = this.getActivity();
        if (activity instanceof BaseActivity) {
            // This overload is always cancelable with no title, so cancelling the dialog aborts
            // the request under invokerKey.
            displayProgress(null, activity.getString(messageId), true, invokerKey);
        }
    }

    protected void displayProgress(String title, String message, boolean cancelable, int invokerKey) {
        Activity activity = this.getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).displayProgress(getChildFragmentManager(), title, message, cancelable, invokerKey);
        }
    }

    protected void dismissProgress() {
        Activity activity = this.getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissProgress(getChildFragmentManager());
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }
}
