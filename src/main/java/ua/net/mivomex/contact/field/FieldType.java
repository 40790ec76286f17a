/*
 * Describes each kind of contact field: its id, the string and drawable resources for its label
 * and icon, the Android InputType used for editing, a maxSize limit, and vCardTitle, the vCard
 * property prefix written before a value. The is...Type helpers test kinds without comparing
 * constants, and isURIType is true for both EMAIL and URI.
 */
package ua.net.mivomex.contact.field;

import android.text.InputType;

import ua.net.mivomex.contact.R;

/**
 * Type for {@link Field}
 */
public enum FieldType {
    NAME(1, R.string.name_label, InputType.TYPE_CLASS_TEXT, 100, R.drawable.ic_name, "FN:"),
    PHONE(2, R.string.phone_label, InputType.TYPE_CLASS_PHONE, 18, R.drawable.ic_phone, "TEL;TYPE=CELL:"),
    EMAIL(3, R.string.email_label, InputType.TYPE_CLASS_TEXT, 1200, R.drawable.ic_email, "EMAIL;TYPE=HOME:"),
    ABOUT(4, R.string.about_label, InputType.TYPE_CLASS_TEXT, 1200, R.drawable.ic_about, "NOTE:"),
    /**
     * vCard ADR values are ;-separated components; the two leading empty components (post-office
     * box and extended address) put the stored text in the street position.
     */
    ADDRESS(5, R.string.address_label, InputType.TYPE_CLASS_TEXT, 1200, R.drawable.ic_address, "ADR;TYPE=HOME:;;"),
    URI(6, R.string.uri_label, InputType.TYPE_CLASS_TEXT, 1200, R.drawable.ic_uri, "URL:"),
    /**
     * The two InputType flags are OR-ed to request date-only input.
     */
    BIRTHDAY(7, R.string.birthday_label, InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE, 10, R.drawable.ic_birthday, "BDAY:"),
    SOCIAL_PROFILE(8, R.string.social_profile_label, InputType.TYPE_CLASS_TEXT, 1200, R.drawable.ic_uri, "URI:");

    public final int id;
    public final int labelId;
    public final int inputType;
    public final int maxSize;
    public final int drawableId;
    public final String vCardTitle;

    FieldType(int id, int labelId, int inputType, int maxSize, int drawableId, String vCardTitle) {
        this.id = id;
        this.labelId = labelId;
        this.inputType = inputType;
        this.maxSize = maxSize;
        this.drawableId = drawableId;
        this.vCardTitle = vCardTitle;
    }

    public boolean isPhoneType() {
        return this == FieldType.PHONE;
    }

    public boolean isDateType() {
        return this == FieldType.BIRTHDAY;
    }

    public boolean isEmailType() {
        return this == FieldType.EMAIL;
    }

    public boolean isURIType() {
        return this == FieldType.EMAIL || this == FieldType.URI;
    }

    public boolean isSocialProfile() {
        return this == FieldType.SOCIAL_PROFILE;
    }
}
