/*
 * Shows an About page in a web-view fragment: a centered version line followed by HTML text from
 * the server. loadDatas first renders any copy cached in preferences, then requests fresh data.
 * onGetMobInfoResult re-renders the page and caches that text along with several other server
 * texts. The result reaches the activity through the static nested WeakGetMobInfoCallBack.
 */
package cc.mibelor.mobile.sevenpa;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cc.mibelor.mobile.sevenpa.api.Invoker;
import cc.mibelor.mobile.sevenpa.api.InvokerBase;
import cc.mibelor.mobile.sevenpa.api.PerfUtils;
import cc.mibelor.mobile.sevenpa.model.MobInfo;

public class AboutActivity extends BaseActivity {

    WebViewFragment webViewFragment;

    String MobileForAbout;
    String versionstr;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pullbase);

        webViewFragment = WebViewFragment.getInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentview, webViewFragment).commit();
        // Built before loadDatas because every rendering puts this paragraph in front of the About
        // HTML.
        versionstr = "<p style=\"text-align:center\">版本号："+ App.getVersionName(this)+"</p>";
        loadDatas();
    }

    private void loadDatas(){
        MobileForAbout = PerfUtils.getStringInfo(this, "MobileForAbout");
        if(!TextUtils.isEmpty(MobileForAbout)){
            String content =  versionstr+MobileForAbout;
            webViewFragment.refreshRechText(content);
        }
        // Runs even when the cache was rendered, so the page is refreshed with server data; the
        // second argument is passed as null.
        Invoker.getMobInfo(new WeakGetMobInfoCallBack(this), null);
    }

    void onGetMobInfoResult(InvokerBase.Result<MobInfo> result) {
        if (result.succeeded()) {
            if (result.getData() != null) {
                MobileForAbout = result.getData().MobileForAbout;
                if(!TextUtils.isEmpty(MobileForAbout)){
                    String content =  versionstr+MobileForAbout;
                    webViewFragment.refreshRechText(content);
                }
                // All six values are stored on every success that has data, even when the About
                // text is empty, so other screens can read them under these keys.
                PerfUtils.saveStringInfo(this, "MobileForRule", result.getData().MobileForRule);
                PerfUtils.saveStringInfo(this, "MobileForAbout", result.getData().MobileForAbout);
                PerfUtils.saveStringInfo(this, "MobileForHelp", result.getData().MobileForHelp);
                PerfUtils.saveStringInfo(this, "MobileContactTel", result.getData().MobileContactTel);
                PerfUtils.saveStringInfo(this, "SupplierOrgJson", result.getData().SupplierOrgJson);
                PerfUtils.saveStringInfo(this, "RegProtect", result.getData().RegProtect);
            }
        } else {
            // On failure the error page is shown only when neither the cache nor an earlier result
            // supplied About text, so content already shown stays visible.
            if (TextUtils.isEmpty(MobileForAbout)) {
                webViewFragment.onFaile(result.getMessage());
            }
        }
    }

    /**
     * Static nested class, so it holds no implicit reference to the activity; the activity given
     * to the constructor is handed back to onResult.
     */
    static class WeakGetMobInfoCallBack extends InvokerBase.WeakResultCallback<AboutActivity, MobInfo> {

        public WeakGetMobInfoCallBack(AboutActivity obj) {
            super(obj);
        }

        @Override
        protected void onResult(AboutActivity obj, InvokerBase.Result<MobInfo> result) {
            obj.onGetMobInfoResult(result);
        }
    }
}
