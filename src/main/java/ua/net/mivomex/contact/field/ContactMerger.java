/*
 * Cleans and deduplicates a contact list in place. removeEmptyContacts drops contacts that hold a
 * single field and have a non-null name, mergeByNameContacts groups contacts by getName(), and
 * mergeByPhoneContacts groups contacts that share any phone value. mergeByName or mergeByPhone
 * folds each group of two or more into one new Contact: it takes the first contact's id, a photo
 * from setPhotos, and the distinct non-empty values of each FieldType gathered by
 * getCombinedFieldsOfType and addIfNotExists. The caller's list is cleared and refilled. The
 * optional StringBuilder gets an HTML summary line whose text comes from the Resources given to
 * the constructor.
 */
package ua.net.mivomex.contact.field;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ua.net.mivomex.contact.R;

/**
 * Helper class to merge contacts
 */
public class ContactMerger {

    /**
     * Used only to look up the localized text appended to the summary messages.
     */
    private Resources resources;

    public ContactMerger(Resources resources) {
        this.resources = resources;
    }

    /**
     * Removes every contact whose field map holds exactly one entry while getName() is non-null.
     * Returns false and leaves message untouched when nothing was removed. Otherwise it appends
     * the count wrapped in a font color tag, the localized deleted text and a <br>, and returns
     * true; a null message just skips the text.
     */
    public boolean removeEmptyContacts(List<Contact> contacts, StringBuilder message) {
        Iterator<Contact> iterator = contacts.iterator();
        int counter = 0;
        while (iterator.hasNext()) {
            Contact contact = iterator.next();
            if (contact.getFieldsSize() == 1 && contact.getName() != null) {
                // Removing through the iterator is what lets the list shrink during the loop;
                // calling contacts.remove here would break the iteration.
                iterator.remove();
                counter++;
            }
        }
        if (counter == 0) {
            return false;
        }
        if (message != null) {
            message.append("<font color='#49da83'>").append(counter).append("</font>").append(" ").append(resources.getString(R.string.contacts_deleted_message)).append("<br>");
        }
        return true;
    }

    /**
     * Groups contacts by getName() in a HashMap, where a null name is a valid key, so all nameless
     * contacts form one group. Groups of two or more go through mergeByName, and single contacts
     * pass through unchanged; the new order follows HashMap iteration, not the input. Example:
     * names A, A, A, B, B, C give mergedContactsCounter 5 and mergedContactsSizeCounter 2, leave
     * three contacts, and return true. The list is rewritten even when false is returned.
     */
    public boolean mergeByNameContacts(List<Contact> contacts, StringBuilder message) {
        // add contacts to the map group by Name field value
        Map<String, List<Contact>> contactsMap = new HashMap<>();
        for (Contact contact : contacts) {
            if (contactsMap.containsKey(contact.getName())) {
                List<Contact> contactsMapValue = contactsMap.get(contact.getName());
                if (contactsMapValue == null) {
                    contactsMapValue = new ArrayList<>();
                    contactsMapValue.add(contact);
                    contactsMap.put(contact.getName(), contactsMapValue);
                } else {
                    contactsMapValue.add(contact);
                }
            } else {
                List<Contact> contactsMapValue = new ArrayList<>();
                contactsMapValue.add(contact);
                contactsMap.put(contact.getName(), contactsMapValue);
            }
        }


        // merge contacts by field Name in map and replace into contacts
        List<Contact> mergedContacts = new ArrayList<>();
        int mergedContactsCounter = 0;
        int mergedContactsSizeCounter = 0;
        for (Map.Entry<String, List<Contact>> entry : contactsMap.entrySet()) {
            List<Contact> mapValue = entry.getValue();
            if (mapValue != null && !mapValue.isEmpty()) {
                if (mapValue.size() > 1) {
                    mergedContactsCounter += mapValue.size();
                    mergedContactsSizeCounter++;
                    Contact mergedContact = mergeByName(mapValue);
                    mergedContacts.add(mergedContact);
                } else {
                    mergedContacts.add(mapValue.get(0));
                }
            }
        }
        // Clearing and re-adding keeps the caller's list object, so any holder of that reference
        // sees the merged contents.
        contacts.clear();
        contacts.addAll(mergedContacts);
        if (mergedContactsCounter == 0) {
            return false;
        }
        // Reports how many source contacts were consumed and, after the localized text, how many
        // merged contacts they became.
        if (message != null) {
            message.append("<font color='#ff2d55'>").append(mergedContactsCounter).append("</font>").append(" ")
                    .append(resources.getString(R.string.contacts_merged_name_message)).append(" ").append("<font color='#49da83'>").append(mergedContactsSizeCounter)
                    .append("</font>").append("<br>");
        }
        return true;
    }

    /**
     * Builds a new Contact from a same-name group. The id and NAME come from the first element and
     * the photo from the first element that has one. Every other FieldType gets the distinct
     * non-empty values of all elements, each placed in the slot getAvailableFieldOfType returns.
     * Returns null for a null or empty list, and the element itself, not a copy, for a one-element
     * list. Values come out of a HashSet, so which ones fill limited slots does not follow input
     * order.
     */
    public Contact mergeByName(List<Contact> contacts) {
        if (contacts == null || contacts.isEmpty()) {
            return null;
        }
        // the only one contact in list, do nothing
        if (contacts.size() == 1) {
            return contacts.get(0);
        }
        // set merged contact from the first one contact id from the list
        Contact mergedContact = new Contact();
        mergedContact.setId(contacts.get(0).getId());

        // Set merged contact Name field from first one value from the list
        String name = contacts.get(0).getName();
        mergedContact.addField(Field.NAME.id, new ContactField(name));
        // Choose the first one photo and set
        setPhotos(mergedContact, contacts);

        // merge all fields of each type altogether
        for (FieldType fieldType : FieldType.values()) {
            // Skipped because NAME was already filled from the first contact.
            if (fieldType == FieldType.NAME) continue;
            Set<ContactField> contactFields = getCombinedFieldsOfType(fieldType, contacts);
            for (ContactField contactField : contactFields) {
                // Each distinct value takes the slot id that getAvailableFieldOfType gives for its
                // type; a value with no free slot left is left out.
                if (mergedContact.getAvailableFieldOfType(fieldType.id) == null) continue;
                mergedContact.addField(mergedContact.getAvailableFieldOfType(fieldType.id).id, contactField);
            }
            // updateCallDates receives the whole source group and runs once, right after the PHONE
            // values have been placed.
            if (fieldType.isPhoneType()) {
                mergedContact.updateCallDates(contacts);
            }
        }
        return mergedContact;
    }

    /**
     * Groups contacts greedily in input order: each contact is tested against the groups built so
     * far with contactsHaveSamePhone and joins the first match, otherwise it starts a new group.
     * The list is refilled in the order the groups were created. Contacts without phones never
     * match, so each stays alone. Example: X(p1), Y(p2), Z(p1,p2) give groups [X,Z] and [Y],
     * counters 2 and 1, and a return of true.
     */
    public boolean mergeByPhoneContacts(List<Contact> contacts, StringBuilder message) {
        // add contacts to the list group by phones, if some contact's phone contains in mapValue list of contacts, add it to the one list
        List<List<Contact>> mapValue = new ArrayList<>();
        for (Contact contact : contacts) {
            boolean addedToSomeListWithPhoneEquals = false;
            // iterate over map values, first iteration mapValue is empty
            for (int i = 0; i < mapValue.size(); i++) {
                List<Contact> contacts2 = mapValue.get(i);
                boolean containsSameContact = contactsHaveSamePhone(contact, contacts2);
                if (containsSameContact) {
                    // A contact joins only the first group it shares a phone with.
                    contacts2.add(contact);
                    addedToSomeListWithPhoneEquals = true;
                    break;
                }
            }
            if (!addedToSomeListWithPhoneEquals) {
                List<Contact> newList = new ArrayList<>();
                newList.add(contact);
                mapValue.add(newList);
            }
        }

        // merge contacts by field Phone in mapValue and replace into contacts
        List<Contact> mergedContacts = new ArrayList<>();
        int mergedContactsCounter = 0;
        int mergedContactsSizeCounter = 0;

        for (int i = 0; i < mapValue.size(); i++) {
            List<Contact> l = mapValue.get(i);
            if (l != null && !l.isEmpty()) {
                if (l.size() > 1) {
                    mergedContactsCounter += l.size();
                    mergedContactsSizeCounter++;
                    Contact mergedContact = mergeByPhone(l);
                    mergedContacts.add(mergedContact);
                } else {
                    mergedContacts.add(l.get(0));
                }
            }
        }
        contacts.clear();
        contacts.addAll(mergedContacts);
        if (mergedContactsCounter == 0) {
            return false;
        }
        if (message != null) {
            message.append("<font color='#ff2d55'>").append(mergedContactsCounter).append("</font>").append(" ").append(resources.getString(R.string.contacts_merged_phone_message)).append(" ")
                    .append("<font color='#49da83'>").append(mergedContactsSizeCounter).append("</font>").append("<br>");
        }
        return true;
    }


    /**
     * Returns true if phones of the contact contain in the list of contacts, false otherwise
     */
    public boolean contactsHaveSamePhone(Contact contact, List<Contact> contacts) {
        // Collects the contact's non-empty phone values into a set, then returns true as soon as
        // any list member has a phone field with an identical string. Matching is exact, so the
        // same number written with spaces or another prefix does not match. No phones on the
        // contact, or an empty list, gives false.
        Set<String> contactPhones = new HashSet<>();
        for (Map.Entry<Integer, ContactField> entry : contact.getFieldsEntrySet()) {
            Field field = Field.getFieldById(entry.getKey());
            if (field == null) {
                // unknown field id
                continue;
            }
            ContactField contactField = entry.getValue();
            String value = contactField.getValue();
            if (field.type.isPhoneType() && value != null && !value.isEmpty()) {
                contactPhones.add(value);
            }
        }

        Iterator<Contact> contactsIterator3 = contacts.iterator();
        while (contactsIterator3.hasNext()) {
            Contact contact3 = contactsIterator3.next();
            for (Map.Entry<Integer, ContactField> entry : contact3.getFieldsEntrySet()) {
                Field field = Field.getFieldById(entry.getKey());
                if (field == null) {
                    // unknown field id
                    continue;
                }
                ContactField contactField = entry.getValue();
                String value = contactField.getValue();
                if (value == null || value.isEmpty()) {
                    continue;
                }
                if (field.type.isPhoneType() && contactPhones.contains(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same pooling as mergeByName, but NAME is pooled like every other type. The merged
     * name is therefore taken from the group's distinct names in HashSet order rather than from
     * the first contact, and an empty-string name is added when no member has one. Returns null
     * for null or empty input and the sole element for a one-element list.
     */
    public Contact mergeByPhone(List<Contact> contacts) {
        if (contacts == null || contacts.isEmpty()) {
            return null;
        }
        // the only one contact in list, do nothing
        if (contacts.size() == 1) {
            return contacts.get(0);
        }

        // set merged contact from the first one contact id from the list
        Contact mergedContact = new Contact();
        mergedContact.setId(contacts.get(0).getId());

        setPhotos(mergedContact, contacts);

        // merge all fields of each type altogether
        for (FieldType fieldType : FieldType.values()) {
            Set<ContactField> contactFields = getCombinedFieldsOfType(fieldType, contacts);
            if (contactFields.isEmpty() && fieldType == FieldType.NAME) {
                // merged contact always should have name
                contactFields.add(new ContactField(""));
            }
            for (ContactField contactField : contactFields) {
                // A value with no free slot of its type left is left out.
                if (mergedContact.getAvailableFieldOfType(fieldType.id) == null) continue;
                mergedContact.addField(mergedContact.getAvailableFieldOfType(fieldType.id).id, contactField);
            }
            if (fieldType.isPhoneType()) {
                mergedContact.updateCallDates(contacts);
            }
        }
        return mergedContact;
    }

    /**
     * Starts the accumulation from a fresh empty set.
     */
    private Set<ContactField> getCombinedFieldsOfType(FieldType fieldType, List<Contact> contacts) {
        Set<ContactField> nonEqualContactFields = new HashSet<>();
        return getCombinedFieldsOfType(fieldType, contacts, nonEqualContactFields);
    }

    /**
     * Adds every ContactField of the given type whose value is non-null and non-empty, taken from
     * all contacts, to nonEqualContactFields, and returns that same set. Unknown field ids are
     * skipped. Deduplication is by value through addIfNotExists, so the first ContactField seen
     * for a value is the one kept. Values already in a pre-filled set block later duplicates.
     */
    public Set<ContactField> getCombinedFieldsOfType(FieldType fieldType, List<Contact> contacts, Set<ContactField> nonEqualContactFields) {
        Iterator<Contact> contactIterator = contacts.iterator();
        while (contactIterator.hasNext()) {
            Contact currentContact = contactIterator.next();
            for (Map.Entry<Integer, ContactField> currentContactEntry : currentContact.getFieldsEntrySet()) {
                Field currentContactField = Field.getFieldById(currentContactEntry.getKey());
                if (currentContactField == null) {
                    // unknown field id
                    continue;
                }
                ContactField currentContactContactField = currentContactEntry.getValue();
                if (currentContactField.type == fieldType && currentContactContactField != null && currentContactContactField.getValue() != null && !currentContactContactField.getValue().isEmpty()) {
                    addIfNotExists(nonEqualContactFields, currentContactContactField, fieldType);
                }
            }
        }
        return nonEqualContactFields;
    }

    /**
     * Scans linearly because equality here is by getValue() text, plus getSocialProfile() compared
     * with == for social profiles, rather than by ContactField.equals. Example: two SOCIAL_PROFILE
     * fields with equal text but different profiles are both kept, while two PHONE fields with
     * equal text keep only the first.
     */
    private void addIfNotExists(Set<ContactField> nonEqualContacts, ContactField contactField, FieldType fieldType) {
        boolean exists = false;
        Iterator<ContactField> nonEqualContactsIterator = nonEqualContacts.iterator();
        while (nonEqualContactsIterator.hasNext()) {
            ContactField existingContactField = nonEqualContactsIterator.next();
            if (!fieldType.isSocialProfile()) {
                if (existingContactField.getValue().equals(contactField.getValue())) {
                    exists = true;
                    break;
                }
            } else {
                if (existingContactField.getValue().equals(contactField.getValue()) && existingContactField.getSocialProfile() == contactField.getSocialProfile()) {
                    exists = true;
                    break;
                }
            }
        }
        if (!exists) {
            nonEqualContacts.add(contactField);
        }
    }


    /**
     * Copies the full photo URI of the first contact that has one, and that same contact's
     * thumbnail only if it is non-null. A thumbnail on any other contact is never used, and with
     * no full photo anywhere neither URI is set here.
     */
    private void setPhotos(Contact mergedContact, List<Contact> contacts) {
        if (contacts == null || contacts.isEmpty()) {
            return;
        }
        for (Contact contact : contacts) {
            if (contact.getFullPhotoURI() != null) {
                mergedContact.setFullPhotoURI(contact.getFullPhotoURI());
                if (contact.getThumbnailPhotoURI() != null) {
                    mergedContact.setThumbnailPhotoURI(contact.getThumbnailPhotoURI());
                }
                break;
            }
        }
    }

}
