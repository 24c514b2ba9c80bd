// Stand-in for the crop callback of vn.nano.photocropper (a photo-cropper library no registry serves):
// receives the cropped bitmap.
package vn.nano.photocropper;

import android.graphics.Bitmap;

public interface CropCallback
    {
        void onCropped(Bitmap bitmap);
    }
