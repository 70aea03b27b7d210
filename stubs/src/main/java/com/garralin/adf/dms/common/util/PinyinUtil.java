// Stand-in for the maker's class PinyinUtil.
package com.garralin.adf.dms.common.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class PinyinUtil {

    private static String pinyin(char c) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        try {
            String[] all = PinyinHelper.toHanyuPinyinStringArray(c, format);
            return all == null || all.length == 0 ? String.valueOf(c) : all[0];
        } catch (Exception e) {
            return String.valueOf(c);
        }
    }

    public static String convertToPinYin(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            sb.append(pinyin(c));
        }
        return sb.toString();
    }

    public static String getFirstLetter(String text, String separator) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(pinyin(c).charAt(0));
        }
        return sb.toString();
    }
}
