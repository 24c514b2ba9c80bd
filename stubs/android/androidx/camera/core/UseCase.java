// Stand-in for androidx.camera.core.UseCase (CameraX), which no registry serves: what a camera is bound to.
package androidx.camera.core;

public abstract class UseCase
    {
        /** The camera this use case is bound to, or null. */
        Camera camera;

        public void attach(Camera camera)
            {
                this.camera = camera;
            }
    }
