package ua.net.mivomex.contact.encoding;

import ua.net.mivomex.contact.field.ContactField;
import ua.net.mivomex.contact.field.Field;

/**
 * Dates travel as one base-36 number made from their digits. The leading zeros that the number
 * would lose are kept as '#'.
 */
public class DateFieldDecoder extends FieldDecoder {

    public DateFieldDecoder(Field field) {
        this.field = field;
    }

    /**
     * Converts the date value into a string pattern, all non-digit characters are
     * discarded. The date is expected in format dd/mm/yyyy. A date is encoded as a
     * number system base 36. If the value contains leading zeros then there will be
     * eliminated and in to the beginning of the string will be added zeros denoted
     * by '#' characters according to the number of missing zeros.
     * @param field value to encode
     * @return encoded string
     */
    @Override
    public String getEncodedValue(ContactField field) {
        // Only digits survive, so any separator is accepted: "05/03/1990" becomes "05031990".
        String filteredValue = field.getValue().replaceAll("[^\\d]", "");
        //eliminate leading zero symbols and remember them as '#' characters
        StringBuilder sb = new StringBuilder();
        // Each leading zero is counted here because Long.parseLong below drops it; "05031990"
        // yields "#" and "5031990".
        while (!filteredValue.isEmpty() && filteredValue.charAt(0) == '0') {
            sb.append('#');
            filteredValue = filteredValue.substring(1);
        }
        //if the whole value consists of zeros only then leave only zeros 
        //it's already appended into sb
        if (!filteredValue.isEmpty())
            sb.append(EncodeFunctions.getEncodedNumeric(Long.parseLong(filteredValue)));
        // "5031990" encodes least significant digit first as "ipuz2", giving "#ipuz2". An all-zero
        // value gives only '#' and a value without digits gives an empty string.
        return sb.toString();
    }

    /**
     * Checks is a value from another source is encoded correctly. Must contain only digits
     * and '#', '#' must be at the beginning of the string, length of the value is 10 at the end.
     * @param encodedValue the value from another source to check
     * @return true if value is encoded correctly
     */
    @Override
    public boolean isValueEncodedCorrectly(String encodedValue) {
        // Skips the 5 chars holding the id, length and checksum.
        String value = encodedValue.substring(numberOfSystemFieldChars);
        if (value.isEmpty()) return true;
        //the special is at the beginning of the string 
        if (value.indexOf(systemCharReplace) > 0)
            return false;
        //remove the leading special chars; a later one fails the base check below
        value = value.replaceAll("^" + systemCharReplace + "+", "");
        //check all left symbols are at the base
        for (int i = 0; i < value.length(); i++) {
            if (!EncodeFunctions.isCharInBase(value.charAt(i))) {
                return false;
            }
        }
        //the length of the value is 10
        ContactField testValue = getDecodedValue(encodedValue);
        // Ten chars is dd/mm/yyyy, that is 8 digits plus 2 slashes.
        if (testValue.getValue().length() != 10) return false;
        
        return true;
    }

    /**
     * Gets the string value encoded as a number system base 36. The beginning of the
     * string is replaced by '#' as a number of removed leading zero symbols from the
     * decoding date.
     * @param encodedValue the encoded string containing digits in the number system base 36
     * @return converted decoded date
     */
    @Override
    public ContactField getDecodedValue(String encodedValue) {
        String value = encodedValue.substring(numberOfSystemFieldChars);
        StringBuilder sb = new StringBuilder();
        // Each leading '#' restores one '0' that the numeric encoding dropped.
        String zeros = "";
        //state the number of leading zeros
        while (value.length() > 0 && value.charAt(0) == systemCharReplace) {
            zeros += "0";
            value = value.substring(1);
        }
        if (value.length() > 0) {
            value = zeros + String.valueOf(EncodeFunctions.getDecodedNumeric(value));
            // Fewer than 8 digits cannot fill dd/mm/yyyy, so an empty field is returned. "#ipuz2"
            // gives "05031990" and passes.
            if (value.length() < 8) return new ContactField("");
            // Everything after the fourth digit becomes the year, so any extra digits lengthen it.
            sb.append(value.substring(0, 2))
              .append("/").append(value.substring(2, 4))
              .append("/").append(value.substring(4));
            return new ContactField(sb.toString());
        } else {
            // Only '#' or nothing after the system chars decodes to an empty field, so an all-zero
            // date does not come back.
            return new ContactField("");
        }
    }
}
