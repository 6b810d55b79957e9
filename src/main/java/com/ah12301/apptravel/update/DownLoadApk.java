/*
 * Queues the APK at url with the system DownloadManager and saves it as apptravel.apk in the app's
 * external Downloads directory. It then listens for the matching completion broadcast and starts
 * the package installer on the finished file.
 */
package com.ah12301.apptravel.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

/**
 * Downloads the update with Android's DownloadManager and offers it for install once it is done.
 */
public class DownLoadApk {
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /**
     * des becomes the notification's description and app its title; the notification stays visible
     * after completion.
     */
    public static void download(Context context, String url, String des, String app) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(app);
        request.setDescription(des);
        request.setMimeType(APK_TYPE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "apptravel.apk");
        // The id returned by enqueue is captured so the receiver can pick out this download among
        // all completion broadcasts.
        final long id = manager.enqueue(request);

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // DOWNLOAD_COMPLETE is broadcast for every download; a missing extra reads as -1,
                // which never equals an id from enqueue.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) {
                    return;
                }
                // Unregistering on the first matching broadcast makes the install start once;
                // broadcasts for other downloads leave the receiver in place.
                c.unregisterReceiver(this);
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(manager.getUriForDownloadedFile(id), APK_TYPE);
                // NEW_TASK is needed because c can be the application context rather than an
                // activity; the read grant lets the installer open the content URI from
                // DownloadManager.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                c.startActivity(install);
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registering on the application context keeps the receiver alive after the calling
        // activity is gone.
        Context appContext = context.getApplicationContext();
        // From Android 13 a receiver must declare whether it is exported; it is exported here, and
        // the completion broadcast comes from the system's download service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
    }
}
