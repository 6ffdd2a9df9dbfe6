package cc.mibelor.mobile.sevenpa;

/**
 * Fills in the title and the list fragment that PullBaseActivity asks its subclasses for.
 */
public class MyAccountHistoryActivity extends PullBaseActivity {

    @Override
    public String getDisplayCenterTitle() {
        return this.getString(R.string.acountrecord);
    }

    @Override
    public PullBaseFragment createPullFragment() {
        return MyAccountHistoryFragment.getInstance();
    }
}
