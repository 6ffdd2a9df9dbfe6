/*
 * Withdraws money from the user's balance to a bank account. onCreate reads the available balance
 * from the launching intent, builds the form and requests the buyer's profile. The profile reply
 * fills in the three bank fields and is stored through PerfUtils. Typing an amount updates the fee
 * and payout lines as the user types. The commit button checks the bank fields and the amount
 * against the balance before sending the payout request. Both requests show a progress spinner
 * that their callbacks dismiss, and a successful payout closes the screen.
 */
package cc.mibelor.mobile.sevenpa;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.mibelor.mobile.sevenpa.api.Invoker;
import cc.mibelor.mobile.sevenpa.api.InvokerBase;
import cc.mibelor.mobile.sevenpa.api.PerfUtils;
import cc.mibelor.mobile.sevenpa.model.ChujiaObj;
import cc.mibelor.mobile.sevenpa.model.SessionInfo;
import cc.mibelor.mobile.sevenpa.model.UserInfo;

import com.google.gson.Gson;

import java.text.DecimalFormat;

public class CashAvanceActivity extends BaseActivity {

    private TextView mAvailableTV;
    private EditText mInputMoney;
    private TextView mBankNameET,mBankFullNameET,mBankNumberET;
    private Button commitBt;
    /**
     * Available balance passed in by the caller. It stays 0 when the extra is missing or not a
     * number, which makes every amount of 2 or more fail the balance check.
     */
    private float currentAmount=0;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowLeftBackup(true);
        if(getIntent()!=null){
            String cacount=getIntent().getStringExtra("CurrentAmount");
            // A missing extra makes Float.valueOf throw on null, and a malformed one throws
            // NumberFormatException. Both are caught, so onCreate carries on with the default.
            try {
                currentAmount=Float.valueOf(cacount);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // The balance has to be parsed before initView runs, because initView writes currentAmount
        // into the available-balance label once and never refreshes it.
        setContentView(R.layout.activity_cashavance);
        setCenterTitle(R.string.cashadvance);
        initView();
        loadDatas();
    }

    private void loadDatas(){
        displayProgress(R.string.wait_progress_message);
        // The spinner shown above is dismissed in WeakGetUserInfo.onResult on success and on
        // failure alike.
        Invoker.getBuyerInfo(new WeakGetUserInfo(this),null, SessionInfo.getInstance().userId);
    }

    private class WeakGetUserInfo extends InvokerBase.WeakResultCallback<CashAvanceActivity, UserInfo> {


        public WeakGetUserInfo(CashAvanceActivity obj) {
            super(obj);
        }

        @Override
        protected void onResult(CashAvanceActivity obj, InvokerBase.Result<UserInfo> result) {
            obj.dismissProgress();
            obj.onBuyerInfoResult(result);
        }
    }

    /**
     * A failed profile load shows nothing. The bank fields are simply left for the user to type.
     */
    void onBuyerInfoResult(InvokerBase.Result<UserInfo> result){
        if(result.succeeded()){
            upDateUI(result.getData());
        }
    }

    /**
     * The whole profile is turned into JSON and saved through PerfUtils before any field is
     * touched, so the saved copy is updated even when no bank field changes. A bank field is
     * overwritten only when the profile holds a non-empty value for it. An empty value leaves
     * whatever the user already typed.
     */
    private void upDateUI(UserInfo buyerInfo){
        if(buyerInfo!=null){
            Gson gson = new Gson();
            String userJson = gson.toJson(buyerInfo);
            PerfUtils.saveUserInfo(this,userJson);

            if(mBankNameET!=null&&!TextUtils.isEmpty(buyerInfo.BankUserName)){
                mBankNameET.setText(buyerInfo.BankUserName);
            }

            if(mBankFullNameET!=null&&!TextUtils.isEmpty(buyerInfo.BankFullName)){
                mBankFullNameET.setText(buyerInfo.BankFullName);
            }
            if(mBankNumberET!=null&&!TextUtils.isEmpty(buyerInfo.BankNumber)){
                mBankNumberET.setText(buyerInfo.BankNumber);
            }
        }
    }

    /**
     * Fee and payout labels. They are looked up at the end of initView, after the watcher is
     * attached, which works because the watcher only runs once the user edits the amount.
     */
    private  TextView tv_tip1,tv_tip2;
    private void initView(){
        mInputMoney=(EditText)findViewById(R.id.moneyet);
        mInputMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both labels are recomputed on every edit. Example: typing 250 shows a fee of
                // 2.50 and a payout of 247.50. An empty field, or input that Double.parseDouble
                // rejects such as a lone ".", resets both labels to 0.00.
                if (s.length()>0){
                    try {
                        Double money=Double.parseDouble(s+"");
                        DecimalFormat df = new DecimalFormat("#.00");
                        // 1% fee; the rest is paid out
                        tv_tip1.setText("手续费："+df.format(money/100)+"元");
                        tv_tip2.setText("实际到帐金额："+df.format(money*99/100)+"元");
                    }catch (NumberFormatException e){
                        tv_tip1.setText("手续费：0.00元");
                        tv_tip2.setText("实际到帐金额：0.00元");
                    }
                }else{
                    tv_tip1.setText("手续费：0.00元");
                    tv_tip2.setText("实际到帐金额：0.00元");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mBankNameET=(EditText) findViewById(R.id.bankusername);
        mBankFullNameET=(EditText) findViewById(R.id.bankfullname);
        mBankNumberET=(EditText) findViewById(R.id.banknumber);
        mAvailableTV=(TextView) findViewById(R.id.availablemoney);
        // Formatted once with two decimals, so a balance of 1234.5 shows as 1234.50.
        mAvailableTV.setText(getString(R.string.availablebalance_hint,String.format("%.2f",currentAmount)));
        commitBt=(Button)findViewById(R.id.commit);
        commitBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommitAction();
            }
        });
        tv_tip1=(TextView)findViewById(R.id.tv_tip1);
        tv_tip2=(TextView)findViewById(R.id.tv_tip2);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: the three bank fields in screen
     * order, then the amount. Example with a balance of 100: 1.5 is below the minimum of 2, 150 is
     * above the balance, and an empty or non-numeric amount makes Float.valueOf throw and shows
     * cashavance_error2. Only an amount from 2 up to 100 sends the request.
     */
    private void onCommitAction(){
        String bankname=mBankNameET.getText().toString();
        String bankfullname=mBankFullNameET.getText().toString();
        String banknumber=mBankNumberET.getText().toString();

        if(TextUtils.isEmpty(bankname)){
            displayMessage(getString(R.string.input_hint_pre, getString(R.string.realnameauth_hint_bankusername)));
        }else if(TextUtils.isEmpty(bankfullname)){
            displayMessage(getString(R.string.input_hint_pre, getString(R.string.realnameauth_hint_bankfullname)));
        }else if(TextUtils.isEmpty(banknumber)){
            displayMessage(getString(R.string.input_hint_pre, getString(R.string.realnameauth_hint_banknumber)));
        }else{
            String inputmoney=mInputMoney.getText().toString();
            try {
                float money=Float.valueOf(inputmoney);
                if(money<2){
                    displayMessage(getString(R.string.cashavance_error3));
                }else if(money>currentAmount){
                    displayMessage(getString(R.string.cashavance_error1));
                }else{
                    displayProgress(R.string.wait_progress_message);
                    // The spinner shown here is dismissed in WeakPayCashCallBack.
                    Invoker.onPayCash(new WeakPayCashCallBack(this),null,money,bankname,bankfullname,banknumber);

                }
            }catch (Exception e){
                e.printStackTrace();
                displayMessage(getString(R.string.cashavance_error2));
            }
        }
    }

    /**
     * On success it shows the server's message, or an empty string if there is none, and closes
     * this screen. On failure the screen stays open so the user can try again.
     */
    private class WeakPayCashCallBack extends InvokerBase.WeakResultCallback<CashAvanceActivity, ChujiaObj>{

        public WeakPayCashCallBack(CashAvanceActivity obj) {
            super(obj);
        }

        @Override
        protected void onResult(CashAvanceActivity obj, InvokerBase.Result<ChujiaObj> result) {
            obj.dismissProgress();
            if(result.succeeded()){
               displayMessage(TextUtils.isEmpty(result.getData().mes)?"":result.getData().mes);
                obj.finish();

            }else{
                int excode=result.getFailStatusCode();
                // user info incomplete: open the user info page
                if(excode==2){
                    Intent i = new Intent(CashAvanceActivity.this, UserinfoActivity.class);
                    startActivity(i);
                }
                // The failure message is shown in both branches, so with code 2 it appears while
                // UserinfoActivity is opening.
                displayMessage(TextUtils.isEmpty(result.getMessage())?"":result.getMessage());

            }
        }
    }


}
