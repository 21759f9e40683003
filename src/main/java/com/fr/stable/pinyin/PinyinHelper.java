package com.fr.stable.pinyin;

/**
 * Pinyin of Chinese text, to find names by the first letters of their sounds.
 */
public class PinyinHelper {

    private PinyinHelper() {
    }

    /**
     * @return the text with each Chinese character put as the first letter of its pinyin and any
     * other character as it is, e.g. "张三 Li" gives "zs Li"; "" for null
     */
    public static String getShortPinyin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // pinyin4j gives null for characters that are not Chinese. A character with several
            // readings uses the first reading listed.
            String[] sounds = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c);
            // Each character gives exactly one character, so the result is as long as the text.
            sb.append(sounds == null || sounds.length == 0 ? c : sounds[0].charAt(0));
        }
        return sb.toString();
    }
}
