/*
 * Encodes a contact field's social profile value into a compact text form and reads it back.
 * getEncodedValue writes a two-char profile code followed by the value: base chars are kept, other
 * ASCII chars become '#' plus a code, and every other char becomes '@' plus a code.
 * isValueEncodedCorrectly checks a scanned field, including its leading system chars, against that
 * layout. getDecodedValue turns a field that passed the check back into a ContactField that
 * carries its SocialProfile.
 */
package ua.net.mivomex.contact.encoding;

import ua.net.mivomex.contact.field.ContactField;
import ua.net.mivomex.contact.field.Field;
import ua.net.mivomex.contact.field.SocialProfile;

/**
 * Similar encoding as in URITypeFieldDecoder, but with a two-char prefix holding
 * the SocialProfile code and with non-ASCII chars encoded as UTF-16.
 */

public class SocialProfileFieldDecoder extends FieldDecoder {

    /**
     * Width of the profile code after the system chars. getEncodedValue writes the code at this
     * width and both readers cut exactly this many chars, so all three must agree.
     */
    private final static int charsForType = 2;
    private final static char UTF16systemCode = '@';

    public SocialProfileFieldDecoder(Field field) {
        this.field = field;
    }

    /**
     * Returns only the profile code and the value, without the leading system chars that the other
     * two methods skip. The readers expect each ASCII escape to take 3 chars and each UTF-16
     * escape to take 5, so a value of three base chars encodes to 2 + 3 = 5 chars.
     */
    @Override
    public String getEncodedValue(ContactField contactField) {
        StringBuilder builder = new StringBuilder();

        // First, encode field type
        builder.append(EncodeFunctions.getSystemEncodedNumeric(contactField.getSocialProfile().id, charsForType));

        for (int i = 0; i < contactField.getValue().length(); i++) {
            char c = contactField.getValue().charAt(i);

            if(EncodeFunctions.isCharInBase(c)) {
                builder.append(c);
            }
            else if(EncodeFunctions.isCharASCII(c)) {
                builder.append('#');
                builder.append(EncodeFunctions.getSystemEncodedASCIIChar(c));
            }
            else { // UTF-16
                builder.append(UTF16systemCode);
                builder.append(EncodeFunctions.getSystemEncodedUTF16Char(c));
            }
        }


        return builder.toString();
    }

    @Override
    public boolean isValueEncodedCorrectly(String value) {
        String valueWithoutSystemChars = value.substring(numberOfSystemFieldChars);

        // First, check it fields type
        if(valueWithoutSystemChars.length() < charsForType) return false;
        String encodedType = valueWithoutSystemChars.substring(0, charsForType);
        // The profile code must be valid system info and must decode to a known SocialProfile id,
        // otherwise the field is rejected before its value is looked at.
        if(!EncodeFunctions.isEncodedSystemInfo(encodedType)) return false;

        long decodedType = EncodeFunctions.getDecodedNumeric(encodedType);
        SocialProfile profile = SocialProfile.getById((int) decodedType);
        if(profile == null) return false;

        // Now check field value
        String stringValue = valueWithoutSystemChars.substring(charsForType);

        for (int i = 0; i < stringValue.length(); i++) {
            if(stringValue.charAt(i) == '#') {

                // A '#' needs two chars after it. In a 5-char value, '#' at index 2 passes because
                // chars 3 and 4 follow, while '#' at index 3 fails.
                if(i >= stringValue.length() - 2) return false;

                boolean asciiCharCorrect1 = EncodeFunctions.isCharInBase(stringValue.charAt(i + 1));
                boolean asciiCharCorrect2 = EncodeFunctions.isCharInBase(stringValue.charAt(i + 2));
                if(!asciiCharCorrect1 ||!asciiCharCorrect2) return false;

            } else if(stringValue.charAt(i) == UTF16systemCode) {

                // An '@' needs four chars after it, each one of the lowercase hex digits below. In
                // a 5-char value only an '@' at index 0 passes.
                if(i >= stringValue.length() - 4) return false;

                boolean utf16CharCorrect1 = "0123456789abcdef".indexOf(stringValue.charAt(i + 1)) >= 0;
                boolean utf16CharCorrect2 = "0123456789abcdef".indexOf(stringValue.charAt(i + 2)) >= 0;
                boolean utf16CharCorrect3 = "0123456789abcdef".indexOf(stringValue.charAt(i + 3)) >= 0;
                boolean utf16CharCorrect4 = "0123456789abcdef".indexOf(stringValue.charAt(i + 4)) >= 0;
                if(!utf16CharCorrect1 ||!utf16CharCorrect2
                    || !utf16CharCorrect3 || !utf16CharCorrect4) return false;
            }
        }

        // Once the escapes are checked, each '#' with its two chars and then each '@' with its
        // four chars are cut out. The loop below then sees only plain chars, and every one of them
        // must be in base.
        String stringValueWithoutASCIIAndUTF16Chars =
                stringValue.replaceAll("#..", "");
        stringValueWithoutASCIIAndUTF16Chars = stringValueWithoutASCIIAndUTF16Chars.replaceAll(
                UTF16systemCode + "....", "");

        for (int i = 0; i < stringValueWithoutASCIIAndUTF16Chars.length(); i++) {
            if(!EncodeFunctions.isCharInBase(stringValueWithoutASCIIAndUTF16Chars.charAt(i)))
                return false;
        }

        return true;
    }

    @Override
    public ContactField getDecodedValue(String encodedValue) {

        // Expects a field that passed isValueEncodedCorrectly, because escape lengths are not
        // re-checked here. A truncated escape makes substring throw, and an unknown profile code
        // gives a null SocialProfile.
        String valueWithoutSystemChars = encodedValue.substring(numberOfSystemFieldChars);

        String encodedType = valueWithoutSystemChars.substring(0, charsForType);
        String encodedValueWithoutType = valueWithoutSystemChars.substring(charsForType);

        long decodedType = EncodeFunctions.getDecodedNumeric(encodedType);
        SocialProfile socialProfile = SocialProfile.getById((int) decodedType);

        StringBuilder decodedValueBuilder = new StringBuilder();

        // Encoded ASCII chars are prefixed by '#' and UTF-16 chars by '@',
        // so we need to analyse encoded value character by character.

        int i = 0;
        // Walks the value one escape at a time: '#' consumes 3 chars and '@' consumes 5, decoding
        // the 2 or 4 chars that follow, and any other char is copied as is. For '#' plus two chars
        // followed by 'c', i goes 0, 3, 4.
        while(i < encodedValueWithoutType.length()) {
            if(encodedValueWithoutType.charAt(i) == '#') {
                String encodedASCIIChar = encodedValueWithoutType.substring(i + 1, i + 3);
                char decodedChar = EncodeFunctions.getDecodedASCIIChar(encodedASCIIChar);
                decodedValueBuilder.append(decodedChar);
                i += 3;

            }
            else if(encodedValueWithoutType.charAt(i) == UTF16systemCode) {
                String encodedUTF16Char = encodedValueWithoutType.substring(i + 1, i + 5);
                char decodedChar = EncodeFunctions.getDecodedUTF16Char(encodedUTF16Char);
                decodedValueBuilder.append(decodedChar);
                i += 5;
            }

            else {
                decodedValueBuilder.append(encodedValueWithoutType.charAt(i));
                i++;
            }
        }

        return new ContactField(decodedValueBuilder.toString(), socialProfile);
    }
}
