/*
 * Static checks on text for contact fields: printable ASCII, phone number characters, and
 * characters allowed in URI-type values.
 */
package ua.net.mivomex.contact.field;

import ua.net.mivomex.contact.encoding.EncodeFunctions;

public class FieldHelper {

    /**
     * True only if every char is in 0x20..0x7E, printable ASCII including space. Control chars,
     * DEL and non-ASCII fail; null gives false and empty gives true.
     */
    public static boolean containsOnlyAscii(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x0020 || c >= 0x007f) {
                return false;
            }
        }
        return true;
    }

    /**
     * The + quantifier needs at least one char, so an empty string fails, as do spaces, dashes or
     * parentheses: "+12 34" fails, "+1234" passes.
     */
    public static boolean appropriatePhoneFormat(String number) {
        if (number == null) {
            return false;
        }
        return number.matches("[0-9+*#]+");
    }

    public static boolean appropriatePhoneChar(char c) {
        String acceptableChars = "0123456789+*#";
        return acceptableChars.indexOf(c) >= 0;
    }

    public static boolean appropriateURITypeChar(char c) {
        // Space is rejected first; every other char is decided by EncodeFunctions.isCharASCII.
        if (c == ' ') {
            return false;
        }
        return EncodeFunctions.isCharASCII(c);

    }
}
