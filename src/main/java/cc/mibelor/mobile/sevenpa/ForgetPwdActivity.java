/*
 * Resets a forgotten password: the user requests a verification code for a phone number, then
 * submits the code together with the new password entered twice. getCode and updatePasswordAction
 * check the fields and call Invoker, whose callbacks lead to onResult and onForgetPwdResult. A
 * successful code request starts a 60 second countdown driven by runnable and handler, which keeps
 * the code button disabled and relabelled until it reaches 0. onDestroy stops that chain.
 */
package cc.mibelor.mobile.sevenpa;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cc.mibelor.mobile.sevenpa.api.Invoker;
import cc.mibelor.mobile.sevenpa.api.InvokerBase;

/**
 * 忘记密码
 */

public class ForgetPwdActivity extends BaseActivity {
    private EditText mUserNameET = null;
    private EditText mCodeET = null;
    private EditText mPasswordET = null;
    private EditText mPassword2ET = null;
    private Button mRegiesterBt = null;
    private Button mGetCodeBt = null;
    private TextView serviceRuleText = null;//服务条款文本
    private CheckBox mAgressCB;

    /**
     * Counts down from 60 after each successful code request; runnable subtracts one per tick.
     */
    int second = 60;//验证码等待时间

    /**
     * One tick subtracts one and redraws, and updateGetCodeBt posts this runnable again while
     * seconds remain. When a tick takes second from 1 to 0, the button is enabled again and
     * nothing more is posted, so the chain ends.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            second--;
            if(second >= 0){
                updateGetCodeBt(second);
            }else{
                second = 0;
            }
        }
    };

    Handler handler = new Handler();

    /**
     * While seconds remain it disables the button, shows the count and schedules the next tick one
     * second later; at 0 it restores the label and enables the button.
     */
    private void updateGetCodeBt(int second){
        if(mGetCodeBt != null){
            if(second > 0){
                mGetCodeBt.setText(getString(R.string.register_getcodeloading,second));
                mGetCodeBt.setEnabled(false);
                handler.postDelayed(runnable,1000);
            }else{
                mGetCodeBt.setText(getString(R.string.register_getcode));
                mGetCodeBt.setEnabled(true);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);

        initView();
    }

    private void initView(){
        mUserNameET = (EditText) findViewById(R.id.username);
        mCodeET = (EditText) findViewById(R.id.code);
        mPasswordET = (EditText) findViewById(R.id.password);
        mPassword2ET = (EditText) findViewById(R.id.password2);
        serviceRuleText = (TextView) findViewById(R.id.servicerule);
        serviceRuleText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mRegiesterBt = (Button) findViewById(R.id.registerbt);
        mRegiesterBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updatePasswordAction();
            }
        });
        // Enabled from the start; the agreement box changes this only when it is toggled.
        mRegiesterBt.setEnabled(true);
        mAgressCB = (CheckBox) findViewById(R.id.agree);
        mAgressCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    mRegiesterBt.setEnabled(true);
                }else{
                    mRegiesterBt.setEnabled(false);
                }
            }
        });
        mGetCodeBt = (Button) findViewById(R.id.getcode);
        mGetCodeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });
    }

    /**
     * The checks run in order and stop at the first failure: username, code, both passwords
     * present, then the two equal. Only when all pass is the request sent, and its key goes to
     * displayProgress.
     */
    private void updatePasswordAction(){
        String username = mUserNameET.getText().toString();
        String code = mCodeET.getText().toString();
        String password = mPasswordET.getText().toString();
        String password2 = mPassword2ET.getText().toString();

        if(TextUtils.isEmpty(username)){
            displayMessage(getString(R.string.input_hint_pre,getString(R.string.forgetpwd_hint_username)));
        }else if(TextUtils.isEmpty(code)){
            displayMessage(getString(R.string.input_hint_pre,getString(R.string.register_hint_code)));
        }else if(TextUtils.isEmpty(password) || TextUtils.isEmpty(password2)){
            displayMessage(getString(R.string.input_hint_pre,getString(R.string.forgetpwd_hint_newpwd)));
        }else if(!password.equals(password2)){
            displayMessage(getString(R.string.register_passwordnoequal));
        } else{
            int key = Invoker.forgetPassword(new ForgetPwdActivity.WeakCallBack(this),null,username,code,password);
            displayProgress(R.string.wait_progress_message,key);
        }
    }

    /**
     * On success the returned data is shown as the message and the screen closes; on failure the
     * result's message is shown when there is one.
     */
    private void onForgetPwdResult(InvokerBase.Result<String> result){
        dismissProgress();
        if(result.succeeded()){
            displayMessage(result.getData());
            finish();
        }else{
            if(result != null && result.getMessage() != null){
                displayMessage(result.getMessage());
            }
        }
    }

    /**
     * Forwards the forget-password result to onForgetPwdResult on the activity it was built with.
     */
    private static class WeakCallBack extends InvokerBase.WeakResultCallback<ForgetPwdActivity,String>{

        public WeakCallBack(ForgetPwdActivity obj) {
            super(obj);
        }

        @Override
        protected void onResult(ForgetPwdActivity obj, InvokerBase.Result<String> result) {
            obj.onForgetPwdResult(result);
        }

    }

    /**
     * 获取编码
     */
    private void getCode(){
        // The username field also serves as the phone number the code is sent to.
        String phone = mUserNameET.getText().toString();
        if(TextUtils.isEmpty(phone)){
            displayMessage(getString(R.string.input_hint_pre,getString(R.string.register_hint_phone)));
        }else{
            displayProgress(R.string.wait_progress_message);
            Invoker.getMCode(new ForgetPwdActivity.WeakGetCodeCallBack(this),null,phone);
        }
    }

    /**
     * Restarts the countdown on success. Pending ticks are removed first, so a second request does
     * not run two chains that would each decrement second. The button stays enabled until the
     * first tick one second later.
     */
    private void onResult(InvokerBase.Result<String> result){
        dismissProgress();
        if(result.succeeded()){
            second = 60;
            if(handler != null){
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable,1000);
            }
        }else {
            displayMessage(result.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so the runnable does not touch views after destruction; the handler
        // is then set to null, which onResult checks.
        handler.removeCallbacks(runnable);
        handler = null;
    }

    /**
     * Forwards the code-request result to onResult on the activity it was built with.
     */
    private static class WeakGetCodeCallBack extends InvokerBase.WeakResultCallback<ForgetPwdActivity,String>{

        public WeakGetCodeCallBack(ForgetPwdActivity obj) {
            super(obj);
        }

        @Override
        protected void onResult(ForgetPwdActivity obj, InvokerBase.Result<String> result) {
            obj.onResult(result);
        }

    }
}
