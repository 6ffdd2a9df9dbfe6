/*
 * Hosts one search results list chosen by the "index" extra and passes it the "query" extra. Two
 * of the list types also get the "Category" extra, whose name becomes the title.
 */
package cc.mibelor.mobile.sevenpa;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cc.mibelor.mobile.sevenpa.model.Category;

public class SearchListActivity extends BaseActivity {

    Category mCategory = null;
    int mType = -1;
    String mQuery;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowLeftBackup(true);
        setContentView(R.layout.activity_searchlist);
        if(getIntent() != null){
            mCategory = getIntent().getParcelableExtra("Category");
            mType = getIntent().getIntExtra("index",-1);
            mQuery = getIntent().getStringExtra("query");
        }
        // The title is blank when no category was passed or the category has no name.
        setCenterTitle(mCategory == null || TextUtils.isEmpty(mCategory.name)?"":mCategory.name);
        Fragment fragment = getShowFragment(mType,mQuery);
        if(fragment != null){
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentview,fragment).commit();
        }
    }

    /**
     * Maps the type to a fragment: 0 gives YuZhanFragment with the query only, and 1 and 2 give
     * HomeSubFragment and TouBiaoSubFragment with category and query. Any other value, including
     * the default -1, returns null, so onCreate adds no list.
     */
    private Fragment getShowFragment(int type,String query) {
        BaseFragment fragment = null;
        switch (type){
            case 0:
                fragment = YuZhanFragment.newInstance(query);
                break;
            case 1:
                fragment = HomeSubFragment.newInstance(mCategory,query);
                break;
            case 2:
                fragment = TouBiaoSubFragment.newInstance(mCategory,query);
                break;
            default:
                break;
        }

        return fragment;
    }



}
