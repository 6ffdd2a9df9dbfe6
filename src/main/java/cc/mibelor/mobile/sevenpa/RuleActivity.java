/*
 * Shows rule text in a web view fragment, first from the copy cached in preferences and then from
 * a fresh server fetch. loadDatas renders any cached text at once and starts Invoker.getMobInfo.
 * WeakGetMobInfoCallBack forwards the answer to onGetMobInfoResult, which replaces the text and
 * caches it along with five other server strings. An error is shown only when no rule text is on
 * hand, so a cached copy stays visible when the fetch fails.
 */
package cc.mibelor.mobile.sevenpa;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cc.mibelor.mobile.sevenpa.api.Invoker;
import cc.mibelor.mobile.sevenpa.api.InvokerBase;
import cc.mibelor.mobile.sevenpa.api.PerfUtils;
import cc.mibelor.mobile.sevenpa.model.MobInfo;

public class RuleActivity extends BaseActivity {

    String MobileForRule;
    WebViewFragment webViewFragment;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pullbase);
        setCenterTitle(R.string.detailrulenote);
        // The fragment must exist before loadDatas runs, because both the cached path and the
        // result handler call into it.
        webViewFragment = WebViewFragment.getInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentview,webViewFragment).commit();
        loadDatas();
    }

    private void loadDatas() {
        MobileForRule = PerfUtils.getStringInfo(this,"MobileForRule");
        if(!TextUtils.isEmpty(MobileForRule)){
            webViewFragment.refreshRechText(MobileForRule);
        }
        Invoker.getMobInfo(new WeakGetMobInfoCallBack(this),null);
    }

    void onGetMobInfoResult(InvokerBase.Result<MobInfo> result){
        if(result.succeeded()){
            if(result.getData() != null){
                MobileForRule= result.getData().MobileForRule;
                if(!TextUtils.isEmpty(MobileForRule)){
                    webViewFragment.refreshRechText(MobileForRule);
                }
                // All six values are saved as the server returned them, whether or not the rule
                // text was empty.
                PerfUtils.saveStringInfo(this,"MobileForRule",result.getData().MobileForRule);
                PerfUtils.saveStringInfo(this,"MobileForAbout",result.getData().MobileForAbout);
                PerfUtils.saveStringInfo(this,"MobileForHelp",result.getData().MobileForHelp);
                PerfUtils.saveStringInfo(this,"MobileContactTel",result.getData().MobileContactTel);
                PerfUtils.saveStringInfo(this,"SupplierOrgJson",result.getData().SupplierOrgJson);
                PerfUtils.saveStringInfo(this,"RegProtect",result.getData().RegProtect);
            }
        }else{
            if(TextUtils.isEmpty(MobileForRule)){
                webViewFragment.onFaile(result.getMessage());
            }
        }
    }

    /**
     * onResult passes the result on to the activity given as obj.
     */
    static class WeakGetMobInfoCallBack extends InvokerBase.WeakResultCallback<RuleActivity,MobInfo>{

        public WeakGetMobInfoCallBack(RuleActivity obj) {
            super(obj);
        }

        @Override
        protected void onResult(RuleActivity obj, InvokerBase.Result<MobInfo> result) {
            obj.onGetMobInfoResult(result);
        }
    }
}
