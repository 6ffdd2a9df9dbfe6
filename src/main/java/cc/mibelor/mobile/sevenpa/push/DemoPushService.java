package cc.mibelor.mobile.sevenpa.push;

import com.igexin.sdk.PushService;

/**
 * The push service that PushManager.initialize starts for this app.
 */
public class DemoPushService extends PushService {
}
