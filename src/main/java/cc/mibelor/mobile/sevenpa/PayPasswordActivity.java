/*
 * Shows a back button and inflates the activity_paypassword layout in onCreate, then calls
 * initView, which adds no behaviour of its own.
 */
package cc.mibelor.mobile.sevenpa;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 *  设置支付密码
 */
public class PayPasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowLeftBackup(true);
        setContentView(R.layout.activity_paypassword);
        initView();
    }

    private void initView() {

    }
}
