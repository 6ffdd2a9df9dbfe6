// Stand-in for the ShareSDK (Mob) sign-in framework, which no registry serves:
// the stored account of a platform. Nobody is signed in, so it holds nothing.
package cn.sharesdk.framework;

public class PlatformDb {

    public String getUserId() {
        return null;
    }

    public String getUserName() {
        return null;
    }
}
