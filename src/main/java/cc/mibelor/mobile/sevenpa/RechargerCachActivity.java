/*
 * Shows the RedirectUrl that RechargerActivity passes for pay way 1 in a WebViewFragment placed in
 * R.id.fragmentview.
 */
package cc.mibelor.mobile.sevenpa;

import android.os.Bundle;
import android.support.annotation.Nullable;

public class RechargerCachActivity extends BaseActivity {

    String RedirectUrl;// 充值转向连接地址

    WebViewFragment webViewFragment;

    public static final int REQUESTCODE_YINLIANPAY = 5612;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pullbase);
        if (getIntent() != null) {
            // Without the extra, RedirectUrl stays null and is passed to
            // WebViewFragment.getInstance as it is.
            RedirectUrl = getIntent().getStringExtra("RedirectUrl");
        }
        webViewFragment = WebViewFragment.getInstance(RedirectUrl);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentview, webViewFragment).commit();
    }

}
