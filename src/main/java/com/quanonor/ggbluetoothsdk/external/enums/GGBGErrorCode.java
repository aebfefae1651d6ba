/*
 * Pairs each glucose meter error number with a user-facing message. getErrorCode searches the
 * constants by code, and callers read the text through getMsg.
 */
package com.quanonor.ggbluetoothsdk.external.enums;

public enum GGBGErrorCode {
    E0(0,"Please replace with a new strip and test again"),
    E1(1,"Please add samples after the interface of waiting to add blood appears"),
    E2(2,"The test strip has been used. Please replace it with a new strip and test it again"),
    E3(3,"Blood glucose test strip does not match, please change a new blood glucose test strip"),
    E4(4,"The sample is abnormal and only human blood and associated quality control fluid can be used for testing"),
    E5(5,"Please move to a suitable temperature, wait for 20 minutes and retest"),
    E6(6,"The device is abnormal, please restart the blood glucose meter and replace with a new test strip"),
    E7(7,"Please replace the new test strip and test again. The test sample is insufficient"),
    E8(8,"Please unplug the charging cord of the glucose meter, and switch it on again for blood glucose test"),
    E9(9,"Please replace the new test strip and test it again, and make sure that the sample is sufficient"),
    /**
     * E9 and E10 carry identical text, so callers that show only the message cannot tell the two
     * codes apart.
     */
    E10(10,"Please replace the new test strip and test it again, and make sure that the sample is sufficient");

    private int code;
    private String msg;

    public int getCode(){
        return code;
    }
    public String getMsg(){
        return msg;
    }

    GGBGErrorCode(int code, String msg){
        this.code = code;
        this.msg = msg;
    }

    /**
     * Performs a linear search over the constants. Any code outside 0–10, such as 11 or -1,
     * returns E0, so the caller shows E0's message instead of getting a failure.
     */
    public static GGBGErrorCode getErrorCode(int code){
        for (GGBGErrorCode item : GGBGErrorCode.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return E0;
    }


}
