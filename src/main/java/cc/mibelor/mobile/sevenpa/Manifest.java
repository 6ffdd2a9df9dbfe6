/*
 * Declares the push permission name as a constant, reachable as Manifest.permission.
 */
package cc.mibelor.mobile.sevenpa;

/**
 * getui 权限相关.
 *
 */
public final class Manifest {
    public static final class permission {
        public static final String yiqipai = "getui.permission.GetuiService.cc.mibelor.mobile.yiqipai";
    }
}
