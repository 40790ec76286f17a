package ua.net.mivomex.contact.encoding;

import ua.net.mivomex.contact.field.ContactField;
import ua.net.mivomex.contact.field.Field;

public abstract class FieldDecoder {
    
    /**
     * '#' is outside the base, so it can mark escapes and zeros inside encoded values.
     */
    protected static final char systemCharReplace = '#';
    
    private static final int numberOfFieldIdChars = 1;
    private static final int numberOfCharsSumChars = 2;
    private static final int numberOfLengthChars = 2;
    
    /**
     * A number of chars to includes in the system field - the id, length, and checking sum of the field value.
     */
    public static final int numberOfSystemFieldChars = numberOfFieldIdChars 
            + numberOfLengthChars + numberOfCharsSumChars;

    /**
     * Current field object
     */
    protected Field field;

    /**
     * Encodes a field (a value specified for the field), forms a system field containing
     * length and checksum. Appends the system field followed by the field value.
     * @param field value to encode
     * @return concatenated system field with the encoded value
     */
    public String encodeField(ContactField field) {
        if (field == null) return null;
        // An empty value produces no field at all.
        if (field.getValue().isEmpty()) return null;

        // Field ID template: 1st char is FType index by the base
        //                    2 - 3th chars are field length in the base system (max = base^2 - 1 = 1295)
        //                    4 - 5th chars are field check sum (sum of char codes of the field value)
        String fieldId = String.valueOf(EncodeFunctions.getSystemCharByCode(this.field.id));
        
        // May be empty, e.g. a phone with no digits or symbols; length and checksum are then "00".
        String fieldValue = getEncodedValue(field);

        // Values up to 1295 chars fit.
        String fieldLength = EncodeFunctions.getSystemEncodedNumeric(
                fieldValue.length(), numberOfLengthChars);
        // Free-text "ab" in field 3 gives length "20", checksum "f5" (195 = 15 + 5·36) and the
        // field "320f5ab".
        String fieldCheckSum = EncodeFunctions.getSystemEncodedNumeric(
                EncodeFunctions.getCharsSum(fieldValue, numberOfCharsSumChars), numberOfCharsSumChars);

        //System info field
        return fieldId + fieldLength + fieldCheckSum + fieldValue;
    }

    /**
     * Gets the string value of the field in an encoded way. The string value is a value 
     * that will be stored real data to but will be presented according the encoding logic.
     * @param field the Contact field to encode
     * @return the encoded value of the field
     */
    public abstract String getEncodedValue(ContactField field);

    public static boolean isSystemInfoCorrect(String encodedValue) {
        // Guarantees the substrings in the checks below stay in range.
        if (encodedValue.length() < numberOfSystemFieldChars) return false;
        if (!isFieldIdEncodedCorrectly(encodedValue.charAt(0))) return false;
        if (!isFieldLengthEncodedCorrectly(encodedValue)) return false;
        if (!isFieldCheckSumEncodedCorrectly(encodedValue)) return false;
        return true;
    }

    public static boolean isFieldIdEncodedCorrectly(char inputIdChar) {
        if (!EncodeFunctions.isCharInBase(inputIdChar)) return false;
        return Field.isFieldIdExists(EncodeFunctions.getCodeBySystemChar(inputIdChar));
    }

    /**
     * Checks the length of the field encoded value is equals to the real accounted length
     * contained in the function parameter.
     * @param encodedValue encoded field value
     * @return true if the length is encoded correctly
     */
    public static boolean isFieldLengthEncodedCorrectly(String encodedValue) {
        // Only the value after the 5 system chars is measured.
        String length = encodedValue.substring(numberOfFieldIdChars,
                numberOfFieldIdChars + numberOfLengthChars);
        if (!EncodeFunctions.isEncodedSystemInfo(length)) return false;
        if ((int) EncodeFunctions.getDecodedNumeric(length)
                != encodedValue.substring(numberOfSystemFieldChars).length()) return false;
        return true;
    }

    /**
     * Compares the encoded field value for checking sum with the real accounted checksum
     * for that value. The real checksum is the sum of chars codes (code in the ISO table,
     * not in the decimal base!).
     * 
     * @param encodedValue the encoded field value containing identifier, length, checksum, 
     *                     and the real value string
     * @return true if the checker sum is encoded correctly
     */
    public static boolean isFieldCheckSumEncodedCorrectly(String encodedValue) {
        int startIndex = numberOfFieldIdChars + numberOfLengthChars;
        String checkSum = encodedValue.substring(startIndex, 
                startIndex + numberOfCharsSumChars);
        if (!EncodeFunctions.isEncodedSystemInfo(checkSum)) return false;

        // Both sides lie in 0..1295 because getCharsSum reduces mod 36².
        long accountedCheckSum = EncodeFunctions.getDecodedNumeric(checkSum);
        long realCheckSum = EncodeFunctions.getCharsSum(
                                encodedValue.substring(numberOfSystemFieldChars), 
                                numberOfCharsSumChars);
        if (accountedCheckSum != realCheckSum) return false;
        return true;
    }

    /**
     * Checks a value from another source is encoded correctly. 
     * @param encodedValue the value from another source to check
     * @return true if is encoded correctly
     */
    public abstract boolean isValueEncodedCorrectly(String encodedValue);

    public static int getDecodedFieldId(String decodedString) {
        // Returns -1 when the first char is outside the base.
        return EncodeFunctions.getCodeBySystemChar(decodedString.charAt(0));
    }
    
    /**
     * Gets the string value of the field in a decoded way. The string value is a value 
     * that will be a stored real data.
     * @param encodedValueWithSystemInfo the encoded field to decode
     * @return the decoded value of the field
     */
    public abstract ContactField getDecodedValue(String encodedValueWithSystemInfo);
}
