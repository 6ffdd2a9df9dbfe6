// Stand-in for the ShareSDK (Mob) one-key-share UI, which no registry serves:
// lets the app adjust the share parameters for one platform.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
