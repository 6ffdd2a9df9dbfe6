/*
 * Lets the user change their password and request a verification code for a phone number. The
 * submit button is enabled only while the agreement checkbox is ticked. Submitting checks the old
 * password and the two new entries, then sends the change request with the user name stored
 * through PerfUtils. The get-code button sends the entered phone number and, on success, runs a
 * 60-second countdown on the button by re-posting one Runnable through a Handler every second.
 * onDestroy cancels any pending tick.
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
import cc.mibelor.mobile.sevenpa.api.PerfUtils;

public class ChangePwdActivity extends BaseActivity {

    private EditText mUserNameET,mPasswordET,mPassword2ET,mOldPwdET;
    private Button mRegiesterBt;
    private CheckBox mAgressCB;
    private TextView serviceRuleText;
    private Button mGetCodeBt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepwd);
        initView();

    }


    private void initView(){
        mUserNameET=(EditText) findViewById(R.id.username);
        mOldPwdET=(EditText) findViewById(R.id.oldpwd);
        mPasswordET=(EditText) findViewById(R.id.password);
        mPassword2ET=(EditText) findViewById(R.id.password2);

        serviceRuleText=(TextView) findViewById(R.id.servicerule);
        serviceRuleText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mRegiesterBt=(Button) findViewById(R.id.registerbt);
        mRegiesterBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePasswordAction();
            }
        });

        // The submit button's enabled state follows the checkbox. Its starting state comes from
        // the layout, because nothing here sets it before the first change.
        mAgressCB=(CheckBox) findViewById(R.id.agree);
        mAgressCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mRegiesterBt.setEnabled(true);
                }else{
                    mRegiesterBt.setEnabled(false);

                }
            }
        });
        mGetCodeBt=(Button) findViewById(R.id.getcode);
        mGetCodeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });
    }

    /**
     * Checks stop at the first failure: an empty old password, then either new entry empty, then
     * the two entries not matching. The user name comes from PerfUtils, not from the username
     * field, which is used only to request a code.
     */
    private void updatePasswordAction(){
        String oldpwd=mOldPwdET.getText().toString();
        String password=mPasswordET.getText().toString();
        String password2=mPassword2ET.getText().toString();

        if(TextUtils.isEmpty(oldpwd)){
            displayMessage(getString(R.string.input_hint_pre, getString(R.string.forgetpwd_hint_oldpwd)));
        }else if(TextUtils.isEmpty(password)||TextUtils.isEmpty(password2)){
            displayMessage(getString(R.string.input_hint_pre, getString(R.string.forgetpwd_hint_newpwd)));
        }else if(!password.equals(password2)){
            displayMessage(getString(R.string.register_passwordnoequal));
        }else{
            String username = PerfUtils.loadUserName(this);
            // The request is started before the spinner so that the key it returns can be passed
            // to displayProgress along with the message.
            int key=Invoker.UpdatePassword(new WeakCallBack(this),null,username,oldpwd,password);
            displayProgress(R.string.wait_progress_message, key);
        }
    }

    private static class WeakCallBack extends InvokerBase.WeakResultCallback<ChangePwdActivity, String> {


        public WeakCallBack(ChangePwdActivity obj) {
            super(obj);
        }

        @Override
        protected void onResult(ChangePwdActivity obj, InvokerBase.Result<String> result) {
            obj.onChangePwdResult(result);
        }
    }

    /**
     * The spinner is dismissed first. On success the returned text is shown and the screen closes.
     * A failure that has no message shows nothing.
     */
    private void onChangePwdResult(InvokerBase.Result<String> result){
        dismissProgress();
        if(result.succeeded()){
            displayMessage(result.getData());
            finish();
        }else if(result!=null&&result.getMessage()!=null){
            displayMessage(result.getMessage());
        }
    }

    /**
     * An empty phone field is reported without sending any request.
     */
    private void getCode(){
        String phone =mUserNameET.getText().toString();
        if(TextUtils.isEmpty(phone)){
            displayMessage(getString(R.string.input_hint_pre, getString(R.string.register_hint_phone)));
        }else {
            displayProgress(R.string.wait_progress_message);
            Invoker.getCode(new ChangePwdActivity.WeakGetCodeCallBack(this),null,phone);

        }
    }

    private class WeakGetCodeCallBack extends InvokerBase.WeakResultCallback<ChangePwdActivity, String> {


        public WeakGetCodeCallBack(ChangePwdActivity obj) {
            super(obj);
        }

        @Override
        protected void onResult(ChangePwdActivity obj, InvokerBase.Result<String> result) {
            obj.onResult(result);
        }
    }

    /**
     * The countdown restarts from 60 only after the server accepts the request, and the first tick
     * is posted one second later.
     */
    private void onResult(InvokerBase.Result<String> result){
        dismissProgress();
        if(result.succeeded()){
            second=60;
            handler.postDelayed(runnable,1000);
        }else{
            displayMessage(result.getMessage());
        }
    }

    /**
     * Seconds left in the countdown. The Runnable shares it, and onResult resets it.
     */
    int second= 60;


    /**
     * Each tick decrements first, then redraws. Trace: from 60 the first tick shows 59 and posts
     * the next one, and so on. At 1 the tick drops to 0, and updateGetCodeBt restores the button
     * and posts nothing, which ends the chain. The else branch only clamps a tick that fires when
     * second is already 0.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            second= second - 1;

            if(second  >= 0)
            {
                updateGetCodeBt( second );
            }
            else
            {
                second= 0;
            }

        }
    };
    /**
     * Created along with the activity on the main thread, so the ticks run on that thread and may
     * update views.
     */
    Handler handler = new Handler();

    /**
     * The parameter hides the field of the same name. A positive value shows the seconds left,
     * disables the button and schedules the next tick. Zero re-enables the button and stops the
     * chain.
     */
    private void updateGetCodeBt( int second )
    {
        if( mGetCodeBt != null )
        {
            if( second > 0)
            {
                mGetCodeBt.setText(getString(R.string.register_getcodeloading,second));
                mGetCodeBt.setEnabled(false);
                handler.postDelayed(runnable, 1000);
            }
            else
            {
                mGetCodeBt.setText(getString(R.string.register_getcode));
                mGetCodeBt.setEnabled(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending tick keeps the countdown from touching views after the activity is
        // destroyed.
        handler.removeCallbacks(runnable);
        handler=null;
    }

}
