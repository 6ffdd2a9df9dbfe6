// Stand-in for the ShareSDK (Mob) QQ platform, which no registry serves:
// a plain platform named "QQ" with one stand-in account, 10000001 "QQ用户".
package cn.sharesdk.tencent.qq;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public QQ(Context context) {
        super(context, "10000001", "QQ用户");
    }

    @Override
    public String getName() {
        return "QQ";
    }

    @Override
    protected HashMap<String, Object> userInfo() {
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("nickname", getDb().getUserName());
        res.put("figureurl", "");
        res.put("gender", "男");
        return res;
    }
}
