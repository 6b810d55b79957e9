package com.ah12301.apptravel;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;

import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does and speaks to it as its page's JavaScript does.
 */
class App {
    static final String PAGE = "file:///android_asset/www/index.html";

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static SystemWebView webView(Activity activity) {
        // The web view is the content root's first child.
        return (SystemWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * What cordova.exec does: the bridge's prompt, first to get the bridge secret, then with the
     * call. Answers what the native side queued for the page (the call's result among it).
     */
    static String exec(Activity activity, String service, String action, String argsJson) {
        // The empty prompt with "gap_init:3" answers the bridge secret as a number. It is fetched
        // on every call, so each call carries the secret the bridge holds then.
        int secret = Integer.parseInt(prompt(activity, "", "gap_init:3"));
        // The callback id is service plus action, e.g. "WechatopenMiniProgram", as the page's
        // replies show.
        return prompt(activity, argsJson, "gap:" + new JSONArray().put(secret).put(service).put(action).put(service + action));
    }

    private static String prompt(Activity activity, String message, String defaultValue) {
        // The result handler does nothing. The answer is read back from the result once onJsPrompt
        // returns.
        JsPromptResult result = new JsPromptResult(r -> { });
        SystemWebView view = webView(activity);
        shadowOf(view).getWebChromeClient().onJsPrompt(view, PAGE, message, defaultValue, result);
        return result.getStringResult();
    }

    /**
     * Runs the main thread until the condition holds, for at most ten seconds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms make the ten seconds. The assert fails the test if the condition
        // still does not hold.
        for (int n = 0; n < 200 && !condition.getAsBoolean(); n++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
