package com.ah12301.apptravel.wxapi;

/**
 * 微信支付回调界面
 *
 */
public class WXPayEntryActivity extends EntryActivity {
}
