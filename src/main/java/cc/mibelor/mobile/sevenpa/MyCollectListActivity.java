/*
 * Gives PullBaseActivity a MyCollectListFragment and the user_attentionlists string as its centre
 * title.
 */
package cc.mibelor.mobile.sevenpa;

public class MyCollectListActivity extends PullBaseActivity {
	@Override
	public String getDisplayCenterTitle() {
		return getString(R.string.user_attentionlists);
	}

	@Override
	public PullBaseFragment createPullFragment() {
		return MyCollectListFragment.getInstance();
	}

}
