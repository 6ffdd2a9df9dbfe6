/*
 * Shows the agreement text in a WebViewFragment. A copy cached by PerfUtils under RegProtect is
 * shown at once, and then Invoker.getMobInfo fetches fresh data. On success the text is refreshed
 * and six MobInfo fields are cached for later reads. On failure an error is shown in the fragment
 * only when no cached text was displayed.
 */
package cc.mibelor.mobile.sevenpa;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cc.mibelor.mobile.sevenpa.api.Invoker;
import cc.mibelor.mobile.sevenpa.api.InvokerBase;
import cc.mibelor.mobile.sevenpa.api.PerfUtils;
import cc.mibelor.mobile.sevenpa.model.MobInfo;

public class RegProtectActivity extends BaseActivity {

    WebViewFragment webViewFragment;
    String RegProtect;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pullbase);
        setCenterTitle("平台服务协议");
        // The fragment is created and committed before loadDatas, so refreshRechText has an object
        // to call on.
        webViewFragment = WebViewFragment.getInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentview, webViewFragment).commit();
        loadDatas();
    }

    private void loadDatas() {
        RegProtect = PerfUtils.getStringInfo(this, "RegProtect");
        if (!TextUtils.isEmpty(RegProtect)) {
            webViewFragment.refreshRechText(RegProtect);
        }
        Invoker.getMobInfo(new WeakGetMobInfoCallBack(this), null);
    }

    /**
     * Each MobInfo field is saved as returned, so an empty value replaces what was cached before.
     * For example, an empty RegProtect clears the cached agreement for the next launch, while the
     * text already on screen stays.
     */
    void onGetMobInfoResult(InvokerBase.Result<MobInfo> result) {
        if (result.succeeded()) {
            if (result.getData() != null) {
                RegProtect = result.getData().RegProtect;
                if (!TextUtils.isEmpty(RegProtect)) {
                    webViewFragment.refreshRechText(RegProtect);
                }

                PerfUtils.saveStringInfo(this, "MobileForRule",
                        result.getData().MobileForRule);
                PerfUtils.saveStringInfo(this, "MobileForAbout",
                        result.getData().MobileForAbout);
                PerfUtils.saveStringInfo(this, "MobileForHelp",
                        result.getData().MobileForHelp);
                PerfUtils.saveStringInfo(this, "MobileContactTel",
                        result.getData().MobileContactTel);
                PerfUtils.saveStringInfo(this, "SupplierOrgJson",
                        result.getData().SupplierOrgJson);
                PerfUtils.saveStringInfo(this, "RegProtect",
                        result.getData().RegProtect);

            }
        } else {
            // RegProtect still holds the cached value here, so a failure only replaces the page
            // when nothing was shown.
            if (TextUtils.isEmpty(RegProtect)) {
                webViewFragment.onFaile(result.getMessage());
            }
        }
    }

    class WeakGetMobInfoCallBack extends
            InvokerBase.WeakResultCallback<RegProtectActivity, MobInfo> {
        public WeakGetMobInfoCallBack(RegProtectActivity obj) {
            super(obj);
        }

        @Override
        protected void onResult(RegProtectActivity obj,
                                InvokerBase.Result<MobInfo> result) {
            obj.onGetMobInfoResult(result);
        }
    }
}
