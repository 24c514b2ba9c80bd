// Stand-in for androidx.camera.view.PreviewView (CameraX), which no registry serves. A camera is a device:
// while a bound Preview streams to this view, getBitmap() gives the current frame, read from the image file
// that the system property "dictation.camera.image" names, else a plain light-grey frame of the view's size.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.camera.core.Camera;
import androidx.camera.core.Preview;

public class PreviewView extends View
    {
        private Camera camera;

        public PreviewView(Context context, AttributeSet attrs)
            {
                super(context, attrs);
            }

        public Preview.SurfaceProvider getSurfaceProvider()
            {
                return camera -> this.camera = camera;
            }

        /** The frame on screen, or null when no camera streams to this view. */
        public Bitmap getBitmap()
            {
                if (camera == null) return null;
                String file = System.getProperty("dictation.camera.image");
                Bitmap frame = file == null ? null : BitmapFactory.decodeFile(file);
                if (frame != null) return frame;
                frame = Bitmap.createBitmap(Math.max(getWidth(), 480), Math.max(getHeight(), 640), Bitmap.Config.ARGB_8888);
                frame.eraseColor(Color.LTGRAY);
                return frame;
            }
    }
