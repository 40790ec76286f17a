/*
 * Older contact record kept for conversion. fields maps Field ids to plain strings, groups lists
 * the contact's Group values, and mapToContact builds a Contact from them. The collection getters
 * create empty containers on first use, so they never return null.
 */
package ua.net.mivomex.contact.field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Older contact representation that can be mapped to {@link Contact}
 *
 * @see Contact
 */
public class OldContact {

    private int id;
    private String importedId;
    private Map<Integer, String> fields;
    private List<Group> groups;

    public int getId() {
        return id;
    }

    public String getImportedId() {
        return importedId;
    }

    public Map<Integer, String> getFields() {
        if (fields == null) {
            fields = new HashMap<>();
        }
        return fields;
    }

    public String getField(int fieldId) {
        return getFields().get(fieldId);
    }

    public List<Group> getGroups() {
        if (groups == null) {
            groups = new ArrayList<>();
        }
        return groups;
    }

    /**
     * Copies id, importedId and groups (as tags), then wraps each stored string in a ContactField
     * under the same integer key. Keys are not checked against Field, so an undeclared id is
     * handed to addField as is.
     */
    public Contact mapToContact() {
        Contact contact = new Contact();
        contact.setId(getId());
        contact.setImportedId(getImportedId());
        contact.setTags(getGroups());
        for (Map.Entry<Integer, String> entry : getFields().entrySet()) {
            contact.addField(entry.getKey(), new ContactField(entry.getValue()));
        }
        return contact;
    }

}
