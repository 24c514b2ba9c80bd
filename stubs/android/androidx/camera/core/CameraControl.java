// Stand-in for androidx.camera.core.CameraControl (CameraX), which no registry serves: switches the torch.
package androidx.camera.core;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public class CameraControl
    {
        private boolean torchOn;

        public ListenableFuture<Void> enableTorch(boolean torch)
            {
                torchOn = torch;
                return Futures.immediateFuture(null);
            }
    }
