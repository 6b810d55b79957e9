/*
 * Hosts the Cordova web app and, on creation, runs a fixed start-up sequence: NoHttp, the launch
 * URL, AiuiHelp, status-bar styling, a runtime-permission request, an update check and, for one
 * channel, a blocking policy dialog. Once phone-state and fine-location are granted,
 * PermissionsDispatcher calls checkPermission, which posts a usage log. The update check and the
 * log each use their own one-request NoHttp queue. The channel code is read from a stored
 * "mchannel" value, which is filled on first use from the first two characters of the manifest
 * meta-data of the same key. The back key hides the task instead of finishing the activity.
 */
package com.ah12301.apptravel;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ah12301.apptravel.update.AppUpdate;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;
import com.yanzhenjie.nohttp.rest.StringRequest;

import org.apache.cordova.CordovaActivity;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * PermissionsDispatcher generates MainActivityPermissionsDispatcher from this annotation; it is
 * called in onCreate and in onRequestPermissionsResult.
 */
@RuntimePermissions
public class MainActivity extends CordovaActivity {
    /**
     * Assigned in onCreate and overwritten by every later instance, so it is null until the first
     * onCreate and then points at the newest activity.
     */
    public static MainActivity self;

    /**
     * Each counter is 0 until checkAllPermissions has asked for its group, so each group is
     * requested at most once per activity instance.
     */
    int localPermissionsCount = 0;
    int storagePermissionsCount = 0;
    int phonePermissionsCount = 0;
    int cameraPermissionsCount = 0;
    int microPermissionsCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first because it prepares the Cordova state that launchUrl and
        // loadUrl rely on.
        super.onCreate(savedInstanceState);
        self = this;
        Bundle bundle = getIntent().getExtras();
        // The "cdvStartInBackground" extra lets the launching intent start the app hidden;
        // moveTaskToBack(true) moves the whole task whether or not this is its root.
        if (bundle != null
                && bundle.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }

        //init NoHttp
        NoHttp.initialize(this);

        //init WebView
        loadUrl(launchUrl);

        //init AIUI
        AiuiHelp.getInstance().init(this);

        // 更改状态(statusBar)颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Light status bar: white background with dark icons, which needs API 23 (M), hence
            // the version check.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // The generated method calls checkPermission at once if both permissions in its annotation
        // are already granted; otherwise it asks for them and the answer comes back through
        // onRequestPermissionsResult.
        MainActivityPermissionsDispatcher.checkPermissionWithPermissionCheck(this);

        //检查更新
        checkUpdate();

        //腾讯渠道弹窗
        showTencentPolicy();

    }

    @NeedsPermission({Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION
    })
    public void checkPermission() {
        // Runs only once phone-state is granted, which the IMEI read inside postLog depends on.
        postLog();
    }

    public void checkUpdate() {

        StringRequest request = new StringRequest("https://collect.travel-app.example/api/app/latestVersion", RequestMethod.GET);
        // The query sends brand and model joined by one space, and the IMEI under the parameter
        // name "mac".
        request.add("deviceName", SystemUtil.getDeviceBrand() + " " + SystemUtil.getSystemModel());
        request.add("mac", SystemUtil.getIMEI(getApplicationContext()));
        // Each call creates and starts its own request queue with a single request, using what =
        // 0, and stops it once the answer is in.
        RequestQueue mRequestQueue = NoHttp.newRequestQueue();
        mRequestQueue.start();
        mRequestQueue.add(0, request, new SimpleResponseListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                // The queue is stopped on both success and failure, so its threads end after this
                // single request.
                mRequestQueue.stop();
                String responseString = response.get();

                try {
                    JSONObject responseJson = new JSONObject(responseString);
                    // Calling toString on "data" and then parsing it works whether the server
                    // sends "data" as a nested object or as a string holding JSON.
                    String data = responseJson.get("data").toString();

                    JSONObject dataJson = new JSONObject(data);

                    int newVersionCode = dataJson.getInt("versionCode");
                    long currentVersionCode = SystemUtil.getAppVersionCode(MainActivity.this);

                    Log.d("version", "newVersionCode:" + newVersionCode + "currentVersionCode:" + currentVersionCode);

                    // Only a strictly larger server code triggers the dialog: server 12 against
                    // installed 11 shows it, while 12 against 12 does nothing. The int is widened
                    // to long for the comparison.
                    if (newVersionCode > currentVersionCode) {
                        final String url = dataJson.getString("url");
                        final String info = dataJson.getString("upContent");
                        // runOnUiThread puts the dialog on the main thread, whichever thread
                        // delivers the callback.
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppUpdate.getInstance().alertUpdate(MainActivity.this, "游安徽", url, info);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A missing "data", "versionCode", "url" or "upContent", or a body that is not
                    // JSON, is only printed, and no dialog appears.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                mRequestQueue.stop();
            }
        });
    }

    /**
     * Returns the cached channel code; an empty stored value triggers the meta-data lookup.
     */
    private String getChannel() {
        String result = SystemUtil.getValue(this, "mchannel");

        if (result.length() == 0) {
            result = getAppMetaData(this, "mchannel");
            // The looked-up value is saved, so later calls from postLog and showTencentPolicy skip
            // the package manager.
            SystemUtil.saveValue(this, "mchannel", result);
        }

        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Asks for at most one group per call, in the order location, storage, phone, camera,
     * microphone, with request codes 100 to 104. A group is skipped if it is already granted or
     * was already asked for once, so repeated calls walk down the list.
     */
    private void checkAllPermissions() {
        if (!PermissionUtils.checkLocationPermissions(this) && localPermissionsCount == 0) {
            PermissionUtils.requestLocationPermissions(this, 100);
            localPermissionsCount++;
        } else if (!PermissionUtils.checkStoragePermissions(this) && storagePermissionsCount == 0) {
            PermissionUtils.requestStoragePermissions(this, 101);
            storagePermissionsCount++;
        } else if (!PermissionUtils.checkPhonePermissions(this) && phonePermissionsCount == 0) {
            PermissionUtils.requestPhonePermissions(this, 102);
            phonePermissionsCount++;
        } else if (!PermissionUtils.checkCameraPermissions(this) && cameraPermissionsCount == 0) {
            PermissionUtils.requestCameraPermissions(this, 103);
            cameraPermissionsCount++;
        } else if (!PermissionUtils.checkMicrophonePermissions(this) && microPermissionsCount == 0) {
            PermissionUtils.requestMicrophonePermissions(this, 104);
            microPermissionsCount++;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and the task goes to the background. With false, Android moves
        // it only if this activity is the root of its task.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.moveTaskToBack(false);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /*
     * 从application标签中读取meta-data信息
     * 当meta-data type为"string"时，用getString
     * 其他请用其相应的get方法
     */
    public String getAppMetaData(Context ctx, String key) {
        // Null is returned for a null context, an empty key, a missing metaData bundle or an
        // unknown package name.
        if (ctx == null || TextUtils.isEmpty(key)) {
            return null;
        }
        String resultData = null;

        try {
            PackageManager packageManager = ctx.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        resultData = applicationInfo.metaData.getString(key);
                        // 只取前两位作为渠道号
                        resultData = resultData.substring(0, 2);

                    }
                }

            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }

        return resultData;

    }

    /**
     * Posts the channel as "shopType" along with the device name and the IMEI as "mac". It uses
     * the same one-off queue pattern as checkUpdate, so a failure is silently dropped and success
     * is only logged.
     */
    public void postLog() {
        StringRequest request = new StringRequest("https://collect.travel-app.example/api/app/use/log", RequestMethod.POST);
        request.add("shopType", getChannel());
        request.add("deviceName", SystemUtil.getDeviceBrand() + " " + SystemUtil.getSystemModel());
        request.add("mac", SystemUtil.getIMEI(getApplicationContext()));
        RequestQueue mRequestQueue = NoHttp.newRequestQueue();
        mRequestQueue.start();
        mRequestQueue.add(0, request, new SimpleResponseListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                mRequestQueue.stop();
                Log.e("xxx", "日志提交成功");
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                mRequestQueue.stop();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // CordovaActivity hands the result on to the Cordova plugin that asked for it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher matches the request code it used in onCreate and calls checkPermission if
        // both permissions were granted.
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private void showTencentPolicy() {
        // The dialog applies only to channel code "07"; every other code skips it entirely.
        if (getChannel().equals("07")) {
            //检查是否已同意过协议，未同意则弹框
            String firstUse = SystemUtil.getValue(MainActivity.this, "rrr");
            // Any stored value other than "true", including an empty one, shows the dialog again.
            if (!firstUse.equals("true")) {
                //弹出弹框
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("《隐私政策》和《用户协议》");
                builder.setMessage(
                        "《隐私政策》\n" +
                                "本应用尊重并保护所有使用服务用户的个人隐私权。为了给您提供更准确、更有个性化的服务，本应用会按照本隐私权政策的规定使用和披露您的个人信息。但本应用将以高度的勤勉、审慎义务对待这些信息。除本隐私权政策另有规定外，在未征得您事先许可的情况下，本应用不会将这些信息对外披露或向第三方提供。本应用会不时更新本隐私权政策。 您在同意本应用服务使用协议之时，即视为您已经同意本隐私权政策全部内容。本隐私权政策属于本应用服务使用协议不可分割的一部分。\n" +
                                "1、适用范围\n" +
                                "在您使用本应用网络服务，或访问本应用平台网页时，本应用自动接收并记录的您的浏览器和计算机上的信息，包括但不限于您的IP地址、浏览器的类型、使用的语言、访问日期和时间、软硬件特征信息及您需求的网页记录等数据。\n" +
                                "您了解并同意，以下信息不适用本隐私权政策：\n" +
                                "（1）本应用收集到的您在本应用发布的有关信息数据，包括但不限于参与活动、成交信息及评价详情；\n" +
                                "（2）违反法律规定或违反本应用规则行为及本应用已对您采取的措施。\n" +
                                "2、信息使用\n" +
                                "（1）本应用不会向任何无关第三方提供、出售、出租、分享或交易您的个人信息，除非事先得到您的许可，或该第三方和本应用（含本应用关联公司）单独或共同为您提供服务，且在该服务结束后，其将被禁止访问包括其以前能够访问的所有这些资料。\n" +
                                "（2）本应用亦不允许任何第三方以任何手段收集、编辑、出售或者无偿传播您的个人信息。任何本应用平台用户如从事上述活动，一经发现，本应用有权立即终止与该用户的服务协议。\n" +
                                "3、信息披露\n" +
                                "在如下情况下，本应用将依据您的个人意愿或法律的规定全部或部分的披露您的个人信息：\n" +
                                "（1）经您事先同意，向第三方披露；\n" +
                                "（2）为提供您所要求的产品和服务，而必须和第三方分享您的个人信息；\n" +
                                "（3）根据法律的有关规定，或者行政或司法机构的要求，向第三方或者行政、司法机构披露；\n" +
                                "（4）如您出现违反中国有关法律、法规或者本应用服务协议或相关规则的情况，需要向第三方披露；\n" +
                                "（5）如您是适格的知识产权投诉人并已提起投诉，应被投诉人要求，向被投诉人披露，以便双方处理可能的权利纠纷；\n" +
                                "（6）在本应用平台上创建的某一交易中，如交易任何一方履行或部分履行了交易义务并提出信息披露请求的，本应用有权决定向该用户提供其交易对方的联络方式等必要信息，以促成交易的完成或纠纷的解决。\n" +
                                "（7）其它本应用根据法律、法规或者网站政策认为合适的披露。\n" +
                                "4、信息存储和交换\n" +
                                "本应用收集的有关您的信息和资料将保存在本应用及（或）其关联公司的服务器上，这些信息和资料可能传送至您所在国家、地区或本应用收集信息和资料所在地的境外并在境外被访问、存储和展示。\n" +
                                "5、Cookie的使用\n" +
                                "（1）在您未拒绝接受cookies的情况下，本应用会在您的计算机上设定或取用cookies ，以便您能登录或使用依赖于cookies的本应用平台服务或功能。本应用使用cookies可为您提供更加周到的个性化服务，包括推广服务。\n" +
                                "\n" +
                                "（2）您有权选择接受或拒绝接受cookies。您可以通过修改浏览器设置的方式拒绝接受cookies。但如果您选择拒绝接受cookies，则您可能无法登录或使用依赖于cookies的本应用网络服务或功能。\n" +
                                "（3）通过本应用所设cookies所取得的有关信息，将适用本政策。\n" +
                                "6、信息安全\n" +
                                "（1）本应用帐号均有安全保护功能，请妥善保管您的用户名及密码信息。本应用将通过对用户密码进行加密等安全措施确保您的信息不丢失，不被滥用和变造。尽管有前述安全措施，但同时也请您注意在信息网络上不存在“完善的安全措施”。\n" +
                                "（2）在使用本应用网络服务进行网上交易时，您不可避免的要向交易对方或潜在的交易对\n" +
                                "7、本隐私政策的更改\n" +
                                "（1）如果决定更改隐私政策，我们会在本政策中、本单位网站中以及我们认为适当的位置发布这些更改，以便您了解我们如何收集、使用您的个人信息，哪些人可以访问这些信息，以及在什么情况下我们会透露这些信息。\n" +
                                "（2）本单位保留随时修改本政策的权利，因此请经常查看。如对本政策作出重大更改，本单位会通过网站通知的形式告知。\n" +
                                "请您妥善保护自己的个人信息，仅在必要的情形下向他人提供。如您发现自己的个人信息泄密，请您立即联络本应用客服，以便本应用采取相应措施。\n\n\n" +
                                "《用户协议》\n" +
                                "\n" +
                                "您在使用皖游通之前，应仔细阅读本协议。本协议是具有法律效力的书面协议，本协议中的责任限制、免责条款及其他相关重点内容已用加粗字体提示您特别注意。\n" +
                                "一、协议各方确认\n" +
                                "1.1【协议主体与协议体系】本协议为皖游通的运营方（示例运营单位）（以下简称“本平台”或“皖游通”或“我们”）与皖游通的使用者（以下简称“用户”或“您”）达成的关于使用皖游通服务的各项条款、条件及规则。本协议包括以下正文，同时包括所有皖游通已经发布的及未来可能发布或更新的各项规则，该等规则将作为本协议的补充，是本协议不可分割的组成部分。\n" +
                                "1.2【同意与接受】如您在使用皖游通时，或以任何方式使用皖游通的服务时，即表示您已经仔细阅读且充分理解并完全接受了本协议的全部内容，您同意受本协议各项条款的约束。如果您不同意本协议中的任何内容，您应立即停止使用皖游通的服务并且您可以将该皖游通应用从您的设备中删除。如果您对本协议有任何疑问、意见或建议，您可以通过本协议中提供的联系方式与本平台进行反馈。\n" +
                                "1.3【协议修改】皖游通有权根据需要不定期地修改本协议，包括但不限于修改本协议正文的有关内容、制定或修改各项规则，并随时在最新版本的皖游通中进行更新，同时在相关页面上予以公示，用户可以自公示之日起7日内通过本平台提供的联系方式向本平台表达意见。\n" +
                                "二、服务内容\n" +
                                "2.1【现有的服务】皖游通提供的具体服务内容，应以最新版本的皖游通呈现的内容为准。皖游通有权根据实际情况决定提供（或不提供）相应的服务。\n" +
                                "2. 2【服务的变更】皖游通有权根据实际情况及需要，增加、变更或停止相关服务内容，新增、改动或关闭皖游通中的相关板块或功能。\n" +
                                "三、软件许可条款\n" +
                                "3.1【许可软件及其版本】本平台的服务依托于皖游通客户端软件（简称“本软件”），软件版本包括但不限于IOS、Android等多个版本，用户须选择与所安装终端设备相匹配或兼容的软件版本。皖游通许可您为使用本平台的服务而获取及使用本软件，且该许可为一项不可转让且非排他性的许可。\n" +
                                "3.2【软件的获取】用户须从正规渠道获取本软件。您如果从未经本平台授权的第三方获得本软件或与本软件名称相同或近似的安装程序，本平台无法保证该软件能够正常使用，若由此给您造成损失，本平台不予负责。\n" +
                                "3.3【软件的安装】用户通过正规渠道下载了本软件后，须根据安装程序提示的步骤正确安装。为了使您获得更优质的服务体验，本软件在安装时可能会向推荐您安排其他软件，该等软件并非由本平台提供，本平台对该等软件不提供任何明示或默认的担保，您可以选择安装或不安装。\n" +
                                "3.4【软件的更新】本平台致力于持续改善用户体验及完善服务内容，本平台将不断改进技术，不定期地对本软件进行更新，更新形式包括但不限于功能优化、版本升级、发布新的版本等。\n" +
                                "3.4.1本软件的新版本发布后，旧版本的软件可能无法正常使用，请您随时核查并从正规渠道获取本软件的最新版本。\n" +
                                "3.4.2尽管有上述约定，为了保证本软件及服务的安全性及功能的一致性，本平台有权不经向您特别通知而对您已在您的设备上安装的本软件进行更新，或对软件的部分功能进行改变或限制。\n" +
                                "3.5【软件的卸载】如果您不再需要使用本软件，或者需要重新下载并安装新的软件版本，您从您的设备上卸载本软件。如果您愿意帮助我们改进产品及/或服务，您可以告知我们卸载原因。\n" +
                                "3.6【网络使用资费】在本软件下载、安装、运行的过程中，本软件会利用您的终端设备的处理器、网络带宽、WLAN（Wi-Fi）、数据流量等资源，在此过程中产生的网络带宽、数据流量等资费将由您自行承担，您可以向相关运营商了解资费信息。\n" +
                                "3.7【第三方软件或技术】本软件可能会在获得合法授权的前提下使用第三方软件或技术（包括但不限于开源代码、公共领域代码等），皖游通将就此与相关第三方达成相关许可协议及/或其他约定。用户在使用本软件时亦须遵守该等许可协议及/或约定的要求，否则，用户将构成违约，皖游通将协助相关第三方或国家机关追究违约用户的责任，违约用户应赔偿给本平台或相关第三方造成的一切直接及间接损失。\n" +
                                "四、用户账号注册及使用管理\n" +
                                "4.1【成为本平台用户的前提条件】皖游通的用户必须是具有完全民事行为能力人的自然人或组织。无民事行为能力人、限制民事行为能力人不得注册为皖游通的用户或通过皖游通进行超出其民事行为能力的交易。\n" +
                                "4.2【用户注册】您在使用皖游通的服务之前，必须通过皖游通设定的流程注册一个账号，用户须设定一组用户账号的用户名及密码，并填写相关个人信息（包括但不限于用户的真实姓名、手机号码、电子邮件地址等），以完成注册。用户须确保所填写的信息真实、准确、合法及完整，若该等信息发生变更，用户应及时登录皖游通进行修改。\n" +
                                "4.3【用户注册账号管理】每个用户在皖游通注册的账号将作为该用户使用服务时唯一的身份标识。皖游通特别提醒您：\n" +
                                "（1）皖游通将保留所有用户账号的所有权，并可在必要时收回用户的账号。您只有账号的");
                // The negative-role button carries the agree label; it stores "rrr" as "true" so
                // later launches skip the dialog.
                builder.setNegativeButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SystemUtil.saveValue(MainActivity.this, "rrr", "true");
                        dialog.dismiss();
                    }
                });
                // Not cancelable, so back presses and touches outside the dialog do nothing; the
                // user must pick one of the two buttons.
                builder.setCancelable(false);
                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive-role button carries the cancel label and ends the whole
                        // process. Nothing is saved, so the dialog returns on the next launch.
                        System.exit(0);
                    }
                });
                builder.create().show();
            }
        }
    }
}
