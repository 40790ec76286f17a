/*
 * Models one contact as a map of ContactField values keyed by Field id, plus photo URIs, tags,
 * messaging details and the latest call date per phone number. Lookups, additions and removals go
 * through the map, while getPhones, toVCard and getAvailableFieldOfType walk Field.values(), so
 * their results follow that enum order. Call dates arrive through addPhoneCall or are merged from
 * other contacts by updateCallDates, and getPhones attaches them to matching numbers. compareTo
 * sorts by name, and toVCard writes vCard 3.0 text with photo, fields and tags.
 */
package ua.net.mivomex.contact.field;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ua.net.mivomex.contact.encoding.EncodeFunctions;

public class Contact implements Comparable<Contact> {
    private int id;
    private String importedId;
    private String thumbnailPhotoURI;
    private String fullPhotoURI;
    public static final String photoVCardPrefix = "PHOTO;VALUE=URI:";
    /**
     * Keyed by Field id. A key mapped to null counts as absent for containsField.
     */
    private Map<Integer, ContactField> fields;
    private List<Group> tags;

    private String messageNickname;
    private String messageToken;

    /**
     * Holds the last known call date per phone number string. addPhoneCall keeps null or empty
     * numbers and null dates out of it.
     */
    private Map<String, Date> phonesCalls;


    public Contact() {
        fields = new HashMap<>();
        tags = new ArrayList<>();
        phonesCalls = new HashMap<>();
    }

    /**
     * Keeps the caller's map itself rather than a copy, so changes made through this contact and
     * through the caller's reference are seen by both.
     */
    public Contact(int id, Map<Integer, ContactField> fields) {
        this.id = id;
        this.fields = fields;
        tags = new ArrayList<>();
        phonesCalls = new HashMap<>();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImportedId() {
        return importedId;
    }

    public void setImportedId(final String importedId) {
        this.importedId = importedId;
    }

    public String getMessageNickname() {
        return messageNickname;
    }

    public void setMessageNickname(final String messageNickname) {
        this.messageNickname = messageNickname;
    }

    public String getMessageToken() {
        return messageToken;
    }

    public void setMessageToken(final String messageToken) {
        this.messageToken = messageToken;
    }

    /**
     * Returns null when no NAME field is present, and compareTo then places the contact at the
     * end.
     */
    public String getName() {
        ContactField nameField = fields.get(Field.NAME.id);
        if(nameField != null) {
            return nameField.getValue();
        }
        return null;
    }

    public String getThumbnailPhotoURI() {return thumbnailPhotoURI;}

    public void setThumbnailPhotoURI(final String thumbnailPhotoURI) {
        this.thumbnailPhotoURI = thumbnailPhotoURI;
    }

    public String getFullPhotoURI() {return fullPhotoURI;}

    public void setFullPhotoURI(final String fullPhotoURI) {
        this.fullPhotoURI = fullPhotoURI;
    }

    private Map<Integer, ContactField> getFields() {
        return fields;
    }

    public Set<Map.Entry<Integer, ContactField>> getFieldsEntrySet() {
        return fields.entrySet();
    }

    public void setFields(final Map<Integer, ContactField> fields) {
        this.fields = fields;
    }

    public boolean areFieldsEmpty() {
        return getFields().isEmpty();
    }

    public int getFieldsSize() {
        return fields.size();
    }

    public boolean containsField(int id) {
        return getFields().get(id) != null;
    }

    public ContactField getField(int fieldId) {
        return getFields().get(fieldId);
    }

    /**
     * addField and updateField both put into the map, so either one replaces any value already
     * stored under the id.
     */
    public void addField(int fieldId, ContactField contactField) {
        getFields().put(fieldId, contactField);
    }

    public void updateField(int fieldId, ContactField contactField) {
        getFields().put(fieldId, contactField);
    }

    public void removeField(int fieldId) {
        getFields().remove(fieldId);
    }

    public List<Group> getTags() {
        return tags;
    }

    public void setTags(List<Group> tags) {
        this.tags = tags;
    }

    public Map<String, Date> getPhonesCalls() {
        return phonesCalls;
    }

    public void addPhoneCall(final String phone, final Date callDate) {
        if (phone == null || phone.isEmpty() || callDate == null) return;
        phonesCalls.put(phone, callDate);
    }

    /**
     * Merges call dates from the given contacts and keeps the later date for each number. A number
     * not yet stored is added, and a stored one is replaced only when its date is earlier than the
     * incoming one. Numbers are matched as exact strings.
     */
    public void updateCallDates(final List<Contact> phoneContacts) {
        for (Contact phoneContact : phoneContacts) {
            for (Map.Entry<String, Date> phoneCall : phoneContact.phonesCalls.entrySet()) {
                final String phone = phoneCall.getKey();

                if (!getPhonesCalls().containsKey(phone)) {
                    addPhoneCall(phone, phoneCall.getValue());
                } else {
                    final Date callDate = getPhonesCalls().get(phone);
                    if (callDate != null && callDate.compareTo(phoneCall.getValue()) < 0) {
                        addPhoneCall(phone, phoneCall.getValue());
                    }
                }
            }
        }
    }

    /**
     * Builds one Phone for each phone-type field present, in Field.values() order. A call date is
     * attached only when phonesCalls has a key equal to the stored number text.
     */
    public List<Phone> getPhones() {
        List<Phone> phones = new ArrayList<>();
        for (Field field : Field.values()) {
            if (field.type.isPhoneType() && containsField(field.id)) {
                String number = getField(field.id).getValue();
                final Phone phone = new Phone(this, number);
                if (phonesCalls.containsKey(number)) {
                    phone.setLastCallDate(phonesCalls.get(number));
                }
                phones.add(phone);
            }
        }
        return phones;
    }

    public Field getAvailableFieldOfType(int typeId) {
        /*
         * We need to return Field available for adding to this contact.
         * Because there are some Types (example: Type.PHONE) where more than one
         * Field is available, we need also to check that this contact does not
         * already contain this Field. The first such Field with corresponding
         * Type id is returned.
         */
        for (Field field: Field.values()) {
            if(field.type.id == typeId && !containsField(field.id)) {
                return field;
            }
        }

        // Returns null when every Field of the type is already used or when no Field has that type
        // id.
        return null;
    }

    // Contacts are ordered alphabetically by name.
    // A contact with null name goes after any other contact.
    @Override
    public int compareTo(Contact otherContact) {
        if(this == otherContact) return 0;

        String thisName = getName();
        String otherName = otherContact.getName();

        if(thisName == null && otherName == null) return 0;
        if(thisName == null) return 1;
        if (otherName == null) return -1;

        // String.compareTo orders by char code, so the order is case-sensitive: 'Zoe' sorts before
        // 'adam'.
        return thisName.compareTo(otherName);
    }

    /**
     * Every line ends with CRLF. The photo line comes first, then the fields in Field.values()
     * order, then one CATEGORIES line that joins tag names with commas, so tags a and b give
     * 'CATEGORIES:a,b'.
     */
    public String toVCard() {
        StringBuilder builder = new StringBuilder();
        builder.append("BEGIN:VCARD\r\n");
        builder.append("VERSION:3.0\r\n");
        addVCardPhoto(builder);
        for (Field field : Field.values()) {
            if (!containsField(field.id)) continue;
            addVCardField(builder, field);
        }

        if(tags != null && !tags.isEmpty()) {
            builder.append("CATEGORIES:");
            for (int i = 0; i < tags.size(); i++) {
                builder.append(tags.get(i).name);
                if (i < tags.size() - 1) builder.append(',');
            }
            builder.append("\r\n");
        }

        builder.append("END:VCARD\r\n");
        return builder.toString();
    }

    @Override
    @NonNull
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Writes 'id:value, ' for each entry in the map's iteration order and leaves a trailing
        // separator; this is not the vCard form.
        for (Map.Entry<Integer, ContactField> e : fields.entrySet()) {
            builder.append(e.getKey());
            builder.append(":");
            builder.append(e.getValue().getValue());
            builder.append(", ");
        }
        return builder.toString();
    }

    private void addVCardField(StringBuilder builder, Field field) {
        builder.append(field.type.vCardTitle);
        String fieldValue = getField(field.id).getValue();
        // A value that splits on '/' into exactly three parts is written in reverse order with
        // dashes, so 'a/b/c' becomes 'c-b-a'. Any other shape is written unchanged.
        if (field == Field.BIRTHDAY) {
            String[] dateElements = fieldValue.split("/");
            if (dateElements.length == 3) {
                fieldValue = dateElements[2]
                        + '-' + dateElements[1]
                        + '-' + dateElements[0];
            }
        } else if(field.type.isSocialProfile()) {
            SocialProfile socialProfile = getField(field.id).getSocialProfile();
            // A social profile field with no profile falls back to DESIGNS99. The value is then
            // prefixed with the profile id, encoded in two chars, and a colon.
            if(socialProfile == null) {
                socialProfile = SocialProfile.DESIGNS99;
            }

            fieldValue = EncodeFunctions.getSystemEncodedNumeric(
                    socialProfile.id,
                    2) +
                    ":" +
                    fieldValue;
        }

        builder.append(fieldValue);
        builder.append("\r\n");
    }

    private void addVCardPhoto(StringBuilder builder) {
        // Only the full photo URI is written, so a contact that has just a thumbnail gets no PHOTO
        // line.
        if (getFullPhotoURI() == null) return;
        builder.append(photoVCardPrefix);
        builder.append(getFullPhotoURI());
        builder.append("\r\n");
    }

}
