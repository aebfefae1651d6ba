/*
 * Stand-in for the two drawing steps of the device's graphics library that AppSync's Skewer needs, for
 * Robolectric's default (legacy) graphics mode, which records drawings without drawing pixels:
 * Matrix.setPolyToPoly with four points (a perspective matrix) and Canvas.drawBitmap(Bitmap, Matrix, Paint)
 * (nearest-pixel copy into the canvas' bitmap, the paint and the canvas' own transform left aside).
 * The native graphics mode would do this, but its runtime has no Linux Arm build.
 * Both are registered in src/test/resources/robolectric.properties.
 */
package com.beldalia.appsync;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLegacyMatrix;
import org.robolectric.util.ReflectionHelpers;

public final class ShadowWarpGraphics {

    private ShadowWarpGraphics() {
    }

    @Implements(value = Canvas.class, isInAndroidSdk = false)
    public static class WarpCanvas extends ShadowLegacyCanvas {
        @Implementation
        @Override
        protected void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
            super.drawBitmap(bitmap, matrix, paint);
            Bitmap target = ReflectionHelpers.getField(this, "targetBitmap");
            float[] m = new float[9];
            matrix.getValues(m);
            // inverse (adjugate; the common factor cancels in the division below)
            double[] i = {
                m[4] * m[8] - m[5] * m[7], m[2] * m[7] - m[1] * m[8], m[1] * m[5] - m[2] * m[4],
                m[5] * m[6] - m[3] * m[8], m[0] * m[8] - m[2] * m[6], m[2] * m[3] - m[0] * m[5],
                m[3] * m[7] - m[4] * m[6], m[1] * m[6] - m[0] * m[7], m[0] * m[4] - m[1] * m[3]};
            int sw = bitmap.getWidth(), sh = bitmap.getHeight(), tw = target.getWidth(), th = target.getHeight();
            int[] source = new int[sw * sh];
            int[] pixels = new int[tw * th];
            bitmap.getPixels(source, 0, sw, 0, 0, sw, sh);
            target.getPixels(pixels, 0, tw, 0, 0, tw, th);
            for (int y = 0; y < th; y++) {
                for (int x = 0; x < tw; x++) {
                    double px = x + 0.5, py = y + 0.5;
                    double w = i[6] * px + i[7] * py + i[8];
                    double sx = (i[0] * px + i[1] * py + i[2]) / w;
                    double sy = (i[3] * px + i[4] * py + i[5]) / w;
                    if (sx >= 0 && sy >= 0 && sx < sw && sy < sh) {
                        pixels[y * tw + x] = source[(int) sy * sw + (int) sx];
                    }
                }
            }
            target.setPixels(pixels, 0, tw, 0, 0, tw, th);
        }
    }

    @Implements(value = Matrix.class, isInAndroidSdk = false)
    public static class PolyToPolyMatrix extends ShadowLegacyMatrix {
        /**
         * Four points only: solves x' = (h0 x + h1 y + h2) / (h6 x + h7 y + 1), y' = (h3 x + h4 y + h5) / (same).
         */
        @Implementation
        protected boolean setPolyToPoly(float[] src, int srcIndex, float[] dst, int dstIndex, int pointCount) {
            if (pointCount != 4) {
                return false;
            }
            double[][] a = new double[8][9];
            for (int p = 0; p < 4; p++) {
                double x = src[srcIndex + 2 * p], y = src[srcIndex + 2 * p + 1];
                double u = dst[dstIndex + 2 * p], v = dst[dstIndex + 2 * p + 1];
                a[2 * p] = new double[] {x, y, 1, 0, 0, 0, -u * x, -u * y, u};
                a[2 * p + 1] = new double[] {0, 0, 0, x, y, 1, -v * x, -v * y, v};
            }
            for (int c = 0; c < 8; c++) {
                int pivot = c;
                for (int r = c + 1; r < 8; r++) {
                    if (Math.abs(a[r][c]) > Math.abs(a[pivot][c])) {
                        pivot = r;
                    }
                }
                if (Math.abs(a[pivot][c]) < 1e-9) {
                    return false;
                }
                double[] t = a[c];
                a[c] = a[pivot];
                a[pivot] = t;
                for (int r = 0; r < 8; r++) {
                    double f = a[r][c] / a[c][c];
                    for (int k = c; r != c && k < 9; k++) {
                        a[r][k] -= f * a[c][k];
                    }
                }
            }
            float[] values = new float[9];
            for (int c = 0; c < 8; c++) {
                values[c] = (float) (a[c][8] / a[c][c]);
            }
            values[8] = 1;
            setValues(values);
            return true;
        }
    }
}
