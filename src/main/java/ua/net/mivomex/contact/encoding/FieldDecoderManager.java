/*
 * Picks the decoder for a field from its type, testing phone, URI, date and social-profile checks
 * in order; the first match wins, with a new decoder each call.
 */
package ua.net.mivomex.contact.encoding;

import ua.net.mivomex.contact.field.Field;

public class FieldDecoderManager {
    
    public static FieldDecoder getFieldDecoder(Field field) {
        if (field.type.isPhoneType()) return new PhoneFieldDecoder(field);
        if (field.type.isURIType()) return new URITypeFieldDecoder(field);
        if (field.type.isDateType()) return new DateFieldDecoder(field);
        if (field.type.isSocialProfile()) return new SocialProfileFieldDecoder(field);
        // Any type that matches none of these checks is handled as free text.
        return new FreeTextFieldDecoder(field);
    }

}
