/*
 * Stand-in for ZXing's Android camera manager (com.google.zxing.client.android.camera.CameraManager,
 * from ZXing's Barcode Scanner app, which is not published as an artifact). Written from AppSync's
 * calls, over android.hardware.Camera, with only the members AppSync uses: open and close the back
 * camera on a preview surface, start and stop the preview, and hand one preview frame to a Handler.
 */
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

@SuppressWarnings("deprecation")
public final class CameraManager {

    /**
     * The open camera, or null while the driver is closed.
     */
    public OpenCamera camera;
    /**
     * True between startPreview and stopPreview.
     */
    public boolean previewing;

    public CameraManager(Context context) {
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /**
     * Opens the back camera (else the first one) if it is not open yet, and shows its preview on the holder.
     * @throws IOException if there is no camera or it cannot be opened or shown
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            int count = Camera.getNumberOfCameras();
            if (count == 0) {
                throw new IOException("No camera");
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            int id = 0;
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    id = i;
                    break;
                }
            }
            Camera.getCameraInfo(id, info);
            Camera opened;
            try {
                opened = Camera.open(id);
            } catch (RuntimeException e) {
                throw new IOException("Cannot open camera " + id, e);
            }
            camera = new OpenCamera(opened, info.orientation);
        }
        camera.camera.setPreviewDisplay(holder);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.camera.setOneShotPreviewCallback(null);
            camera.camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Asks for the next preview frame. It is sent to the handler as a message with this "what",
     * obj = the frame bytes (in the preview format, NV21 by default), arg1 = width, arg2 = height.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int message) {
        if (camera != null && previewing) {
            camera.camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera frameCamera) {
                    Camera.Size size = frameCamera.getParameters().getPreviewSize();
                    handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
                }
            });
        }
    }

    /**
     * An open camera and the orientation of its image.
     */
    public static final class OpenCamera {
        public final Camera camera;
        private final int orientation;

        OpenCamera(Camera camera, int orientation) {
            this.camera = camera;
            this.orientation = orientation;
        }

        /**
         * @return the clockwise rotation, in degrees, that shows the camera image upright on the natural display
         */
        public int getOrientation() {
            return orientation;
        }
    }
}
