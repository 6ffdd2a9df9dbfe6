// Stand-in for the ShareSDK (Mob) SinaWeibo platform, which no registry serves:
// a plain platform named "SinaWeibo" with one stand-in account, 30000001 "微博用户".
package cn.sharesdk.sina.weibo;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public SinaWeibo(Context context) {
        super(context, "30000001", "微博用户");
    }

    @Override
    public String getName() {
        return "SinaWeibo";
    }

    @Override
    protected HashMap<String, Object> userInfo() {
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("screen_name", getDb().getUserName());
        res.put("avatar_hd", "");
        res.put("gender", "f");
        return res;
    }
}
