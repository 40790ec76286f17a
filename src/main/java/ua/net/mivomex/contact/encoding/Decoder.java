package ua.net.mivomex.contact.encoding;

import android.util.SparseArray;

import java.util.LinkedHashMap;
import java.util.Map;

import ua.net.mivomex.contact.field.Contact;
import ua.net.mivomex.contact.field.ContactField;
import ua.net.mivomex.contact.field.Field;

/**
 * Containing of static functions to decode string to Contact object and encode Contact object to string.
 * 
 * Following rules must be kept: 
 *  1. Length of the field with checking sum is 2
 *  2. Checking sum is always in the end of the string. 
 */
public class Decoder {
    
    /**
     * No encoded value can contain '&'. Free text escapes it, and phones and dates keep only other
     * chars, so splitting on it is unambiguous.
     */
    public static final char FIELDS_SEPARATOR = '&';

    /**
     * Marks the trailing length field. Field ids are written as one base-36 char, so a field with
     * id 35 would also start with 'z' and be skipped by the decoders.
     */
    private static final char SYSTEM_FIELD_TYPE_CODE = 'z';
    private static final int numberOfLengthChars = 2;
    
    /**
     * Encodes the fields contained in a Contact object. Generates a checksum.
     * @param contact the object, which contains fields to encode
     * @return ready string. IMPORTANT: the string does not contain starting and ending '"'.
     */
    public static String encodeFields(Contact contact) {
        // Fields are written in Field.values() order, not the contact's, and LinkedHashMap keeps
        // that order. isCheckSumCorrect accepts only strings whose first char is '0', i.e. whose
        // first written field has id 0.
        Map<Integer, ContactField> fieldsMap = new LinkedHashMap<>();
        for (Field fieldItem : Field.values()) {
            if (contact.containsField(fieldItem.id)) {
                fieldsMap.put(fieldItem.id, contact.getField(fieldItem.id));
            }
        }
        String decodedString;
        Field field;
        FieldDecoder decoder;
        StringBuilder resultString = new StringBuilder();
        for (Map.Entry<Integer, ContactField> entry : fieldsMap.entrySet()) {
            field = Field.getFieldById(entry.getKey());
            if (field == null) continue;
            ContactField contactField = entry.getValue();
            decoder = FieldDecoderManager.getFieldDecoder(field);
            // Null or empty values give null and are left out with no separator.
            decodedString = decoder.encodeField(contactField);
            if (decodedString != null) {
                resultString.append(decodedString);
                resultString.append(FIELDS_SEPARATOR);
            }
        }
        //generate the length system field
        String systemLengthField = EncodeFunctions.getSystemEncodedNumeric(resultString.length(), numberOfLengthChars);
        // No separator follows, so after splitting the length field is always the last item.
        resultString.append(SYSTEM_FIELD_TYPE_CODE);
        resultString.append(systemLengthField);

        return resultString.toString();
    }

    /**
     * Decodes the encoded string input to Contact fields into the fields parameter. The
     * checksum field is skipped.
     * IMPORTANT: the input string must not contain starting and ending '"'.
     * @param input string to decode
     * @param fields the map to place results to
     */
    public static void decodeFields(String input, SparseArray<ContactField> fields) {
        // split drops trailing empty items, and empty items between separators are skipped below.
        String[] decodedFields = input.split(String.valueOf(FIELDS_SEPARATOR));
        for (String item : decodedFields) {
            if (item.isEmpty()) continue;
            //skip the length field
            if (item.charAt(0) == SYSTEM_FIELD_TYPE_CODE) continue;
            // Nothing is validated here and unknown ids are skipped silently, so foreign input
            // should pass isEncodingCorrect first.
            int fieldId = FieldDecoder.getDecodedFieldId(item);
            Field field = Field.getFieldById(fieldId);
            if (field != null) {
                FieldDecoder fieldDecoder = FieldDecoderManager.getFieldDecoder(field);
                ContactField contactField = fieldDecoder.getDecodedValue(item);
                fields.put(fieldId, contactField);
            }
        }
    }

    /**
     * Checks correctness of the encoded string: length of the string, consistency of values.
     * @param input string for integrity check
     * @return true if the encoding is correct
     */
    public static boolean isEncodingCorrect(String input) {
        // The whole-string length is checked before any field is parsed.
        if (!isCheckSumCorrect(input)) return false;
        String[] decodedFields = input.split(String.valueOf(FIELDS_SEPARATOR));
        for (String item : decodedFields) {
            if (item.isEmpty()) continue;
            //skip the length field
            if (item.charAt(0) == SYSTEM_FIELD_TYPE_CODE) continue;
            // Must run before the id is read, since it guarantees the 5 system chars that the
            // decoders cut off.
            if (!FieldDecoder.isSystemInfoCorrect(item)) return false;
            Field field = Field.getFieldById(FieldDecoder.getDecodedFieldId(item));
            if (field == null) return false;
            FieldDecoder fieldDecoder = FieldDecoderManager.getFieldDecoder(field);
            if (!fieldDecoder.isValueEncodedCorrectly(item)) return false;
        }
        return true;
    }

    /**
     * Checks the length of the string and calculate a checksum. Uses the last field as a checksum
     * holder, typesetting systemCode.
     * @param input string that contains encoded checksum field placed at the string end.
     * @return true if the length is correct, otherwise false
     */
    public static boolean isCheckSumCorrect(String input) {
        if (input == null || input.isEmpty()) return false;
        // The first field must be the one with id 0.
        if (input.charAt(0) != '0') return false;
        //get the last field from the encoded string
        String[] decodedFields = input.split(String.valueOf(FIELDS_SEPARATOR));
        // Needs at least one data field plus the length field.
        if (decodedFields.length < 2) return false;
        return isCheckSumFieldCorrect(decodedFields[decodedFields.length - 1], input.length());
    }

    /**
     * Checks the field system info is from the string for correctness, must be 2 symbols length,
     * the checksum really must be the length of the encoded string except this checksum field length.
     * 
     * @param field the string value to check
     * @param encodedStringLength total length of the encoded string, which included 
     * the field for checking. That means that the length of this string is bigger on the field 
     * length.
     * @return true if the checksum is correct
     */
    public static boolean isCheckSumFieldCorrect(String field, int encodedStringLength) {
        if (field.isEmpty() || !(field.charAt(0) == SYSTEM_FIELD_TYPE_CODE) || field.length() < 2) 
            return false;
        // The stored length excludes the length field itself. A 23-char string ending "zk0" is
        // correct because "k0" decodes to 23 - 3 = 20.
        if (encodedStringLength 
                - field.length() 
                != (int) EncodeFunctions.getDecodedNumeric(field.substring(1))) 
            return false;
        return true;
    }    
    
    /**
     * Gets a checking sum from the string, if the input string is malformed or the string has no the checksum field 
     * then system returns 0. 
     * @param input string to read sum from
     * @return checking sum to the moment of calling the function
     */
    public static int getCheckSum(String input) {
        // Any malformed input yields 0, the same as a stored length of 0.
        if (input == null || input.isEmpty()) return 0;
        //the input must start with the field of id 0
        if (input.charAt(0) != '0') return 0;
        //get the last field from the encoded string
        String[] decodedFields = input.split(String.valueOf(FIELDS_SEPARATOR));
        if (decodedFields.length < 2) return 0;
        return decodeCheckSumField(decodedFields[decodedFields.length - 1]);
    }

    public static int decodeCheckSumField(String field) {
        if (field == null || 
                field.isEmpty() || 
                field.charAt(0) != SYSTEM_FIELD_TYPE_CODE || 
                field.length() < 2)
            return 0;
        return (int) EncodeFunctions.getDecodedNumeric(field.substring(1));
    }

}
