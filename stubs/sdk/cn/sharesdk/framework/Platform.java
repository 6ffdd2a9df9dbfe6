// Stand-in for the ShareSDK (Mob) sign-in and sharing framework, which no registry serves:
// a plain platform that is never signed in. showUser reports an error from a background thread,
// as a network SDK would; nothing is sent anywhere.
package cn.sharesdk.framework;

import android.content.Context;

public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;

    private final Context context;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean ssoSetting;

    public Platform(Context context) {
        this.context = context;
    }

    public abstract String getName();

    /** Never signed in. */
    public boolean isAuthValid() {
        return false;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean ssoSetting) {
        this.ssoSetting = ssoSetting;
    }

    /** Reports, on a background thread, that nobody is signed in on this platform. */
    public void showUser(String account) {
        final PlatformActionListener target = listener;
        if (target == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                target.onError(Platform.this, ACTION_USER_INFOR,
                        new IllegalStateException(getName() + " 未登录 / not signed in"));
            }
        }, getName() + "-showUser").start();
    }

    public static class ShareParams {
        private String title;
        private String text;
        private String url;
        private String imagePath;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }
    }
}
