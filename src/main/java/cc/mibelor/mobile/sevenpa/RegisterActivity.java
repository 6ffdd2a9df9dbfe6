/*
 * Registration screen: the register button is enabled only while the agreement box is checked, and
 * the service rule link opens RegProtectActivity. Get code sends the phone to Invoker.getCode and,
 * on success, starts a 60-second countdown. In it, runnable and updateGetCodeBt repost each other
 * through handler once a second, keeping the button disabled and showing the seconds left.
 * Register checks the fields in order and calls Invoker.register; the result message is shown and
 * the screen closes on success. onDestroy stops the countdown and clears handler.
 */
package cc.mibelor.mobile.sevenpa;

import android.content.Intent;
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

public class RegisterActivity extends BaseActivity {

    private EditText mPhoneET;
    private EditText mCodeET;
    private EditText mPasswordET;
    private EditText mPassword2ET;
    private TextView serviceRuleText;
    private Button mRegiesterBt;
    private CheckBox mAgressCB;
    private Button mGetCodeBt;

    /**
     * Seconds left before a new code can be requested; each successful getCode result resets it to
     * 60.
     */
    int second = 60;
    /**
     * One countdown tick: it decrements second and redraws the button, which reposts this runnable
     * while time is left. Traced from 60, the first tick shows 59, and the tick that reaches 0
     * restores the normal label and stops reposting. If it ever runs with second already at 0,
     * second is held at 0 instead of going negative.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            second--;
            if (second >= 0) {
                updateGetCodeBt(second);
            } else {
                second = 0;
            }
        }
    };
    Handler handler = new Handler();

    /**
     * Any sec above 0 disables the button and schedules the next tick one second later; 0
     * re-enables it and ends the chain. A null button skips everything, including the repost.
     */
    private void updateGetCodeBt(int sec) {
        if (mGetCodeBt != null) {
            if (sec > 0) {
                mGetCodeBt.setText(getString(R.string.register_getcodeloading, sec));
                mGetCodeBt.setEnabled(false);
                handler.postDelayed(runnable, 1000);
            } else {
                mGetCodeBt.setText(getString(R.string.register_getcode));
                mGetCodeBt.setEnabled(true);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    private void initView() {
        mPhoneET = (EditText) findViewById(R.id.phone);
        mCodeET = (EditText) findViewById(R.id.code);
        mPasswordET = (EditText) findViewById(R.id.password);
        mPassword2ET = (EditText) findViewById(R.id.password2);


        serviceRuleText = (TextView) findViewById(R.id.servicerule);
        serviceRuleText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        serviceRuleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, RegProtectActivity.class);
                startActivity(intent);
            }
        });
        mRegiesterBt = (Button) findViewById(R.id.registerbt);
        mRegiesterBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerAction();
            }
        });
        // Stays disabled until the agreement box is checked; unchecking the box disables the
        // button again.
        mRegiesterBt.setEnabled(false);
        mAgressCB = (CheckBox) findViewById(R.id.agree);
        mAgressCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mRegiesterBt.setEnabled(true);
                } else {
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
     * Fields are checked in the order phone, code, both passwords, then equality, and only the
     * first problem is shown. The tag returned by Invoker.register is given to displayProgress
     * along with the message.
     */
    private void registerAction() {
        String phone = mPhoneET.getText().toString();
        String code = mCodeET.getText().toString();
        String password = mPasswordET.getText().toString();
        String password2 = mPassword2ET.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            displayMessage(getString(R.string.input_hint_pre, getString(R.string.register_hint_phone)));
        } else if (TextUtils.isEmpty(code)) {
            displayMessage(getString(R.string.input_hint_pre, getString(R.string.register_hint_code)));
        } else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(password2)) {
            displayMessage(getString(R.string.input_hint_pre, getString(R.string.register_hint_password)));
        } else if (!password.equals(password2)) {
            displayMessage(getString(R.string.register_passwordnoequal));
        } else {
            int tag = Invoker.register(new WeakRegister(this), null, phone, password,
                    code);
            displayProgress(R.string.wait_progress_message, tag);
        }

    }

    /**
     * Any message from the server is shown for success and failure alike; only success closes the
     * screen.
     */
    private void onRegisterResult(InvokerBase.Result<Invoker.LoginResult> result) {
        dismissProgress();
        if (result != null && result.getMessage() != null) {
            displayMessage(result.getMessage());
        }
        if (result.succeeded()) {
            finish();
        }
    }

    private void getCode() {
        String phone = mPhoneET.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            displayMessage(getString(R.string.input_hint_pre, getString(R.string.register_hint_phone)));
        } else {
            displayProgress(R.string.wait_progress_message);
            Invoker.getCode(new WeakGetCodeCallBack(this), null, phone);
        }
    }

    /**
     * On success the countdown restarts from 60, and removing a pending tick first keeps a second
     * request from running two chains at once. The button is only disabled at the first tick, one
     * second later. The handler null check skips all this when the result arrives after onDestroy.
     */
    private void onResult(InvokerBase.Result<String> result) {
        dismissProgress();
        if (result.succeeded()) {
            second = 60;
            if (handler != null) {
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 1000);
            }
        } else {
            displayMessage(result.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending tick first stops the countdown; handler is then set to null, which
        // the null check in onResult relies on.
        handler.removeCallbacks(runnable);
        handler = null;
    }

    private static class WeakRegister extends
            InvokerBase.WeakResultCallback<RegisterActivity, Invoker.LoginResult> {

        public WeakRegister(RegisterActivity activity) {
            super(activity);
        }

        @Override
        protected void onResult(RegisterActivity activity,
                                InvokerBase.Result<Invoker.LoginResult> result) {
            activity.onRegisterResult(result);
        }
    }

    private static class WeakGetCodeCallBack extends InvokerBase.WeakResultCallback<RegisterActivity, String> {
        public WeakGetCodeCallBack(RegisterActivity obj) {
            super(obj);
        }

        @Override
        protected void onResult(RegisterActivity obj, InvokerBase.Result<String> result) {
            obj.onResult(result);
        }
    }
}
