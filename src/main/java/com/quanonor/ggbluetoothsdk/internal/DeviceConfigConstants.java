package com.quanonor.ggbluetoothsdk.internal;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The constants for various device-dependent configurations.
 */
public class DeviceConfigConstants {

    /**
     * The lists of device names for different types of devices.
     */
    public static class DeviceNames {
        public static final List<String> RPM = Arrays.asList("gG BGM 0005", "0062", "gG BS 0222", "gG-RPM 0022", "gG PulseOx 0003", "BS1711-B");
        public static final List<String> WEIGHT_GURUS = Arrays.asList("10376B", "0376B", "0202B", "1202B", "202B", "11251B", "1251B", "01251B", "1270B", "11270B", "01270B", "GG BS 0351", "GG BS 0344", "LS212-B", "GG BS 0412");
        public static final List<String> BALANCE_HEALTH = Arrays.asList("gG BPM 0667", "gG BPM 0661", "gG BPM 0663", "gG BPM 0665", "gG BPM 0603", "1490BT", "gG BPM 0634", "gG BPM 0636");
        public static final List<String> SMART_BABY = Arrays.asList("gG BS 0222", "BS1711-B");

        private static final Map<String, List<String>> DEVICE_MAP = new HashMap<String, List<String>>() {{
            put("rpm", RPM);
            put("weightgurus", WEIGHT_GURUS);
            put("balancehealth", BALANCE_HEALTH);
            put("smartbaby", SMART_BABY);
        }};

        /**
         * Get the device names corresponding to the given category.
         *
         * @param category The name of the device category.
         * @return The list of device names corresponding to the given category.
         */
        public static List<String> get(String category) {
            return DEVICE_MAP.get(category.toLowerCase());
        }
    }

    public static final String MODEL_0220 = "BS1711-B";
}
