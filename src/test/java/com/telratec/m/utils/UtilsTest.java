/*
 * Pins two helpers with fixed inputs: the parameter encoding and SNS signature that XoYoSignUtil
 * builds from it, and the relative times that SystemUtils.DatetoString writes for feed items,
 * measured against a given "now" string.
 */
package com.telratec.m.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The request signing and the feed time texts that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {

    @Test
    public void signingSortsAndEncodesTheParameters() {
        // Two maps hold the same pairs in opposite insertion order, to show that the result
        // depends on key order, not on insertion order.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("token", "t*1");
        params.put("content", "你好 world");
        Map<String, String> reordered = new LinkedHashMap<String, String>();
        reordered.put("content", "你好 world");
        reordered.put("token", "t*1");

        // The keys are sorted, Chinese is percent-encoded as UTF-8, a space becomes '+', and '*'
        // is left as is.
        assertEquals("content=%E4%BD%A0%E5%A5%BD+world&token=t*1", SystemUtils.encodeParams(params));
        // The signed text differs from encodeParams' output: '*' becomes %2A and ":create_feed" is
        // appended before SignKey signs it.
        assertEquals(SignKey.getSNSSign("content=%E4%BD%A0%E5%A5%BD+world&token=t%2A1:create_feed", GlobalData.DEBUG),
                XoYoSignUtil.getSNSSign(params, "create_feed"));
        assertEquals(XoYoSignUtil.getSNSSign(params, "create_feed"), XoYoSignUtil.getSNSSign(reordered, "create_feed"));
        reordered.put("token", "t*2");
        // Changing a single value changes the signature.
        assertNotEquals(XoYoSignUtil.getSNSSign(params, "create_feed"), XoYoSignUtil.getSNSSign(reordered, "create_feed"));
        assertEquals("", SystemUtils.encodeParams(new HashMap<String, String>()));
    }

    @Test
    public void feedTimesReadRelativeToNow() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String now = "2016-05-10 12:00:00";

        // A time of 0 gives an empty text.
        assertEquals("", SystemUtils.DatetoString(0, now));
        assertEquals("几秒前", SystemUtils.DatetoString(f.parse("2016-05-10 11:59:30").getTime(), now));
        assertEquals("5分钟前", SystemUtils.DatetoString(f.parse("2016-05-10 11:55:00").getTime(), now));
        assertEquals("3小时前", SystemUtils.DatetoString(f.parse("2016-05-10 09:00:00").getTime(), now));
        // The time here is 28 hours before now yet reads as yesterday, so this case goes by
        // calendar day, not by a 24-hour span.
        assertEquals("昨天", SystemUtils.DatetoString(f.parse("2016-05-09 08:00:00").getTime(), now));
        // An earlier day in the same year shows month, day and time, while an earlier year, on the
        // next line, adds the year.
        assertEquals("05-01 08:30", SystemUtils.DatetoString(f.parse("2016-05-01 08:30:00").getTime(), now));
        assertEquals("2015-12-31 23:00", SystemUtils.DatetoString(f.parse("2015-12-31 23:00:00").getTime(), now));
    }
}
