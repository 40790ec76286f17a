/*
 * Copies the device address book into app Contact objects. getContactsFromPhone first reads one
 * row per contact from the Contacts provider, recording the provider id, the name and the photo
 * URIs. It then runs one query per data kind, phones then emails, and attaches each data row to
 * every contact whose recorded id matches. Each value is filtered character by character before it
 * is added, and a value already present on the contact under the same type is skipped.
 */
package ua.net.mivomex.contact.loader;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ua.net.mivomex.contact.field.Contact;
import ua.net.mivomex.contact.field.ContactField;
import ua.net.mivomex.contact.field.Field;
import ua.net.mivomex.contact.field.FieldHelper;
import ua.net.mivomex.contact.field.FieldType;
import ua.net.mivomex.contact.field.FieldTypeMapping;

public class ImportManager {

    public static List<Contact> getContactsFromPhone(ContentResolver resolver) {
        List<Contact> contacts = new ArrayList<>();

        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);

        // A null cursor yields an empty list, and the phone and email queries are never made.
        if (cursor == null) {
            return contacts;
        }

        while (cursor.moveToNext()) {
            contacts.add(getContact(cursor));
        }

        cursor.close();

        // Must follow the contact pass, since data rows are matched against the imported ids set
        // there. Each data row scans the whole list, so the work grows with rows times contacts.
        addFieldsOfType(resolver, FieldTypeMapping.PHONE, contacts);
        addFieldsOfType(resolver, FieldTypeMapping.EMAIL, contacts);

        return contacts;
    }

    private static Contact getContact(Cursor cursor) {
        Contact contact = new Contact();

        String contactImportId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        contact.setImportedId(contactImportId);

        String displayName = cursor.getString(cursor.
                getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

        // A contact without a display name still gets an empty name field.
        String name = displayName == null ? "" : displayName;

        contact.addField(Field.NAME.id, new ContactField(name));
        contact.setThumbnailPhotoURI(cursor.getString(cursor.
                getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI)));
        contact.setFullPhotoURI(cursor.getString(cursor.
                getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI)));

        return contact;
    }

    private static void addFieldsOfType(ContentResolver resolver, FieldTypeMapping mapping,
                                        List<Contact> contacts) {

        Cursor cursor = resolver.query(mapping.contentUri, null, null,
                null, null);

        if (cursor == null)
            return;

        while (cursor.moveToNext()) {
            // Id of the owning contact, compared as a string with each Contact's imported id.
            String rawContactId = cursor.getString(cursor.getColumnIndex(mapping.contactTypeId));

            String value = cleanedValue(cursor.getString(
                    cursor.getColumnIndex(mapping.columnName)), mapping.type);

            for (Contact contact : contacts) {
                if (contact.getImportedId() == null || !contact.getImportedId().equals(rawContactId)) {
                    continue;
                }

                addFieldToContact(value, contact, mapping.type);
            }
        }

        cursor.close();
    }

    /**
     * Clean imported data by removing not needed wrong characters.
     *
     * @param value Raw unchanged value
     * @param type  Type of the field
     * @return Cleaned value
     */
    private static String cleanedValue(String value, FieldType type) {
        // A character is kept only if the filter for the field's type accepts it. For a type that
        // is neither a phone nor a URI type every character is dropped and the result is empty.
        // Null or empty input is returned unchanged.
        if (value != null && !value.isEmpty()) {
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);

                if (type.isPhoneType() && FieldHelper.appropriatePhoneChar(c)) {
                    sb.append(c);

                } else if (type.isURIType() && FieldHelper.appropriateURITypeChar(c)) {
                    sb.append(c);
                }
            }

            return sb.toString();
        }

        return value;
    }

    private static void addFieldToContact(String value, Contact contact, FieldType type) {
        if (value == null || contact == null) {
            return;
        }

        // Check if field already exists before adding it
        for (Map.Entry<Integer, ContactField> entry : contact.getFieldsEntrySet()) {
            // An entry whose key has no matching Field ends the check, and the value is not added
            // at all.
            Field field = Field.getFieldById(entry.getKey());

            if (field == null) {
                return;
            }

            // Duplicate rule: if a field of the same type already holds an equal value, for
            // example the same number listed twice in the provider, nothing is added.
            if (field.type == type && entry.getValue().getValue().equals(value)) {
                return;
            }
        }

        // The value goes into the field returned by getAvailableFieldOfType; a null result drops
        // it.
        Field field = contact.getAvailableFieldOfType(type.id);

        if (field != null) {
            contact.addField(field.id, new ContactField(value));
        }
    }

}
