// Stand-in for the ShareSDK (Mob) Wechat platform, which no registry serves:
// a plain platform named "Wechat" with one stand-in account, 20000001 "微信用户".
package cn.sharesdk.wechat.friends;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public Wechat(Context context) {
        super(context, "20000001", "微信用户");
    }

    @Override
    public String getName() {
        return "Wechat";
    }

    @Override
    protected HashMap<String, Object> userInfo() {
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("nickname", getDb().getUserName());
        res.put("headimgurl", "");
        res.put("sex", Integer.valueOf(2));
        return res;
    }
}
