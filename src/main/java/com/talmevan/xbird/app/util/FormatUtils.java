/*
 * Formats durations, decimals and estimated tile download sizes, and reads whether the SIM's
 * country code is China.
 */
package com.talmevan.xbird.app.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.Locale;

public class FormatUtils
{
    /**
     * span is in seconds; each field is zero-padded to two digits and hours may grow past two.
     * Example: 3725 gives 3725/3600 = 1 hour with 125 left, that is 2 minutes and 5 seconds, so
     * "01:02:05"; 125 gives "00:02:05"; 7 gives "00:00:07".
     */
    public static String formatDuration(long span)
    {
        String text = "00:00:00";
        if (span >= 3600) // >= 1hor
        {
            long hor = span / 3600;
            String horStr = hor >= 10 ? String.valueOf(hor) : "0" + String.valueOf(hor);
            long quar = span % 3600;
            String minStr;
            if (quar < 60)
            {
                minStr = "00";
            } else
            {
                long min = quar / 60;
                minStr = min >= 10 ? String.valueOf(min) : "0" + String.valueOf(min);
            }
            quar = quar % 60;
            String secStr = quar >= 10 ? String.valueOf(quar) : "0" + String.valueOf(quar);
            text = horStr + ":" + minStr + ":" + secStr;
        } else
        {
            if (span >= 60)// >=
            // 1min
            {

                String minStr;
                long min = span / 60;
                minStr = min >= 10 ? String.valueOf(min) : "0" + String.valueOf(min);
                span = span % 60;
                String secStr = span >= 10 ? String.valueOf(span) : "0" + String.valueOf(span);
                text = "00:" + minStr + ":" + secStr;
            } else
            {
                text = "00:00:" + (span >= 10 ? span : "0" + span);
            }
        }
        return text;
    }

    public static String formatTwoDecimals(Double source)
    {
        // Uses the default locale's symbols, so the separator may be a comma; 3.14159 gives
        // "3.14".
        DecimalFormat format = new DecimalFormat("#0.00");
        return format.format(source);
    }

    /**
     * 判断手机卡的国家代码
     */
    public static boolean isChinaSim(Context context)
    {
        boolean isChinaSim;
        TelephonyManager telmanager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = telmanager.getSimCountryIso();
        // A missing or empty country code counts as China, as does any code containing "CN".
        if (TextUtils.isEmpty(countryCode))
        {
            isChinaSim = true;
        }else if (countryCode.toUpperCase(Locale.CHINA).contains("CN"))
        {
            isChinaSim = true;
        }else
        {
            isChinaSim = false;
        }
        return isChinaSim;
    }

    /**
     * Assumes 25 KB a tile: 30 tiles gives 0.75 and "750KB"; 100 gives 2.5 and "2M"; 50000 gives
     * 1250 and "1G". M and G values are truncated, not rounded.
     */
    public static String formatFileSize(boolean isChinaSim, int matchedCount) {
        double size = 0.025 * matchedCount;
        return size < 1 ? (matchedCount * 25 + "KB") : size < 1024 ? ((int) size + "M") : (int) size / 1024 + "G";
    }

}
