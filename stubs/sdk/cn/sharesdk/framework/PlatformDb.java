// Stand-in for the ShareSDK (Mob) sign-in framework, which no registry serves:
// the stored account of a platform: its stand-in account once signed in, else nothing.
package cn.sharesdk.framework;

public class PlatformDb {

    private final Platform platform;
    private final String userId;
    private final String userName;

    PlatformDb(Platform platform, String userId, String userName) {
        this.platform = platform;
        this.userId = userId;
        this.userName = userName;
    }

    public String getUserId() {
        return platform.isAuthValid() ? userId : null;
    }

    public String getUserName() {
        return platform.isAuthValid() ? userName : null;
    }
}
