/*
 * Steps through a string by code point, so a surrogate pair counts once, and returns true at the
 * first emoji-like one.
 */
package com.briratec.acg.util;

public class TxtReaderUtil {

    /**
     * 是否含有 Emoji 表情字符
     */
    public static boolean containsEmoji(String source) {
        for (int i = 0; i < source.length(); ) {
            int cp = source.codePointAt(i);
            // Any code point from U+1F000 up matches, as do two symbol blocks, the zero-width
            // joiner and variation selector-16.
            if (cp >= 0x1F000 || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0x2B00 && cp <= 0x2BFF)
                    || cp == 0x200D || cp == 0xFE0F) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }
}
