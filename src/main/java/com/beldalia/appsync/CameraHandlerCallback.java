/*
 * Turns each preview frame into a scale reading, or into a request for the next frame. On a new
 * thread it grays the luminance, warps the overlay region to 245x156 and runs the native detector
 * at up to three scales. If nothing is found, it adjusts exposure from the centre brightness at
 * most every 500 ms, shows or hides the low-light warning, and asks for another frame. On success
 * it vibrates, builds the result with fs003Interpreter and ends the activity through returnResult,
 * so frames are handled one at a time until a reading is found.
 */
package com.beldalia.appsync;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.google.zxing.client.android.camera.CameraManager;

class CameraHandlerCallback implements Handler.Callback {
    static {
        // Runs when the class is first used; on Android it loads libappsync.so, which must provide
        // nativeDetector.
        System.loadLibrary("appsync");
    }
    
    /**
     * Returns null when no reading is found in the image; a non-null array is treated as a
     * successful reading.
     */
    public native int[] nativeDetector(byte[] inImage, int inputImageWidth, int inputImageHeight);
    /**
     * Time of the last exposure check, shared by all frames; it starts at 0, so the first failed
     * frame always passes the 500 ms check.
     */
    static long changeTime;
    
    @Override
    public boolean handleMessage(Message msg) {
        
        // The frame bytes come in obj, with the width in arg1 and the height in arg2.
        final byte[] data = (byte[]) msg.obj;
        final int width = msg.arg1;
        final int height = msg.arg2;
                
        Log.i("TS","running thread");
        // The work runs off the handler's thread, and a new frame is requested only at the end of
        // a failed attempt, so attempts follow one another.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Log.i("TS","inside runnable");
                    int[] pixels = new int[width * height];
    
                    YUVtoGrayScale(pixels, data, width, height);
                    
                    // An orientation of 270 selects the reversed target quad in rectify.
                    boolean landscapeMode = AppSync.getInstance().cameraManager.camera.getOrientation()==270;
                    byte[] newRawData = rectify(pixels, width, height, 1f, landscapeMode);
                    
                    // call the native method
                    int[] result = nativeDetector(newRawData, CameraHandler.inputImageWidth, CameraHandler.inputImageHeight);
                    // Each retry doubles resScale, which shrinks the overlay quad about the frame
                    // centre: with a 640-pixel frame on a 1280-pixel screen, the factor goes 0.5,
                    // 0.25, 0.125.
                    if (result == null) {
                        newRawData = rectify(pixels, width, height, 2f, landscapeMode);
                        result = nativeDetector(newRawData, CameraHandler.inputImageWidth, CameraHandler.inputImageHeight);
                    }
                    
                    if (result == null) {
                        newRawData = rectify(pixels, width, height, 4f, landscapeMode);
                        result = nativeDetector(newRawData, CameraHandler.inputImageWidth, CameraHandler.inputImageHeight);
                    }
                    
                    if (result == null) {
                        Log.i("TS","running again");
                        CameraManager cam = AppSync.getInstance().cameraManager;
                        Camera camera = cam.camera.camera;

                        // average brightness of the centre region
                        float computedAverage = 0;
                        // Index width*x+y reads row x and column y, so the block covers rows 63–92
                        // and columns 98–145 of the last (scale 4) image: 30 × 48 = 1440 samples,
                        // which is the divisor below.
                        for (int y = 98; y < 146; y++) {
                            for (int x = 63; x < 93; x++) {        //note that we are grabbing columns
                                computedAverage += newRawData[CameraHandler.inputImageWidth*x+y]&0xff;
                            }
                        }
                        
                        computedAverage = computedAverage/1440;
                        
                        // The check runs only with an open camera and at least 500 ms after the
                        // last one, giving each exposure change time to take effect.
                        if ((cam.isOpen()) && (System.currentTimeMillis() - changeTime > 500)) {
                            changeTime = System.currentTimeMillis();
                            if (computedAverage < 50) {       //If it's really dark...
                                Camera.Parameters params = camera.getParameters();
                                int oldVal = params.getExposureCompensation();
                                int max = params.getMaxExposureCompensation();
                                Log.i("AppSync",oldVal+"/"+max);
                                // The warning appears only once compensation is already at its
                                // maximum and the image is still dark.
                                if (oldVal == max) {
                                    AppSync.getInstance().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        AppSync.getInstance().displayLowLightWarning();
                                        }
                                    });
                                }
                                // Moves halfway up toward the maximum, rounding up: with a maximum
                                // of 12, 0 becomes 6, 11 becomes 12, and 12 stays 12.
                                params.setExposureCompensation((int) Math.ceil((oldVal+max)/2f));
                                camera.setParameters(params);
                            }
                            else {
                                if (computedAverage > 200) {       //If it's really bright...
                                    Camera.Parameters params = camera.getParameters();
                                    int oldVal = params.getExposureCompensation();
                                    int min = params.getMinExposureCompensation();
                                    // Moves halfway toward the minimum, rounding down so the minimum
                                    // is reached: 0 with a minimum of -12 gives -6, and -11 gives -12.
                                    params.setExposureCompensation((int) Math.floor((oldVal+min)/2f));
                                    camera.setParameters(params);
                                }
                                else {
                                    // The warning is hidden only for mid-range brightness (50 to
                                    // 200); a bright frame leaves it as it was.
                                    AppSync.getInstance().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        AppSync.getInstance().hideLowLightWarning();
                                        }
                                    });
                                }
                            }
                        }
                        
                        // The next frame goes to the same shared CameraHandler, which keeps the
                        // loop going.
                        cam.requestPreviewFrame(CameraHandler.instance, 0);
                    }
                    else {
                        Log.i("TS","success");

                        // Vibrate on success
                        Vibrator vibrator = (Vibrator)AppSync.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
                        // Vibrates for 500 ms; this needs the VIBRATE permission.
                        vibrator.vibrate(500);
                        
                        //Interpret the bits
                        BitInterpreter interpreter = new fs003Interpreter();
                        Intent resultIntent = interpreter.interpret(result);
                        
                        // returnResult sets the result, closes the camera and finishes the
                        // activity, which ends the frame loop.
                        AppSync.getInstance().returnResult(resultIntent);
                    }
                
            }
        }).start();

        // Returning false lets Handler.handleMessage run as well; CameraHandler does not override
        // it, so nothing more happens.
        return false;
    }
    
    /**
     * Converts the luminance plane of a YUV frame into opaque gray ARGB pixels.
     * @param pixels output pixels
     * @param data YUV frame data
     * @param width frame width
     * @param height frame height
     */
    static public void YUVtoGrayScale(int[] pixels, byte[] data, int width, int height) {
        // Only the first width*height bytes are read, which for the NV21 preview format is the
        // full-resolution Y plane.
        int picDimension = width * height;
        int r;
        int g;
        int b; 

        // Optimization to speed up operation. Note, this returns a grayscale.
        for (int i = 0; i < picDimension; i++) {
            // Subtracts the video black level of 16 and clamps: 235 becomes 219, and 10 becomes 0.
            r = (data[i] & 0xff) - 16;        //[data[i] & 0xff] reads the byte as an unsigned int
            if (r < 0) r = 0;
            if (r > 255) r = 255;
            b = g = r;
            // Puts the same value in R, G and B with full alpha, giving an opaque gray pixel.
            pixels[i] = 0xff000000 | (r << 16) | (g << 8) | b;
        }
    }

    /**
     * Warps the overlay quad of the frame into an image of the detector's input size.
     * @param pixels gray frame pixels
     * @param width frame width
     * @param height frame height
     * @param resScale scale applied to the screen width when mapping overlay points
     * @param landscapeMode whether the target quad is reversed
     * @return the rectified image, one byte per pixel
     */
    private static byte[] rectify(int[] pixels, int width, int height, float resScale, boolean landscapeMode) {
        Display display = AppSync.getInstance().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float[] newPoints = new float[8];

        // The points are taken as offsets from the screen centre: they are scaled to frame pixels
        // and then shifted by half the frame size.
        float[] origPoints = AppSync.getOverlayView().getUnoffsetQuadPoints();
                
        int dx = width/2;
        int dy = height/2;

        for (int i = 0; i < 4; i++) {
            // Both axes use the width ratio, which keeps the aspect: a 640×480 frame on a
            // 1080-wide screen gives a factor of 0.5926, so (-300, 100) becomes (142.2, 299.3).
            origPoints[i*2] = (float) (origPoints[i*2]*(width*1d / (metrics.widthPixels*resScale)));
            origPoints[i*2+1] = (float) (origPoints[i*2+1]*(width*1d / (metrics.widthPixels*resScale)));
            origPoints[i*2] += dx;          //x
            origPoints[i*2+1] += dy;        //y
        }

        
        // Target corners (0,0), (0,156), (245,156), (245,0) match the overlay points in order; the
        // landscape list is this one turned 180 degrees.
        newPoints[0] = 0;
        newPoints[1] = 0;
        newPoints[2] = 0;
        newPoints[3] = CameraHandler.inputImageHeight;
        newPoints[4] = CameraHandler.inputImageWidth;
        newPoints[5] = CameraHandler.inputImageHeight;
        newPoints[6] = CameraHandler.inputImageWidth;
        newPoints[7] = 0;

        float[][] quads;

        if (landscapeMode) {
            float[] newPointsReversed = new float[8];
            newPointsReversed[0] = CameraHandler.inputImageWidth;
            newPointsReversed[1] = CameraHandler.inputImageHeight;
            newPointsReversed[2] = CameraHandler.inputImageWidth;
            newPointsReversed[3] = 0;
            newPointsReversed[4] = 0;
            newPointsReversed[5] = 0;
            newPointsReversed[6] = 0;
            newPointsReversed[7] = CameraHandler.inputImageHeight;

            quads = new float[][] {origPoints,newPointsReversed};
        }
        else {
            quads = new float[][] {origPoints,newPoints};
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;

        Bitmap bitmap = ImageUtil.lowMemRead(width, height, Bitmap.Config.ALPHA_8);
        bitmap.setPixels(pixels, 0 , width, 0, 0, width, height); 

        // perform the transformation
        Bitmap pic = Skewer.generateSkewedImage(bitmap, quads, false);
        pixels = new int[CameraHandler.inputImageWidth*CameraHandler.inputImageHeight];
        pic.getPixels(pixels, 0, CameraHandler.inputImageWidth, 0, 0, CameraHandler.inputImageWidth, CameraHandler.inputImageHeight);
        byte[] output = new byte[CameraHandler.inputImageWidth*CameraHandler.inputImageHeight];
        for (int i=0; i<pixels.length; i++) {
            // The cast keeps the low eight bits of each ARGB value, which is the blue channel.
            output[i] = (byte)pixels[i];
        }

        return output;
        
    }
}
