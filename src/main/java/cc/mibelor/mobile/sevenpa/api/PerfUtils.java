/*
 * Keeps login details, categories, a user record and loose strings in private SharedPreferences
 * files. Login values are also copied into SessionInfo and the InvokerBase credentials. saveLogin
 * writes all three login values and sets them in memory. loadLogin restores them and reports
 * whether a user id exists, while loadUserName and loadUserId refresh single SessionInfo fields.
 * Writes use apply, so they finish in the background.
 */
package cc.mibelor.mobile.sevenpa.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cc.mibelor.mobile.sevenpa.model.SessionInfo;

import com.google.gson.JsonParser;

public class PerfUtils {
    public final static String PREF_USER_NAME = "user_pref";
    public final static String PREF_CATEGORY_NAME = "category_pref";
    public final static String PREF_OTHER_NAME = "other_pref";

    /**
     * Sets the credentials InvokerBase uses for the Authorization header of later requests.
     */
    public static void saveLogin(Context c, String username, String password, String userid) {
        SharedPreferences.Editor e = c.getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit();
        e.putString("login_username", username);
        e.putString("login_password", password);
        e.putString("login_userid", userid);
        e.apply();

        SessionInfo.getInstance().userId = userid;
        SessionInfo.getInstance().username = username;
        SessionInfo.getInstance().password = password;
        InvokerBase.setUserNameAndPassWord(username,password);
    }

    public static String loadUserName(Context c) {
        SharedPreferences p = c.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        String username = p.getString("login_username", null);
        SessionInfo.getInstance().username = username;
        return username;
    }

    public static String loadUserId(Context c) {
        SharedPreferences p = c.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        String userId = p.getString("login_userid", null);
        SessionInfo.getInstance().userId = userId;
        return userId;
    }
    /**
     * Returns true only for a non-empty stored user id. In that case name and id go to SessionInfo
     * and name and password to InvokerBase; otherwise nothing in memory changes.
     */
    public static boolean loadLogin(Context c) {
        SharedPreferences p = c.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        String username = p.getString("login_username", null);
        String password = p.getString("login_password", null);
        String userid = p.getString("login_userid", null);
        boolean result = false;
        if(!TextUtils.isEmpty(userid)) {
            SessionInfo.getInstance().userId = userid;
            SessionInfo.getInstance().username = username;
            InvokerBase.setUserNameAndPassWord(username,password);
            result = true;
        }
        return result;
    }

    public static String loadCategory(Context c) {
        SharedPreferences p = c.getSharedPreferences(PREF_CATEGORY_NAME, Context.MODE_PRIVATE);
        return p.getString("categorys", null);
    }

    public static void saveCategory(Context c, String category) {
        SharedPreferences.Editor e = c.getSharedPreferences(PREF_CATEGORY_NAME, Context.MODE_PRIVATE).edit();
        e.putString("categorys",category);
        e.apply();
    }

    /**
     * Parses the stored user record as a JSON object and returns its field key through
     * Invoker.safeGetString. Returns null when no record is stored or reading it throws.
     */
    public static String loadUserInfo(Context c, String key) {
        SharedPreferences p = c.getSharedPreferences(PREF_USER_NAME, Context.MODE_PRIVATE);
        String user = p.getString("user", null);
        String result = null;
        if(!TextUtils.isEmpty(user)) {
            try {
                result = Invoker.safeGetString(new JsonParser().parse(user).getAsJsonObject(), key, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public static void saveUserInfo(Context c, String info) {
        SharedPreferences.Editor e = c.getSharedPreferences(PREF_USER_NAME, Context.MODE_PRIVATE).edit();
        e.putString("user",info);
        e.apply();
    }

    public static void saveStringInfo(Context c, String key, String info) {
        SharedPreferences.Editor e = c.getSharedPreferences(PREF_OTHER_NAME, Context.MODE_PRIVATE).edit();
        e.putString(key,info);
        e.apply();
    }

    public static String getStringInfo(Context c, String key) {
        SharedPreferences p = c.getSharedPreferences(PREF_OTHER_NAME, Context.MODE_PRIVATE);
        // Returns an empty string rather than null for a missing key.
        return p.getString(key, "");
    }
}
