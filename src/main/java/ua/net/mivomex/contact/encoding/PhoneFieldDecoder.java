package ua.net.mivomex.contact.encoding;

import ua.net.mivomex.contact.field.ContactField;
import ua.net.mivomex.contact.field.Field;

/**
 * Contains functions to process phone number to encode and decode to an out string.
 */
public class PhoneFieldDecoder extends FieldDecoder {

    public PhoneFieldDecoder(Field field) {
        this.field = field;
    }

    /**
     * The digit after '#' must stay within '2'..'5', the range isSpecialCodeNumber accepts.
     */
    private static final String phoneFieldZero = "#2";
    private static final String phoneFieldPlus = "#3";
    private static final String phoneFieldStar = "#4";
    private static final String phoneFieldSquare = "#5";
    
    /**
     * Converts the phone value string value into a string pattern, every set of
     * symbols consisting of digits replaced by a corresponding string in 36-based
     * system presentation. Leading zeros of the value are replaced by phoneFieldZero,
     * '+' is replaced by phoneFieldPlus, '*' by phoneFieldStar and '#' by
     * phoneFieldSquare. All other chars are discarded.
     * @param field value to encode
     * @return encoded string
     */
    @Override
    public String getEncodedValue(ContactField field) {
        //filter only numbers, '+', '*', ' #'
        String filteredValue = field.getValue().replaceAll("[^0-9+*#]","");
        //eliminate the leading zeros and remember them as phoneFieldZero codes
        StringBuilder sb = new StringBuilder();
        // "0501" gives "#2" and then "xd" for 501; zeros after a sign are kept the same way in
        // appendNumberSubstring.
        while (!filteredValue.isEmpty() && filteredValue.charAt(0) == '0') {
            sb.append(phoneFieldZero);
            filteredValue = filteredValue.substring(1);
        }
        //if all left string consists only leading zero - return the value
        if (filteredValue.isEmpty()) {
            // A value of only zeros gives just the zero codes, and a value with nothing left gives
            // an empty string.
            return sb.toString();
        }
        //create intermediate
        StringBuilder internalSb = new StringBuilder();
        //transform the encoded numbers into number system (36 base)
        for (int i = 0; i < filteredValue.length(); i++) {    
            //Investigate each character of the value string
            //and replace plus symbol with PhoneFieldPlus
            if (filteredValue.charAt(i) == '+') {
                // The digits gathered so far are flushed before the marker, which keeps their
                // order: "+38044" gives "#3sct".
                appendNumberSubstring(internalSb.toString(), sb);
                internalSb = new StringBuilder();
                sb.append(phoneFieldPlus);
            } else if (filteredValue.charAt(i) == '*') {
                appendNumberSubstring(internalSb.toString(), sb);
                internalSb = new StringBuilder();
                sb.append(phoneFieldStar);
            } else if (filteredValue.charAt(i) == '#') {
                appendNumberSubstring(internalSb.toString(), sb);
                internalSb = new StringBuilder();
                sb.append(phoneFieldSquare);
            } else {
                // Digits collect until the next symbol. A run beyond long range makes parseLong
                // throw NumberFormatException.
                internalSb.append(filteredValue.charAt(i));
            }
        }
        //process the last substring
        appendNumberSubstring(internalSb.toString(), sb);

        return sb.toString();
    }

    /**
     * Checks if a value from another source is encoded correctly and aligned by the phone
     * number format. Considers the special chars '#'. The '#' must be followed by 1 symbol 
     * from the correct base, which is code of special char from the standard set.
     * @param encodedValue the value from another source to check
     * @return true if is encoded correctly
     */
    @Override
    public boolean isValueEncodedCorrectly(String encodedValue) {
        String value = encodedValue.substring(numberOfSystemFieldChars);
        //empty string
        if (value.isEmpty()) return true;
        for (int i = 0; i < value.length(); i++) {
            // Every '#' must be followed by a known code digit.
            if (value.charAt(i) == systemCharReplace) {
                //the last special char is erroneous
                if (i == value.length() - 1) return false;
                //the bad code number at the end
                if (!isSpecialCodeNumber(value.charAt(i + 1))) return false;
            }
        }
        //remove all special char codes 
        value = value.replaceAll(String.valueOf(systemCharReplace) + ".", "");
        //check all left symbols are at the base
        for (int i = 0; i < value.length(); i++) {
            if (!EncodeFunctions.isCharInBase(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ContactField getDecodedValue(String encodedValue) {
        String value = encodedValue.substring(numberOfSystemFieldChars);
        String code;
        StringBuilder result = new StringBuilder();
        StringBuilder internalSb = new StringBuilder();
        for (int i = 0; i < value.length();) {
            if (value.charAt(i) == systemCharReplace) {
                // Assumes validated input; a '#' as the last char makes substring throw.
                code = value.substring(i, i + 2);
                //append already encoded number string
                appendDecodedSubstring(internalSb.toString(), result);
                internalSb = new StringBuilder();
                //check the code is exists 
                switch (code) {
                case phoneFieldZero:
                    result.append("0");
                    break;
                case phoneFieldPlus: 
                    result.append("+");
                    break;
                case phoneFieldStar:
                    result.append("*");
                    break;
                case phoneFieldSquare:
                    result.append("#");
                    break;
                // Unknown codes are dropped.
                default:
                    break;
                }
                i += 2;
            } else {
                internalSb.append(value.charAt(i));
                i++;
            }
        }
        appendDecodedSubstring(internalSb.toString(), result);
        return new ContactField(result.toString());
    }

    /**
     * Appends the 36-base-based representation of the value. The value is 
     * a decimal number in string format. Concatenates the result to the already
     * computed string value.
     * @param numberValue string decimal value to convert
     * @param sb result string
     */
    private static void appendNumberSubstring(String numberValue, StringBuilder sb) {
        //leading zeros after a sign are kept as phoneFieldZero codes, as at the value's start
        while (!numberValue.isEmpty() && numberValue.charAt(0) == '0') {
            sb.append(phoneFieldZero);
            numberValue = numberValue.substring(1);
        }
        if (numberValue.isEmpty()) return;
        sb.append(EncodeFunctions.getEncodedNumeric(Long.parseLong(numberValue)));
    }

    /**
     * Appends the decimal representation of the 36-base value. 
     * The value is a number in string format. Concatenates the result to the already
     * computed string value.
     * @param numberValue encoded string value to convert
     * @param sb result string
     */
    private static void appendDecodedSubstring(String numberValue, StringBuilder sb) {
        if (numberValue.isEmpty()) return;
        // Decoded back to decimal, so "sct" gives "38044".
        sb.append(EncodeFunctions.getDecodedNumeric(numberValue));
    }
    
    private boolean isSpecialCodeNumber(char c) {
        // These are the only codes the decoder maps back.
        return c == '2' || c == '3' || c == '4' || c == '5';
    }
}
