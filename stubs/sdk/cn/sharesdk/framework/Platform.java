// Stand-in for the ShareSDK (Mob) sign-in and sharing framework, which no registry serves:
// a plain platform with one stand-in account. showUser signs that account in and reports its user
// info from a background thread, as a network SDK would; the sign-in is kept in the app's
// preferences, as the SDK keeps it. Nothing is sent anywhere.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;

    private final Context context;
    private final PlatformDb db;
    private PlatformActionListener listener;
    private boolean ssoSetting;

    /** A platform whose stand-in account has that user id and name. */
    protected Platform(Context context, String userId, String userName) {
        this.context = context;
        this.db = new PlatformDb(this, userId, userName);
    }

    public abstract String getName();

    /** The stand-in account's user info, under the keys this platform's SDK uses. */
    protected abstract HashMap<String, Object> userInfo();

    private SharedPreferences prefs() {
        return context.getSharedPreferences("ShareSDK", Context.MODE_PRIVATE);
    }

    /** Whether the stand-in account has signed in on this platform. */
    public boolean isAuthValid() {
        return prefs().getBoolean(getName(), false);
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

    /** Signs the stand-in account in and reports its user info on a background thread. */
    public void showUser(String account) {
        final PlatformActionListener target = listener;
        if (target == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                prefs().edit().putBoolean(getName(), true).commit();
                target.onComplete(Platform.this, ACTION_USER_INFOR, userInfo());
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
