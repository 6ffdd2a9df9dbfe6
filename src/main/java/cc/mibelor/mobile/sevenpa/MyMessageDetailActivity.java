/*
 * Shows one message. onCreate reads the "MessageID" extra, binds the content and date views, then
 * calls displayProgress and asks Invoker for that message. The static callback passes the reply to
 * onGetMessageResult, which hides the progress and either fills both views or shows the error
 * text.
 */
package cc.mibelor.mobile.sevenpa;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import cc.mibelor.mobile.sevenpa.api.Invoker;
import cc.mibelor.mobile.sevenpa.api.InvokerBase;
import cc.mibelor.mobile.sevenpa.model.Message;

public class MyMessageDetailActivity extends BaseActivity {
    public static final int REQUESTCODE = 3232;
    private String mMessageID;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowLeftBackup(true);
        setContentView(R.layout.activity_mymessagedetail);
        setCenterTitle("待办消息");
        if(getIntent() != null) {
            // Stays null when the extra is absent, and is still passed to the request as it is.
            mMessageID = getIntent().getStringExtra("MessageID");
        }
        // Must run before loadDatas, because the result handler writes into the views that
        // initView looks up.
        initView();
        loadDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadDatas() {
        displayProgress(R.string.wait_progress_message);
        Invoker.getMyMessageInfo(new WeakGetMessageCallBack(this), null,mMessageID);
    }
    /**
     * A static nested class holds no implicit reference to the activity; it reaches the activity
     * only through the object handed to the base class.
     */
    static class WeakGetMessageCallBack extends InvokerBase.WeakResultCallback<MyMessageDetailActivity, Message> {
        public WeakGetMessageCallBack(MyMessageDetailActivity obj) {
            super(obj);
        }
        @Override
        protected void onResult(MyMessageDetailActivity obj, InvokerBase.Result<Message> result) {
            obj.onGetMessageResult(result);
        }
    }
    void onGetMessageResult(InvokerBase.Result<Message> result){
        dismissProgress();
        if (result.succeeded()) {
            Message message = result.getData();
            // A successful reply with no data leaves both views unchanged and shows no message.
            if(message != null) {
                mContentTv.setText(message.MessageContent);
                mDateTv.setText(message.AddTime);
            }
        }else{
            displayMessage(result.getMessage());
        }
    }
    private TextView mContentTv;
    private TextView mDateTv;
    private void initView() {
        mContentTv = (TextView) findViewById(R.id.content);
        mDateTv = (TextView) findViewById(R.id.date);
    }
}
