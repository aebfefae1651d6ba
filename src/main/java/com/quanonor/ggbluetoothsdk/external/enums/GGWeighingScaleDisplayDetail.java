/*
 * Maps the integer codes 0x00 through 0x10 to enum constants and back. Each constant keeps its
 * code in the public value field. fromValue reverses that mapping with an explicit switch, and any
 * code it does not list gives GG_WEIGHING_SCALE_DISPLAY_UNSET instead of an exception.
 */
package com.quanonor.ggbluetoothsdk.external.enums;

public enum GGWeighingScaleDisplayDetail {
    GG_WEIGHING_SCALE_DISPLAY_UNSET(0x00),
    GG_WEIGHING_SCALE_DISPLAY_BMI(0x01),
    GG_WEIGHING_SCALE_DISPLAY_BODY_FAT(0x02),
    GG_WEIGHING_SCALE_DISPLAY_MUSCLE(0x03),
    GG_WEIGHING_SCALE_DISPLAY_BODY_WATER(0x04),
    GG_WEIGHING_SCALE_DISPLAY_BONE_MASS(0x05),
    GG_WEIGHING_SCALE_DISPLAY_HEART_RATE(0x06),
    GG_WEIGHING_SCALE_DISPLAY_VISCERAL_FAT(0x07),
    GG_WEIGHING_SCALE_DISPLAY_SUBCUTANEOUS_FAT(0x08),
    GG_WEIGHING_SCALE_DISPLAY_PROTEIN(0x09),
    GG_WEIGHING_SCALE_DISPLAY_SKELETAL_MUSCLE(0x0A),
    GG_WEIGHING_SCALE_DISPLAY_BMR(0x0B),
    GG_WEIGHING_SCALE_DISPLAY_BODY_AGE(0x0C),
    GG_WEIGHING_SCALE_DISPLAY_TARGET(0x0D),
    GG_WEIGHING_SCALE_DISPLAY_DAILY_AVERAGE(0x0E),
    GG_WEIGHING_SCALE_DISPLAY_WEEKLY_AVERAGE(0x0F),
    GG_WEIGHING_SCALE_DISPLAY_MONTHLY_AVERAGE(0x10);

    /**
     * The code each constant was declared with. value and fromValue round-trip: fromValue(c.value)
     * returns c for every one of the 17 constants, including UNSET through its 0x00 case.
     */
    public final int value;

    GGWeighingScaleDisplayDetail(final int value) {
        this.value = value;
    }

    /**
     * result starts as UNSET, so 0x00, negative numbers and anything above 0x10 all return UNSET.
     * For example, fromValue(0x0B) returns BMR and fromValue(0x11) returns UNSET. The cases are
     * written out by hand, so a new constant needs a matching case here; otherwise its code will
     * map to UNSET.
     */
    public static GGWeighingScaleDisplayDetail fromValue(final int value) {
        GGWeighingScaleDisplayDetail result = GG_WEIGHING_SCALE_DISPLAY_UNSET;

        switch (value) {
            case 0x01:
                result = GG_WEIGHING_SCALE_DISPLAY_BMI;
                break;

            case 0x02:
                result = GG_WEIGHING_SCALE_DISPLAY_BODY_FAT;
                break;

            case 0x03:
                result = GG_WEIGHING_SCALE_DISPLAY_MUSCLE;
                break;

            case 0x04:
                result = GG_WEIGHING_SCALE_DISPLAY_BODY_WATER;
                break;

            case 0x05:
                result = GG_WEIGHING_SCALE_DISPLAY_BONE_MASS;
                break;

            case 0x06:
                result = GG_WEIGHING_SCALE_DISPLAY_HEART_RATE;
                break;

            case 0x07:
                result = GG_WEIGHING_SCALE_DISPLAY_VISCERAL_FAT;
                break;

            case 0x08:
                result = GG_WEIGHING_SCALE_DISPLAY_SUBCUTANEOUS_FAT;
                break;

            case 0x09:
                result = GG_WEIGHING_SCALE_DISPLAY_PROTEIN;
                break;

            case 0x0A:
                result = GG_WEIGHING_SCALE_DISPLAY_SKELETAL_MUSCLE;
                break;

            case 0x0B:
                result = GG_WEIGHING_SCALE_DISPLAY_BMR;
                break;

            case 0x0C:
                result = GG_WEIGHING_SCALE_DISPLAY_BODY_AGE;
                break;

            case 0x0D:
                result = GG_WEIGHING_SCALE_DISPLAY_TARGET;
                break;

            case 0x0E:
                result = GG_WEIGHING_SCALE_DISPLAY_DAILY_AVERAGE;
                break;

            case 0x0F:
                result = GG_WEIGHING_SCALE_DISPLAY_WEEKLY_AVERAGE;
                break;

            case 0x10:
                result = GG_WEIGHING_SCALE_DISPLAY_MONTHLY_AVERAGE;
                break;

            // 0x00 shares the default path, which leaves the preset UNSET unchanged.
            case 0x00:
            default:
                break;
        }

        return result;
    }
}
