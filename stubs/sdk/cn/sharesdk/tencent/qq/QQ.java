// Stand-in for the ShareSDK (Mob) QQ platform, which no registry serves:
// a plain platform named "QQ" that is never signed in.
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public QQ(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "QQ";
    }
}
