/*
 * Prepares and shows a share dialog through OnekeyShare. initShareImage checks a per-version flag
 * in SharedPreferences and, if it is unset and the local folder exists, starts saveAssetsToSd with
 * the logo file name and that folder; setSaveLogoFileFlag stores the flag. showShare fills in
 * title, text and link, and takes the image from ImageLoader's disk cache for imageurl, else a
 * path to the logo file in the local folder.
 */
package cc.mibelor.mobile.sevenpa.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import cc.mibelor.mobile.sevenpa.R;
import cc.mibelor.mobile.sevenpa.model.ShareCustomizeCallback;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class ShareTool {
    public static void initShareImage(Context context) {
        if (getSaveLogoFileFlag(context) == false) {
            // Save logo file to external storage once per app version
            // Without a folder nothing is copied and the flag stays unset, so a later start tries again.
            String folder = getLocalFolder(context);
            if (folder != null) {
                saveAssetsToSd task = new saveAssetsToSd(context);
                task.execute(getLocalLogoFileName(), folder);
            }
        }
    }
    public static void setSaveLogoFileFlag(Context context, boolean bSaved) {
        SharedPreferences savePref = context.getSharedPreferences("SaveLogoFile", Context.MODE_PRIVATE);
        // The key is a fixed prefix plus the version code, so a new version starts with the flag
        // unset. commit writes synchronously.
        savePref.edit().putBoolean("sava" + getVersionCode(context), bSaved).commit();
    }
    public static boolean getSaveLogoFileFlag(Context context) {
        SharedPreferences savePref = context.getSharedPreferences("SaveLogoFile", Context.MODE_PRIVATE);
        return savePref.getBoolean("sava"+getVersionCode(context), false);
    }
    public static String getLocalLogoFileName() {
        return "ic_launcher.png";
    }

    public static String getVersionCode(Context context) {
        // Stays empty if the package lookup fails, and then every version shares one flag key.
        String versioncode = "";
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            versioncode=String.valueOf(pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versioncode;
    }
    public static String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        // The app label also names the folder on external storage.
        return (String) packageManager
                .getApplicationLabel(applicationInfo);
    }
    public static String getLocalFolder(Context context) {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), getApplicationName(context));
        // The result of mkdirs is ignored and isDirectory decides, so a folder that already exists
        // also counts. Returns null if none can be made.
        dir.mkdirs();
        if (!dir.isDirectory()) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    public static void showShare(Context context, String title, String content, String targetUrl, String imageurl) {
        File imagefile = null;
        if(!TextUtils.isEmpty(imageurl)) {
            // Looks only in ImageLoader's disk cache; nothing is downloaded here.
            imagefile = ImageLoader.getInstance().getDiskCache().get(imageurl);
        }

        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(title);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(targetUrl);
        // text是分享文本
        oks.setText(content);
        // imagePath是图片的本地路径
        if(imagefile != null && imagefile.exists()) {
            oks.setImagePath(imagefile.getAbsolutePath());
        } else if (getLocalFolder(context) != null) {
            // Points at the logo file name that initShareImage passes to saveAssetsToSd, inside
            // the same folder.
            oks.setImagePath(getLocalFolder(context) + "/" + getLocalLogoFileName());
        }

        // url是分享链接
        oks.setUrl(targetUrl);
        // comment是对这条分享的评论
        oks.setComment(content);
        // site是分享此内容的网站名称
        oks.setSite(context.getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(targetUrl);

        oks.setShareContentCustomizeCallback(new ShareCustomizeCallback());
        // 启动分享GUI
        oks.show(context);
    }
}
