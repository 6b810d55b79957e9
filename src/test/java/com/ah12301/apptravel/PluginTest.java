/*
 * Drives MyPlugin's actions through App.exec, as the page's cordova.exec would, and checks the
 * native effects with Robolectric shadows. It covers speech and recognition, opening and reloading
 * pages, map app detection and launching, and the version string.
 */
package com.ah12301.apptravel;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MyPlugin's actions, called as the page's cordova.exec calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginTest {

    @Test
    public void voiceSpeaksListensAndHandsTheResultToThePage() {
        MainActivity activity = App.launch();
        // startRecord and stopRecord reject an empty string argument, and the bridge answer ends
        // with the error text.
        assertTrue(App.exec(activity, "MyPlugin", "startRecord", "[\"\"]").endsWith("Expected one non-empty string argument."));
        assertTrue(App.exec(activity, "MyPlugin", "stopRecord", "[\"\"]").endsWith("Expected one non-empty string argument."));

        // speak is posted to the main looper, so the looper is idled before reading the spoken
        // text.
        App.exec(activity, "MyPlugin", "speak", "[\"欢迎来到黄山\"]");
        shadowOf(Looper.getMainLooper()).idle();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("欢迎来到黄山", shadowOf(tts).getLastSpokenText());

        App.exec(activity, "MyPlugin", "startRecord", "[\"start\"]");
        shadowOf(Looper.getMainLooper()).idle();
        // Starting a recording stops any speech still playing.
        assertTrue(shadowOf(tts).isStopped());
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(recognizer).getLastRecognizerIntent().getAction());

        Bundle results = new Bundle();
        // The quotes in the result test how it is escaped for the page.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList("去\"黄山\"")));
        shadowOf(recognizer).triggerOnResults(results);
        // The first result reaches the page as a javascript: URL calling onAiuiResult, with each
        // quote backslash-escaped inside a JSON string.
        assertEquals("javascript:onAiuiResult(\"去\\\"黄山\\\"\");", shadowOf(App.webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void pagesOpenAndReload() {
        MainActivity activity = App.launch();
        // With no SubActivity2 open, reloadSettingPage loads PAGE again in the main view.
        App.exec(activity, "MyPlugin", "reloadSettingPage", "[]");
        assertEquals(App.PAGE, shadowOf(App.webView(activity)).getLastLoadedUrl());
        App.exec(activity, "MyPlugin", "reloadPage", "[]");
        assertEquals("javascript:location.reload();", shadowOf(App.webView(activity)).getLastLoadedUrl());

        // gourl starts SubActivity2 with the address as the "url" extra. Building that activity
        // makes it the settingActivity that the next reloadSettingPage reloads.
        App.exec(activity, "MyPlugin", "gourl", "[\"https://www.example.com/setting.html\"]");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubActivity2.class.getName(), intent.getComponent().getClassName());
        SubActivity2 page = Robolectric.buildActivity(SubActivity2.class, intent).setup().get();
        assertEquals("https://www.example.com/setting.html", shadowOf(App.webView(page)).getLastLoadedUrl());
        App.exec(activity, "MyPlugin", "reloadSettingPage", "[]");
        assertEquals("javascript:location.reload();", shadowOf(App.webView(page)).getLastLoadedUrl());
    }

    @Test
    public void mapsAndVersion() {
        MainActivity activity = App.launch();
        // With no map apps installed, the answer ends with the "s" status and an empty list.
        assertTrue(App.exec(activity, "MyPlugin", "getMapappList", "[]").endsWith("getMapappList s"));
        for (String app : new String[]{"com.tencent.map", "com.baidu.BaiduMap"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        // With both map packages installed the list is "bmap,tmap,": that order, each entry
        // followed by a comma.
        assertTrue(App.exec(activity, "MyPlugin", "getMapappList", "[]").endsWith(" sbmap,tmap,"));

        App.exec(activity, "MyPlugin", "openTencentMap", "[31.86,117.28,\"黄山\",\"安徽省黄山市\"]");
        Intent map = shadowOf(activity).getNextStartedActivity();
        // The data is decoded before comparing, because name and address are URI-encoded while the
        // coordinates pass as given.
        assertEquals("qqmap://map/marker?marker=coord:31.86,117.28;title:黄山;addr:安徽省黄山市&referer=com.ah12301.apptravel",
                Uri.decode(map.getDataString()));
        App.exec(activity, "MyPlugin", "openExtentedMap", "[\"黄山风景区\"]");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubActivity2.class.getName(), web.getComponent().getClassName());
        assertTrue(Uri.decode(web.getStringExtra("url")).contains("keyword=黄山风景区"));

        // The version answer is versionName and versionCode joined by a comma: 1.2.0 and 3.
        assertTrue(App.exec(activity, "MyPlugin", "getVersionInfo", "[]").endsWith(" s1.2.0,3"));
    }
}
