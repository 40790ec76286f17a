package ua.net.mivomex.contact.encoding;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

import ua.net.mivomex.contact.field.Field;

/**
 * Class for scanning fields from text part of a message.
 */

public class Scanner {

    /**
     * Correctly scanned encoded fields keyed by Field id. Can be set explicitly
     * through the constructor.
     */
    private SparseArray<String> correctlyScannedFields;

    private int textCheckSum;
    private String encodedCheckSum;

    public Scanner() {
        correctlyScannedFields = new SparseArray<>();
    }


    /**
     * The given array is kept and filled in place, so fields scanned later also appear in the
     * caller's array.
     */
    public Scanner(SparseArray<String> correctlyScannedFields) {
        this.correctlyScannedFields = correctlyScannedFields;
    }


    public void processText(String text) {
        // Ignore null text and text shorter than 8 chars.
        if(text == null || text.length() < 8) return;

        // Replace all occurrences of character 'ó' in text with '6'.
        text = text.replace('ó', '6');

        // Pieces are separated by '&'. The last piece is taken as the checksum field. The length
        // passed on below is measured after the 'ó' replacement, which keeps the length unchanged.
        String[] fields = text.split(String.valueOf(Decoder.FIELDS_SEPARATOR));

        // Only the system-char table is applied to the checksum piece.
        String lastField = repairTextCheckSum(fields[fields.length - 1]);
        // If the checksum does not match the text length, the whole text is dropped and no field
        // from it is saved.
        if(!Decoder.isCheckSumFieldCorrect(lastField, text.length())) return;
        encodedCheckSum = lastField;
        textCheckSum = Decoder.decodeCheckSumField(encodedCheckSum);

        // The checksum piece also goes through this loop and is saved only if it passes every
        // field check.
        for (String field : fields) {

            // field must contain at least the 5 system chars
            if(field.length() < FieldDecoder.numberOfSystemFieldChars) continue;

            // repairField reads five system chars, which the length check above guarantees.
            String repairedField = repairField(field);

            char encodedFieldId = repairedField.charAt(0);
            if(!FieldDecoder.isFieldIdEncodedCorrectly(encodedFieldId)) continue;
            int fieldCode = EncodeFunctions.getCodeBySystemChar(encodedFieldId);
            Field currentField = Field.getFieldById(fieldCode);
            if(currentField == null) continue;
            FieldDecoder fieldDecoder = FieldDecoderManager.getFieldDecoder(currentField);

            // A field that passes every check replaces any earlier field with the same id.
            if(!FieldDecoder.isSystemInfoCorrect(repairedField)) continue;
            if(!fieldDecoder.isValueEncodedCorrectly(repairedField)) continue;

            // Save field
            correctlyScannedFields.put(currentField.id, repairedField);
        }
    }

    /**
     * Return true if all contact fields have been found and text is completely
     * scanned. Should be called after at least one call of processText.
     * @return true if processed text was complete.
     */
    public boolean isScanFinished() {
        // Checksum must be at least 8 and at least one field must be scanned.
        if(textCheckSum < 8 || correctlyScannedFields.size() < 1) return false;
        // Now let's check that encoded Field messages and their count
        // have the same count of chars as expected from textCheckSum.
        StringBuilder textBuilder = new StringBuilder();
        // SparseArray.valueAt walks keys in ascending order, so the result does not depend on scan
        // order.
        for (int i = 0; i < correctlyScannedFields.size(); i++) {
            textBuilder.append(correctlyScannedFields.valueAt(i));
        }
        // Each field counts once more for its '&'. For example, fields of 10 and 12 chars need a
        // checksum of 10 + 12 + 2 = 24.
        return textCheckSum == textBuilder.toString().length() + correctlyScannedFields.size();
    }

    /**
     * To obtain whole Message text which has been successfully scanned so far.
     * @return String of scanned fields.
     */
    public String getScannedText(){
        StringBuilder textBuilder = new StringBuilder();
        for (int i = 0; i < correctlyScannedFields.size(); i++) {
            textBuilder.append(correctlyScannedFields.valueAt(i));
            textBuilder.append(Decoder.FIELDS_SEPARATOR);
        }
        // If no text has passed the checksum check yet, encodedCheckSum is null and StringBuilder
        // appends "null".
        textBuilder.append(encodedCheckSum);
        return textBuilder.toString();
    }

    /**
     * Replace misrecognized chars of field
     * @param field encoded field
     * @return repaired encoded field
     */
    private String repairField(String field) {

        // The first five chars are system info and the rest is the value. Callers must pass at
        // least five chars.
        String encodedValue = field.substring(FieldDecoder.numberOfSystemFieldChars);
        StringBuilder fieldBuilder = new StringBuilder();

        for (int i = 0; i < FieldDecoder.numberOfSystemFieldChars; i++) {
            fieldBuilder.append(getRepairedSystemChar(field.charAt(i)));
        }

        for (int i = 0; i < encodedValue.length(); i++) {
            fieldBuilder.append(getRepairedValueChar(encodedValue.charAt(i)));
        }
        
        return fieldBuilder.toString();
    }

    private String repairTextCheckSum(String textCheckSum) {
        StringBuilder textCheckSumBuilder = new StringBuilder();

        for (int i = 0; i < textCheckSum.length(); i++) {
            textCheckSumBuilder.append(getRepairedSystemChar(textCheckSum.charAt(i)));
        }

        return textCheckSumBuilder.toString();
    }


    /**
     * System char of Field
     * @param charCode scanned char
     * @return repaired char
     */
    private char getRepairedSystemChar(char charCode) {
        // Chars missing from the table are returned unchanged.
        Character encodedChar = repairSystemCharMap.get(charCode);
        if(encodedChar == null) {
            return charCode;
        } else {
            return encodedChar;
        }
    }

    /**
     * Value char of Field
     * @param charCode scanned char
     * @return repaired char
     */
    private char getRepairedValueChar(char charCode) {
        // This uses the same table as system chars, so both parts get identical replacements.
        Character encodedChar = repairSystemCharMap.get(charCode);
        if(encodedChar == null) {
            return charCode;
        } else {
            return encodedChar;
        }
    }

    /**
     * Maps capital letters to the chars expected in their place. Keys are case-sensitive.
     */
    private Map<Character, Character> repairSystemCharMap = new HashMap<Character, Character>() {
        {
            put('B', '8');
            put('C', 'c');
            put('I', '1');
            put('O', '0');
            put('S', 's');
            put('U', 'u');
            put('V', 'v');
            put('W', 'w');
            put('X', 'x');
            put('Z', 'z');
        }
    };

}
