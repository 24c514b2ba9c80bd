// STAND-IN for Umeng analytics (com.umeng.umsdk:analytics), which no registry serves.
// Page and event reports are accepted and recorded nowhere; nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent
    {
        public static void onResume(Context context)
            {
            }
        
        public static void onPause(Context context)
            {
            }
        
        public static void onEvent(Context context, String eventId)
            {
            }
    }
