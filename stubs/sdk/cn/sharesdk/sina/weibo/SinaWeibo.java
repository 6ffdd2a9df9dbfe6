// Stand-in for the ShareSDK (Mob) SinaWeibo platform, which no registry serves:
// a plain platform named "SinaWeibo" that is never signed in.
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public SinaWeibo(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "SinaWeibo";
    }
}
