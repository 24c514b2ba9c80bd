/*
 * Each static method sends one fixed event name to MobclickAgent with the caller's context and
 * does nothing else, so none of them keeps state or depends on the order of calls.
 */
package app.dictation.core.util.net;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Reports the steps of the photo flows (take a picture, pick the language, send the upload, name a
 * recording) to the analytics service as events.
 */
public class CameraHelper
    {
        /**
         * Only reports camera_prepare; no camera is opened or set up here.
         */
        public static void prepareCamera(Context context)
            {
                MobclickAgent.onEvent(context, "camera_prepare");
            }
        
        public static void onCapture(Context context)
            {
                MobclickAgent.onEvent(context, "camera_capture");
            }
        
        /**
         * Only reports camera_stop_preview; no preview is touched here.
         */
        public static void stopPreview(Context context)
            {
                MobclickAgent.onEvent(context, "camera_stop_preview");
            }
        
        public static void onChineseSelected(Context context)
            {
                MobclickAgent.onEvent(context, "camera_upload_chinese");
            }
        
        public static void onEnglishSelected(Context context)
            {
                MobclickAgent.onEvent(context, "camera_upload_english");
            }
        
        public static void onUploadSubmitted(Context context)
            {
                MobclickAgent.onEvent(context, "camera_upload_submit");
            }
        
        /**
         * Only reports record_named; it holds no state and resets nothing.
         */
        public static void resetState(Context context)
            {
                MobclickAgent.onEvent(context, "record_named");
            }
    }
