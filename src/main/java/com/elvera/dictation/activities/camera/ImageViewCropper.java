/*
 * FrameLayout that inflates a layout holding an ImageView and a CropOverlayView and keeps a
 * reference to the bitmap it shows. setImageBitmap hands the bitmap to both the image and the
 * overlay, while updateImage changes only the image and leaves the overlay's bitmap as it was.
 * crop passes a callback and the fitToImage flag through to the overlay.
 */
package com.elvera.dictation.activities.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvera.dictation.R;

import vn.nano.photocropper.CropCallback;
import vn.nano.photocropper.CropOverlayView;

public class ImageViewCropper extends FrameLayout
    {
        private CropOverlayView cropOverlay;
        private ImageView imageView;
        private Bitmap imageBitmap;
        
        /**
         * Only the attribute-set constructor, the one Android calls when inflating from XML,
         * inflates the children; built here, imageView and cropOverlay stay null and methods that
         * touch them throw NullPointerException.
         */
        public ImageViewCropper(@NonNull Context context)
            {
                super(context);
            }
        
        public ImageViewCropper(@NonNull Context context, @Nullable AttributeSet attrs)
            {
                super(context, attrs);
                LayoutInflater inflater= LayoutInflater.from(context);
                // With attachToRoot true the children are added to this layout, and the returned
                // view is this FrameLayout itself, so the lookups search its own children.
                View mainView=inflater.inflate(R.layout.crop_image_view,this,true);
                imageView=mainView.findViewById(R.id.img_crop);
                cropOverlay=mainView.findViewById(R.id.overlay_crop);
            }
        
        public void crop(CropCallback callback, boolean fitToImage)
            {
                // A null callback is ignored, and nothing is cropped.
                if (callback == null) return;
                // fitToImage is passed through unchanged; the result reaches the caller only
                // through the callback.
                cropOverlay.crop(callback, fitToImage);
            }
        
        public void updateImage(Bitmap bitmap)
            {
                // The stored reference changes with the image, but the overlay is not told, unlike
                // setImageBitmap.
                imageBitmap = bitmap;
                imageView.setImageBitmap(bitmap);
            }
        
        public Bitmap getImageBitmap()
            {
                return imageBitmap;
            }
        
        @Override
        public void onDraw(Canvas canvas)
            {
                super.onDraw(canvas);
            }
        
        public void setImageBitmap(Bitmap bitmap)
            {
                imageBitmap = bitmap;
                imageView.setImageBitmap(bitmap);
                // The overlay receives the same bitmap the ImageView shows, so a later crop works
                // on the picture now on screen.
                cropOverlay.setBitmap(bitmap);
            }
    }
