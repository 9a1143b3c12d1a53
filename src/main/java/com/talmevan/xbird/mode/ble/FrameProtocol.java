/*
 * Builds and parses the ASCII frames exchanged with the headset over BLE. An outgoing command is
 * joined as text, usually the tag "BA", a one-character code, strUniqueign, the content and a
 * closing "BA". It is then turned into bytes by a round trip through HexCodec, which yields the
 * text's bytes in the platform default charset. Incoming point frames may arrive split, so
 * parseFrame holds an unterminated chunk in the static pendingData and joins it to the chunk that
 * ends in "BA". Because that buffer is static, every caller shares it.
 */
package com.talmevan.xbird.mode.ble;

import android.text.TextUtils;

import com.talmevan.xbird.app.util.Logger;

public class FrameProtocol {

    /**
     * Opening tag; strTrailerTag holds the same two characters, so a full frame starts and ends
     * with "BA".
     */
    private static String strHeaderTag = "BA";
    private static String strCode0 = "0";//发送消息
    private static String strCode1 = "1";//断开连接字符串
    private static String strCode2 = "2";//定位点
    private static String strCode3 = "3";//自动保存定位, 4 为关闭标记保存定位
    private static String strCode4 = "4";//頭盔檢測開關狀態
    private static String strCode5 = "5";//恢復出廠默認數據
    private static String strCode6 = "6";//获得团队信息
    private static String strCode7 = "7";//檢查固件升级
    private static String strCode8 = "8";//智能免提模式开关
    private static String strCode9 = "9";//忙道锁定
    private static String strCodea = "a";//信道设置
    private static String strCodeb = "b";//亚音码设置
    private static String strCodec = "c";//接收团队信息
    private static String strCoded = "d";//开启设备配对模式获得密码
    private static String strCodee = "e";//设置头盔语言及自动提示音开关
    private static String strTrailerTag = "BA";

    // 对需要解析的字符串进行重新组装
    private static String pendingData;

    // 对BLE数据进行打包成需要发送的字符串
    public static byte[] buildCommand(int type, String strUniqueign, String strContent, boolean... isReceiveSOS) {
        // Stays null for any type outside 0 to 14, since no case assigns it.
        byte[] senddata = null;

        switch (type) {
            case 0:// 发送消息
                // Example: strUniqueign "X1" and content "hi" give the text "BA0X1hiBA", which is
                // sent as its nine bytes.
                senddata = HexCodec.hexToBytes(HexCodec.stringToHex(strHeaderTag + strCode0 + strUniqueign + strContent + strTrailerTag));
                break;
            case 1://断开连接
                // The int 7 is concatenated as the character '7', so the text is "BA1" +
                // strUniqueign + "7BA"; strContent is ignored.
                senddata = HexCodec.hexToBytes(HexCodec.stringToHex(strHeaderTag + strCode1 + strUniqueign + 7 + strTrailerTag));
                break;
            case 2:// 定位点
                // Only the content and the closing tag are sent; the caller supplies any header,
                // and strUniqueign is ignored.
                senddata = HexCodec.hexToBytes(HexCodec.stringToHex(strContent + strTrailerTag));
                break;
            case 3:// 自动保存标记
                // The literal "REQ" is sent as the content; any other content is dropped and
                // replaced by the digit 8 or 9, chosen from isReceiveSOS[0], so callers must pass
                // that flag whenever the content is not "REQ".
                if ("REQ".equals(strContent)) {
                    senddata = HexCodec.hexToBytes(HexCodec.stringToHex(strHeaderTag + strCode3 + strUniqueign + strContent + strTrailerTag));
                } else if (isReceiveSOS[0]) {
                    senddata = HexCodec.hexToBytes(HexCodec.stringToHex(strHeaderTag + strCode3 + strUniqueign + 8 + strTrailerTag));
                } else {
                    senddata = HexCodec.hexToBytes(HexCodec.stringToHex(strHeaderTag + strCode3 + strUniqueign + 9 + strTrailerTag));
                }
                break;
            case 4:// 關閉自動保存標記
                senddata = HexCodec.hexToBytes(HexCodec.stringToHex(strHeaderTag + strCode4 + strUniqueign + strContent + strTrailerTag));
                break;
            case 5:// 恢復出廠默認數據
                senddata = HexCodec.hexToBytes(HexCodec.stringToHex(strHeaderTag + strCode5 + strUniqueign + strContent + strTrailerTag));
                break;
            case 6:// 获得团队信息
                senddata = HexCodec.hexToBytes(HexCodec.stringToHex(strHeaderTag + strCode6 + strUniqueign + strContent + strTrailerTag));
                break;
            case 7:// 檢查固件升级
                senddata = HexCodec.hexToBytes(HexCodec.stringToHex(strHeaderTag + strCode7 + strUniqueign + strContent + strTrailerTag));
                break;
            case 8:// 智能免提模式开关
                senddata = HexCodec.hexToBytes(HexCodec.stringToHex(strHeaderTag + strCode8 + strUniqueign + strContent + strTrailerTag));
                break;
            case 9:// 忙道锁定
                senddata = HexCodec.hexToBytes(HexCodec.stringToHex(strHeaderTag + strCode9 + strUniqueign + strContent + strTrailerTag));
                break;
            case 10:// 信道设置
                senddata = HexCodec.hexToBytes(HexCodec.stringToHex(strHeaderTag + strCodea + strUniqueign + strContent + strTrailerTag));
                break;
            case 11:// 亚音码设置
                // A non-empty strUniqueign gives the usual framed form; a null or empty one sends
                // only content plus trailer, as in case 2.
                if (!TextUtils.isEmpty(strUniqueign)) {
                    senddata = HexCodec.hexToBytes(HexCodec.stringToHex(strHeaderTag + strCodeb + strUniqueign + strContent + strTrailerTag));
                } else {
                    senddata = HexCodec.hexToBytes(HexCodec.stringToHex(strContent + strTrailerTag));
                }
                break;
            case 12:// 接收团队信息
                senddata = HexCodec.hexToBytes(HexCodec.stringToHex(strHeaderTag + strCodec + strUniqueign + strContent + strTrailerTag));
                break;
            case 13:
                senddata = HexCodec.hexToBytes(HexCodec.stringToHex(strHeaderTag + strCoded + strUniqueign + strContent + strTrailerTag));
                break;
            case 14:
                senddata = HexCodec.hexToBytes(HexCodec.stringToHex(strHeaderTag + strCodee + strUniqueign + strContent + strTrailerTag));
                break;
        }
        return senddata;
    }

    // 发送数字标签
    public static byte[] buildShortCommand(String strContent) {
        // Unlike buildCommand, no closing tag is appended; the text is "BA2" followed by
        // strContent.
        return HexCodec.hexToBytes(HexCodec.stringToHex(strHeaderTag + strCode2 + strContent));
    }

    // 发送标记点
    public static byte[] buildDataCommand(String label, String data) {
        // Uses code "b" with no closing tag, giving "BAb" + label + data.
        return HexCodec.hexToBytes(HexCodec.stringToHex(strHeaderTag + strCodeb + label + data));
    }

    /*
     * 需要对数据进行拆包组包。
     * 返回： label, lat, lon
     */
    public static String[] parseFrame(byte[] data) {
        // Decoded with the platform default charset, the same charset used to encode outgoing
        // frames.
        String strValue = new String(data);
        if (strValue.length() < 2) {
            return null;
        }
        // Only the last two characters decide whether the frame is complete. They are counted in
        // characters, since a multi-byte character makes the text shorter than the bytes.
        String strEndTag = strValue.substring(strValue.length() - 2);
        String[] strGPS = null;
        String strFullData;
        if (!strEndTag.equals(FrameProtocol.strTrailerTag)) {
            // A chunk without the trailer is held for the next call and null is returned; a later
            // unterminated chunk replaces it rather than being appended.
            pendingData = strValue;
        } else {
            strGPS = new String[3];
            strFullData = (pendingData == null ? "" : pendingData) + strValue;
            // Too short to hold the three-character prefix and the four-character label;
            // pendingData is left as it was.
            if (strFullData.length() < 7) {
                return null;
            }
            // Worked example: "BA2A00122.5,114.1BA" gives label "A001" from characters 3 to 6, and
            // "22.5,114.1" from character 7 up to the trailer, split at the comma into latitude
            // and longitude.
            String subFullData = strFullData.substring(7, strFullData.length() - 2);
            Logger.errorWithTag("BTread", "strFullData:" + strFullData + "; subFullData:" + subFullData);
            String[] strSub = subFullData.split(",");
            strGPS[0] = strFullData.substring(3, 7);
            strGPS[1] = strSub[0];
            strGPS[2] = strSub[1];
            // Cleared only once a full frame is assembled, so the next frame starts with no
            // leftover chunk.
            pendingData = null;
        }
        return strGPS;
    }

    // 耳机返回数据解析
    public static String extractPayload(byte[] data) {
        String strValue = new String(data);
        // More than nine characters leaves at least one between the seven-character prefix and the
        // two-character trailer; e.g. "BA8X1231BA" (ten characters) yields "1". Shorter input
        // returns null.
        if (strValue.length() > 9) {
            return strValue.substring(7, strValue.length() - 2);
        }
        return null;
    }
}
