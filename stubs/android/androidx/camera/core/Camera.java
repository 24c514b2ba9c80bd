// Stand-in for androidx.camera.core.Camera (CameraX), which no registry serves. A camera is a device:
// this one is the opened back camera of ProcessCameraProvider's stand-in, with a torch.
package androidx.camera.core;

public class Camera
    {
        private final CameraControl control = new CameraControl();
        public CameraControl getCameraControl()
            {
                return control;
            }
    }
