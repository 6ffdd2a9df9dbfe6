/*
 * Launches WXPayEntryActivity with pay extras and checks that it finishes cancelled after handing
 * one PayReq with exactly those values to the WeChat API. It checks that any missing extra cancels
 * the activity before a request is sent. It also checks that the WeChat refresh broadcast
 * registers the app's id once more. Counts are compared with snapshots, because the sent and
 * registered lists come from WXAPIFactory statics and may hold entries from earlier tests.
 */
package cc.mibelor.mobile.sevenpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import cc.mibelor.mobile.yiqipai.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 22: the WeChat pay entry and the receiver that registers the app with WeChat. */
public class WXPayEntryActivityTest extends JobTest {
    /**
     * These are the extra names as the activity reads them, with Package capitalised; the second
     * test leaves each one out in turn.
     */
    static final String[] FIELDS = {"appid", "partnerid", "Package", "prepayid", "timestamp", "noncestr", "sign"};

    /**
     * Each extra gets its own name plus "-v", so a value shows which extra it came from; without
     * names the one to leave out, and null leaves none out.
     */
    static Intent payIntent(String without) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class);
        for (String field : FIELDS) {
            if (!field.equals(without)) {
                intent.putExtra(field, field + "-v");
            }
        }
        return intent;
    }

    @Test
    public void payIsCancelledAndReceiverRegistersApp() {
        int sent = WXAPIFactory.getSentRequests().size();
        WXPayEntryActivity pay = launch(WXPayEntryActivity.class, payIntent(null));
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        assertEquals(sent + 1, WXAPIFactory.getSentRequests().size());
        PayReq req = (PayReq) WXAPIFactory.getSentRequests().get(sent);
        assertEquals("appid-v partnerid-v Package-v prepayid-v timestamp-v noncestr-v sign-v",
                String.join(" ", req.appId, req.partnerId, req.packageValue, req.prepayId, req.timeStamp, req.nonceStr, req.sign));

        int registered = WXAPIFactory.getRegisteredAppIds().size();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // The broadcast is delivered on the main looper, so the looper is idled before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(registered + 1, WXAPIFactory.getRegisteredAppIds().size());
    }

    @Test
    public void eachMissingFieldCancelsBeforeSending() {
        int sent = WXAPIFactory.getSentRequests().size();
        for (String field : FIELDS) {
            WXPayEntryActivity pay = launch(WXPayEntryActivity.class, payIntent(field));
            assertTrue(field, pay.isFinishing());
            assertEquals(field, Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        }
        assertEquals(sent, WXAPIFactory.getSentRequests().size());
    }
}
