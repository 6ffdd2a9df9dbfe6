package cc.mibelor.mobile.sevenpa.model;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

/**
 * Weibo shares text only, so the link is appended to the text there.
 */
public class ShareCustomizeCallback implements ShareContentCustomizeCallback {
    @Override
    public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
        if (platform instanceof SinaWeibo && paramsToShare.getUrl() != null) {
            paramsToShare.setText(paramsToShare.getText() + " " + paramsToShare.getUrl());
        }
    }
}
