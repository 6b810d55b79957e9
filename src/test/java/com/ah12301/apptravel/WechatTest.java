/*
 * Checks that WeChat's answers to a pending openMiniProgram call reach the page. Each test answer
 * is delivered through the SDK's own sender to the app's pay or auth entry activity. A success
 * resolves the call with "OK", and a user cancel rejects it with the plugin's cancel message.
 */
package com.ah12301.apptravel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.ah12301.apptravel.wxapi.WXEntryActivity;
import com.ah12301.apptravel.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xu.li.cordova.wechat.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WechatTest {
    /**
     * One mini-program argument object: the name, an empty path and type 0.
     */
    private static final String MINI_PROGRAM = "[{\"userName\":\"gh_0\",\"path\":\"\",\"miniprogramType\":0}]";

    /**
     * What WeChat does with its answer: sends it with the SDK's own sender to the app's entry activity.
     */
    private static Activity answer(Activity activity, Class<? extends Activity> entry, BaseResp resp) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = new Bundle();
        // The token marks the bundle as a message, and resp.toBundle then adds the response fields
        // the entry activity reads.
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        resp.toBundle(args.bundle);
        assertTrue(MMessageActV2.send(activity, args));
        // The intent that send started is used to build the entry activity, and the looper is
        // idled so its callback reaches the page.
        Activity answered = Robolectric.buildActivity(entry, shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return answered;
    }

    @Test
    public void answersReachThePendingCall() {
        MainActivity activity = App.launch();
        // Each openMiniProgram call leaves a callback pending under the id 'WechatopenMiniProgram'
        // until an answer arrives.
        App.exec(activity, "Wechat", "openMiniProgram", MINI_PROGRAM);
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        // The pay entry activity finishes after passing the answer on; ERR_OK resolves the call
        // with status 1 and "OK".
        assertTrue(answer(activity, WXPayEntryActivity.class, paid).isFinishing());
        assertEquals("cordova.callbackFromNative('WechatopenMiniProgram',true,1,[\"OK\"],false);",
                shadowOf(App.webView(activity)).getLastEvaluatedJavascript());

        App.exec(activity, "Wechat", "openMiniProgram", MINI_PROGRAM);
        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A user cancel through the auth entry activity rejects the call with status 9 and the
        // plugin's cancel message.
        assertTrue(answer(activity, WXEntryActivity.class, cancelled).isFinishing());
        assertEquals("cordova.callbackFromNative('WechatopenMiniProgram',false,9,[\"" + Wechat.ERROR_WECHAT_RESPONSE_USER_CANCEL + "\"],false);",
                shadowOf(App.webView(activity)).getLastEvaluatedJavascript());
    }
}
