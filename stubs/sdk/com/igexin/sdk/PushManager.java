// Stand-in for the Getui push SDK, which no registry serves: it only keeps what the app tells it
// (service classes, alias, tag names) so it can be read back. It pushes nothing.
package com.igexin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushManager {

    private static PushManager instance;

    private Class pushServiceClass;
    private Class intentServiceClass;
    private String alias;
    private String[] tags = new String[0];

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public synchronized void initialize(Context context, Class userServiceClass) {
        this.pushServiceClass = userServiceClass;
    }

    public synchronized void registerPushIntentService(Context context, Class intentServiceClass) {
        this.intentServiceClass = intentServiceClass;
    }

    public synchronized boolean bindAlias(Context context, String alias) {
        this.alias = alias;
        return true;
    }

    /** Keeps the tag names; returns 0 (ok). */
    public synchronized int setTag(Context context, Tag[] tags, String sn) {
        List<String> names = new ArrayList<String>();
        if (tags != null) {
            for (Tag tag : tags) {
                if (tag != null) {
                    names.add(tag.getName());
                }
            }
        }
        this.tags = names.toArray(new String[0]);
        return 0;
    }

    public synchronized String getAlias() {
        return alias;
    }

    public synchronized String[] getTags() {
        return tags.clone();
    }

    public synchronized Class getPushServiceClass() {
        return pushServiceClass;
    }

    public synchronized Class getIntentServiceClass() {
        return intentServiceClass;
    }
}
