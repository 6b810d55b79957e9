/*
 * Tests the update path. A CollectServer reporting a newer version makes the launch offer the
 * update, and accepting downloads the APK and starts the installer. A server reporting the same
 * version offers nothing. The downloadAndInstall action either stores channel "00" and downloads
 * the page's URL, or opens the market page for channel "05".
 */
package com.ah12301.apptravel;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import collect.CollectServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static final String APK = "https://collect.travel-app.example/apptravel-4.apk";

    /**
     * Reads the first row only, so it is meant for tests that have queued exactly one download.
     */
    private static long downloadId(Activity activity) {
        Cursor cursor = activity.getSystemService(DownloadManager.class).query(new DownloadManager.Query());
        cursor.moveToFirst();
        return cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
    }

    @Test
    public void newerVersionOffersTheUpdateAndInstallsTheDownload() throws Exception {
        // Version 4 is newer than the app's 3, so the launch shows the update dialog with the
        // server's description as its message.
        try (CollectServer server = new CollectServer(4, APK, "修复若干问题")) {
            MainActivity activity = App.launch();
            App.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("游安徽又更新咯！", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
            assertEquals("修复若干问题", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

            // The positive button queues the download through DownLoadApk.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            long id = downloadId(activity);
            DownloadManager.Request request = shadowOf(activity.getSystemService(DownloadManager.class)).getRequest(id);
            assertEquals(APK, shadowOf(request).getUri().toString());
            // The request's title is the app name, and its description is the server's text.
            assertEquals("游安徽", shadowOf(request).getTitle().toString());
            assertEquals("修复若干问题", shadowOf(request).getDescription().toString());

            // Clearing first means the next started activity can only be the installer.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            // A completion broadcast carrying the matching id makes DownLoadApk's receiver start
            // the install.
            activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            App.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The data is DownloadManager's content URI for this id, not a file path.
            assertEquals("content://downloads/all_downloads/" + id, install.getDataString());
        }
    }

    @Test
    public void sameVersionOffersNothing() throws Exception {
        try (CollectServer server = new CollectServer(SystemUtil.getAppVersionCode(RuntimeEnvironment.getApplication()), APK, "")) {
            App.launch();
            // The test waits until the check has been served once, then gives any late dialog a
            // second and an idle looper before asserting there is none.
            App.waitFor(() -> server.served.get() == 1);
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void downloadAndInstallStoresTheChannelAndDownloadsThePagesUrl() {
        MainActivity activity = App.launch();
        SystemUtil.saveValue(activity, "mchannel", "");

        String args = new JSONArray().put(APK).put("e1").put("t1").toString();
        App.exec(activity, "MyPlugin", "downloadAndInstall", args);

        // An empty channel is replaced by "00", and the URL given to the action is downloaded.
        assertEquals("00", SystemUtil.getValue(activity, "mchannel"));
        DownloadManager downloads = activity.getSystemService(DownloadManager.class);
        assertEquals(APK, shadowOf(shadowOf(downloads).getRequest(downloadId(activity))).getUri().toString());

        // With channel "05" the action opens the app's market page instead of downloading.
        SystemUtil.saveValue(activity, "mchannel", "05");
        App.exec(activity, "MyPlugin", "downloadAndInstall", args);
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.ah12301.apptravel", market.getDataString());
    }
}
