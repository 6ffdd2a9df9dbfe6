/*
 * Starts a WeChat Pay request from order fields in the launch intent and reports the outcome
 * through the activity result. onCreate creates the API and first lets handleIntent deliver any
 * response already in the intent. On a first creation it then builds a PayReq from seven string
 * extras. If any extra is empty or sendReq fails, it cancels and finishes. A later response comes
 * back through onNewIntent and handleIntent to onResp, which returns RESULT_OK only for a
 * successful pay response.
 */
package cc.mibelor.mobile.yiqipai.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cc.mibelor.mobile.yiqipai.R;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;
    String orderInfo;
    public static int  REQUESTCODE_WXPAY = 1101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // Any response carried by the launch intent is passed to onResp, which sets the result
        // and finishes; then no payment is sent and that result stays.
        api.handleIntent(getIntent(), this);
        if (isFinishing()) {
            return;
        }
        // A recreated activity does not resend the payment and returns RESULT_CANCELED straight
        // away.
        if(savedInstanceState == null)
        {
               String appid= getIntent().getStringExtra("appid");
               String partnerid=getIntent().getStringExtra("partnerid");
               String prepayid=getIntent().getStringExtra("prepayid");
               String noncestr=getIntent().getStringExtra("noncestr");
               String timestamp=getIntent().getStringExtra("timestamp");
               // The extra key is the capitalised "Package", and lookups are case-sensitive.
               String Package=getIntent().getStringExtra("Package");
               String sign=getIntent().getStringExtra("sign");

            PayReq req = new PayReq();
            req.appId			= appid;
            req.partnerId		= partnerid;
            req.prepayId		= prepayid;
            req.nonceStr		= noncestr;
            req.timeStamp		= timestamp;
            req.packageValue	= Package;
            req.sign			= sign;

            // All seven fields must be non-null and non-empty before anything is sent.
            if (
                TextUtils.isEmpty(appid) ||
                TextUtils.isEmpty(partnerid) ||
                TextUtils.isEmpty(Package) ||
                TextUtils.isEmpty(prepayid) ||
                TextUtils.isEmpty(timestamp) ||
                TextUtils.isEmpty(noncestr) ||
                TextUtils.isEmpty(sign) ){
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
            }

            // false means the request was not handed to WeChat, so no response will arrive.
            boolean result = this.api.sendReq(req);
            if(!result)
            {
                setResult(RESULT_CANCELED);
                finish();
            }

        }
        else
        {
            setResult(RESULT_CANCELED);
            finish();
        }
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the response intent, not
        // the original order.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // This screen waits only for the pay response; a request from WeChat is not sent back.
    }

    @Override
    public void onResp(BaseResp resp) {
        // type 5 is the WeChat pay command
        if(resp.getType() == 5 && resp.errCode == 0)
        {
            setResult(RESULT_OK);
            finish();
        }
        else
        {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

}
