/*
 * Holds one scale's recognition parameters in static fields, filled by loadSettings from a
 * SettingsReader for the named scale and read by same-package classes directly or through the
 * getters. The values last until the next load; before any successful load they are Java defaults
 * (0, false, null).
 */
package com.beldalia.appsync;

class AppSyncSettings {
    protected static int numReferences;
    protected static int numSegments;
    private static boolean debugMode;
    private static boolean blackOnWhite;
    private static float distanceFromPhoneToScreen;
    protected static int segmentColorThreshold;
    protected static int maxRadiusDeviation;
    private static String segmentReferenceMap;
    protected static int regionWidth;
    protected static int regionHeight;
    
    /**
     * Fields are read in order, so if a getter throws partway, the fields before it hold new
     * values and those after it keep their old ones.
     */
    public static void loadSettings(String scaleBase) throws Exception {
        SettingsReader reader = new SettingsReader(scaleBase);
        distanceFromPhoneToScreen = reader.getFloat("distanceFromPhoneToScreen");
        numReferences = reader.getInteger("numReferences");
        numSegments = reader.getInteger("numSegments");
        segmentColorThreshold = reader.getInteger("segmentColorThreshold");
        maxRadiusDeviation = reader.getInteger("maxRadiusDeviation");
        segmentReferenceMap = reader.getString("segmentReferenceMap");
        regionWidth = reader.getInteger("regionWidth");
        regionHeight = reader.getInteger("regionHeight");
        blackOnWhite = reader.getBoolean("blackOnWhite");
    }
    
    public static boolean isInDebugMode() {
        return debugMode;
    }

    public static boolean isBlackOnWhite() {
        return blackOnWhite;
    }

    public static int getSegmentColorThreshold() {
        return segmentColorThreshold;
    }

    public static float getDistanceFromPhoneToScreen() {
        return distanceFromPhoneToScreen;
    }

    public static String getSegmentReferenceMap() {
        return segmentReferenceMap;
    }
}
