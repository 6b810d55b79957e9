/*
 * Payment callback entry point; all of its behaviour comes from EntryActivity.
 */
package com.ah12301.apptravel.wxapi;

public class WXEntryActivity extends EntryActivity {
}
