package com.elvera.dictation.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Sharing: a web page to a WeChat chat or moments through WeChat's SDK, a link
 * through the system's share sheet, a membership payment link for someone else to pay, and the
 * app's page in an app store.
 */
public class ShareHelper
    {
        private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
        private static final String PAYMENT_URL = "https://www.dictation-app.example/appView/payForOther";
        
        /**
         * Shares a web page to WeChat: scene SendMessageToWX.Req.WXSceneSession a chat, WXSceneTimeline moments.
         */
        public static void shareWebPage(Context context, String title, String content, int scene, String url)
            {
                IWXAPI api = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID, true);
                if (!api.isWXAppInstalled())
                    {
                        Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
                        return;
                    }
                WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
                message.title = title;
                message.description = content;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "webpage" + System.currentTimeMillis();
                req.message = message;
                req.scene = scene;
                if (!api.sendReq(req))
                    {
                        Toast.makeText(context, "分享失败，请重试", Toast.LENGTH_SHORT).show();
                    }
            }
        
        /**
         * Shares the link through the system's share sheet (any app that takes text).
         */
        public static void shareLink(Context context, String url, String title, String content)
            {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + content + "\n" + url);
                Intent chooser = Intent.createChooser(intent, title);
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooser);
            }
        
        /**
         * Sends a WeChat friend the page where they pay this plan for the signed-in user.
         */
        public static void sharePayment(Context context, Integer priceId, String studentId)
            {
                String url = PAYMENT_URL + "?price_id=" + priceId + "&student_id=" + Uri.encode(studentId);
                shareWebPage(context, "帮我开通默写会员", "点开链接即可帮我支付会员费用，谢谢！", SendMessageToWX.Req.WXSceneSession, url);
            }
        
        /**
         * Opens the package's page in an app store; says so when no store is installed.
         */
        public static void openAppStore(Context context, String packageName)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try
                    {
                        context.startActivity(intent);
                    }
                catch (ActivityNotFoundException e)
                    {
                        Toast.makeText(context, "未找到应用商店", Toast.LENGTH_SHORT).show();
                    }
            }
    }
