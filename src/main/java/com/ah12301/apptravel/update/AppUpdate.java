/*
 * Shows an update prompt and, once the user accepts, either opens the app's store page or starts a
 * direct APK download, depending on a two-character channel code. That code is read from stored
 * values under "mchannel", and on first use it is taken from the manifest meta-data and written
 * back there. The later calls then skip the PackageManager lookup. A single shared instance keeps
 * a reference to the dialog it last built.
 */
package com.ah12301.apptravel.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.ah12301.apptravel.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class AppUpdate {
    private static final AppUpdate ourInstance = new AppUpdate();
    /**
     * Replaced on each alertUpdate call, so it refers only to the most recently shown dialog.
     */
    private AlertDialog dialog;

    public static AppUpdate getInstance() {
        return ourInstance;
    }

    private AppUpdate() {
    }

    /**
     * alertUpdate:(显示更新弹窗). <br/>
     *
     * @param apkUrl  下载URL
     * @param des     描述
     */
    public void alertUpdate(Context context, String app, String apkUrl, String des) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(app + "又更新咯！");
        builder.setMessage(des);
        builder.setNegativeButton("稍后更新", (dialog1, i) -> dialog1.dismiss());
        // Back press and outside taps cannot close the prompt, so only one of the two buttons ends
        // it.
        builder.setCancelable(false);
        // The confirm button passes the same app, URL and description straight on to startUpdate.
        builder.setPositiveButton("立即更新", (dialog1, i) -> startUpdate(context, app, apkUrl, des));
        dialog = builder.create();
        dialog.show();

    }

    /**
     * startUpdate:(开始更新). <br/>
     *
     * @param url     下载URL
     * @param des     描述
     */
    public void startUpdate(Context context, String app, String url, String des) {
        // Channel "00" is the only one that downloads the APK directly; any other code, such as
        // "01", opens the store page instead.
        if (!getChannel(context).equals("00")) {
            //应用市场版本
            launchAppDetail(context, "com.ah12301.apptravel", "");
        } else {
            //官方直接下载
            DownLoadApk.download(context, url, des, app);
        }
    }

    /**
     * 启动到应用商店app详情界面
     *
     * @param appPkg    目标App的包名
     * @param marketPkg 应用商店包名 ,如果为""则由系统弹出应用商店列表供用户选择,否则调转到目标市场的应用详情界面，某些应用商店可能会失败
     */
    private static void launchAppDetail(Context context, String appPkg, String marketPkg) {
        try {
            if (TextUtils.isEmpty(appPkg)) return;

            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // With an empty market package, the system resolves the market URI itself and may let
            // the user pick a store.
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }
            // Needed when the context is not an Activity, because starting an activity from such a
            // context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Startup errors are caught here, for example when no app handles the market URI, and
            // the user gets a short toast instead of a crash.
            Toast.makeText(context, "未找到应用市场", Toast.LENGTH_SHORT).show();
        }
    }


    private String getChannel(Context context) {
        // Checks the stored value first, and treats an empty string as not yet cached.
        String fromShare = SystemUtil.getValue(context, "mchannel");
        if (fromShare.length() == 0) {
            fromShare = getAppMetaData(context, "mchannel");
            // Caches the manifest result so later calls return it straight from storage.
            SystemUtil.saveValue(context, "mchannel", fromShare);
        }

        return fromShare;
    }

    /**
     * 得到配置文件中声明的key信息（只取前两个字符）
     **/
    public String getAppMetaData(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            // A missing context or an empty key yields null rather than an exception.
            return null;
        }
        String result = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null && applicationInfo.metaData != null) {
                    result = applicationInfo.metaData.getString(key);
                    // Keeps only the first two characters, so a meta-data value of "00abc" yields
                    // "00".
                    result = result.substring(0, 2);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package is not found, the error is printed and null is returned.
            e.printStackTrace();
        }

        return result;
    }


    private static boolean isAvilible(Context context, String packageName) {

        final PackageManager packageManager = context.getPackageManager();
        // Flags 0 asks only for basic package info, which is enough because only packageName is
        // read.
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<String>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                packageNames.add(packageInfos.get(i).packageName);
            }
        }

        // True only when an installed package name exactly matches the given name.
        return packageNames.contains(packageName);
    }
}
