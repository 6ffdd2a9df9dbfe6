/*
 * Push intent service: each payload received is turned into text with the platform default charset
 * and appended as one line to the static shared buffer, and each client id handed over is only
 * logged.
 */
package cc.mibelor.mobile.sevenpa.push;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.GTIntentService;

/**
 * Receives the push payloads into DemoApplication.payloadData, one per line.
 */
public class DemoIntentService extends GTIntentService {

    @Override
    public void onReceivePayload(Context context, byte[] payload) {
        // The buffer is a static field, so every payload received lands in the one shared text.
        DemoApplication.payloadData.append(new String(payload)).append("\n");
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        Log.d("DemoIntentService", "clientid " + clientId);
    }
}
