/*
 * Encodes a contact field value as text without whitespace, where base chars stay as they are and
 * every other char becomes '#' plus a two-char code. It also checks a scanned field against that
 * form and decodes it back into a ContactField without a social profile.
 */
package ua.net.mivomex.contact.encoding;

import ua.net.mivomex.contact.field.ContactField;
import ua.net.mivomex.contact.field.Field;

/**
 * Encodes field value without whitespace. Chars in base are kept as they are,
 * any other char is written as '#' followed by its two-char encoded code.
 */
public class URITypeFieldDecoder extends FieldDecoder {

    /**
     * Unqualified uses in this class read this constant, so every method here skips the first 5
     * chars of a scanned field as system chars.
     */
    private static final int numberOfSystemFieldChars = 5;

    public URITypeFieldDecoder(Field field) {
        this.field = field;
    }

    @Override
    public String getEncodedValue(ContactField contactField) {
        StringBuilder builder = new StringBuilder();

        // All whitespace, including spaces inside the value, is dropped before encoding, so a
        // decoded value never contains whitespace.
        String field = contactField.getValue().replaceAll("\\s", "");

        for (int i = 0; i < field.length(); i++) {
            char c = field.charAt(i);

            if(EncodeFunctions.isCharInBase(c)) {
                builder.append(c);
            }
            else {
                builder.append('#');
                builder.append(EncodeFunctions.getSystemEncodedASCIIChar(c));
            }
        }
        return builder.toString();
    }

    @Override
    public boolean isValueEncodedCorrectly(String value) {
        String stringValue = value.substring(numberOfSystemFieldChars);

        // A field made only of system chars is accepted and decodes to an empty value.
        if(stringValue.isEmpty()) return true;

        for (int i = 0; i < stringValue.length(); i++) {
            if(stringValue.charAt(i) == '#') {

                // A '#' must have two chars after it. In 'ab#c' the '#' at index 2 fails because
                // only one char follows it.
                if(i >= stringValue.length() - 2) return false;

                boolean asciiCharCorrect1 = EncodeFunctions.isCharInBase(stringValue.charAt(i + 1));
                boolean asciiCharCorrect2 = EncodeFunctions.isCharInBase(stringValue.charAt(i + 2));
                if(!asciiCharCorrect1 ||!asciiCharCorrect2) return false;
            }
        }

        // After the escape checks, every '#' with its two chars is cut out, and whatever is left
        // must be in base.
        String stringValueWithoutASCIIChars =
                stringValue.replaceAll("#..", "");

        for (int i = 0; i < stringValueWithoutASCIIChars.length(); i++) {
            if(!EncodeFunctions.isCharInBase(stringValueWithoutASCIIChars.charAt(i)))
                return false;
        }
        return true;
    }

    @Override
    public  ContactField getDecodedValue(String encodedValue) {
        String valueWithoutSystemChars = encodedValue.substring(numberOfSystemFieldChars);

        StringBuilder decodedValueBuilder = new StringBuilder();

        // Encoded chars are prefixed by '#', so we need to analyse
        // encoded value character by character.
        int i = 0;
        // Expects input that passed isValueEncodedCorrectly. A '#' escape is decoded from its two
        // chars and moves i by 3, while any other char is copied and moves i by 1.
        while(i < valueWithoutSystemChars.length()) {
            if(valueWithoutSystemChars.charAt(i) == '#') {
                String encodedASCIIChar = valueWithoutSystemChars.substring(i+1, i+3);
                char decodedChar = EncodeFunctions.getDecodedASCIIChar(encodedASCIIChar);
                decodedValueBuilder.append(decodedChar);
                i += 3;
                continue;
            }

            decodedValueBuilder.append(valueWithoutSystemChars.charAt(i));
            i++;

        }
        return new ContactField(decodedValueBuilder.toString());
    }
}
