/*
 * Stand-in for AppSync's native display detector (libappsync.so, CameraHandlerCallback.nativeDetector),
 * as a Robolectric shadow, registered with instrumentedPackages = com.beldalia.appsync.CameraHandlerCallback in
 * src/test/resources/robolectric.properties, which also gives that class Robolectric's clock (see AppSyncHost).
 * It skips System.loadLibrary and reads the segments from the rectified gray image it is given,
 * laid out by the settings AppSyncSettings loaded for the scale (fs003.properties):
 * - the image is cut into (C + 2) x (R + 2) equal cells, where segmentReferenceMap is "CxR" (fs003: 10x7);
 * - the four corner cells are the reference marks: they must be on, and the other cells of the top and
 *   bottom rows off, else nothing is read (null);
 * - segment n (0 <= n < numSegments) is the cell at column 1 + n / R, row 1 + n % R, so each column is a
 *   codeword, bit 0 at the top;
 * - a cell is on when the mean of the 5x5 pixels at its centre is below segmentColorThreshold (above it,
 *   if blackOnWhite is false).
 */
package com.beldalia.appsync;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.beldalia.appsync.CameraHandlerCallback")
public class ShadowCameraHandlerCallback {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int[] nativeDetector(byte[] image, int width, int height) {
        String[] grid = AppSyncSettings.getSegmentReferenceMap().split("x");
        int rows = Integer.parseInt(grid[1]);
        int cellColumns = Integer.parseInt(grid[0]) + 2;
        int cellRows = rows + 2;
        for (int column = 0; column < cellColumns; column++) {
            boolean reference = column == 0 || column == cellColumns - 1;
            if (isOn(image, width, height, cellColumns, cellRows, column, 0) != reference
                    || isOn(image, width, height, cellColumns, cellRows, column, cellRows - 1) != reference) {
                return null;
            }
        }
        int[] segments = new int[AppSyncSettings.numSegments];
        for (int n = 0; n < segments.length; n++) {
            segments[n] = isOn(image, width, height, cellColumns, cellRows, 1 + n / rows, 1 + n % rows) ? 1 : 0;
        }
        return segments;
    }

    private static boolean isOn(byte[] image, int width, int height, int cellColumns, int cellRows, int column, int row) {
        int centreX = (2 * column + 1) * width / (2 * cellColumns);
        int centreY = (2 * row + 1) * height / (2 * cellRows);
        int sum = 0;
        for (int y = centreY - 2; y <= centreY + 2; y++) {
            for (int x = centreX - 2; x <= centreX + 2; x++) {
                sum += image[y * width + x] & 0xff;
            }
        }
        boolean dark = sum / 25 < AppSyncSettings.getSegmentColorThreshold();
        return dark == AppSyncSettings.isBlackOnWhite();
    }
}
