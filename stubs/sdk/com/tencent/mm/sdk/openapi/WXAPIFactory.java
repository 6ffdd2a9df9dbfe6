// Stand-in for the old WeChat open SDK, which no registry serves: there is no WeChat app on the
// device, so requests are never delivered (nothing is paid) and no intent carries a WeChat
// response. It keeps the app ids registered and the requests handed to it, so they can be read back.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

    private static final List<String> registeredAppIds = new ArrayList<String>();
    private static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new NoWeChatApi(appId);
    }

    /** The app ids registered so far, oldest first. */
    public static synchronized List<String> getRegisteredAppIds() {
        return new ArrayList<String>(registeredAppIds);
    }

    /** The requests the app tried to send so far, oldest first. */
    public static synchronized List<BaseReq> getSentRequests() {
        return new ArrayList<BaseReq>(sentRequests);
    }

    private static class NoWeChatApi implements IWXAPI {
        private String appId;

        NoWeChatApi(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            synchronized (WXAPIFactory.class) {
                registeredAppIds.add(appId);
            }
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            synchronized (WXAPIFactory.class) {
                sentRequests.add(req);
            }
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            return false;
        }
    }
}
