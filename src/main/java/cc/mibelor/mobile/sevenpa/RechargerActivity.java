/*
 * Recharge screen: the user enters an amount and picks one of three pay ways, and the next button
 * sends both to Invoker.onPayRecharge. The mPayWay field is the shared state. The three option
 * rows set it and redraw the check marks through showPayCheck, and onResult reads it again when
 * the server's Recharge answer arrives. Way 1 opens RechargerCachActivity on the returned
 * RedirectUrl. Way 2 runs the Alipay PayTask on a worker thread and reports back through mHandler.
 * Way 3 parses XML parameters and starts WXPayEntryActivity for a result that onActivityResult
 * handles.
 */
package cc.mibelor.mobile.sevenpa;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cc.mibelor.mobile.sevenpa.api.Invoker;
import cc.mibelor.mobile.sevenpa.api.InvokerBase;
import cc.mibelor.mobile.sevenpa.api.PayResult;
import cc.mibelor.mobile.sevenpa.model.Recharge;
import cc.mibelor.mobile.yiqipai.wxapi.WXPayEntryActivity;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class RechargerActivity extends BaseActivity {
    private EditText mInputMoney;
    private ImageView mCheckWeixin;
    private ImageView mCheckZFB;
    private ImageView mCheckYinlian;
    private LinearLayout mWeiXinView;
    private LinearLayout mZFBView;
    private LinearLayout mYinlianView;
    private Button nextBt;
    /**
     * Selected pay way: 1 is the yinlian row, 2 the zfb row and 3 the weixin row; only these three
     * values are ever assigned in this class.
     */
    private int mPayWay = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowLeftBackup(true);
        setContentView(R.layout.activity_recharger);
        // The IWXAPI instance is built and registered before initView, so it already exists when
        // onTextWeiXinPayResult calls sendReq on it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
        initView();
    }

    /**
     * Shows exactly one check mark for the given way and hides the other two, e.g. way 2 leaves
     * only check_zfb visible; a value outside 1 to 3 changes nothing.
     */
    private void showPayCheck(int way) {
        switch (way) {
            case 1:
                mCheckWeixin.setVisibility(View.GONE);
                mCheckZFB.setVisibility(View.GONE);
                mCheckYinlian.setVisibility(View.VISIBLE);
                break;
            case 2:
                mCheckWeixin.setVisibility(View.GONE);
                mCheckZFB.setVisibility(View.VISIBLE);
                mCheckYinlian.setVisibility(View.GONE);
                break;
            case 3:
                mCheckWeixin.setVisibility(View.VISIBLE);
                mCheckZFB.setVisibility(View.GONE);
                mCheckYinlian.setVisibility(View.GONE);
                break;
        }
    }

    private void initView() {
        mInputMoney = (EditText) findViewById(R.id.moneyet);
        mCheckWeixin = (ImageView) findViewById(R.id.check_weixin);
        mCheckZFB = (ImageView) findViewById(R.id.check_zfb);
        mCheckYinlian = (ImageView) findViewById(R.id.check_yinlian);
        mWeiXinView = (LinearLayout) findViewById(R.id.weixin);

        mWeiXinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayWay = 3;
                showPayCheck(mPayWay);
            }
        });
        mZFBView = (LinearLayout) findViewById(R.id.zfb);
        mZFBView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayWay = 2;
                showPayCheck(mPayWay);
            }
        });
        mYinlianView = (LinearLayout) findViewById(R.id.yinlian);
        mYinlianView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayWay = 1;
                showPayCheck(mPayWay);
            }
        });
        nextBt = (Button) findViewById(R.id.next);
        nextBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRechargerAction();
            }
        });
        // Starts with way 1 selected so a check mark is shown before any row is tapped.
        mPayWay = 1;
        showPayCheck(mPayWay);
    }

    /**
     * An empty amount only shows a prompt built from the hint strings. Otherwise a progress dialog
     * is shown and the amount text is sent as typed, with the current way, and the answer comes
     * back through WeakRechargeCallBack into onResult, which dismisses the dialog.
     */
    private void onRechargerAction() {
        final String money = mInputMoney.getText().toString();
        if (TextUtils.isEmpty(money)) {
            displayMessage(getString(R.string.input_hint_pre, getResources().getString(R.string.rechargermoney_hint)));
        } else if (mPayWay == 1 || mPayWay == 2 || mPayWay == 3) {
            displayProgress(R.string.wait_progress_message);
            Invoker.onPayRecharge(new WeakRechargeCallBack(this), null, money,
                    mPayWay);
        }

    }

    /**
     * Handles a JSON set of payment parameters. A body without a retcode key is copied field by
     * field into a PayReq and sent through api. A body with retcode, or any parse error such as a
     * missing key, only logs and shows a toast. A failed result does nothing beyond dismissing the
     * progress dialog.
     */
    void onTextWeiXinPayResult(InvokerBase.Result<String> result) {
        dismissProgress();
        if (result.succeeded()) {
            try {
                String content = result.getData();
                Log.e("get server pay params:", content);
                JSONObject json = new JSONObject(content);
                if (null != json && !json.has("retcode")) {
                    PayReq req = new PayReq();
                    req.appId = json.getString("appid");
                    req.partnerId = json.getString("partnerid");
                    req.prepayId = json.getString("prepayid");
                    req.nonceStr = json.getString("noncestr");
                    req.timeStamp = json.getString("timestamp");
                    req.packageValue = json.getString("package");
                    req.sign = json.getString("sign");
                    req.extData = "app data"; // optional
                    Toast.makeText(RechargerActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();
                    api.sendReq(req);
                } else {
                    Log.d("PAY_GET", "服务器请求错误");
                    Toast.makeText(RechargerActivity.this, "服务器请求错误", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e("PAY_GET", "异常：" + e.getMessage());
                Toast.makeText(RechargerActivity.this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Chooses the follow-up by the value of mPayWay when the answer arrives, not the value sent
     * with the request. Each branch needs non-null data and a non-empty field: way 1 uses
     * RedirectUrl, ways 2 and 3 use RequestParams. If that field is empty the dialog just closes
     * with no message, while a failed result shows the server message.
     */
    void onResult(InvokerBase.Result<Recharge> result) {
        dismissProgress();
        if (result.succeeded()) {
            if (mPayWay == 1 && result.getData() != null && !TextUtils.isEmpty(result.getData().RedirectUrl)) {
                Intent intent = new Intent(this, RechargerCachActivity.class);
                intent.putExtra("RedirectUrl", result.getData().RedirectUrl);
                startActivity(intent);
            }
            if (mPayWay == 2 && result.getData() != null && !TextUtils.isEmpty(result.getData().RequestParams)) {
                zfbpay(result.getData().RequestParams);
            }
            if (mPayWay == 3 && result.getData() != null && !TextUtils.isEmpty(result.getData().RequestParams)) {
                weixinpay(result.getData().RequestParams);
            }
        } else {
            displayMessage(result.getMessage());
        }
    }

    /**
     * Created in onCreate and used by onTextWeiXinPayResult to send the PayReq.
     */
    private IWXAPI api;

    /**
     * Pulls seven fields out of an XML string by element name, at any depth, and nextText reads
     * the text of each matching element. A later element with the same name overwrites the earlier
     * value.
     */
    public void weixinpay(String str) {
        String appid = null, partnerid = null, Package = null, prepayid = null, timestamp = null, noncestr = null, sign = null;

        try {

            InputStream is = new ByteArrayInputStream(str.getBytes());
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(is, "UTF-8");
            int evtType = xpp.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        if (xpp.getName().equals("appid")) {
                            appid = xpp.nextText();
                        }
                        if (xpp.getName().equals("partnerid")) {
                            partnerid = xpp.nextText();
                        }
                        if (xpp.getName().equals("package")) {
                            Package = xpp.nextText();
                        }
                        if (xpp.getName().equals("prepayid")) {
                            prepayid = xpp.nextText();
                        }
                        if (xpp.getName().equals("timestamp")) {
                            timestamp = xpp.nextText();
                        }
                        if (xpp.getName().equals("noncestr")) {
                            noncestr = xpp.nextText();
                        }
                        if (xpp.getName().equals("sign")) {
                            sign = xpp.nextText();
                        }
                        break;
                }
                evtType = xpp.next();
            }
        } catch (Exception e) {
            // A parse error is only printed; fields read before it are kept and still pass the
            // check below if all seven were found.
            e.printStackTrace();
        }
        // All seven fields must be non-empty, otherwise nothing is started and the user sees no
        // message. The request code lets onActivityResult pick out this result.
        if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(partnerid) && !TextUtils.isEmpty(Package) && !TextUtils.isEmpty(prepayid) && !TextUtils.isEmpty(timestamp) && !TextUtils.isEmpty(noncestr) && !TextUtils.isEmpty(sign)) {
            Intent intent = new Intent(this, WXPayEntryActivity.class);
            intent.putExtra("appid", appid);
            intent.putExtra("partnerid", partnerid);
            intent.putExtra("Package", Package);
            intent.putExtra("prepayid", prepayid);
            intent.putExtra("timestamp", timestamp);
            intent.putExtra("noncestr", noncestr);
            intent.putExtra("sign", sign);
            startActivityForResult(intent, WXPayEntryActivity.REQUESTCODE_WXPAY);
        }
    }

    /**
     * payV2 blocks until the payment UI finishes, so it runs on a new thread. The result map is
     * handed to mHandler so that the toast and finish happen on the thread that owns the handler.
     */
    public void zfbpay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(RechargerActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * Created with no Looper argument while the activity is being built, so it runs on the main
     * thread's Looper and can touch the UI.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The message object is the Map returned by payV2 in zfbpay; PayResult reads
                    // the status out of it.
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(RechargerActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Only a 9000 status closes the recharge screen; 8000 and every other
                        // status leave it open.
                        finish();
                    } else {
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(RechargerActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(RechargerActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(RechargerActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Only the WXPayEntryActivity request code is handled. RESULT_OK shows success and closes the
     * screen, RESULT_CANCELED shows failure, and any other result code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (WXPayEntryActivity.REQUESTCODE_WXPAY == requestCode && resultCode == RESULT_OK) {
            Toast.makeText(RechargerActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
            finish();
        } else if (WXPayEntryActivity.REQUESTCODE_WXPAY == requestCode && resultCode == RESULT_CANCELED) {
            Toast.makeText(RechargerActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Forwards a String result to onTextWeiXinPayResult on the activity instance that the base
     * class passes to onResult.
     */
    static class WeakTextWeiXinPayCallBack extends InvokerBase.WeakResultCallback<RechargerActivity, String> {

        public WeakTextWeiXinPayCallBack(RechargerActivity obj) {
            super(obj);
        }

        @Override
        protected void onResult(RechargerActivity obj, InvokerBase.Result<String> result) {
            obj.onTextWeiXinPayResult(result);
        }
    }

    /**
     * Forwards the Recharge result of Invoker.onPayRecharge to onResult on the activity instance
     * passed in by the base class.
     */
    static class WeakRechargeCallBack extends InvokerBase.WeakResultCallback<RechargerActivity, Recharge> {

        public WeakRechargeCallBack(RechargerActivity obj) {
            super(obj);
        }

        @Override
        protected void onResult(RechargerActivity obj, InvokerBase.Result<Recharge> result) {
            obj.onResult(result);
        }
    }
}
