/*
 * Sends a web-page link card to a single WeChat chat through the static BaseActivity.wxApi. The
 * card has a title, a description and a thumbnail decoded from a drawable resource. If wxApi is
 * null or WeChat is not installed, a toast is shown and nothing is sent.
 */
package com.prisavan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.prisavan.activities.BaseActivity;
import com.prisavan.view.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * 微信分享网页给好友
 */
public class ShareUtils {

    public static void share(Context context, String url, String title, String description, int logo) {
        if (BaseActivity.wxApi == null || !BaseActivity.wxApi.isWXAppInstalled()) {
            ToastUtils.makeText(context, "安装微信可分享", Toast.LENGTH_LONG).show();
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), logo);
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time gives each request its own transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // WXSceneSession sends to one chat rather than to the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        BaseActivity.wxApi.sendReq(req);
    }
}
