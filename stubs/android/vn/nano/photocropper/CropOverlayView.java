// Stand-in for vn.nano.photocropper.CropOverlayView (a photo-cropper library no registry serves).
// Drawn over the image it crops: its crop frame starts as the whole view, a drag draws a new one; crop()
// cuts the shown bitmap to that frame and hands the piece to the callback.
package vn.nano.photocropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropOverlayView extends View
    {
        private final Paint framePaint = new Paint();
        private Bitmap bitmap;
        private RectF frame;
        private float downX, downY;

        public CropOverlayView(Context context, AttributeSet attrs)
            {
                super(context, attrs);
                framePaint.setStyle(Paint.Style.STROKE);
                framePaint.setStrokeWidth(4);
                framePaint.setColor(Color.YELLOW);
            }

        public void setBitmap(Bitmap bitmap)
            {
                this.bitmap = bitmap;
                frame = null;
                invalidate();
            }

        /**
         * Crops the bitmap to the frame. With fitToImage the frame is taken in view coordinates of the
         * image drawn fit-centred under this view; otherwise in the bitmap's own pixels.
         */
        public void crop(CropCallback callback, boolean fitToImage)
            {
                if (bitmap == null) return;
                RectF area = frame != null ? new RectF(frame) : new RectF(0, 0, getWidth(), getHeight());
                if (fitToImage && getWidth() > 0 && getHeight() > 0)
                    {
                        Matrix toView = new Matrix();
                        toView.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
                        Matrix toBitmap = new Matrix();
                        toView.invert(toBitmap);
                        toBitmap.mapRect(area);
                    }
                else if (area.isEmpty())
                    {
                        area.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    }
                Rect cut = new Rect();
                area.round(cut);
                if (!cut.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) cut.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                callback.onCropped(Bitmap.createBitmap(bitmap, cut.left, cut.top, cut.width(), cut.height()));
            }

        @Override
        public boolean onTouchEvent(MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        downX = event.getX();
                        downY = event.getY();
                    }
                else
                    {
                        frame = new RectF(Math.min(downX, event.getX()), Math.min(downY, event.getY()),
                                Math.max(downX, event.getX()), Math.max(downY, event.getY()));
                        invalidate();
                    }
                return true;
            }

        @Override
        protected void onDraw(Canvas canvas)
            {
                super.onDraw(canvas);
                if (frame != null) canvas.drawRect(frame, framePaint);
                else canvas.drawRect(2, 2, getWidth() - 2, getHeight() - 2, framePaint);
            }
    }
