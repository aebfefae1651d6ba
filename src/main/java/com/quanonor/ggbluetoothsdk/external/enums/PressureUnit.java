/*
 * Lists three pressure units with no numeric code. toString gives the display labels. Unknown's
 * label "unknown" differs from its constant name, so PressureUnit.valueOf(Unknown.toString())
 * would throw IllegalArgumentException.
 */
package com.quanonor.ggbluetoothsdk.external.enums;

public enum PressureUnit
{
    /**
     *      Unknown unit
     */
    Unknown
            {
                @Override
                public String toString()
                {
                    return "unknown";
                }
            },
    /**
     *      Unit in mmHg
     */
    mmHg
            {
                @Override
                public String toString()
                {
                    return "mmHg";
                }
            },
    /**
     *      Unit in kPa
     */
    kPa
            {
                @Override
                public String toString()
                {
                    return "kPa";
                }
            };
    }
