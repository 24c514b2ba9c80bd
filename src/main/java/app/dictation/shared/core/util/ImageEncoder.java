package app.dictation.shared.core.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Turns a picture into the Base64 text the backend takes.
 */
public class ImageEncoder
    {
        /**
         * The bitmap as a JPEG (quality 90), Base64 without line breaks.
         */
        public static String encodeBitmap(Bitmap bitmap)
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            }
    }
