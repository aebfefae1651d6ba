/*
 * Host for the AppSync screen under Robolectric, for tests and the app runner. It plays AppSync's caller
 * (an Intent with String extras), the device (a back camera, orientation 90, 640x480 NV21 preview,
 * zoom 0..30, exposure -6..6) and the preview surface that Robolectric does not create, and feeds frames.
 * Time: the frame handler's exposure timer runs on Robolectric's clock; start() resets it as a new process
 * would, and the first frame comes 1 s after the start, each next one 200 ms after the one before.
 * It needs the shadows and instrumentedPackages that src/test/resources/robolectric.properties registers.
 *
 * Frame file: a PNG of one camera frame at the preview size (640x480); the gray level of each pixel is
 * its luma (the frame's Y byte), the chroma is neutral. With Robolectric's default 320-pixel-wide screen
 * the overlay's frame covers x 75..564, y 84..395 of it, two frame pixels to one of the 245x156 image the
 * detector reads (see ShadowCameraHandlerCallback for what it reads there).
 */
package com.beldalia.appsync;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import capacitor.cordova.android.plugins.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

import javax.imageio.ImageIO;

@SuppressWarnings("deprecation")
public final class AppSyncHost {
    private static final long FRAME_TIMEOUT_MS = 20000;
    private static final Duration FIRST_FRAME_DELAY = Duration.ofSeconds(1);
    private static final Duration FRAME_INTERVAL = Duration.ofMillis(200);
    private final ActivityController<AppSync> controller;

    private AppSyncHost(ActivityController<AppSync> controller) {
        this.controller = controller;
    }

    /**
     * Starts AppSync as its caller would, with these String extras (e.g. "Zoom" = "6",
     * "showManualEntryButton" = "YES"), and shows its preview surface, which opens the camera and asks
     * for the first frame.
     */
    public static AppSyncHost start(Map<String, String> extras) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowCamera.clearCameraInfo();
        ReflectionHelpers.<Map<?, ?>>getStaticField(ShadowCamera.class, "cameraParameters").clear();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        Camera camera = Camera.open(0);
        camera.getParameters().set("zoom-supported", "true");
        camera.getParameters().set("max-zoom", "30");
        camera.release();

        ReflectionHelpers.setStaticField(CameraHandlerCallback.class, "changeTime", 0L);
        ShadowSystemClock.advanceBy(FIRST_FRAME_DELAY.minus(FRAME_INTERVAL));

        Intent intent = new Intent(app, AppSync.class);
        for (Map.Entry<String, String> extra : extras.entrySet()) {
            intent.putExtra(extra.getKey(), extra.getValue());
        }
        AppSyncHost host = new AppSyncHost(Robolectric.buildActivity(AppSync.class, intent).setup());
        if (!host.isFinished()) {
            ViewGroup main = host.activity().findViewById(R.id.main);
            for (int i = 0; i < main.getChildCount(); i++) {
                if (main.getChildAt(i) instanceof SurfaceView) {
                    SurfaceView preview = (SurfaceView) main.getChildAt(i);
                    ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
                    for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                        callback.surfaceCreated(holder);
                        callback.surfaceChanged(holder, PixelFormat.OPAQUE, preview.getWidth(), preview.getHeight());
                    }
                }
            }
            idle();
        }
        return host;
    }

    public ActivityController<AppSync> controller() {
        return controller;
    }

    public AppSync activity() {
        return controller.get();
    }

    /**
     * Feeds a frame file (see the top of this file).
     */
    public boolean feedFrame(File png) throws IOException {
        BufferedImage image = ImageIO.read(png);
        if (image == null) {
            throw new IOException("Not an image: " + png);
        }
        int width = image.getWidth(), height = image.getHeight();
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = image.getRGB(x, y);
                nv21[y * width + x] = (byte) ((77 * (rgb >> 16 & 0xff) + 150 * (rgb >> 8 & 0xff) + 29 * (rgb & 0xff)) >> 8);
            }
        }
        return feedFrame(nv21, width, height);
    }

    /**
     * Hands one NV21 frame of the preview size to the camera's pending frame request and waits until the
     * screen has handled it.
     * @return true if the screen finished, false if it asked for another frame
     */
    public boolean feedFrame(byte[] nv21, int width, int height) {
        idle();
        if (isFinished()) {
            return true;
        }
        Camera camera = activity().cameraManager.camera.camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (size.width != width || size.height != height) {
            throw new IllegalArgumentException("Frame is " + width + "x" + height + ", preview is " + size.width + "x" + size.height);
        }
        ShadowCamera shadowCamera = shadowOf(camera);
        Camera.PreviewCallback request = ReflectionHelpers.getField(shadowCamera, "previewCallback");
        if (request == null) {
            throw new IllegalStateException("No frame was asked for");
        }
        // a one-shot request, as on a device
        ReflectionHelpers.setField(shadowCamera, "previewCallback", null);
        ShadowSystemClock.advanceBy(FRAME_INTERVAL);
        request.onPreviewFrame(nv21, camera);
        long end = System.currentTimeMillis() + FRAME_TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            idle();
            if (isFinished()) {
                return true;
            }
            if (ReflectionHelpers.getField(shadowCamera, "previewCallback") != null) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        throw new IllegalStateException("The frame was not handled in time");
    }

    public boolean isFinished() {
        return activity().isFinishing();
    }

    public int resultCode() {
        return shadowOf(activity()).getResultCode();
    }

    public Intent resultData() {
        return shadowOf(activity()).getResultIntent();
    }

    /**
     * @return the result as one JSON line: {"resultCode":-1,"extras":{"Errors":0,...}}, extras sorted by name
     */
    public String result() {
        try {
            JSONObject extras = new JSONObject();
            Intent data = resultData();
            Bundle bundle = data == null ? null : data.getExtras();
            if (bundle != null) {
                for (String key : new TreeSet<>(bundle.keySet())) {
                    extras.put(key, JSONObject.wrap(bundle.get(key)));
                }
            }
            return new JSONObject().put("resultCode", resultCode()).put("extras", extras).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
