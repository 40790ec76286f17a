/*
 * Links the PHONE and EMAIL field types to the Android ContactsContract data table holding them.
 * contentUri is queried, contactTypeId names the column with the owning contact's id, and
 * columnName names the column with the number or address. Only these two types have a mapping.
 */
package ua.net.mivomex.contact.field;

import android.net.Uri;
import android.provider.ContactsContract;

public enum FieldTypeMapping {

    PHONE(FieldType.PHONE, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER),
    EMAIL(FieldType.EMAIL, ContactsContract.CommonDataKinds.Email.CONTENT_URI, ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.ADDRESS);

    public final FieldType type;
    public final Uri contentUri;
    public final String contactTypeId;
    public final String columnName;

    FieldTypeMapping(FieldType type, Uri contentUri, String contactTypeId, String columnName) {
        this.type = type;
        this.contentUri = contentUri;
        this.contactTypeId = contactTypeId;
        this.columnName = columnName;
    }
}
