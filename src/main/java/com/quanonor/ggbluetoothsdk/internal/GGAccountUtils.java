/*
 * Builds byte payloads that describe a user account for the R4 protocol. Each method fills a fresh
 * little-endian BluetoothBytesParser in field order and returns its bytes, so calls share no
 * state. The full account record encodes profile values as fixed-width unsigned integers, then the
 * goal weights, zero-filled reserved fields and a 20-byte name. The other methods send only the
 * account ID, the ID plus 96 zero bytes, or the ID plus an impedance flag. The three shorter
 * builders return an empty array instead of throwing when encoding fails.
 */
package com.quanonor.ggbluetoothsdk.internal;

import com.quanonor.ggbluetoothsdk.external.Utils;
import com.quanonor.ggbluetoothsdk.external.enums.GGGender;
import com.quanonor.ggbluetoothsdk.external.enums.GGSwitchState;
import com.quanonor.ggbluetoothsdk.external.models.GGAccountInfo;

import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

class GGAccountUtils {

    /**
     * Writes 51 bytes after the account ID. In order they are age 1, gender 1, height 2, athlete
     * flag 1, weight 2, a zero byte 1, update timestamp 4, two goal weights 2 and 2, a zero byte
     * 1, seven zero words 14 and name 20.
     */
    public static byte[] getR4AccountInfoBytes(GGAccountInfo info) {
        BluetoothBytesParser parser = new BluetoothBytesParser();
        parser.setByteOrder(ByteOrder.LITTLE_ENDIAN);
        parser.setByteArray(info.accountID());
        parser.setIntValue(info.age(), BluetoothBytesParser.FORMAT_UINT8);
        // Only male encodes as 1; female or any other value, including null, encodes as 0.
        int genderInt = (info.gender() == GGGender.GG_GENDER_MALE) ? 1 : 0;
        parser.setIntValue(genderInt, BluetoothBytesParser.FORMAT_UINT8);
        parser.setIntValue(info.height(), BluetoothBytesParser.FORMAT_UINT16);
        int isAthlete = info.isAthlete() ? 1 : 0;
        parser.setIntValue(isAthlete, BluetoothBytesParser.FORMAT_UINT8);
        parser.setIntValue(info.weight(), BluetoothBytesParser.FORMAT_UINT16);
        parser.setIntValue(0, BluetoothBytesParser.FORMAT_UINT8);
        parser.setIntValue(info.getUpdateTimeStamp(), BluetoothBytesParser.FORMAT_UINT32);
        // The two goal slots are target weight, then maintain weight. Gain or lose fills the first
        // slot and maintain fills the second. Any other goal puts the current weight in the
        // maintain slot, so weight 700 with no goal writes 0 then 700.
        switch (info.goalType()) {
            case GG_GOAL_GAIN:
            case GG_GOAL_LOSE:
                parser.setIntValue(info.targetWeight(), BluetoothBytesParser.FORMAT_UINT16);
                parser.setIntValue(0, BluetoothBytesParser.FORMAT_UINT16);
                break;
            case GG_GOAL_MAINTAIN:
                parser.setIntValue(0, BluetoothBytesParser.FORMAT_UINT16);
                parser.setIntValue(info.maintainWeight(), BluetoothBytesParser.FORMAT_UINT16);
                break;
            default:
                parser.setIntValue(0, BluetoothBytesParser.FORMAT_UINT16);
                parser.setIntValue(info.weight(), BluetoothBytesParser.FORMAT_UINT16);
                break;
        }

        parser.setIntValue(0, BluetoothBytesParser.FORMAT_UINT8);
        // Fill next 7 values with 0
        for (int i = 0; i < 7; i++) {
            parser.setIntValue(0, BluetoothBytesParser.FORMAT_UINT16);
        }


        // The name field is always exactly 20 bytes. A shorter UTF-8 name is zero-padded, so "Ann"
        // gives 3 bytes then 17 zeros, and a longer name keeps only its first 20 bytes.
        int maxNameBytesLength = 20;
        byte[] nameBytes = new byte[maxNameBytesLength];
        for (int i = 0; i < nameBytes.length; i++) {
            nameBytes[i] = 0x00;
        }
        // A null or empty name leaves the field as 20 zero bytes.
        if (info.name() != null && info.name().length() > 0) {
            byte[] rawBytes = info.name().getBytes(StandardCharsets.UTF_8);
            // Max name byte count to send
            int maxNameByteCount = maxNameBytesLength;
            // If name bytes fit within max count.
            if (rawBytes.length <= maxNameByteCount) {
                // Take whole array
                maxNameByteCount = rawBytes.length;
            }
            for (int i = 0; i < maxNameByteCount; i++) {
                nameBytes[i] = rawBytes[i];
            }
        }
        parser.setByteArray(nameBytes);
        return parser.getValue();
    }

    /**
     * Decodes the hex account ID and appends 96 zero bytes. Any exception thrown while decoding or
     * writing yields an empty array rather than a partial payload.
     */
    public static byte[] getR4OnlineAccountInfoBytes(String accountId) {
        try {
            byte[] rawBytes = Utils.hexStringToByteArray(accountId);
            BluetoothBytesParser parser = new BluetoothBytesParser();
            parser.setByteOrder(ByteOrder.LITTLE_ENDIAN);
            parser.setByteArray(rawBytes);
            byte[] emptyArr = new byte[96];
            parser.setByteArray(emptyArr);
            return parser.getValue();
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /**
     * Returns only the account ID bytes passed through the little-endian parser, or an empty array
     * if anything throws.
     */
    public static byte[] getR4OnlineAccountInfoBytes(GGAccountInfo info) {
        try {
            byte[] rawBytes = info.accountID();
            BluetoothBytesParser parser = new BluetoothBytesParser();
            parser.setByteOrder(ByteOrder.LITTLE_ENDIAN);
            parser.setByteArray(rawBytes);
            return parser.getValue();
        } catch (Exception e) {
            return new byte[0];
        }
    }

    public static byte[] getR4AccountIDImpedanceInfoBytes(GGAccountInfo info) {
        try {
            BluetoothBytesParser parser = new BluetoothBytesParser();
            parser.setByteOrder(ByteOrder.LITTLE_ENDIAN);
            parser.setByteArray(info.accountID());
            // Reversal impedance switch flag.
            int flag = (info.impedanceSwitch() == GGSwitchState.GG_SWITCH_STATE_ON) ? 0 : 1;
            parser.setIntValue(flag, BluetoothBytesParser.FORMAT_UINT8);
            return parser.getValue();
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
