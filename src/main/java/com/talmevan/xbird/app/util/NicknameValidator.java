/*
 * Checks nicknames against an allowed character set, either throwing an Exception with a localized
 * message or, through isValidNickname, returning false.
 */
package com.talmevan.xbird.app.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.talmevan.xbird.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NicknameValidator {
    /**
     * 昵称验证；
     * 允许英文、表情符号、汉字、数字、下划线、空格、减号
     */
    public static boolean validateNickname(Context context, String nickname) throws Exception {
        // A null context returns false without throwing; a null nickname is treated as empty and
        // fails with the empty-name message.
        if (context == null)
            return false;

        Resources resources = context.getResources();
        if (nickname == null) {
            nickname = "";
        }

        int strlen = getDisplayWidth(nickname);
        if (TextUtils.isEmpty(nickname)) {
            throw new Exception(resources.getString(R.string.error_nick_null));
        }
        // 屏蔽其他外语
        String patternStr =
                "^[a-zA-Z"
                        + "\uD83C\uDC00-\uD83C\uDFFF"
                        + "\uD83D\uDC00-\uD83D\uDFFF"
                        + "\u2600-\u27FF"
                        + "\u4E00-\u9FA5"
                        + "0-9"
                        + "_ -]+$";

        // The whole name must use ASCII letters, digits, underscore, space, hyphen, CJK ideographs
        // U+4E00 to U+9FA5, symbols U+2600 to U+27FF, or the two surrogate-pair ranges; one other
        // character fails it.
        if (!nickname.matches(patternStr)) {
            throw new Exception(resources.getString(R.string.error_nick_format));
        }
        return true;
    }

    public static boolean isValidNickname(Context context, String nickName) {
        boolean valid;
        try {
            valid = validateNickname(context, nickName);
        } catch (Exception ignored) {
            valid = false;
        }
        return valid;
    }

    /**
     * 判断字符宽度
     */
    public static int getDisplayWidth(String str) {
        // Counts characters in \x00-\xff as half width, rounding the half down: "ab中" gives 3 − 2
        // + 1 = 2 and "a中" gives 1. Length is in UTF-16 units, so a surrogate pair counts as two.
        if (str == null || str.length() == 0) {
            return 0;
        }
        Pattern p = Pattern.compile("[\\x00-\\xff]", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        Matcher m = p.matcher(str);
        int count = 0;
        while (m.find()) {
            count++;
        }
        return str.length() - count + count / 2;
    }

}
