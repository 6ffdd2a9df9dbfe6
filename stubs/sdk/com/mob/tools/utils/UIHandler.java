// Stand-in for the Mob tools library (used by ShareSDK), which no registry serves:
// hands a message to a Handler.Callback on the main thread.
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {

    private static Handler mainHandler;

    private UIHandler() {
    }

    public static boolean sendEmptyMessage(int what, Handler.Callback callback) {
        Message msg = new Message();
        msg.what = what;
        return sendMessage(msg, callback);
    }

    public static boolean sendMessage(Message msg, final Handler.Callback callback) {
        if (msg == null || callback == null) {
            return false;
        }
        final int what = msg.what;
        final int arg1 = msg.arg1;
        final int arg2 = msg.arg2;
        final Object obj = msg.obj;
        return mainHandler().post(new Runnable() {
            @Override
            public void run() {
                Message copy = Message.obtain();
                copy.what = what;
                copy.arg1 = arg1;
                copy.arg2 = arg2;
                copy.obj = obj;
                callback.handleMessage(copy);
            }
        });
    }

    private static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
