package ua.net.mivomex.contact.encoding;

import ua.net.mivomex.contact.field.ContactField;
import ua.net.mivomex.contact.field.Field;

/**
 * Contains functions to encoding to and decoding from an encoded string
 * a text field that can contain any chars.
 */
public class FreeTextFieldDecoder extends FieldDecoder {

    /**
     * Neither '@' nor '#' is in the base, so both are escaped as ASCII themselves: '#' becomes
     * "#z0" and '@' becomes "#s1".
     */
    private static final char UTF16systemCode = '@';

    public FreeTextFieldDecoder(Field field) {
        this.field = field;
    }

    /**
     * Converts the field value string value into a string pattern, every char is encoded according 
     * character range: chars from the base are kept as is, other ASCII chars are replaced by '#'
     * followed by the 2-length char code in the base, all other chars are replaced by '@'
     * followed by the 4-length hex code of the UTF-16 char.
     * @param field value to encode
     * @return encoded string
     */
    @Override
    public String getEncodedValue(ContactField field) {
        StringBuilder result = new StringBuilder();
        char c;
        for (int i = 0; i < field.getValue().length(); i++) {
            c = field.getValue().charAt(i);
            if (EncodeFunctions.isCharInBase(c)) {
                result.append(c);
            } else if (EncodeFunctions.isCharASCII(c)) {
                // Upper-case letters and punctuation take 3 chars: 'A' becomes "#t1".
                result.append(systemCharReplace);
                result.append(EncodeFunctions.getSystemEncodedASCIIChar(c));
            } else {
                // Chars outside 32..126 take 5 chars: 'é' gives "@00e9".
                result.append(UTF16systemCode);
                result.append(EncodeFunctions.getSystemEncodedUTF16Char(c));
            }
        }
        return result.toString();
    }
    
    /**
     * Checks whether a value from another source is encoded correctly and aligned in
     * accordance with the free text format. Considers the special chars '#' and '@'.
     * The '#' must be followed by 2 symbols from the correct base, '@' - by 4.
     * @param encodedValue the value from another source to check
     * @return true if is encoded correctly
     */
    @Override
    public boolean isValueEncodedCorrectly(String encodedValue) {
        String value = encodedValue.substring(numberOfSystemFieldChars);
        if (value.isEmpty()) return true;
        //check general format of escaped chars '#..' and '@....'
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) == systemCharReplace) {
                // Two chars must follow '#', so i + 2 must be below the length.
                if (i >= value.length() - EncodeFunctions.ANCIICharCodeLength) return false;
                boolean correct1 = EncodeFunctions.isCharInBase(value.charAt(i + 1));
                boolean correct2 = EncodeFunctions.isCharInBase(value.charAt(i + 2));
                if (!correct1 || !correct2) return false;
            } else if (value.charAt(i) == UTF16systemCode) {
                // Four chars must follow '@'.
                if (i >= value.length() - EncodeFunctions.UTF16CharCodeLength) return false;
                boolean correct1 = "0123456789abcdef".indexOf(value.charAt(i + 1)) >= 0;
                boolean correct2 = "0123456789abcdef".indexOf(value.charAt(i + 2)) >= 0;
                boolean correct3 = "0123456789abcdef".indexOf(value.charAt(i + 3)) >= 0;
                boolean correct4 = "0123456789abcdef".indexOf(value.charAt(i + 4)) >= 0;
                if (!correct1 || !correct2 || !correct3 || !correct4) return false;
            }
        }
        //remove special char codes (escaped chars) 
        value = value.replaceAll(String.valueOf(systemCharReplace) + "..", "");
        value = value.replaceAll(String.valueOf(UTF16systemCode) + "....", "");
        //check all left symbols are at the base
        for (int i = 0; i < value.length(); i++) {
            if (!EncodeFunctions.isCharInBase(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Expects input that passed isValueEncodedCorrectly. An escape that is cut short makes
     * substring throw StringIndexOutOfBoundsException.
     */
    @Override
    public ContactField getDecodedValue(String encodedValue) {
        String value = encodedValue.substring(numberOfSystemFieldChars);
        StringBuilder result = new StringBuilder();
        int i = 0;
        while (i < value.length()) {
            if (value.charAt(i) == systemCharReplace) {
                result.append(EncodeFunctions.getDecodedASCIIChar(
                        value.substring(i + 1, i + 1 + EncodeFunctions.ANCIICharCodeLength)));
                i += (1 + EncodeFunctions.ANCIICharCodeLength);
            } else if (value.charAt(i) == UTF16systemCode) {
                result.append(EncodeFunctions.getDecodedUTF16Char(
                        value.substring(i + 1, i + 1 + EncodeFunctions.UTF16CharCodeLength)));
                i += 1 + EncodeFunctions.UTF16CharCodeLength;
            } else {
                result.append(value.charAt(i));
                i++;
            }
        }
        return new ContactField(result.toString());
    }

}
