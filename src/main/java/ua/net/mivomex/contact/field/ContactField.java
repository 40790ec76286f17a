package ua.net.mivomex.contact.field;

/**
 * Value of a contact field together with its optional social profile type.
 */
public class ContactField {

    // Value of specific field
    private String value;

    // Social profile type, used only for social profile fields
    private SocialProfile socialProfile;

    /**
     * The social profile stays null with this constructor.
     */
    public ContactField(String defaultValue) {
        this.value = defaultValue;
    }

    public ContactField(String value, SocialProfile socialProfile) {
        this.value = value;
        this.socialProfile = socialProfile;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Null unless set by the two-argument constructor or the setter.
     */
    public SocialProfile getSocialProfile() {
        return socialProfile;
    }

    public void setSocialProfile(SocialProfile socialProfile) {
        this.socialProfile = socialProfile;
    }
}
