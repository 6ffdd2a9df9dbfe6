// Stand-in for the ShareSDK (Mob) Wechat platform, which no registry serves:
// a plain platform named "Wechat" that is never signed in.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public Wechat(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "Wechat";
    }
}
