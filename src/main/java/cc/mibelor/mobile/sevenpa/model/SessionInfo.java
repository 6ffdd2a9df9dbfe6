/*
 * Process-wide holder for the login fields and the list of categories, reached through one static
 * instance. Categories come either from text stored by PerfUtils (loadCategorys) or from a fresh
 * JSON string, which is parsed and then stored (reLoadCategorys). Lookups such as getCategoryName
 * read the same in-memory list.
 */
package cc.mibelor.mobile.sevenpa.model;

import android.content.Context;
import android.text.TextUtils;

import cc.mibelor.mobile.sevenpa.api.Invoker;
import cc.mibelor.mobile.sevenpa.api.PerfUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Session级别的持久数据
 */
public class SessionInfo {
    /**
     * Created once in the static initializer, so getInstance never returns null.
     */
    private static SessionInfo sInstance;

    public String username;
    public String password;
    public String userId;

    private List<Category> Categorys;

    static {
        sInstance = new SessionInfo();
    }

    /**
     * Logged in means only that userId is non-null and non-empty; username and password are not
     * checked.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(userId);
    }

    public static SessionInfo getInstance() {
        return sInstance;
    }

    /**
     * Copies username, password and userId into the shared instance rather than replacing it, so
     * earlier references stay valid; categories are not copied.
     */
    public void setSessionInfo(SessionInfo sessionInfo) {
        SessionInfo.sInstance.username = sessionInfo.username;
        sInstance.password = sessionInfo.password;
        sInstance.userId = sessionInfo.userId;
    }

    /**
     * 商品分类的相关方法
     * Category数据
     */
    public SessionInfo() {
        // Starts with an empty list, so getCategorys and getCategoryName work before any load.
        Categorys = new ArrayList<Category>();
    }

    /**
     * Rebuilds the list from the text stored by PerfUtils. Empty or null stored text returns early
     * and leaves the current list as it is. Text that is not a JSON array of objects throws from
     * Gson, and this method does not catch it.
     */
    public void loadCategorys(Context context) {
        String categorysStr = PerfUtils.loadCategory(context);
        if (TextUtils.isEmpty(categorysStr)) {
            return;
        } else {
            JsonElement parse = new JsonParser().parse(categorysStr);
            JsonArray jsonArray = parse.getAsJsonArray();
            // Clears only after parsing succeeds, so repeated loads replace entries instead of
            // adding duplicates.
            Categorys.clear();
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                // Each array element yields one Category from its "Id" and "Name" members, read
                // through Invoker.safeGetString with empty-string third arguments.
                String id = Invoker.safeGetString(jsonObject, "Id", "");
                String name = Invoker.safeGetString(jsonObject, "Name", "");
                Category category = new Category(id, name);
                Categorys.add(category);
            }
        }
    }

    /**
     * Same parsing as loadCategorys, but the string comes from the caller. Empty input does
     * nothing at all.
     */
    public void reLoadCategorys(Context context, String categorysStr) {
        if (TextUtils.isEmpty(categorysStr)) {
        } else {
            JsonElement parse = new JsonParser().parse(categorysStr);
            JsonArray jsonArray = parse.getAsJsonArray();
            Categorys.clear();
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                String id = Invoker.safeGetString(jsonObject, "Id", "");
                String name = Invoker.safeGetString(jsonObject, "Name", "");
                Category category = new Category(id, name);
                Categorys.add(category);
            }
            // Saved only after every element has parsed, so text that throws during parsing is
            // never stored.
            PerfUtils.saveCategory(context, categorysStr);
        }
    }

    /**
     * Returns the live internal list, not a copy, so changes made by the caller change the
     * session's categories.
     */
    public List<Category> getCategorys() {
        return Categorys;
    }

    /**
     * Linear search that returns the name of the first category whose id equals the argument, or
     * "" when the list is empty or nothing matches. For example, with categories ("1","A") and
     * ("2","B"), the id "2" gives "B", while "3" or null gives "".
     */
    public String getCategoryName(String id) {
        if (Categorys == null || Categorys.size() <= 0) return "";
        Iterator<Category> iterator = Categorys.iterator();
        while (iterator.hasNext()) {
            Category category = iterator.next();
            if (category.id.equals(id))
                return category.name;
        }
        return "";
    }
}
