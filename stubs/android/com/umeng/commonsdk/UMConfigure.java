// STAND-IN for the Umeng common SDK (com.umeng.umsdk:common), which no registry serves.
// Analytics only: init is accepted and records nothing; nothing is sent anywhere.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure
    {
        public static final int DEVICE_TYPE_PHONE = 1;
        
        public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret)
            {
            }
    }
