/*
 * Stores this Application in a static field at process start, registers with the WeChat SDK and
 * constructs a DeviceIdProvider. The static instance is the context initUmeng passes to Umeng, so
 * initUmeng must run only after onCreate. A static bitmap field, read and written through
 * getBitmap and setBitmap, holds one Bitmap that any screen can reach.
 */
package com.elvera.dictation;

import android.app.Application;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;

import app.dictation.shared.core.util.DeviceIdProvider;

public class DictationApplication extends Application
    {
        public static DictationApplication instance;
        public static Bitmap bitmap;
        
        /**
         * 创建基础服务
         */
        @Override
        public void onCreate()
            {
                super.onCreate();
                // Assigned before anything else in onCreate so static helpers such as initUmeng
                // have a context.
                instance = this;
                final IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
                api.registerApp("YOUR_WECHAT_APP_ID");
                new DeviceIdProvider(this);
            }
        
        public static void initUmeng()
            {
                // Uses the instance set in onCreate; called earlier, it would pass null.
                UMConfigure.init(instance,
                                 null, null,
                                 UMConfigure.DEVICE_TYPE_PHONE, "");
            }
        
        public static Bitmap getBitmap()
            {
                return bitmap;
            }
        
        public static void setBitmap(Bitmap bitmap)
            {
                DictationApplication.bitmap = bitmap;
            }
    }
