/*
 * Holds the Bluetooth LE service and characteristic identifiers the SDK works with, each kept as a
 * text constant and as a parsed UUID. It also maps an advertised service UUID plus a device name
 * to a protocol type and a device type. Discovery code can ask getServiceUUIDof for the service
 * UUIDs of a namespace, then classify a found device with getProtocolTypeOfUUID, setProtocolType
 * and getDeviceTypeOfUUID. isDeviceInNamespace then checks a GGDeviceInfo against a namespace,
 * reading the device type already stored on it. Only the two lists filled by the constructor are
 * per instance; every other member is static.
 */
package com.quanonor.ggbluetoothsdk.internal;

import com.quanonor.ggbluetoothsdk.external.enums.GGBLEDeviceType;
import com.quanonor.ggbluetoothsdk.external.enums.GGDeviceProtocolType;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Package-private, so only code in the internal package can reach these constants and mappings.
 */
class GGUUIDManager {
    /**
     * Fields prefixed with k hold the text form, and the UUID beside each is parsed from it once,
     * during class initialisation. Several k fields are not final, so assigning one later changes
     * only the string, not the UUID already built from it. The checks in this class compare UUIDs
     * only.
     */
    public static String kGATT_SERVICE_UUID = "00001801-0000-1000-8000-00805F9B34FB";
    public static final UUID GATT_SERVICE_UUID = UUID.fromString(kGATT_SERVICE_UUID);

    public static String kSERVICE_CHANGE_SERVICE_UUID = "00002A05-0000-1000-8000-00805F9B34FB";
    public static final UUID SERVICE_CHANGE_SERVICE_UUID = UUID.fromString(kSERVICE_CHANGE_SERVICE_UUID);

    /**
     * Most values here use the Bluetooth base suffix -0000-1000-8000-00805F9B34FB, so the first
     * eight hex digits carry the 16-bit short form, here 180A.
     */
    public static String kDIS_SERVICE_UUID = "0000180A-0000-1000-8000-00805F9B34FB";
    public static final UUID DIS_SERVICE_UUID = UUID.fromString(kDIS_SERVICE_UUID);
    public static String kSYSTEM_ID_CHARACTERISTIC_UUID = "00002A23-0000-1000-8000-00805F9B34FB";
    public static final UUID SYSTEM_ID_CHARACTERISTIC_UUID = UUID.fromString(kSYSTEM_ID_CHARACTERISTIC_UUID);
    public static String kMODEL_NUMBER_CHARACTERISTIC_UUID = "00002A24-0000-1000-8000-00805F9B34FB";
    public static final UUID MODEL_NUMBER_CHARACTERISTIC_UUID = UUID.fromString(kMODEL_NUMBER_CHARACTERISTIC_UUID);
    public static String kSERIAL_NUMBER_CHARACTERISTIC_UUID = "00002A25-0000-1000-8000-00805F9B34FB";
    public static final UUID SERIAL_NUMBER_CHARACTERISTIC_UUID = UUID.fromString(kSERIAL_NUMBER_CHARACTERISTIC_UUID);
    /**
     * The lower-case hex digits do not matter: UUID.fromString accepts either case, so this parses
     * to the same value as the all upper-case spelling, and equals matches it.
     */
    public static String kFIRMWARE_REVISION_CHARACTERISTIC_UUID = "00002A26-0000-1000-8000-00805f9b34fb";
    public static final UUID FIRMWARE_REVISION_CHARACTERISTIC_UUID = UUID.fromString(kFIRMWARE_REVISION_CHARACTERISTIC_UUID);
    public static String kHARDWARE_REVISION_CHARACTERISTIC_UUID = "00002A27-0000-1000-8000-00805F9B34FB";
    public static final UUID HARDWARE_REVISION_CHARACTERISTIC_UUID = UUID.fromString(kHARDWARE_REVISION_CHARACTERISTIC_UUID);
    public static String kSOFTWARE_REVISION_CHARACTERISTIC_UUID = "00002A28-0000-1000-8000-00805F9B34FB";
    public static final UUID SOFTWARE_REVISION_CHARACTERISTIC_UUID = UUID.fromString(kSOFTWARE_REVISION_CHARACTERISTIC_UUID);
    public static String kMANUFACTURER_NAME_CHARACTERISTIC_UUID = "00002A29-0000-1000-8000-00805F9B34FB";
    public static final UUID MANUFACTURER_NAME_CHARACTERISTIC_UUID = UUID.fromString(kMANUFACTURER_NAME_CHARACTERISTIC_UUID);
    public static String kREGULATORY_CERTIFICATION_CHARACTERISTIC_UUID = "00002A2A-0000-1000-8000-00805F9B34FB";
    public static final UUID REGULATORY_CERTIFICATION_CHARACTERISTIC_UUID = UUID.fromString(kREGULATORY_CERTIFICATION_CHARACTERISTIC_UUID);
    public final static String kPNP_ID_CHARACTERISTIC_UUID = "00002A50-0000-1000-8000-00805F9B34FB";
    public final static UUID PNP_ID_CHARACTERISTIC_UUID = UUID.fromString(kPNP_ID_CHARACTERISTIC_UUID);
    public final static String kDOWNLOAD_INFORMATION_OR_COMMAND_CHARACTERISTIC_UUID = "00008a81-0000-1000-8000-00805F9B34FB";
    public final static UUID DOWNLOAD_INFORMATION_OR_COMMAND_CHARACTERISTIC_UUID = UUID.fromString(kDOWNLOAD_INFORMATION_OR_COMMAND_CHARACTERISTIC_UUID);
    public final static String kUPLOAD_INFORMATION_OR_EVENT_CHARACTERISTIC_UUID = "00008a82-0000-1000-8000-00805F9B34FB";
    public final static UUID UPLOAD_INFORMATION_OR_EVENT_CHARACTERISTIC_UUID = UUID.fromString(kUPLOAD_INFORMATION_OR_EVENT_CHARACTERISTIC_UUID);
    /**
     * Used by both mapping methods below: it yields the A3 protocol and the weighing-scale device
     * type.
     */
    public final static String kFAT_SCALE_A3_SERVICE_UUID = "00007892-0000-1000-8000-00805F9B34FB";
    public final static UUID FAT_SCALE_A3_SERVICE_UUID = UUID.fromString(kFAT_SCALE_A3_SERVICE_UUID);
    public final static String kBLOOD_PRESSURE_A3_SERVICE_UUID = "00007889-0000-1000-8000-00805F9B34FB";
    public final static UUID BLOOD_PRESSURE_A3_SERVICE_UUID = UUID.fromString(kBLOOD_PRESSURE_A3_SERVICE_UUID);
    public final static String kWEIGHT_SCALE_FEATURE_CHARACTERISTIC_UUID = "00008A20-0000-1000-8000-00805F9B34FB";
    public final static UUID WEIGHT_SCALE_FEATURE_CHARACTERISTIC_UUID = UUID.fromString(kWEIGHT_SCALE_FEATURE_CHARACTERISTIC_UUID);
    public final static String kWEIGHT_SCALE_APPEND_MEASUREMENT_UUID = "00008A22-0000-1000-8000-00805F9B34FB";
    public final static UUID WEIGHT_SCALE_APPEND_MEASUREMENT_UUID = UUID.fromString(kWEIGHT_SCALE_APPEND_MEASUREMENT_UUID);
    public final static String kINTERMEDIATE_WEIGHT_SCALE_MEASUREMENT_CHARACTERISTIC_UUID = "00008A23-0000-1000-8000-00805F9B34FB";
    public final static UUID INTERMEDIATE_WEIGHT_SCALE_MEASUREMENT_CHARACTERISTIC_UUID = UUID.fromString(kINTERMEDIATE_WEIGHT_SCALE_MEASUREMENT_CHARACTERISTIC_UUID);
    public final static String kWEIGHT_SCALE_MEASUREMENT_UUID = "00008A24-0000-1000-8000-00805F9B34FB";
    public final static UUID WEIGHT_SCALE_MEASUREMENT_UUID = UUID.fromString(kWEIGHT_SCALE_MEASUREMENT_UUID);
    public final static String kWEIGHT_SCALE_MEASUREMENT_NOTIFY_UUID = "00008A25-0000-1000-8000-00805F9B34FB";
    public final static UUID WEIGHT_SCALE_MEASUREMENT_NOTIFY_UUID = UUID.fromString(kWEIGHT_SCALE_MEASUREMENT_NOTIFY_UUID);

    public static String kBATTERY_SERVICE_UUID = "0000180f-0000-1000-8000-00805F9B34FB";
    public static final UUID BATTERY_SERVICE_UUID = UUID.fromString(kBATTERY_SERVICE_UUID);
    public static String kBATTERY_LEVEL_CHARACTERISTIC_UUID = "00002A19-0000-1000-8000-00805F9B34FB";
    public static final UUID BATTERY_LEVEL_CHARACTERISTIC_UUID = UUID.fromString(kBATTERY_LEVEL_CHARACTERISTIC_UUID);

    public static String kTEMPERATURE_MEASUREMENT_CHARACTERISTIC_UUID = "00002A1C-0000-1000-8000-00805F9B34FB";
    public static final UUID TEMPERATURE_MEASUREMENT_CHARACTERISTIC_UUID = UUID.fromString(kTEMPERATURE_MEASUREMENT_CHARACTERISTIC_UUID);
    public static String kTEMPERATURE_TYPE_CHARACTERISTIC_UUID = "00002A1D-0000-1000-8000-00805F9B34FB";
    public static final UUID TEMPERATURE_TYPE_CHARACTERISTIC_UUID = UUID.fromString(kTEMPERATURE_TYPE_CHARACTERISTIC_UUID);
    public static String kIMMEDIATE_TEMPERATURE_CHARACTERISTIC_UUID = "00002A1E-0000-1000-8000-00805F9B34FB";
    public static final UUID IMMEDIATE_TEMPERATURE_CHARACTERISTIC_UUID = UUID.fromString(kIMMEDIATE_TEMPERATURE_CHARACTERISTIC_UUID);
    public static String kMEASUREMENT_INTERVAL_CHARACTERISTIC_UUID = "00002A21-0000-1000-8000-00805f9b34fb";
    public static final UUID MEASUREMENT_INTERVAL_CHARACTERISTIC_UUID = UUID.fromString(kMEASUREMENT_INTERVAL_CHARACTERISTIC_UUID);

    public static String kCTS_SERVICE_UUID = "00001805-0000-1000-8000-00805F9B34FB";
    public static final UUID CTS_SERVICE_UUID = UUID.fromString(kCTS_SERVICE_UUID);

    public static String kCURRENT_TIME_CHARACTERISTIC_UUID = "00002A2B-0000-1000-8000-00805F9B34FB";
    public static final UUID CURRENT_TIME_CHARACTERISTIC_UUID = UUID.fromString(kCURRENT_TIME_CHARACTERISTIC_UUID);

    public final static String kWEIGHT_SCALE_SERVICE_UUID = "00007802-0000-1000-8000-00805F9B34FB";
    /**
     * From here the UUIDs are parsed from their own literals, not from the k string beside them,
     * so changing a value means editing both lines.
     */
    public final static UUID WEIGHT_SCALE_SERVICE_UUID = UUID.fromString("00007802-0000-1000-8000-00805F9B34FB");
    public final static String kDEVICE_SERVICE_UUID_A6 = "0000A602-0000-1000-8000-00805F9B34FB";
    public final static UUID DEVICE_SERVICE_UUID_A6 = UUID.fromString("0000A602-0000-1000-8000-00805F9B34FB");
    /**
     * This and the two values after it are full 128-bit identifiers without the base suffix, so
     * they can only be matched in full.
     */
    public final static String kDMD_A6_SCALE_SERVICE_UUID = "20568521-5ACD-4C5A-9294-EB2691C8B8BF";
    public final static UUID DMD_A6_SCALE_SERVICE_UUID = UUID.fromString("20568521-5ACD-4C5A-9294-EB2691C8B8BF");
    public final static String kDMD_A3_SCALE_SERVICE_UUID = "0d005750-c36b-11e3-9c1a-0800200c9a66";
    public final static UUID DMD_A3_SCALE_SERVICE_UUID = UUID.fromString("0d005750-c36b-11e3-9c1a-0800200c9a66");
    public final static String kDMD_A6_0022_SCALE_SERVICE_UUID = "E492C1FB-2466-4749-AB37-69433D2D7846";
    public final static UUID DMD_A6_0022_SCALE_SERVICE_UUID = UUID.fromString("E492C1FB-2466-4749-AB37-69433D2D7846");
    /**
     * Appears in the instance service list and in the weight namespace, and maps to protocol R4
     * and the weighing-scale type.
     */
    public static String kDATA_TRANSMISSION_SERVICE_UUID = "0000FFF0-0000-1000-8000-00805F9B34FB";
    public static final UUID DATA_TRANSMISSION_SERVICE_UUID = UUID.fromString(kDATA_TRANSMISSION_SERVICE_UUID);
    public final static String kBLOOD_PRESSURE_SERVICE_UUID = "00007809-0000-1000-8000-00805F9B34FB";
    public final static UUID BLOOD_PRESSURE_SERVICE_UUID = UUID.fromString("00007809-0000-1000-8000-00805F9B34FB");
    public final static String kBLOOD_PRESSURE_SERVICE_UUID_COMMAND_START = "000078E9-0000-1000-8000-00805F9B34FB";
    public final static UUID BLOOD_PRESSURE_SERVICE_UUID_COMMAND_START = UUID.fromString("000078E9-0000-1000-8000-00805F9B34FB");
    public final static String kBLOOD_PRESSURE_A3_PHILIPS_SERVICE_UUID = "00007899-0000-1000-8000-00805F9B34FB";
    public final static UUID BLOOD_PRESSURE_A3_PHILIPS_SERVICE_UUID = UUID.fromString("00007899-0000-1000-8000-00805F9B34FB");
    public final static String kBLOOD_PRESSURE_A3_3_SERVICE_UUID = "000078A9-0000-1000-8000-00805F9B34FB";
    public final static UUID BLOOD_PRESSURE_A3_3_SERVICE_UUID = UUID.fromString("000078A9-0000-1000-8000-00805F9B34FB");
    /**
     * The mapping methods only accept this service when the device name also starts with "0062".
     */
    public final static String kSTANDARD_HEALTH_THERMOMETER_SERVICE_UUID = "00001809-0000-1000-8000-00805F9B34FB";
    public final static UUID STANDARD_HEALTH_THERMOMETER_SERVICE_UUID = UUID.fromString("00001809-0000-1000-8000-00805F9B34FB");
    public final static String kSTANDARD_DEVICE_INFORMATION_SERVICE_UUID = "00001810-0000-1000-8000-00805F9B34FB";
    public final static UUID STANDARD_DEVICE_INFORMATION_SERVICE_UUID = UUID.fromString("00001810-0000-1000-8000-00805F9B34FB");
    public final static String kSERVICE_UUID_A6_BPM = "0000A610-0000-1000-8000-00805F9B34FB";
    public final static UUID SERVICE_UUID_A6_BPM = UUID.fromString("0000A610-0000-1000-8000-00805F9B34FB");
    public final static String kSERVICE_UUID_A3_BPM_GG = "00008B09-0000-1000-8000-00805F9B34FB";
    public final static UUID SERVICE_UUID_A3_BPM_GG = UUID.fromString("00008B09-0000-1000-8000-00805F9B34FB");

    public final static String kBLOOD_PRESSURE_A3_MEASUREMENT_UUID = "00008A91-0000-1000-8000-00805F9B34FB";
    public final static UUID BLOOD_PRESSURE_A3_MEASUREMENT_UUID = UUID.fromString("00008A91-0000-1000-8000-00805F9B34FB");
    public final static String kBLOOD_PRESSURE_A3_MEASUREMENT_NOTIFY_UUID = "00008A92-0000-1000-8000-00805F9B34FB";
    public final static UUID BLOOD_PRESSURE_A3_MEASUREMENT_NOTIFY_UUID = UUID.fromString("00008A92-0000-1000-8000-00805F9B34FB");
    /**
     * Same value as DEVICE_SERVICE_UUID_A6, so UUID.equals treats the two as one. A device
     * reporting it is classed as protocol A6 and as a baby scale by the methods below.
     */
    public final static UUID DEVICE_A6_DEVICE_INFO_UUID = UUID.fromString("0000A602-0000-1000-8000-00805F9B34FB");
    public final static UUID DEVICE_A6_INDICATE_DATA_UUID = UUID.fromString("0000A620-0000-1000-8000-00805F9B34FB");
    public final static UUID DEVICE_A6_NOTIFY_DATA_UUID = UUID.fromString("0000A621-0000-1000-8000-00805F9B34FB");
    public final static UUID DEVICE_A6_WRITE_ACK_UUID = UUID.fromString("0000A622-0000-1000-8000-00805F9B34FB");
    public final static UUID DEVICE_A6_WRITE_DATA_UUID = UUID.fromString("0000A623-0000-1000-8000-00805F9B34FB");
    public final static UUID DEVICE_A6_WRITE_COMMAND_UUID = UUID.fromString("0000A624-0000-1000-8000-00805F9B34FB");
    public final static UUID DEVICE_A6_NOTIFY_ACK_UUID = UUID.fromString("0000A625-0000-1000-8000-00805F9B34FB");
    public final static UUID DEVICE_A6_INFO_VOLTAGE_CHARACTERISTIC_UUID = UUID.fromString("0000A640-0000-1000-8000-00805F9B34FB");
    public final static UUID DEVICE_A6_INFO_FEATURE_CHARACTERISTIC_UUID = UUID.fromString("0000A641-0000-1000-8000-00805F9B34FB");

    /**
     * String twins of the A6 UUIDs above, declared separately and not used to build them, so both
     * forms need the same edit.
     */
    public final static String kDEVICE_A6_DEVICE_INFO_UUID = "0000A602-0000-1000-8000-00805F9B34FB";
    public final static String kDEVICE_A6_INDICATE_DATA_UUID = "0000A620-0000-1000-8000-00805F9B34FB";
    public final static String kDEVICE_A6_NOTIFY_DATA_UUID = "0000A621-0000-1000-8000-00805F9B34FB";
    public final static String kDEVICE_A6_WRITE_ACK_UUID = "0000A622-0000-1000-8000-00805F9B34FB";
    public final static String kDEVICE_A6_WRITE_DATA_UUID = "0000A623-0000-1000-8000-00805F9B34FB";
    public final static String kDEVICE_A6_WRITE_COMMAND_UUID = "0000A624-0000-1000-8000-00805F9B34FB";
    public final static String kDEVICE_A6_NOTIFY_ACK_UUID = "0000A625-0000-1000-8000-00805F9B34FB";
    public final static String kDEVICE_A6_INFO_VOLTAGE_CHARACTERISTIC_UUID = "0000A640-0000-1000-8000-00805F9B34FB";
    public final static String kDEVICE_A6_INFO_FEATURE_CHARACTERISTIC_UUID = "0000A641-0000-1000-8000-00805F9B34FB";



    /**
     * These three characteristics sit under the FFF0 data transmission service numbering and are
     * all placed in commandUUIDList by the constructor.
     */
    public static String kCONTROL_CLASS_CHARACTERISTIC_UUID = "0000FFF1-0000-1000-8000-00805F9B34FB";
    public static final UUID CONTROL_CLASS_CHARACTERISTIC_UUID = UUID.fromString(kCONTROL_CLASS_CHARACTERISTIC_UUID);
    public static String kDATA_CLASS_CHARACTERISTIC_UUID = "0000FFF2-0000-1000-8000-00805F9B34FB";
    public static final UUID DATA_CLASS_CHARACTERISTIC_UUID = UUID.fromString(kDATA_CLASS_CHARACTERISTIC_UUID);
    public static String kREALTIME_DATA_CHARACTERISTIC_UUID = "0000FFF3-0000-1000-8000-00805F9B34FB";
    public static final UUID REALTIME_DATA_CHARACTERISTIC_UUID = UUID.fromString(kREALTIME_DATA_CHARACTERISTIC_UUID);

    public static String kPULSE_OXIMETER_SERVICE_UUID = "00001822-0000-1000-8000-00805F9B34FB";
    public static final UUID PULSE_OXIMETER_SERVICE_UUID = UUID.fromString(kPULSE_OXIMETER_SERVICE_UUID);
    public static String kPLX_FEATURES_CHARACTERISTIC_UUID = "00002A60-0000-1000-8000-00805F9B34FB";
    public static final UUID PLX_FEATURES_CHARACTERISTIC_UUID = UUID.fromString(kPLX_FEATURES_CHARACTERISTIC_UUID);
    public static String kPLX_SPOT_CHECK_MEASUREMENT_CHARACTERISTIC_UUID = "00002A5E-0000-1000-8000-00805F9B34FB";
    public static final UUID PLX_SPOT_CHECK_MEASUREMENT_CHARACTERISTIC_UUID = UUID.fromString(kPLX_SPOT_CHECK_MEASUREMENT_CHARACTERISTIC_UUID);
    public static String kPLX_CONTINUOUS_MEASUREMENT_CHARACTERISTIC_UUID = "00002A5F-0000-1000-8000-00805F9B34FB";
    public static final UUID PLX_CONTINUOUS_MEASUREMENT_CHARACTERISTIC_UUID = UUID.fromString(kPLX_CONTINUOUS_MEASUREMENT_CHARACTERISTIC_UUID);

    /**
     * Either this value or SERVICE_UUID_BLOOD_GLUCOSE_METER leads to the glucose meter
     * classifications, and only together with the exact name checked below.
     */
    public static String kSERVICE_UUID_BLOOD_GLUCOSE_METER_ADV = "00006958-0000-1000-8000-00805F9B34FB";
    public static final UUID SERVICE_UUID_BLOOD_GLUCOSE_METER_ADV = UUID.fromString(kSERVICE_UUID_BLOOD_GLUCOSE_METER_ADV);
    /**
     * This group ends in -0000-1000-8000-00805F9B0131 rather than the base suffix, and its three
     * values differ only in the first block: CDD0, CDD1 and CDD2.
     */
    public static String kSERVICE_UUID_BLOOD_GLUCOSE_METER = "0003CDD0-0000-1000-8000-00805F9B0131";
    public static final UUID SERVICE_UUID_BLOOD_GLUCOSE_METER = UUID.fromString(kSERVICE_UUID_BLOOD_GLUCOSE_METER);
    public static String kCHARACTERISTIC_UUID_BGM_READ = "0003CDD1-0000-1000-8000-00805F9B0131";
    public static final UUID CHARACTERISTIC_UUID_BGM_READ = UUID.fromString(kCHARACTERISTIC_UUID_BGM_READ);
    public static String kCHARACTERISTIC_UUID_BGM_WRITE = "0003CDD2-0000-1000-8000-00805F9B0131";
    public static final UUID CHARACTERISTIC_UUID_BGM_WRITE = UUID.fromString(kCHARACTERISTIC_UUID_BGM_WRITE);
    //AVITA BT THERMOMETER
    public static String kSERVICE_UUID_AVITA_BT_THERMOMETER = "0000FFB0-0000-1000-8000-00805F9B34FB";
    public static final UUID SERVICE_UUID_AVITA_BT_THERMOMETER = UUID.fromString(kSERVICE_UUID_AVITA_BT_THERMOMETER);
    public static String kCHARACTERISTIC_UUID_AVITA_BT_THERMOMETER_B1 = "0000FFB1-0000-1000-8000-00805F9B34FB";
    public static final UUID CHARACTERISTIC_UUID_AVITA_BT_THERMOMETER_B1 = UUID.fromString(kCHARACTERISTIC_UUID_AVITA_BT_THERMOMETER_B1);
    public static String kCHARACTERISTIC_UUID_AVITA_BT_THERMOMETER_B2 = "0000FFB2-0000-1000-8000-00805F9B34FB";
    public static final UUID CHARACTERISTIC_UUID_AVITA_BT_THERMOMETER_B2 = UUID.fromString(kCHARACTERISTIC_UUID_AVITA_BT_THERMOMETER_B2);
    public static String kCHARACTERISTIC_UUID_AVITA_BT_THERMOMETER_B5 = "0000FFB5-0000-1000-8000-00805F9B34FB";
    public static final UUID CHARACTERISTIC_UUID_AVITA_BT_THERMOMETER_B5 = UUID.fromString(kCHARACTERISTIC_UUID_AVITA_BT_THERMOMETER_B5);

    /**
     * The declared type is raw, so the compiler does not check that additions are UUIDs. Keep them
     * UUIDs, because getServiceUUIDList hands this list out as ArrayList<UUID>.
     */
    ArrayList serviceUUIDList = new ArrayList<UUID>();
    ArrayList commandUUIDList = new ArrayList<UUID>();

    /**
     * Each instance fills its own two lists in insertion order: five service UUIDs and fourteen
     * characteristic UUIDs.
     */
    public GGUUIDManager() {
        serviceUUIDList.add(GATT_SERVICE_UUID);
        serviceUUIDList.add(DIS_SERVICE_UUID);
        serviceUUIDList.add(BATTERY_SERVICE_UUID);
        serviceUUIDList.add(DATA_TRANSMISSION_SERVICE_UUID);
        serviceUUIDList.add(PULSE_OXIMETER_SERVICE_UUID);//00001822

        // Holds every A6 characteristic except DEVICE_A6_DEVICE_INFO_UUID, followed by FFF1 to
        // FFF3 and the three PLX characteristics.
        commandUUIDList.add(DEVICE_A6_INDICATE_DATA_UUID);
        commandUUIDList.add(DEVICE_A6_NOTIFY_DATA_UUID);
        commandUUIDList.add(DEVICE_A6_WRITE_ACK_UUID);
        commandUUIDList.add(DEVICE_A6_WRITE_DATA_UUID);
        commandUUIDList.add(DEVICE_A6_WRITE_COMMAND_UUID);
        commandUUIDList.add(DEVICE_A6_NOTIFY_ACK_UUID);
        commandUUIDList.add(DEVICE_A6_INFO_VOLTAGE_CHARACTERISTIC_UUID);
        commandUUIDList.add(DEVICE_A6_INFO_FEATURE_CHARACTERISTIC_UUID);
        commandUUIDList.add(CONTROL_CLASS_CHARACTERISTIC_UUID);
        commandUUIDList.add(DATA_CLASS_CHARACTERISTIC_UUID);
        commandUUIDList.add(REALTIME_DATA_CHARACTERISTIC_UUID);
        commandUUIDList.add(PLX_FEATURES_CHARACTERISTIC_UUID);
        commandUUIDList.add(PLX_SPOT_CHECK_MEASUREMENT_CHARACTERISTIC_UUID);
        commandUUIDList.add(PLX_CONTINUOUS_MEASUREMENT_CHARACTERISTIC_UUID);
    }


    /**
     * Returns the instance's own list, not a copy, so a caller that adds or removes entries
     * changes what later callers of this instance see.
     */
    public ArrayList<UUID> getServiceUUIDList() {
        return serviceUUIDList;
    }


    /**
     * 获取命名空间的服务UUID列表
     */
    public static UUID[] getServiceUUIDof(GGSDKNamespaceType type
    ) {
        // A null type throws NullPointerException here, because a switch on an enum dereferences
        // it. Each branch builds a new array per call, so callers may change the result without
        // affecting later calls.
        switch (type) {
            case GG_SDK_NAMESPACE_WEIGHT_GURUS: {
                // Four services, in this order: the 7802 scale service, the two DMD scale services
                // and the FFF0 data transmission service.
                UUID[] uuids = {
                        WEIGHT_SCALE_SERVICE_UUID,
                        DMD_A6_SCALE_SERVICE_UUID,
                        DMD_A3_SCALE_SERVICE_UUID,
                        DATA_TRANSMISSION_SERVICE_UUID,
                };
                return uuids;
            }

            // Only the two BPM services, one of the A3 family and one of the A6 family according
            // to getProtocolTypeOfUUID.
            case GG_SDK_NAMESPACE_BALANCE_HEALTH: {
                UUID[] uuids = {
                        SERVICE_UUID_A3_BPM_GG,
                        SERVICE_UUID_A6_BPM,
                };
                return uuids;
            }
            case GG_SDK_NAMESPACE_SMART_BABY: {
                // This service is also listed under RPM, so scans for either namespace can report
                // the same device. Which namespace owns it is settled later by
                // isDeviceInNamespace.
                UUID[] uuids = {
                        DEVICE_SERVICE_UUID_A6,
                };
                return uuids;
            }
            case GG_SDK_NAMESPACE_RPM: {
                // Six services spanning scales, pulse oximeter, BPM, glucose meter and
                // thermometer; the glucose and thermometer entries still need the name checks in
                // the mapping methods to be classified.
                UUID[] uuids = {
                        DMD_A6_0022_SCALE_SERVICE_UUID,
                        DEVICE_SERVICE_UUID_A6,
                        PULSE_OXIMETER_SERVICE_UUID,//"00001822-0000-1000-8000-00805F9B34FB"
                        SERVICE_UUID_A6_BPM,//"0000A610-0000-1000-8000-00805F9B34FB"
                        SERVICE_UUID_BLOOD_GLUCOSE_METER_ADV,//"00006958-0000-1000-8000-00805F9B34FB"
                        STANDARD_HEALTH_THERMOMETER_SERVICE_UUID,
                };
                return uuids;
            }
            default: {
                // Any namespace without its own case gets an empty array, never null, so callers
                // can loop over the result without a null check.
                UUID[] uuids = {
                };
                return uuids;
            }

        }
    }

    /**
     * deviceInfo must be non-null. The computed type is always written, including
     * GG_DEVICE_PROTOCOL_UNSET, so an earlier protocol type on the object is overwritten.
     */
    public static void setProtocolType(GGDeviceInfo deviceInfo, UUID uuid, String name) {
        GGDeviceProtocolType type = getProtocolTypeOfUUID(uuid, name);
        deviceInfo.setProtocolType(type);
    }

    /**
     * Tests the branches top to bottom and the first match wins. A null uuid throws
     * NullPointerException at the first equals. deviceName is only read for the thermometer and
     * glucose UUIDs and may be null elsewhere.
     */
    public static GGDeviceProtocolType getProtocolTypeOfUUID(UUID uuid, String deviceName) {
        // A3 family: the fat scale, the DMD A3 scale and the A3 BPM service.
        if (uuid.equals(FAT_SCALE_A3_SERVICE_UUID) || uuid.equals(DMD_A3_SCALE_SERVICE_UUID)
                || uuid.equals(SERVICE_UUID_A3_BPM_GG)) {
            return GGDeviceProtocolType.GG_DEVICE_PROTOCOL_A3;
        } else if (uuid.equals(DMD_A6_SCALE_SERVICE_UUID) || uuid.equals(DMD_A6_0022_SCALE_SERVICE_UUID)
                || uuid.equals(DEVICE_SERVICE_UUID_A6) || uuid.equals(SERVICE_UUID_A6_BPM)) {
            return GGDeviceProtocolType.GG_DEVICE_PROTOCOL_A6;
        } else if (uuid.equals(DATA_TRANSMISSION_SERVICE_UUID)) {
            return GGDeviceProtocolType.GG_DEVICE_PROTOCOL_R4;
        } else if (uuid.equals(PULSE_OXIMETER_SERVICE_UUID)
                || (uuid.equals(STANDARD_HEALTH_THERMOMETER_SERVICE_UUID) && deviceName != null && (deviceName.startsWith("0062")))
        ) {
            // Example: the thermometer service with name "0062A" ends here. With a null name or
            // "1062A" the condition fails, no later branch tests that UUID, and the result is
            // UNSET. The pulse oximeter service needs no name.
            return GGDeviceProtocolType.GG_DEVICE_PROTOCOL_OPEN;
        } else if ((uuid.equals(SERVICE_UUID_BLOOD_GLUCOSE_METER_ADV)
                || uuid.equals(SERVICE_UUID_BLOOD_GLUCOSE_METER))
                && (deviceName != null && deviceName.equals("gG BGM 0005")
        )) {
            // Both glucose UUIDs need the exact, case-sensitive name "gG BGM 0005". "gg BGM 0005",
            // a trailing space or a null name all fall through to UNSET.
            return GGDeviceProtocolType.GG_DEVICE_PROTOCOL_TK_BGM;
        } else {
            // Reached for every UUID not tested above, including WEIGHT_SCALE_SERVICE_UUID, which
            // getDeviceTypeOfUUID still classes as a weighing scale.
            return GGDeviceProtocolType.GG_DEVICE_PROTOCOL_UNSET;
        }
    }

    /**
     * Uses the same name rules as getProtocolTypeOfUUID for the thermometer and glucose UUIDs. If
     * one method's rule changes, the other should change with it so a device's type and protocol
     * agree. A null uuid throws NullPointerException.
     */
    public static GGBLEDeviceType getDeviceTypeOfUUID(UUID uuid, String deviceName) {
        if (uuid.equals(WEIGHT_SCALE_SERVICE_UUID) || uuid.equals(DMD_A6_SCALE_SERVICE_UUID)
                || uuid.equals(FAT_SCALE_A3_SERVICE_UUID) || uuid.equals(DMD_A3_SCALE_SERVICE_UUID)
                || uuid.equals(DATA_TRANSMISSION_SERVICE_UUID) || uuid.equals(DMD_A6_0022_SCALE_SERVICE_UUID)
        ) {
            // Six services count as a weighing scale, including the FFF0 data transmission service
            // and the 7802 service, which has no protocol mapping.
            return GGBLEDeviceType.GG_WEIGHING_SCALE_DEVICE;
        } else if (uuid.equals(DEVICE_SERVICE_UUID_A6)) {
            // Only this A6 service means a baby scale, while the DMD A6 scale services above mean
            // a weighing scale. The branch order does not change the outcome, since the tested
            // UUIDs are all distinct.
            return GGBLEDeviceType.GG_BABY_SCALE_DEVICE;
        } else if (uuid.equals(SERVICE_UUID_A3_BPM_GG) || uuid.equals(SERVICE_UUID_A6_BPM)) {
            return GGBLEDeviceType.GG_BPM_DEVICE;
        } else if (uuid.equals(PULSE_OXIMETER_SERVICE_UUID)
        ) {
            // Matched on the UUID alone; the name is not consulted.
            return GGBLEDeviceType.GG_PULSE_OXIMETER_DEVICE;
        }else if ((uuid.equals(SERVICE_UUID_BLOOD_GLUCOSE_METER_ADV)
                || uuid.equals(SERVICE_UUID_BLOOD_GLUCOSE_METER))
                && (deviceName != null && deviceName.equals("gG BGM 0005")
        )) {
            // Same exact-name rule as the protocol mapping: any other name, or null, falls through
            // to the later branches and ends as GG_DEVICE_UNSET.
            return GGBLEDeviceType.GG_BGM_DEVICE;
        } else if (uuid.equals(STANDARD_HEALTH_THERMOMETER_SERVICE_UUID) && deviceName != null && (deviceName.startsWith("0062"))){
            // Example: name "0062-01" gives the thermometer type, while "X0062" does not, because
            // startsWith only checks the beginning.
            return GGBLEDeviceType.GG_HEALTH_THERMOMETER_DEVICE;
        } else {
            // Also the result for the other blood pressure service UUIDs declared above, which
            // only the two BPM services escape.
            return GGBLEDeviceType.GG_DEVICE_UNSET;
        }
    }

    /**
     * The device name list decides first, and the stored device type only matters for names
     * outside it. If type is null, a listed name returns false, while any other name reaches the
     * switch and throws NullPointerException.
     */
    public static boolean isDeviceInNamespace(GGDeviceInfo deviceInfo, GGSDKNamespaceType type) {
        // Example: a listed name with type GG_SDK_NAMESPACE_WEIGHT_GURUS returns false even when
        // the device type is a weighing scale, so a listed device belongs to the RPM namespace
        // alone.
        if(DeviceConfigConstants.DeviceNames.RPM.contains(deviceInfo.getDeviceName())){
            return type == GGSDKNamespaceType.GG_SDK_NAMESPACE_RPM;
        }
        // RPM has no case here, so a device joins the RPM namespace only through the name list
        // above.
        switch (type) {
            case GG_SDK_NAMESPACE_WEIGHT_GURUS:
                return deviceInfo.getDeviceType() ==GGBLEDeviceType.GG_WEIGHING_SCALE_DEVICE;
            case GG_SDK_NAMESPACE_BALANCE_HEALTH:
                return deviceInfo.getDeviceType() ==GGBLEDeviceType.GG_BPM_DEVICE;
            case GG_SDK_NAMESPACE_SMART_BABY:
                return deviceInfo.getDeviceType() ==GGBLEDeviceType.GG_BABY_SCALE_DEVICE;

        }
        // Reached for RPM with an unlisted name and for any namespace without a case.
        return false;
    }
}
