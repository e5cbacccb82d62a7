/*
 * Checks user-entered names for forbidden punctuation. The pattern is compiled once, find() flags
 * a single forbidden character anywhere in the text, and a null text gives false.
 */
package cn.com.talbevel.bldna.utiltools;

import java.util.regex.Pattern;

public class CharacterUtils {

    /**
     * Punctuation and symbols not allowed in names, in ASCII and full-width forms. Letters,
     * digits, spaces, '-' and '_' are allowed.
     */
    private static final Pattern SPECIAL_CHARACTERS = Pattern.compile(
            "[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?\\\\\"！￥…（）—【】‘’；：“”。，、？]");

    public static boolean isExistSpecialCharacters(String str) {
        return str != null && SPECIAL_CHARACTERS.matcher(str).find();
    }
}
