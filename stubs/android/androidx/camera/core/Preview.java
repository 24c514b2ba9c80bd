// Stand-in for androidx.camera.core.Preview (CameraX), which no registry serves: the preview use case.
// While bound to a camera and given a surface provider, it streams the camera's frames to that provider.
package androidx.camera.core;

public class Preview extends UseCase
    {
        private SurfaceProvider surfaceProvider;

        /** Where the preview's frames go (PreviewView's stand-in gives one). */
        public interface SurfaceProvider
            {
                void onStreaming(Camera camera);
            }

        public void setSurfaceProvider(SurfaceProvider provider)
            {
                surfaceProvider = provider;
                stream();
            }

        @Override
        public void attach(Camera camera)
            {
                super.attach(camera);
                stream();
            }

        private void stream()
            {
                if (surfaceProvider != null) surfaceProvider.onStreaming(camera);
            }

        public static class Builder
            {
                public Preview build()
                    {
                        return new Preview();
                    }
            }
    }
