// Stand-in for androidx.camera.core.ImageCapture (CameraX), which no registry serves: the still-picture use case.
package androidx.camera.core;

public class ImageCapture extends UseCase
    {
        public static class Builder
            {
                public ImageCapture build()
                    {
                        return new ImageCapture();
                    }
            }
    }
