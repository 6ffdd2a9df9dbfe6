/*
 * Loads the current user's buyer info by userId when the screen opens and fills the three fields
 * from it. The save button checks the fields and sends only the receiver values back through
 * modifyBuyerInfo. Both requests use static callbacks that reach the activity through a weak
 * reference and close the progress dialog first. After a successful save, the server's text is
 * shown and the screen closes.
 */
package cc.mibelor.mobile.sevenpa;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cc.mibelor.mobile.sevenpa.api.Invoker;
import cc.mibelor.mobile.sevenpa.api.InvokerBase;
import cc.mibelor.mobile.sevenpa.model.SessionInfo;
import cc.mibelor.mobile.sevenpa.model.UserInfo;

/**
 * The buyer's receiver name, phone and address, loaded from the profile and saved back with
 * modifyBuyerInfo. Opened from the address row of UserinfoActivity.
 */
public class ReceiverAddressActivity extends BaseActivity {

    private EditText mReceiverEt;
    private EditText mReceiverPhoneEt;
    private EditText mReceiverAddressEt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowLeftBackup(true);
        setContentView(R.layout.activity_receiveraddress);
        setCenterTitle(R.string.receiveraddress_title);
        initView();
        // The load starts after initView so the fields exist when the reply arrives.
        loadDatas();
    }

    private void initView() {
        mReceiverEt = (EditText) findViewById(R.id.receiver);
        mReceiverPhoneEt = (EditText) findViewById(R.id.receiverphone);
        mReceiverAddressEt = (EditText) findViewById(R.id.receiveraddress);
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveAction();
            }
        });
    }

    private void loadDatas() {
        displayProgress(R.string.wait_progress_message);
        Invoker.getBuyerInfo(new WeakGetUserInfo(this), null, SessionInfo.getInstance().userId);
    }

    private static class WeakGetUserInfo extends InvokerBase.WeakResultCallback<ReceiverAddressActivity, UserInfo> {

        public WeakGetUserInfo(ReceiverAddressActivity obj) {
            super(obj);
        }

        @Override
        protected void onResult(ReceiverAddressActivity obj, InvokerBase.Result<UserInfo> result) {
            obj.onBuyerInfoResult(result);
        }
    }

    void onBuyerInfoResult(InvokerBase.Result<UserInfo> result) {
        dismissProgress();
        if (result.succeeded()) {
            UserInfo info = result.getData();
            // A success without data leaves the fields empty for the user to fill in.
            if (info != null) {
                mReceiverEt.setText(info.ReceiveUser);
                mReceiverPhoneEt.setText(info.ReceiveTel);
                mReceiverAddressEt.setText(info.ReceiveAddr);
            }
        } else {
            displayMessage(result.getMessage());
        }
    }

    /** Only the first empty field is reported. */
    private void onSaveAction() {
        // Input is trimmed, so a field holding only spaces counts as empty.
        String receiveUser = mReceiverEt.getText().toString().trim();
        String receiveTel = mReceiverPhoneEt.getText().toString().trim();
        String receiveAddr = mReceiverAddressEt.getText().toString().trim();
        if (TextUtils.isEmpty(receiveUser)) {
            // Each message is the shared input prompt filled with the field's hint, for example
            // the receiver hint when the name is empty.
            displayMessage(getString(R.string.input_hint_pre, getString(R.string.realnameauth_hint_receiver)));
        } else if (TextUtils.isEmpty(receiveTel)) {
            displayMessage(getString(R.string.input_hint_pre, getString(R.string.realnameauth_hint_receiverphone)));
        } else if (TextUtils.isEmpty(receiveAddr)) {
            displayMessage(getString(R.string.input_hint_pre, getString(R.string.realnameauth_hint_receiveradress)));
        } else {
            displayProgress(R.string.wait_progress_message);
            // Every argument except the userId, address, receiver and phone is null. The three
            // values go in the order address, receiver, phone, which differs from their order on
            // screen.
            Invoker.modifyBuyerInfo(new WeakModifyBuyerInfoCallBack(this), null, SessionInfo.getInstance().userId,
                    null, null, null, null, null, null, null, receiveAddr, receiveUser, receiveTel,
                    null, null, null, null, null);
        }
    }

    private static class WeakModifyBuyerInfoCallBack extends InvokerBase.WeakResultCallback<ReceiverAddressActivity, String> {

        public WeakModifyBuyerInfoCallBack(ReceiverAddressActivity obj) {
            super(obj);
        }

        @Override
        protected void onResult(ReceiverAddressActivity obj, InvokerBase.Result<String> result) {
            obj.onModifyResult(result);
        }
    }

    void onModifyResult(InvokerBase.Result<String> result) {
        dismissProgress();
        if (result.succeeded()) {
            // The success data is shown as the message before finish closes the screen.
            displayMessage(result.getData());
            finish();
        } else {
            displayMessage(result.getMessage());
        }
    }
}
