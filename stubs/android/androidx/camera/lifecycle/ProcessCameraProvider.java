// Stand-in for androidx.camera.lifecycle.ProcessCameraProvider (CameraX), which no registry serves.
// A camera is a device: binding opens one Camera for the lifecycle's owner and closes it when the owner is
// destroyed or everything is unbound; the frames the preview shows come from PreviewView's stand-in.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProcessCameraProvider
    {
        private static final ProcessCameraProvider instance = new ProcessCameraProvider();
        private final List<UseCase> bound = new ArrayList<>();

        public static ListenableFuture<ProcessCameraProvider> getInstance(Context context)
            {
                return Futures.immediateFuture(instance);
            }

        public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases)
            {
                Camera camera = new Camera();
                for (UseCase useCase : useCases)
                    {
                        useCase.attach(camera);
                    }
                bound.addAll(Arrays.asList(useCases));
                owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) ->
                    {
                        if (event == Lifecycle.Event.ON_DESTROY) unbind(useCases);
                    });
                return camera;
            }

        public void unbindAll()
            {
                unbind(bound.toArray(new UseCase[0]));
            }

        private void unbind(UseCase... useCases)
            {
                for (UseCase useCase : useCases)
                    {
                        useCase.attach(null);
                        bound.remove(useCase);
                    }
            }
    }
