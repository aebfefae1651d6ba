package com.beldalia.appsync;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.client.android.camera.CameraManager;

import java.io.IOException;

/**
 * A SurfaceView which will be used as just a source of a Preview.
 */
class CameraPreviewSurface extends SurfaceView implements SurfaceHolder.Callback {
    
    
    SurfaceHolder mHolder = getHolder();

    @SuppressWarnings("deprecation")
    CameraPreviewSurface(Context context) {
        super(context);
        
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        this.mHolder.addCallback(this);
    }
    
    //This is our equivalent of onResume(), which takes care of this for us as soon as it's in the right mode on the surface
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        SurfaceHolder surfaceHolder = holder;
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }

        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // A new CameraManager is created each time the surface appears and is stored on the
        // activity, where the buttons and the frame callback reach it.
        AppSync.getInstance().cameraManager = new CameraManager(AppSync.getInstance());
        CameraManager cameraManager = AppSync.getInstance().cameraManager;

        if (cameraManager.isOpen()) {
          Log.w("AppSync", "initCamera() while already open -- late SurfaceView callback?");
          return;
        }
        try {
          cameraManager.openDriver(surfaceHolder);
          Log.i("AppSync", "requesting preview frame");
        } catch (IOException ioe) {
            ioe.printStackTrace();
            AppSync.getInstance().abort();
        } 
    }

    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released whenever the surface goes away.
        CameraManager cameraManager = AppSync.getInstance().cameraManager;
        cameraManager.stopPreview();
        cameraManager.closeDriver();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        
        CameraManager cm = AppSync.getInstance().cameraManager;
        // The preview starts only once, on an open camera; size changes while previewing are ignored.
        if (cm.isOpen() && !cm.previewing) {
            Camera.Parameters params = cm.camera.camera.getParameters();
            Camera.Size size = cm.camera.camera.getParameters().getPreviewSize();
            Log.i("AppSync",size.width+", "+size.height);
            params.setPreviewSize(size.width, size.height);
            // Reapplies the last zoom so it survives surface recreation.
            params.setZoom(AppSync.latestZoom);
            cm.camera.camera.setParameters(params);

            cm.startPreview();
            
            // First frame request. Later requests are made by the callback through
            // CameraHandler.instance.
            AppSync.getInstance().cameraManager.requestPreviewFrame(new CameraHandler(), 0);
        }
    }
}
