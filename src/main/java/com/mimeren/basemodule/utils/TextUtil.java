/*
 * Static string helpers: null-or-empty checks, char-by-char equality, regex tests for phone
 * numbers, email addresses, repeated characters and CJK text, an uppercase hex MD5 digest, URL
 * query parsing into a map, a width count that weighs CJK ideographs as two, a numeric InputFilter
 * factory, and string-resource lookups through the context from BaseSdk. The methods share no
 * mutable state; the only field is the read-only hex digit table used by the digest encoder.
 */
package com.mimeren.basemodule.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.mimeren.basemodule.BaseSdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class TextUtil {
    /**
     * Maps a nibble value 0–15 to its uppercase hex digit; toHexString indexes into it.
     */
    private static final char HEX_DIGITS[] = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    public static boolean isNotEmpty(CharSequence cs) {
        return !(cs == null || cs.length() == 0);
    }


    public static boolean isEmpty(CharSequence cs) {
        return (cs == null || cs.length() == 0);
    }


    /**
     * The same reference, including both null, counts as equal, and one null against a non-null is
     * unequal. Two Strings defer to String.equals; any other pair is compared char by char, so a
     * String and a StringBuilder both holding "ab" are equal.
     */
    public static boolean equals(CharSequence s1, CharSequence s2) {
        if (s1 == s2) {
            return true;
        }
        if (s1 == null || s2 == null) {
            return false;
        }
        int length = s1.length();
        if (length != s2.length()) {
            return false;
        }
        if (s1 instanceof String && s2 instanceof String) {
            return s1.equals(s2);
        } else {
            for (int i = 0; i < length; i++) {
                if (s1.charAt(i) != s2.charAt(i)) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Accepts exactly 11 digits starting with 1, e.g. "13800000000"; null or empty returns false
     * before matches runs.
     */
    public static boolean isPhoneNumber(String phone) {
        return !TextUtils.isEmpty(phone) && phone.matches("[1][0-9]\\d{9}");
    }


    /**
     * Hashes the bytes of text in the platform default charset and returns 32 uppercase hex
     * characters; returns an empty string if the MD5 algorithm is unavailable.
     */
    public static String MD5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes());
            return toHexString(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String toHexString(byte[] data) {
        // Each byte becomes two hex characters, so this capacity is exact.
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking before the shift keeps a negative byte's sign bits out of the index: for b =
            // (byte) 0xAB, (b & 0xf0) >>> 4 is 10, giving 'A', and b & 0x0f is 11, giving 'B'.
            builder.append(HEX_DIGITS[(b & 0xf0) >>> 4]);
            builder.append(HEX_DIGITS[b & 0x0f]);
        }
        return builder.toString();
    }


    public static boolean isConsecutiveChar(String text) {
        // The back-reference \1 requires every later character to equal the first non-whitespace
        // one, so "aaaa" matches while "aab", " " and "" do not.
        Pattern pattern = Pattern.compile("(\\S)\\1{0,}");
        Matcher matcher = pattern.matcher(text);
        return matcher.matches();
    }


    /**
     * Splits the text after the first '?' on '&', then each piece on '='. Pieces without a value,
     * such as "k" or "k=", are dropped, values are stored undecoded, and a repeated key keeps its
     * last value. Example: "a?x=1&y&z=2" gives {x=1, z=2}. A url that is null or empty, lacks '?'
     * or begins with it returns null.
     */
    public static HashMap<String, String> getUrlParams(String url) {
        if (isEmpty(url)) {
            return null;
        }
        int posIndex = url.indexOf("?");
        if (posIndex > 0) {
            String queryString = url.substring(posIndex + 1);
            String[] params = queryString.split("&");

            HashMap<String, String> map = new HashMap<>();
            if (params.length > 0) {
                for (String param : params) {
                    String[] kv = param.split("=");
                    if (kv.length > 1) {
                        String pk = kv[0];
                        String pv = kv[1];
                        map.put(pk, pv);
                    }
                }
            }
            return map;

        } else {
            return null;
        }
    }


    public static boolean isEmail(String email) {
        String   u  =  "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";

        if (TextUtils.isEmpty(u))
            return false;
        else return  email.matches(u);
    }



    public static boolean isPhoneLegal(String phone)
            throws PatternSyntaxException {
        // Matches either 11 digits whose three-digit prefix is in one of the listed groups, e.g.
        // "13812345678", or 8 digits starting with 5, 6, 8 or 9, e.g. "51234567".
        Pattern p1 = Pattern
                .compile("^((13[0-9])|(14[5,7])|(15[0-3,5-9])|(17[0,135-8])|(18[0-9])|(147))\\d{8}$");
        Pattern p2 = Pattern.compile("^(5|6|8|9)\\d{7}$");
        Matcher m1 = p1.matcher(phone);
        Matcher m2 = p2.matcher(phone);
        return m1.matches() || m2.matches();
    }

    /**
     * Counts each char in the range U+4E00–U+9FA5 as 2 and every other char as 1, so "ab中" gives
     * 4; null or empty gives 0. Counting is per UTF-16 char, so a surrogate pair adds 2.
     */
    public static int getCharCount(String value) {
        if (value == null || value.length() == 0) {
            return 0;
        }
        int ret = 0;
        for (int i = 0; i < value.length(); i++) {
            String cur = value.substring(i, i + 1);
            Pattern pattern = Pattern.compile("[\\u4E00-\\u9FA5]"); //如果是中文字符则为2个长度
            Matcher matcher = pattern.matcher(cur);
            if (matcher.matches()) {
                ret += 2;
            } else {
                ret += 1;
            }
        }
        return ret;
    }

    /**
     * True only when there is at least one character and every one lies in U+4E00–U+9FA5, so ""
     * and "中a" are both false.
     */
    public static boolean isChinese(String haystack) {
        Pattern pattern = Pattern.compile("[\\u4E00-\\u9FA5]+");
        Matcher matcher = pattern.matcher(haystack);
        return matcher.matches();
    }



    /**
     * 返回一个数字文本输入限制过滤器
     * @param decimalDigits 小数点后的位数
     * @param maxLength 最大输入长度
     */
    public static InputFilter getNumberInputFilter(int decimalDigits, int maxLength) {
        // The filter reads only dest, the text before the edit, and rules on the inserted range
        // source[start, end): returning null accepts the input and "" rejects it.
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                //输入内容为空时不做限制
                if (TextUtil.nullFilter(source)) {
                    return null;
                }


                //当前字段字符
                String sourceText = dest.toString();

                // dotInfo[0] is the integer part and dotInfo[1], when present, the decimal part;
                // an empty field splits to a single empty string.
                String[] dotInfo = sourceText.split("\\.");

                if(dotInfo.length > 0) {
                    //小数点之前内容长度
                    String longLength = dotInfo[0];
                    int dotLength = 0;
                    int index = sourceText.indexOf(".");


                    if (index == -1) {
                        dotLength = sourceText.length();
                    } else {
                        dotLength = index;
                    }

                    //当前长度大于  最大限定 - 小数点以后的位数并且 当前输入的起始位置在小数点之前
                    if(longLength.length() >= maxLength - decimalDigits - 1 && dstart <= dotLength) {
                        if(".".equals(source.toString())) {
                            return null;
                        } else {
                            return "";
                        }
                    }
                }


                //如果已有小数部分并且当前输入位置在末尾
                if (dotInfo.length > 1 && dstart == sourceText.length()) {
                    int lastLength = dotInfo[1].length();
                    int minus = lastLength + (end - start) - decimalDigits;
                    if (minus > 0) {
                        int lastIndex = end - minus;
                        try {
                            return source.subSequence(start, lastIndex  );
                        } catch (IndexOutOfBoundsException e) {
                            return source;
                        }
                    }
                }

                //结尾为点的限制
                if (dest.length() == maxLength - 1 && ".".equals(source.toString())) {
                    return "";
                }

                // Any further insertion into a field already at maxLength is refused.
                if(dest.length() >= maxLength) {
                    return "";
                }

                return null;

            }
        };
    }

    /**
     * Compares the text form with "", so only a zero-length source counts as empty.
     */
    private static boolean nullFilter(CharSequence source) {
        if("".equals(source.toString())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks up the resource through the context that BaseSdk.getContext() returns.
     */
    public static String getString(int resId) {
        return BaseSdk.getContext().getResources().getString(resId);
    }

    /**
     * formatArgs fill the resource's format specifiers in order, as String.format does.
     */
    public static String getString(int resId, Object... formatArgs) {
        return BaseSdk.getContext().getResources().getString(resId, formatArgs);
    }
}
