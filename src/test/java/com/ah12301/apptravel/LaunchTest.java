/*
 * Robolectric tests of what MainActivity does at start-up. They check the loaded page and the
 * MyPlugin registration, the phone and location permission request, and the usage log sent to a
 * CollectServer once both are granted. They also cover the back key, start in background, and the
 * policy dialog shown for channel 07.
 */
package com.ah12301.apptravel;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import org.apache.cordova.CordovaPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import collect.CollectServer;
import plugin_id.MyPlugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchLoadsThePageAndLogsUseOnceBothPermissionsAreGranted() throws Exception {
        // The server reports version 1, older than the app's own code of 3, so no update dialog
        // interferes with this test.
        try (CollectServer server = new CollectServer(1, "https://collect.travel-app.example/app.apk", "")) {
            MainActivity activity = App.launch();

            assertEquals(App.PAGE, shadowOf(App.webView(activity)).getLastLoadedUrl());
            assertTrue(App.webView(activity).getCordovaWebView().getPluginManager().getPlugin("MyPlugin") instanceof MyPlugin);
            // At launch the activity asks for phone state and fine location together, in that
            // order.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION};
            assertArrayEquals(asked, request.requestedPermissions);

            // Grants and a device id are set before the answer is delivered, so whatever the
            // activity reads after the answer sees both.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
            activity.onRequestPermissionsResult(request.requestCode, asked,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

            // The log arrives asynchronously; waitFor keeps idling the main looper for up to ten
            // seconds until it shows up.
            App.waitFor(() -> server.logs.size() == 1);
            Map<String, String> log = server.logs.get(0);
            assertEquals("00", log.get("shopType"));
            // The log carries brand and model joined by one space, and the device id under the key
            // "mac".
            assertEquals(SystemUtil.getDeviceBrand() + " " + SystemUtil.getSystemModel(), log.get("deviceName"));
            assertEquals("860000000000001", log.get("mac"));
        }
    }

    @Test
    public void permissionAnswerReachesTheCordovaPluginThatAsked() {
        MainActivity activity = App.launch();
        // A one-element array lets the anonymous plugin record the code it was answered with; -1
        // means no answer.
        int[] answered = {-1};
        CordovaPlugin asking = new CordovaPlugin() {
            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                answered[0] = requestCode;
            }
        };
        // Cordova sends the request with its own request code, and the test answers with that
        // shadow code. Seeing 7 proves the activity maps the result back to the plugin that asked.
        App.webView(activity).getCordovaWebView().getPluginManager().getPlugin("MyPlugin").cordova
                .requestPermission(asking, 7, Manifest.permission.RECORD_AUDIO);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(7, answered[0]);
    }

    @Test
    public void backKeyAndStartInBackgroundSendTheTaskBack() {
        MainActivity activity = App.launch();
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        // The back key moves the task behind others instead of finishing the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());

        // The cdvStartInBackground extra makes a fresh launch send its task back right after
        // setup.
        Intent intent = new Intent(activity, MainActivity.class).putExtra("cdvStartInBackground", true);
        assertTrue(shadowOf(Robolectric.buildActivity(MainActivity.class, intent).setup().get()).isTaskMovedToBack());
    }

    @Test
    public void policyDialogOnChannel07ShowsUntilAgreed() {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest metadata channel is set to "07tencent" for the launches that follow.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("mchannel", "07tencent");
        // A stored channel of "00" takes precedence over the metadata, so no dialog is shown.
        SystemUtil.saveValue(app, "mchannel", "00");
        App.launch();
        assertNull(ShadowDialog.getLatestDialog());

        // With the stored channel empty, the launch stores "07", the first two characters of the
        // metadata, and shows the dialog.
        SystemUtil.saveValue(app, "mchannel", "");
        App.launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("07", SystemUtil.getValue(app, "mchannel"));
        // The negative button dismisses the dialog and stores "rrr" as "true".
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("true", SystemUtil.getValue(app, "rrr"));

        // With "rrr" set, this launch shows nothing new, so the count of shown dialogs stays at 1.
        App.launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
