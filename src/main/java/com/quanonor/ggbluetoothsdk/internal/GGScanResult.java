/*
 * Turns one BLE advertisement, held as a map from advertising data type to raw bytes, into a
 * device description. The constructor first works out the protocol and device type from the
 * advertised service UUIDs through GGUUIDManager. It then branches on the protocol to take the
 * identifier, MAC string, company id, display name or battery level from the manufacturer data or
 * the local name. The identifier starts as the platform's peripheral id and is replaced only when
 * the advertisement carries its own id. Getters return an empty string or an UNSET enum for fields
 * that were never filled.
 */
package com.quanonor.ggbluetoothsdk.internal;

import com.quanonor.ggbluetoothsdk.external.Utils;
import com.quanonor.ggbluetoothsdk.external.enums.GGBLEDeviceType;
import com.quanonor.ggbluetoothsdk.external.enums.GGDeviceProtocolType;

import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

class GGScanResult {
    protected Map<BleGapAdType, byte[]> advertisementData;
    protected String identifier, macID, companyId, name;
    protected GGBLEDeviceType deviceType;
    protected GGDeviceProtocolType protocolType;
    protected int batteryLevel;

    GGScanResult(Map<BleGapAdType, byte[]> advertisementData, String peripheralId) {
        // This must be assigned before the next two lines, because getLocalName reads this field.
        this.advertisementData = advertisementData;
        this.protocolType = getProtocolTypeFromServiceUUID(this.advertisementData, getLocalName());
        this.deviceType = getDeviceTypeFromServiceUUID(this.advertisementData, getLocalName());
        this.macID = null;
        this.identifier = peripheralId;
        this.companyId = null;
        byte[] manufacturerSpecificData;
        switch (this.protocolType) {
            case GG_DEVICE_PROTOCOL_A6:
                manufacturerSpecificData = this.advertisementData.get(BleGapAdType.BLE_GAP_AD_TYPE_MANUFACTURER_SPECIFIC_DATA);
                // This branch needs at least 11 bytes: bytes 0 and 1 form the company id, bytes 5
                // to 10 form the six-byte identifier, and bytes 2 to 4 are skipped. %02X prints
                // each byte as two unsigned hex digits, so a byte of -1 becomes FF.
                if (manufacturerSpecificData == null || manufacturerSpecificData.length < 11) {
                    break;
                }
                this.companyId = String.format("%02X%02X", manufacturerSpecificData[0], manufacturerSpecificData[1]);
                this.identifier = String.format("%02X%02X%02X%02X%02X%02X", manufacturerSpecificData[5],
                        manufacturerSpecificData[6],
                        manufacturerSpecificData[7],
                        manufacturerSpecificData[8],
                        manufacturerSpecificData[9],
                        manufacturerSpecificData[10]);
                this.macID = Utils.formatMACAddress(this.identifier, ':');
                break;
            case GG_DEVICE_PROTOCOL_R4:
                manufacturerSpecificData = this.advertisementData.get(BleGapAdType.BLE_GAP_AD_TYPE_MANUFACTURER_SPECIFIC_DATA);
                if (manufacturerSpecificData == null || manufacturerSpecificData.length < 1) {
                    break;
                }
                // The battery level comes from byte 0 alone, so a payload of 1 to 6 bytes sets it
                // but leaves the peripheral id as the identifier.
                this.batteryLevel = manufacturerSpecificData[0];
                if (manufacturerSpecificData.length < 7) {
                    break;
                }
                this.identifier = String.format("%02X%02X%02X%02X%02X%02X",
                        manufacturerSpecificData[1],
                        manufacturerSpecificData[2],
                        manufacturerSpecificData[3],
                        manufacturerSpecificData[4],
                        manufacturerSpecificData[5],
                        manufacturerSpecificData[6]);
                this.macID = Utils.formatMACAddress(identifier, ':');
                break;
            case GG_DEVICE_PROTOCOL_A3:
                String localName = this.getLocalName();
                // getLocalName returns an empty string when no name is advertised, so the length
                // check below ends this branch before charAt can fail.
                int localNameLength = localName.length();
                // macID keeps the peripheral id even when the name later supplies a different
                // identifier.
                this.macID = this.identifier;
                if (localNameLength <= 0) {
                    break;
                }
                if (localName.charAt(0) == '0') {
                    // A name that starts with '0' must be at least 10 characters long: the last 8
                    // characters become the identifier and the characters between the prefix and
                    // them become the name. For example, "0ABC1A2B3C4D" gives the name "ABC" and
                    // the identifier "1A2B3C4D". A first character other than '0' or '1' leaves
                    // name null.
                    if (localNameLength - 9 <= 0) {
                        break;
                    }
                    this.name = localName.substring(1, localNameLength - 8);
                    this.identifier = localName.substring(localNameLength - 8, localNameLength);
                } else if (localName.charAt(0) == '1') {
                    this.name = localName.substring(1);
                }
                break;
            case GG_DEVICE_PROTOCOL_OPEN:
            case GG_DEVICE_PROTOCOL_TK_BGM:
                this.name = this.getLocalName();
                this.macID = this.identifier;
                switch (this.deviceType) {
                    case GG_HEALTH_THERMOMETER_DEVICE:
                        localName = this.getLocalName();
                        // Thermometer names are cut to their first four characters; shorter names
                        // are kept whole.
                        if (localName.length() >= 4) {
                            localName = localName.substring(0, 4);
                        }
                        this.name = localName;
                        manufacturerSpecificData = this.advertisementData.get(BleGapAdType.BLE_GAP_AD_TYPE_MANUFACTURER_SPECIFIC_DATA);
                        // The identifier is replaced only when the truncated name is "0062" and
                        // the manufacturer data has at least 12 bytes; the whole byte array is
                        // then decoded as UTF-8 text rather than formatted as hex.
                        if (!this.name.equals("0062") || manufacturerSpecificData == null || manufacturerSpecificData.length < 12) {
                            break;
                        }
                        this.identifier = new String(manufacturerSpecificData, StandardCharsets.UTF_8);
                        this.macID = Utils.formatMACAddress(this.identifier, ':');
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    public String getName() {
        return name;
    }

    public String getLocalName() {
        byte[] values = this.advertisementData.get(BleGapAdType.BLE_GAP_AD_TYPE_COMPLETE_LOCAL_NAME);
        if (values == null) {
            return "";
        }
        // Decodes with the platform default charset, and trim removes surrounding whitespace and
        // control characters such as trailing zero padding.
        return new String(values).trim();
    }

    public byte[] getManufacturerData() {
        byte[] values = this.advertisementData.get(BleGapAdType.BLE_GAP_AD_TYPE_MANUFACTURER_SPECIFIC_DATA);
        if (values != null) {
            return values;
        }
        return new byte[0];
    }

    public String getIdentifier() {
        if (this.identifier != null) {
            return this.identifier;
        }
        return "";
    }

    public String getPeripheralId() {
        // Returns the identifier field, which the constructor may have replaced with an id taken
        // from the advertisement, so it is not always the platform peripheral id.
        return getIdentifier();
    }

    public String getMACAddress() {
        if (this.macID != null) {
            return this.macID;
        }
        return "";
    }

    public GGDeviceProtocolType getProtocolType() {
        if (this.protocolType != null) {
            return this.protocolType;
        }
        return GGDeviceProtocolType.GG_DEVICE_PROTOCOL_UNSET;
    }

    public GGBLEDeviceType getDeviceType() {
        if (this.deviceType != null) {
            return this.deviceType;
        }
        return GGBLEDeviceType.GG_DEVICE_UNSET;
    }

    public String getCompanyId() {
        if (this.companyId != null) {
            return this.companyId;
        }
        return "";
    }

    static ArrayList<UUID> getServiceUUID(Map<BleGapAdType, byte[]> advertisementData) {
        ArrayList<UUID> serviceUUID = new ArrayList<>();
        // UUIDs are collected in the map's iteration order from the four service UUID list types;
        // every other entry type is ignored.
        for (Map.Entry<BleGapAdType, byte[]> entry : advertisementData.entrySet()) {
            byte[] serviceUUIDlist = entry.getValue();
            int dataLen = serviceUUIDlist.length;
            switch (entry.getKey()) {
                case BLE_GAP_AD_TYPE_16BIT_SERVICE_UUID_COMPLETE:
                case BLE_GAP_AD_TYPE_16BIT_SERVICE_UUID_MORE_AVAILABLE:
                    // Each 16-bit UUID takes two little-endian bytes, and a trailing odd byte is
                    // dropped by the integer division. toHexString adds no leading zeros, so
                    // 0x0A0F becomes "a0f".
                    int uuidQty = dataLen / 2;
                    BluetoothBytesParser parser = new BluetoothBytesParser(serviceUUIDlist, ByteOrder.LITTLE_ENDIAN);
                    for (int iter = 0; iter < uuidQty; iter++) {
                        Integer shortUUID = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT16);
                        String hexCode = Integer.toHexString(shortUUID);
                        UUID uuid = Utils.uuidFromShortCode16(hexCode);
                        serviceUUID.add(uuid);
                    }
                    break;
                case BLE_GAP_AD_TYPE_128BIT_SERVICE_UUID_COMPLETE:
                case BLE_GAP_AD_TYPE_128BIT_SERVICE_UUID_MORE_AVAILABLE:
                    uuidQty = dataLen / 16;
                    parser = new BluetoothBytesParser(serviceUUIDlist, ByteOrder.LITTLE_ENDIAN);
                    for (int iter = 0; iter < uuidQty; iter++) {
                        byte[] reverseUUID = parser.getByteArray(16);
                        // Advertised 128-bit UUIDs arrive least significant byte first, so the 16
                        // bytes are reversed into big-endian order before conversion; leftover
                        // bytes that do not fill a full 16 are skipped.
                        Utils.reverseByteArray(reverseUUID);
                        UUID uuid = Utils.convertBytesToUUID(reverseUUID);
                        serviceUUID.add(uuid);
                    }
                    break;
                default:
                    break;
            }
        }
        return serviceUUID;
    }


    static GGDeviceProtocolType getProtocolTypeFromServiceUUID(final Map<BleGapAdType, byte[]> advertisementData, final String localName) {
        GGDeviceProtocolType protocolType = GGDeviceProtocolType.GG_DEVICE_PROTOCOL_UNSET;
        ArrayList<UUID> serviceUUID = getServiceUUID(advertisementData);
        if (serviceUUID != null && serviceUUID.size() > 0) {
            // The first UUID that GGUUIDManager maps to a protocol other than UNSET decides the
            // result; the loop still runs over later UUIDs but does not consult them.
            for (int iter = 0; iter < serviceUUID.size(); iter++) {
                if (protocolType == GGDeviceProtocolType.GG_DEVICE_PROTOCOL_UNSET) {
                    protocolType = GGUUIDManager.getProtocolTypeOfUUID(serviceUUID.get(iter), localName);
                }
            }
        }
        return protocolType;
    }

    static GGBLEDeviceType getDeviceTypeFromServiceUUID(final Map<BleGapAdType, byte[]> advertisementData, final String localName) {
        GGBLEDeviceType deviceType = GGBLEDeviceType.GG_DEVICE_UNSET;
        ArrayList<UUID> serviceUUID = getServiceUUID(advertisementData);
        if (serviceUUID != null && serviceUUID.size() > 0) {
            // The same first-match rule applies as for the protocol, so the two results may come
            // from different UUIDs in the list.
            for (int iter = 0; iter < serviceUUID.size(); iter++) {
                if (deviceType == GGBLEDeviceType.GG_DEVICE_UNSET) {
                    deviceType = GGUUIDManager.getDeviceTypeOfUUID(serviceUUID.get(iter), localName);
                }
            }
        }
        return deviceType;
    }
}
