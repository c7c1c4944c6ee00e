package com.quarovia.ipsmap.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.utils.T;

/**
 * Hands a share text to WeChat, QQ or the SMS app through an Intent.
 */
public class ShareHandler {

    private static final String PACKAGE_WECHAT = "com.tencent.mm";
    private static final String PACKAGE_QQ = "com.tencent.mobileqq";

    /**
     * Plain-text share to WeChat; appName goes in as the subject.
     */
    public static void shareToWechat(Context context, String appName, String content) {
        start(context, textIntent(PACKAGE_WECHAT, appName, content), R.string.ipsmap_no_wechat);
    }

    /**
     * Plain-text share to QQ; appName goes in as the subject.
     */
    public static void shareToQQ(Context context, String appName, String content) {
        start(context, textIntent(PACKAGE_QQ, appName, content), R.string.ipsmap_no_qq);
    }

    /**
     * Opens a new SMS with the content as its body and no recipient.
     */
    public static void shareToMsg(Context context, String content) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", content);
        start(context, intent, R.string.ipsmap_no_sms);
    }

    private static Intent textIntent(String packageName, String appName, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        return intent;
    }

    /**
     * Starts the intent; when no app takes it (target not installed) a toast says so instead.
     */
    private static void start(Context context, Intent intent, int missingRes) {
        // Outside an Activity a new task is required to start one.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            T.showShort(missingRes);
        }
    }
}
