/*
 * Checks the plain helpers directly, without a Radio: building and parsing frames, hex coding, the
 * coordinate shift for China, number formats, the SIM country check, nickname rules, parsing
 * stored locations, and how a trace is thinned and saved. Several cases pin down the exact frames
 * that RadioJobsTest expects on the link, such as BA3B2C38BA. A change to a builder here usually
 * needs the same change there.
 */
package com.talmevan.xbird;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.telephony.TelephonyManager;

import com.talmevan.xbird.app.database.trace.TraceDao;
import com.talmevan.xbird.app.util.CoordTransform;
import com.talmevan.xbird.app.util.FormatUtils;
import com.talmevan.xbird.app.util.LocationUtils;
import com.talmevan.xbird.app.util.NicknameValidator;
import com.talmevan.xbird.mode.bean.CacheTrace;
import com.talmevan.xbird.mode.ble.FrameProtocol;
import com.talmevan.xbird.mode.ble.HexCodec;
import com.talmevan.xbird.osm.TraceSaver;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The rules the jobs rest on. */
public class RulesTest extends Host {

    /**
     * Frames are compared as text, decoded with the platform charset.
     */
    private static String text(byte[] frame) {
        return new String(frame);
    }

    @Test
    public void framesAreBuiltPerCommandType() {
        // The type is written as one hex digit after BA, so 10 becomes a and 14 becomes e.
        assertEquals("BA0B2C3REQBA", text(FrameProtocol.buildCommand(0, "B2C3", "REQ")));
        // Type 1 takes no payload and carries 7.
        assertEquals("BA1B2C37BA", text(FrameProtocol.buildCommand(1, "B2C3", null)));
        // Type 2 with no id is the tail of a split position frame: only the payload and the
        // closing BA.
        assertEquals(".5234567BA", text(FrameProtocol.buildCommand(2, null, ".5234567")));
        // The boolean form of type 3 writes 8 for true and 9 for false.
        assertEquals("BA3B2C38BA", text(FrameProtocol.buildCommand(3, "B2C3", null, true)));
        assertEquals("BA3B2C39BA", text(FrameProtocol.buildCommand(3, "B2C3", null, false)));
        assertEquals("BAaB2C3SNDBA", text(FrameProtocol.buildCommand(10, "B2C3", "SND")));
        // Type 11 is a bare continuation: the payload plus BA, with no header.
        assertEquals("rest" + "BA", text(FrameProtocol.buildCommand(11, "", "rest")));
        assertEquals("BAeB2C3ChinaBA", text(FrameProtocol.buildCommand(14, "B2C3", "China")));
        // Type 15 gives null.
        assertNull(FrameProtocol.buildCommand(15, "B2C3", "X"));
        // The short and data forms leave the closing BA off.
        assertEquals("BA2B2C348.1", text(FrameProtocol.buildShortCommand("B2C348.1")));
        assertEquals("BAbB2C3名字", text(FrameProtocol.buildDataCommand("B2C3", "名字")));
    }

    @Test
    public void framesAreParsedWholeOrJoinedFromTheirParts() {
        // A whole position frame splits into label, latitude and longitude.
        assertArrayEquals(new String[]{"AB12", "48.1", "11.5"}, FrameProtocol.parseFrame("BA2AB1248.1,11.5BA".getBytes()));
        // A head without the closing BA gives null but is held. The next call with the tail then
        // returns the joined frame, so these two calls must stay in this order.
        assertNull(FrameProtocol.parseFrame("BA2AB1248.1234567,11".getBytes()));
        assertArrayEquals(new String[]{"AB12", "48.1234567", "11.5234567"}, FrameProtocol.parseFrame(".5234567BA".getBytes()));
        assertArrayEquals(new String[]{"CD34", "1.0", "2.0"}, FrameProtocol.parseFrame("BA2CD341.0,2.0BA".getBytes()));
        // A single character is not a frame.
        assertNull(FrameProtocol.parseFrame("B".getBytes()));
        // The payload is what lies between the seven-character header and the closing BA. An empty
        // payload gives null.
        assertEquals("207", FrameProtocol.extractPayload("BA9B2C3207BA".getBytes()));
        assertNull(FrameProtocol.extractPayload("BA9B2C3BA".getBytes()));
    }

    @Test
    public void hexCodecRoundTrips() {
        // BA is the bytes 0x42 0x41, written as upper-case hex.
        assertEquals("4241", HexCodec.stringToHex("BA"));
        assertEquals("0AFF", HexCodec.bytesToHex(new byte[]{0x0A, (byte) 0xFF}));
        // A trailing odd digit is dropped, so 4241F gives two bytes.
        assertArrayEquals(new byte[]{0x42, 0x41}, HexCodec.hexToBytes("4241F"));
        assertEquals("BA0", new String(HexCodec.hexToBytes(HexCodec.stringToHex("BA0"))));
    }

    @Test
    public void coordinatesShiftOnlyInsideChinaAndConvertBack() {
        // A point outside China comes back exactly unchanged.
        assertArrayEquals(new double[]{48.1, 11.5}, CoordTransform.wgs84ToGcj(48.1, 11.5), 0);
        double[] gcj = CoordTransform.wgs84ToGcj(39.9087, 116.3975);
        // Inside China the shift in latitude and longitude together is more than 0.001 degrees.
        // Converting back lands within 0.0001 of the start.
        assertTrue(Math.abs(gcj[0] - 39.9087) + Math.abs(gcj[1] - 116.3975) > 0.001);
        assertArrayEquals(new double[]{39.9087, 116.3975}, CoordTransform.gcjToWgs84(gcj[0], gcj[1]), 0.0001);
    }

    @Test
    public void formatsDurationsDecimalsAndTileSizes() {
        // 3725 s is 1 h, 2 min and 5 s. Hours are not capped at two digits, so 360000 s gives
        // 100:00:00.
        assertEquals("01:02:05", FormatUtils.formatDuration(3725));
        assertEquals("00:01:05", FormatUtils.formatDuration(65));
        assertEquals("00:00:59", FormatUtils.formatDuration(59));
        assertEquals("100:00:00", FormatUtils.formatDuration(360000));
        assertEquals("123.46", FormatUtils.formatTwoDecimals(123.456));
        // With false, one unit is 25 KB. So 30 gives 750KB, 1000 gives 25000 KB shown as 25M, and
        // 50000 gives 1250000 KB shown as 1G in whole units.
        assertEquals("750KB", FormatUtils.formatFileSize(false, 30));
        assertEquals("25M", FormatUtils.formatFileSize(false, 1000));
        assertEquals("1G", FormatUtils.formatFileSize(false, 50000));
    }

    @Test
    public void simCountryDecidesTheChinaSettings() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With no SIM country set, the check also gives true. Setting cn keeps it true, and de
        // turns it false.
        assertTrue(FormatUtils.isChinaSim(app));
        shadowOf(telephony).setSimCountryIso("cn");
        assertTrue(FormatUtils.isChinaSim(app));
        shadowOf(telephony).setSimCountryIso("de");
        assertFalse(FormatUtils.isChinaSim(app));
    }

    @Test
    public void nicknamesAllowLettersDigitsHanziEmojiAndSeparatorsOnly() {
        // Letters, digits, underscore, space and hyphen pass, as do Hanzi and an emoji surrogate
        // pair. Empty text, an umlaut and a null context fail.
        assertTrue(NicknameValidator.isValidNickname(app, "Trail_1 -x"));
        assertTrue(NicknameValidator.isValidNickname(app, "骑行队\uD83D\uDE00"));
        assertFalse(NicknameValidator.isValidNickname(app, ""));
        assertFalse(NicknameValidator.isValidNickname(app, "Grüße"));
        assertFalse(NicknameValidator.isValidNickname(null, "Trail"));
        assertEquals(2, NicknameValidator.getDisplayWidth("ab中"));
    }

    @Test
    public void locationsAreParsedFromSevenOrTwoFields() {
        // Seven fields are latitude, longitude, provider, time, then three numbers ending in
        // altitude. Two fields give only latitude and longitude.
        Location full = LocationUtils.parseLocation("48.1,11.5,gps,1000,2.5,90.0,520.5");
        assertEquals(48.1, full.getLatitude(), 0);
        assertEquals(1000, full.getTime());
        assertEquals(520.5, full.getAltitude(), 0);
        assertEquals(11.5, LocationUtils.parseLocation("48.1,11.5").getLongitude(), 0);
        // Three fields give null, and so does text with no numbers.
        assertNull(LocationUtils.parseLocation("48.1,11.5,gps"));
        assertNull(LocationUtils.parseLocation("[]"));
        // parseLocations splits on semicolons and skips the entry that does not parse.
        assertEquals(2, LocationUtils.parseLocations("1,2;x;3,4").size());
    }

    /**
     * A fix at longitude 11.5 with the given latitude and a time in ms.
     */
    private static Location at(double latitude, long time) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(11.5);
        location.setTime(time);
        return location;
    }

    @Test
    public void savedTraceKeepsEndsAndPointsFiveMetresApart() {
        List<Location> fixes = new ArrayList<>();
        // 0.00001 degrees of latitude is about 1.1 m, so the fixes lie about 0, 2.2, 5.6, 11.1 and
        // 12.2 m north of the first.
        fixes.add(at(48.10000, 0));
        fixes.add(at(48.10002, 1));
        fixes.add(at(48.10005, 2));
        fixes.add(at(48.10010, 3));
        fixes.add(at(48.10011, 4));
        // The array holds the fixes, then the start and end times in ms.
        new TraceSaver(app).saveTrace(new Object[]{fixes, 0L, 4000L});
        CacheTrace trace = new TraceDao(app).queryLatest(1, "date", false).get(0);
        String[] points = trace.getPathLinePointsText().split(";");
        // Kept are the first fix, the last fix, and each fix at least 5 m from the last one kept:
        // 48.10000, 48.10005, 48.10010 and 48.10011.
        assertEquals(4, points.length);
        assertEquals(48.10005, LocationUtils.parseLocation(points[1]).getLatitude(), 0);
        // About 12.2 m in all is stored as 0.01. The duration is (4000 - 0) / 1000 s, and the date
        // is the end time.
        assertEquals("0.01", trace.getDistance());
        assertEquals("4", trace.getDuration());
        assertEquals(4000L, trace.getDate());
        // Arguments go longitude, latitude, longitude, latitude, and one degree of latitude gives
        // 111319.49 m.
        assertEquals(111319.49, TraceSaver.calculateDistance(11.5, 48.0, 11.5, 49.0), 0.01);
    }
}
