/*
 * Bridges calls from the web page into native features: voice recording and speech through the
 * AiuiHelp singleton, opening sub-pages and map apps, reloading pages, reporting the app version
 * and starting an update. Cordova calls execute, which hands the action name to actioning; most
 * branches read positional arguments from the JSON array and forward them to singletons or static
 * activity references. Voice results travel back the other way, through the callback registered in
 * pluginInitialize, which injects them into the main page as a JavaScript call rather than through
 * a CallbackContext.
 */
package plugin_id;

import android.content.Intent;

import com.ah12301.apptravel.AiuiHelp;
import com.ah12301.apptravel.MainActivity;
import com.ah12301.apptravel.NavMapHelp;
import com.ah12301.apptravel.SubActivity2;
import com.ah12301.apptravel.SystemUtil;
import com.ah12301.apptravel.update.AppUpdate;

import io.reactivex.subjects.PublishSubject;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPlugin extends CordovaPlugin {

    PublishSubject publishSubject;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // The result of actioning is discarded, so Cordova is told every action was handled, even
        // an unknown one, which gets no callback at all.
        actioning(action, args, callbackContext);
        return true;
    }


    private boolean actioning(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("startRecord")) {//开始识别
            // No success callback is sent here; the page hears about the outcome only through
            // onAiuiResult.
            this.startRecord(args.getString(0), callbackContext);
            return true;
        } else if (action.equals("stopRecord")) {//停止录音

            this.stopRecord(args.getString(0), callbackContext);
            return true;
        } else if (action.equals("speak")) {//语音合成

            this.speakText(args.getString(0));
            return true;
        } else if (action.equals("gourl")) {//打开子页面
            String url = args.getString(0);
            Intent intent = new Intent(cordova.getActivity(), SubActivity2.class);
            intent.putExtra("url", url);
            cordova.getActivity().startActivity(intent);
            return true;
        } else if (action.equals("reloadPage")) {//刷新主页面
            // The reload goes through the static MainActivity.self and is posted to its UI thread,
            // where the WebView is driven.
            MainActivity.self.runOnUiThread(() -> {
                MainActivity.self.loadUrl("javascript:location.reload();");
            });
            return true;
        } else if (action.equals("reloadSettingPage")) {//刷新设置页面
            MainActivity.self.runOnUiThread(() -> {
                // When the settings page is not open its static reference is null and the request
                // is dropped without a reply.
                if (SubActivity2.settingActivity != null) {
                    SubActivity2.settingActivity.loadUrl("javascript:location.reload();");
                }
            });
            return true;
        } else if (action.equals("getMapappList")) {//获取已安装的地图应用
           callbackContext.success(getMapappList());
            return true;
        } else if (action.endsWith("openTencentMap")) {//打开腾讯地图
            double lat = args.getDouble(0);
            double lng = args.getDouble(1);
            String name = args.getString(2);
            String address = args.getString(3);
            NavMapHelp.getInstance().openTencentMap(lat, lng, name, address, cordova.getActivity());
            return true;
        } else if (action.endsWith("openExtentedMap")) {//扩展地图 webView打开
            String name = args.getString(0);
            NavMapHelp.getInstance().openExtentedMap(name, cordova.getActivity());
            return true;
        }else if (action.equals("getVersionInfo")) {//获取版本信息 version,versionCode
           // Replies with the version name and code joined by a comma, for example "1.2.0,12" for
           // name 1.2.0 and code 12.
           callbackContext.success(SystemUtil.getAppVersionName(cordova.getActivity())+","+SystemUtil.getAppVersionCode(cordova.getActivity()));
            return true;
        }else if (action.equals("downloadAndInstall")) {//下载并安装更新
            String url = args.getString(0);
            String enterpriseId = args.getString(1);
            String accessTocken = args.getString(2);
            // Only the URL is checked; an empty URL skips the update, and in neither case is a
            // callback sent.
            if (url != null && url.length() > 0) {
                // The enterprise id is passed before the URL here, unlike the order of the page's
                // arguments.
                AppUpdate.getInstance().startUpdate(cordova.getActivity(),enterpriseId,url,accessTocken);
            }
            return true;
        }
        return false;
    }

    @Override
    public void pluginInitialize() {
        AiuiHelp.getInstance().setCallBack(new AiuiHelp.onAiuiResult() {
            @Override
            public void onResult(String result) {
                ((CordovaActivity) cordova.getActivity()).loadUrl("javascript:onAiuiResult(" + JSONObject.quote(result) + ");");
            }

            @Override
            public void onTTSEvent(String result) {

            }
        });
    }

    /**
     * 手动开始录音
     */
    private void startRecord(String message, CallbackContext callbackContext) {
        // The argument's content is never used; it only has to be a non-empty string for recording
        // to start.
        if (message != null && message.length() > 0) {
            speakText("");//中断语音。。防止录音识别时出现两个声音
            AiuiHelp.getInstance().startAiuiRecord();
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }

    /**
     * 停止录音
     */
    private void stopRecord(String message, CallbackContext callbackContext) {
        // The same guard as startRecord: any non-empty string stops recording, and an empty one
        // reports an error to the page.
        if (message != null && message.length() > 0) {
            AiuiHelp.getInstance().stopAiuiRecord();
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }


    /**
     * 语音合成
     **/

    private void speakText(String text) {
        AiuiHelp.getInstance().speak(text);

    }

    /**
     * 设置语音发言人
     */
    private void setTtsSpeaker(String text) {
        AiuiHelp.getInstance().setTtsSpeaker(text);
    }


    private void startActivity(Intent intent) {
        cordova.getActivity().runOnUiThread(() -> cordova.getActivity().startActivity(intent));
    }

    /***获取可以使用的地图应用
     *bmap,百度地图
     * gmap,高德地图
     * tmap,腾讯地图
     ****/
    private String getMapappList(){
        // The list is built with a trailing comma, e.g. with only the first and third apps
        // installed it is "bmap,tmap,"; with none it stays empty and is still sent as a success.
        String mapapps = "";
        //初始化地图APP列表
        if (NavMapHelp.getInstance().checkMapAppsIsExist(cordova.getContext(), "com.baidu.BaiduMap")) {
            mapapps += "bmap,";
        }
        if (NavMapHelp.getInstance().checkMapAppsIsExist(cordova.getContext(), "com.autonavi.minimap")) {
            mapapps += "gmap,";
        }
        if (NavMapHelp.getInstance().checkMapAppsIsExist(cordova.getContext(), "com.tencent.map")) {
            mapapps += "tmap,";
        }
        return mapapps;
    }
}
