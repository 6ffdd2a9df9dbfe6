// Stand-in for the Getui push SDK, which no registry serves: base of the app's intent service.
// It hands the "clientid" String extra and the "payload" byte[] extra of each intent, when
// present, to the app's callbacks.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GTIntentService extends IntentService {

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String clientId = intent.getStringExtra("clientid");
        if (clientId != null) {
            onReceiveClientId(this, clientId);
        }
        byte[] payload = intent.getByteArrayExtra("payload");
        if (payload != null) {
            onReceivePayload(this, payload);
        }
    }

    public abstract void onReceivePayload(Context context, byte[] payload);

    public abstract void onReceiveClientId(Context context, String clientId);
}
