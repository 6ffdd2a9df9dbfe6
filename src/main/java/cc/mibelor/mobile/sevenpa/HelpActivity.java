/*
 * Shows help text in a WebViewFragment. It first shows the copy saved in preferences by an earlier
 * run, then asks the server for MobInfo through Invoker. A successful reply refreshes the page and
 * stores six MobInfo text fields for later use. The reply returns through a static nested callback
 * that hands the activity to onGetMobInfoResult.
 */
package cc.mibelor.mobile.sevenpa;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cc.mibelor.mobile.sevenpa.api.Invoker;
import cc.mibelor.mobile.sevenpa.api.InvokerBase;
import cc.mibelor.mobile.sevenpa.api.PerfUtils;
import cc.mibelor.mobile.sevenpa.model.MobInfo;

public class HelpActivity extends BaseActivity {
    WebViewFragment webViewFragment;
    String MobileForHelp;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pullbase);

        // The field is set before loadDatas, because loadDatas may call refreshRechText on it
        // straight away.
        webViewFragment = WebViewFragment.getInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentview, webViewFragment).commit();
        loadDatas();
    }

    private void loadDatas() {
        // This key is written by onGetMobInfoResult, so after one successful reply the saved text
        // shows at once on every later open.
        MobileForHelp=PerfUtils.getStringInfo(this,"MobileForHelp");
        if(!TextUtils.isEmpty(MobileForHelp)) {
            webViewFragment.refreshRechText(MobileForHelp);
        }
        // The request is sent even when saved text was shown, so the saved copy is replaced by
        // current server text on each open.
        Invoker.getMobInfo(new WeakGetMobInfoCallBack(this),null);
    }

    void onGetMobInfoResult(InvokerBase.Result<MobInfo> result) {
        if (result.succeeded()) {
            if(result.getData()!=null) {
                MobileForHelp=result.getData().MobileForHelp;
                if(!TextUtils.isEmpty(MobileForHelp)) {
                    webViewFragment.refreshRechText(MobileForHelp);
                }
                // All six fields are saved on each successful reply with data, including ones this
                // activity does not show, and even when a value is empty.
                PerfUtils.saveStringInfo(this, "MobileForRule", result.getData().MobileForRule);
                PerfUtils.saveStringInfo(this, "MobileForAbout", result.getData().MobileForAbout);
                PerfUtils.saveStringInfo(this, "MobileForHelp", result.getData().MobileForHelp);
                PerfUtils.saveStringInfo(this, "MobileContactTel", result.getData().MobileContactTel);
                PerfUtils.saveStringInfo(this, "SupplierOrgJson", result.getData().SupplierOrgJson);
                PerfUtils.saveStringInfo(this, "RegProtect", result.getData().RegProtect);
            }

        } else if(TextUtils.isEmpty(MobileForHelp)) {
            // A failure is reported only when nothing was shown. If saved text is already on
            // screen, it stays and the error is dropped; a success with null data changes nothing.
            webViewFragment.onFaile(result.getMessage());
        }
    }

    /**
     * Being static, this class holds no hidden reference to the activity; the activity passes
     * through super(obj) and comes back as onResult's first argument.
     */
    static class WeakGetMobInfoCallBack extends InvokerBase.WeakResultCallback<HelpActivity,MobInfo> {
        public WeakGetMobInfoCallBack(HelpActivity obj) {
            super(obj);
        }

        @Override
        protected void onResult(HelpActivity obj, InvokerBase.Result<MobInfo> result) {
            obj.onGetMobInfoResult(result);
        }
    }
}
