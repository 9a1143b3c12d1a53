/*
 * Builds the ff01 and ff02 characteristic UUID strings by swapping the four hex digits at
 * positions 4 to 7 of the base UUID.
 */
package com.talmevan.xbird.app.util;

/**
 * 由基础 UUID 生成 ff01 / ff02 特征 UUID
 */
public class BleUuids {
    private static String SHORT_ID_FF01 = "ff01";
    private static String SHORT_ID_FF02 = "ff02";

    private static String BASE_UUID = "0000ff00-0000-1000-8000-00805f9b34fb";

    public static String getFf01Uuid()
    {
        // substring(4,8) is "ff00", so the result is "0000ff01-0000-1000-8000-00805f9b34fb";
        // replace swaps every occurrence, which in this base string is one.
        String shortId = BASE_UUID.substring(4,8);
        return BASE_UUID.replace(shortId, SHORT_ID_FF01);
    }

    public static String getFf02Uuid()
    {
        String shortId = BASE_UUID.substring(4,8);
        return BASE_UUID.replace(shortId, SHORT_ID_FF02);
    }

}
