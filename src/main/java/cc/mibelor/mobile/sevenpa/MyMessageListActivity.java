/*
 * Titles the screen with the user_messages string and hands the pulled list to a new
 * MyMessageListFragment.
 */
package cc.mibelor.mobile.sevenpa;

public class MyMessageListActivity extends PullBaseActivity {

    @Override
    public String getDisplayCenterTitle() {
        return getString(R.string.user_messages);
    }

    @Override
    public PullBaseFragment createPullFragment() {
        return MyMessageListFragment.getInstance();
    }
}
