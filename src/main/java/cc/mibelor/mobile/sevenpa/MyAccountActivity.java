/*
 * Shows the user's balances fetched from the server and links to the recharge, cash-advance,
 * history and pay-password screens. A progress indicator covers each load, and the answer returns
 * through WeakGetAccountCallBack to onGetAccountResult. The recharge and cash-advance rows work
 * only after a load has produced account data. Returning from recharge loads the balances again.
 */
package cc.mibelor.mobile.sevenpa;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.mibelor.mobile.sevenpa.api.Invoker;
import cc.mibelor.mobile.sevenpa.api.InvokerBase;
import cc.mibelor.mobile.sevenpa.model.MyAccount;

public class MyAccountActivity extends BaseActivity {

    /**
     * Any result under this code reloads the balances, whether the recharge succeeded or was
     * cancelled.
     */
    private static final int REQUEST_CODE_RECHARGER = 44444;
    private TextView mCurrentAmountTv;
    private TextView mFrozenAmountTv;
    private TextView mVolumeTv;
    private LinearLayout mRecharge;
    private LinearLayout mCashAvance;
    private LinearLayout mAccountHistory;
    private LinearLayout mPayPassword;

    /**
     * Stays null until a load succeeds with data, and the recharge and cash-advance rows ignore
     * taps while it is null.
     */
    private MyAccount myAccount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowLeftBackup(true);
        setContentView(R.layout.activity_myacount);
        setCenterTitle(R.string.user_account);
        initView();
        loadDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The progress shown here is dismissed in onGetAccountResult on every outcome.
     */
    private void loadDatas() {
        displayProgress(R.string.wait_progress_message);
        Invoker.getMyAccountInfo(new WeakGetAccountCallBack(this), null);
    }

    static class WeakGetAccountCallBack extends InvokerBase.WeakResultCallback<MyAccountActivity, MyAccount> {

        public WeakGetAccountCallBack(MyAccountActivity obj) {
            super(obj);
        }

        @Override
        protected void onResult(MyAccountActivity obj, InvokerBase.Result<MyAccount> result) {
            obj.onGetAccountResult(result);
        }
    }

    /**
     * On success with data, the three amounts are shown as received. On success with null data,
     * the views keep their values. On failure, the server message is displayed.
     */
    void onGetAccountResult(InvokerBase.Result<MyAccount> result) {
        dismissProgress();
        if (result.succeeded()) {
            myAccount = result.getData();
            if (myAccount != null) {
                mCurrentAmountTv.setText(myAccount.CurrentAmount);
                mFrozenAmountTv.setText(myAccount.FrozenAmount);
                mVolumeTv.setText(myAccount.Volume);
            }
        } else {
            displayMessage(result.getMessage());
        }
    }

    private void initView() {
        mCurrentAmountTv = (TextView) findViewById(R.id.availablemoney);
        mFrozenAmountTv = (TextView) findViewById(R.id.frozenmoney);
        mVolumeTv = (TextView) findViewById(R.id.totalmoney);

        mRecharge = (LinearLayout) findViewById(R.id.recharger);
        mRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myAccount != null) {
                    Intent i = new Intent(MyAccountActivity.this, RechargerActivity.class);
                    startActivityForResult(i, REQUEST_CODE_RECHARGER);
                }
            }
        });

        mCashAvance = (LinearLayout) findViewById(R.id.cashadvance);
        mCashAvance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myAccount != null) {
                    Intent i = new Intent(MyAccountActivity.this, CashAvanceActivity.class);
                    // The available amount travels to CashAvanceActivity under the key
                    // "CurrentAmount".
                    i.putExtra("CurrentAmount", myAccount.CurrentAmount);
                    startActivity(i);
                }
            }
        });

        mAccountHistory = (LinearLayout) findViewById(R.id.acount);
        mAccountHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history and pay-password screens need no account data, so these rows work
                // before the load finishes.
                Intent i = new Intent(MyAccountActivity.this, MyAccountHistoryActivity.class);
                startActivity(i);
            }
        });

        mPayPassword = (LinearLayout) findViewById(R.id.password);
        mPayPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MyAccountActivity.this, PayPasswordActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_RECHARGER) {
            // Each reload shows the progress again and replaces myAccount with the fresh answer.
            loadDatas();
        }
    }
}
