package cc.mibelor.mobile.sevenpa;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import cc.mibelor.mobile.sevenpa.api.InvokerBase;
import cc.mibelor.mobile.sevenpa.api.PerfUtils;
import cc.mibelor.mobile.sevenpa.api.ShareTool;
import cc.mibelor.mobile.sevenpa.model.SessionInfo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Starts what every screen relies on: the Invoker instance, the image loader, the saved categories
 * and login, and the share image. Also turns status codes into their texts.
 */
public class App extends Application {
    private static App sInstance;

    public static App getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        InvokerBase.init(this);
        // Images are cached on disk too, because ShareTool shares the cached file of an icon.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading).showImageOnFail(R.drawable.loadfail)
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options).build());
        SessionInfo.getInstance().loadCategorys(this);
        PerfUtils.loadLogin(this);
        ShareTool.initShareImage(this);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Status 0 preview, 1 on show, 2 bidding, 3 ended, 4 settled; see Sobject.Flow.
     */
    public String getObjectStatus(int status) {
        return getText(R.array.objectstatus, status);
    }

    /**
     * Status 0 to confirm, 1 confirmed, 2 shipped, 3 done; see MyOrderActivity.
     */
    public String getOrderStatus(int status) {
        return getText(R.array.orderstatus, status);
    }

    /**
     * TradeType 0 small auction, 1 big auction (tender), 2 fixed price; see Sobject.TradeType.
     */
    public String getTradingType(int type) {
        return getText(R.array.tradingtype, type);
    }

    private String getText(int arrayId, int index) {
        String[] texts = getResources().getStringArray(arrayId);
        return index >= 0 && index < texts.length ? texts[index] : "";
    }
}
