package ua.net.mivomex.contact.encoding;

public class EncodeFunctions {
    
    private static final int aCode = 'a';
    private static final int zCode = 'z';
    private static final int zeroCode = '0';
    private static final int nineCode = '9';
    /**
     * 26 letters plus 10 digits gives 36, so two digits hold 0..1295.
     */
    private static final int base = zCode - aCode + 1 + nineCode - zeroCode + 1;

    private static final int spaceCode = ' ';
    private static final int tildeCode = '~';

    /**
     * A number of chars is ASCII char code when reduced to base representation.
     */
    public static final int ANCIICharCodeLength = 2;

    /**
     * A number of hex chars of a UTF-16 char code. A character is 2 byte length
     * in UTF-16, every byte takes 2 hex chars.
     */
    public static final int UTF16CharCodeLength = 4;
    
    /**
     * By the code of some symbol in the number system base gets the symbol char representation.
     * @param code the code in set 0...9, a...z, where a = 10, b = 11, etc.
     * @return the symbol in representation system base from 0 to z, the
     * same as the code, or null if the code is out of the base
     */
    public static Character getSystemCharByCode(Integer code) {
        // Codes 0..9 map to '0'..'9' and 10..35 to 'a'..'z'. A null code throws when unboxed.
        if (code >= base || code < 0) {
            return null;
        }
        if (code < 10) {
            return code.toString().charAt(0);
        } else {
            return (char) (code + aCode - 10);
        }
    }

    /**
     * Gets an encoded number as base-based number string with leading zeros.
     * Uses the same algorithm as {@code getEncodedNumeric}.
     * 
     * @param value integer value to encode
     * @param numberOfChars total string length value
     * @return the string with leading zeros
     */
    public static String getSystemEncodedNumeric(long value, int numberOfChars) {
        // Only values that fit in two base-36 digits are accepted, whatever numberOfChars is.
        if (value >= base*base || value < 0) return null;
        String stringValue = getEncodedNumeric(value);
        if (stringValue == null) return null;
        StringBuilder sb = new StringBuilder(stringValue);
        // Padding goes on the right because the first char is the least significant: 5 with 2
        // chars gives "50", which still decodes to 5.
        while (sb.length() < numberOfChars) {
            sb.append('0');
        }
        return sb.toString();
    }

    /**
     * Returns the representation of the value in the number system base 36,
     * the least significant digit first.
     * 
     * @param value encodes the number
     * @return the encoded number as a string
     */
    public static String getEncodedNumeric(long value) {
        if (value < 0 ) return null;
        // A single decimal digit is also a single base-36 digit.
        if (value < 10) {
            return "" + value;
        }
        StringBuilder sb = new StringBuilder();
        long quotient = value;
        // 100 gives remainder 28 ('s') and then 2, so the result is "s2".
        while ((quotient/base) > 0) {
            sb.append(getSystemCharByCode((int) (quotient % base)));
            quotient /= base;
        }
        if (quotient > 0) sb.append(getSystemCharByCode((int) (quotient % base)));
        return sb.toString();
    }
    
    /**
     * Encodes the ASCII character into the 2-length number system number with the char code representation.
     * The char code must be from the ASCII char set (32...126).
     * @param inputChar the ASCII character to encode
     * @return encoded string of length = ANCIICharCodeLength, null if the input char is not 
     *         from ASCII char set
     */
    public static String getSystemEncodedASCIIChar(char inputChar) {
        if (!isCharASCII(inputChar)) return null;
        // Codes 32..126 give one or two digits. 'A' (65) is "t1", and ' ' (32) is "w", padded to
        // "w0".
        String code = getEncodedNumeric(inputChar);
        if (code == null) return null;
        if (code.length() < ANCIICharCodeLength) {
            code += "0";
        }
        return code;
    }
    
    /**
     * Encodes the UTF16 character into the 4-length hex string of its UTF-16BE bytes.
     * @param inputChar the UTF16 character to encode
     * @return encoded string of length = UTF16CharCodeLength
     */
    public static String getSystemEncodedUTF16Char(char inputChar) {
        // One char is two UTF-16BE bytes, so it becomes four lowercase hex digits: 'é' (U+00E9)
        // gives "00e9". The bytes are taken from the char itself, so each half of a surrogate
        // pair, such as an emoji, keeps its own code.
        byte[] code = { (byte) (inputChar >>> 8), (byte) inputChar };
        StringBuilder sb = new StringBuilder();
        final char[] hexArray = "0123456789abcdef".toCharArray();
        for ( int j = 0; j < code.length; j++ ) {
            int v = code[j] & 0xFF;
            sb.append(hexArray[v >>> 4]);
            sb.append(hexArray[v & 0x0F]);
        }
        return sb.toString();
    }
    
    /**
     * Gets the sum of the code of every symbols in the string.
     * Then takes the sum modulo base^systemCharsLength.
     * @param input the input string
     * @param systemCharsLength number of base digits the sum must fit in
     * @return the sum of the values of every symbol in the string 
     */
    public static int getCharsSum(String input, int systemCharsLength) {
        // Sums UTF-16 code units, not base-36 values: "ab" gives 97 + 98 = 195.
        long result = 0;
        for (int i = 0; i < input.length(); i++) {
            result += input.charAt(i);
        }
        long maxSystemFieldLengthValue = 1;
        for (int i = 0; i < systemCharsLength; i++) {
            maxSystemFieldLengthValue *= base;
        }
        // With 2 chars the sum is taken mod 1296, so it always fits a two-digit checksum.
        result %= maxSystemFieldLengthValue;
        return (int) result;
    }

    /**
     * Checks whether the string is a 36-base-based decimal number. Returns false whether any of
     * symbols is not from '0'...'9', 'a'...'z' range, otherwise true.
     * @param value value to test
     * @return true if the value is the encoded numeric system info field
     */
    public static boolean isEncodedSystemInfo(String value) {
        // An empty string passes.
        if (value == null) return false;
        for (int i = 0; i < value.length(); i++) {
            if (!isCharInBase(value.charAt(i))) return false;
        }
        return true;
    }

    /**
     * Gets the code of the symbol in the base system of representing.
     * Symbols are from the range '0'...'9', 'a'...'z', where '0' is 0,
     * 'a' is 10 and 'z' is 35.
     * If the symbol is not the one of these returns -1.
     * @param inputChar the symbol to investigate
     * @return the integer value of the char code in the base
     */
    public static int getCodeBySystemChar(char inputChar) {
        if (!isCharInBase(inputChar)) return -1;
        // isCharInBase has already limited digits to '0'..'9', so getNumericValue sees only those.
        if (Character.isDigit(inputChar)) return Character.getNumericValue(inputChar);
        return inputChar - aCode + 10;
    }

    /**
     * Gets the representation-system encoded string as decimal number.
     * Only base less then base 37 is supported (chars from 0 to 9 and from a to z).
     * Base is the number of different symbols to represent a number. 
     * Uses important notion that every symbol in a number in the base has it's numeric
     * representation equal to a char numeric code - 97 + 10. So a symbol 'b' representation
     * value equals to ('b' - 97) + 10, where 'b' - char number in the ISO table.
     * Internal base accuracy is the long type and equals to 64 bits.
     * For example, if base = 10, than encoded string "123" has decimal representation 1*10^0 + 2*10^1 + 3*10^2.
     * @param values digits of a encoded system value
     * @return decoded decimal number
     */
    public static long getDecodedNumeric(String values) {
        long result = 0;
        long coefficient = 1;
        for (int i = 0; i < values.length(); i++) {
            // The first char is least significant: "s2" gives 28 + 2·36 = 100. A char outside the
            // base adds -1 times its weight.
            result += getCodeBySystemChar(values.charAt(i)) * coefficient;
            coefficient *= base;
        }
        return result;
    }

    /**
     * Gets a decoded char from string representation of char code in the base system.
     * @see EncodeFunctions#getSystemEncodedASCIIChar
     * @param encodedValue encoded to string char code
     * @return decoded char (ASCII)
     */
    public static char getDecodedASCIIChar(String encodedValue) {
        return (char) getDecodedNumeric(encodedValue);
    }

    /**
     * Gets a decoded UTF16 char from the hex string representation of its UTF-16BE bytes.
     * @see EncodeFunctions#getSystemEncodedUTF16Char
     * @param encodedValue encoded to string char code
     * @return decoded char
     */
    public static char getDecodedUTF16Char(String encodedValue) {
        // Rebuilds the two bytes from four lowercase hex digits, the reverse of
        // getSystemEncodedUTF16Char.
        int i1 = ("0123456789abcdef".indexOf(encodedValue.charAt(0)) << 4)
                + "0123456789abcdef".indexOf(encodedValue.charAt(1));
        int i2 = (("0123456789abcdef".indexOf(encodedValue.charAt(2))) << 4)
                + "0123456789abcdef".indexOf(encodedValue.charAt(3));
        return (char) ((i1 << 8) + i2);
    }
    
    /**
     * Replaces some chars with others, that they won't have a look-alike.
     * @param code the code to mask some symbols
     * @return the masked code
     */
    public static String maskCode(String code) {
        // Lower-case 'l' and 'o' are shown as 'T' and 'Y'. The base never uses these upper-case
        // letters, so nothing can be read as '1' or '0'.
        return code.replaceAll("l", "T")
                .replaceAll("o", "Y");
    }
    
    /**
     * Replaces some chars with others, that they won't have a look-alike.
     * @param code the code to unmask some symbols
     * @return the unmasked code
     */
    public static String unmaskCode(String code) {
        // Order matters. Stray 'l' and 'o', which a masked code never holds, are first read as '1'
        // and '0'. Only then are 'T' and 'Y' restored, so the restored letters are not turned into
        // digits.
        return code.replaceAll("l", "1")
                .replaceAll("o", "0")
                .replaceAll("T", "l")
                .replaceAll("Y", "o");
    }
    
    
    /**
     * Tests whether the char belongs the ASCII table.
     * @param c the char to test
     * @return true for chars with the codes in the range [32...126]
     */
    public static boolean isCharASCII(char c) {
        // Printable ASCII only. Control chars and anything above '~' fall to the UTF-16 escape in
        // free text.
        return c >= spaceCode && c <= tildeCode;
    }

    public static boolean isCharInBase(char c) {
        // Lower-case only; upper-case letters are outside the base.
        return (c >= zeroCode && c <= nineCode) || (c >= aCode && c <= zCode);
    }
}
