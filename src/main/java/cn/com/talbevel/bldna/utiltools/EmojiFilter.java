/*
 * Finds emoji in text by walking its code points, so a character stored as a surrogate pair is
 * tested as one value and not as two halves.
 */
package cn.com.talbevel.bldna.utiltools;

public class EmojiFilter {

    /**
     * True when the text holds an emoji: a pictograph outside the Basic Multilingual Plane, a
     * symbol or dingbat of the emoji blocks, or an emoji joiner or variation selector.
     */
    public static boolean containsEmoji(String source) {
        if (source == null) {
            return false;
        }
        for (int i = 0; i < source.length(); ) {
            int codePoint = source.codePointAt(i);
            if (isEmojiCodePoint(codePoint)) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    private static boolean isEmojiCodePoint(int codePoint) {
        return codePoint >= 0x1F000
                || (codePoint >= 0x2300 && codePoint <= 0x23FF)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || codePoint == 0x200D || codePoint == 0x20E3
                || codePoint == 0xFE0F || codePoint == 0x3030 || codePoint == 0x303D;
    }
}
