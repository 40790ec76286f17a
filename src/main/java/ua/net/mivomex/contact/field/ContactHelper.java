/*
 * Static helpers for contacts: string keys, reserved negative ids for the user's own info cards
 * with their lookup keys, id allocation over a contact list, and a plain text dump of a contact
 * built from resource labels.
 */
package ua.net.mivomex.contact.field;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

public class ContactHelper {
    public static final String CONTACTS_KEY = "Contacts";
    public static final String CONTACT_ID_KEY = "Contact id";
    public static final String NOTES_KEY = "Notes";
    public static final String SELECTED_PROFILE_KEY = "Selected profile id";
    public static final String PHONE_KEY = "Phone key";
    public static final String PHONE_OWNER_KEY = "Phone owner key";
    public static final String MESSAGE_TOKEN_KEY = "Message token key";
    public static final String MESSAGE_NICKNAME_KEY = "Message nickname key";

    /**
     * The reserved ids are negative, so they never collide with ids from getFirstAvailableId and
     * getAvailableIds, which start at 1.
     */
    public static final int MY_INFO_FULL_CONTACT_ID = -7;
    public static final int MY_INFO_WORK_CONTACT_ID = -8;
    public static final int MY_INFO_FRIENDS_CONTACT_ID = -9;
    public static final int MY_INFO_SPECIAL_CONTACT_ID = -10;

    /**
     * Returns the smallest id from 1 upward that no contact uses; ids {1, 2, 4} give 3. Each step
     * rescans the whole list, so the cost grows with the square of the list size.
     */
    public static int getFirstAvailableId(List<Contact> contacts) {
        int id = 1;

        // Looking for first-come id which is not in contacts

        while (containsId(id, contacts)) {
            id++;
        }

        return id;
    }

    /**
     * Collects the first idsCount unused ids in ascending order. Ids {1, 3} with a count of 2 give
     * [2, 4], and a count of zero or less gives an empty list.
     */
    public static List<Integer> getAvailableIds(int idsCount, List<Contact> contacts) {
        List<Integer> availableIds = new ArrayList<>();
        int id = 1;

        // Looking for first-come ids which are not in contacts

        while (availableIds.size() < idsCount) {
            if(!containsId(id, contacts)) {
                availableIds.add(id);
            }
            id++;
        }

        return availableIds;
    }

    public static String contactToString(Contact contact, Resources resources) {
        StringBuilder sb = new StringBuilder();
        for (Field field : Field.values()) {
            if (contact.containsField(field.id)) {
                // Social profile fields are labelled by their profile's name, so each of them must
                // hold a non-null SocialProfile here. Other fields use the type label, plus the
                // field number when it is above 1, as in 'label 2: value'.
                if(field.type.isSocialProfile()) {
                    sb.append(contact.getField(field.id).getSocialProfile().name);
                }
                else {
                    sb.append(resources.getString(field.type.labelId));
                    if (field.number > 1) {
                        sb.append(" ");
                        sb.append(field.number);
                    }
                }
                sb.append(": ");
                sb.append(contact.getField(field.id).getValue());
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    private static boolean containsId(int id, List<Contact> contacts) {
        for (Contact contact : contacts) {
            if(contact.getId() == id) return true;
        }
        return false;
    }

    private static final String MY_INFO_KEY = "My info";
    private static final String MY_INFO_WORK_KEY = "My work info";
    private static final String MY_INFO_FRIENDS_KEY = "My friends info";
    private static final String MY_INFO_SPECIAL_KEY = "My special info";

    /**
     * Maps each reserved id to its key. Any other id, including ordinary contact ids, yields null.
     */
    public static String getKeyByMyInfoId(int contactId) {
        if (ContactHelper.MY_INFO_FULL_CONTACT_ID == contactId) {
            return ContactHelper.MY_INFO_KEY;
        } else if (ContactHelper.MY_INFO_WORK_CONTACT_ID == contactId) {
            return ContactHelper.MY_INFO_WORK_KEY;
        } else if (ContactHelper.MY_INFO_FRIENDS_CONTACT_ID == contactId) {
            return ContactHelper.MY_INFO_FRIENDS_KEY;
        } else if (ContactHelper.MY_INFO_SPECIAL_CONTACT_ID == contactId) {
            return ContactHelper.MY_INFO_SPECIAL_KEY;
        }
        return null;
    }

    public static boolean isMyInfoContact(int contactId) {
        return contactId == ContactHelper.MY_INFO_FULL_CONTACT_ID
                || contactId == ContactHelper.MY_INFO_WORK_CONTACT_ID
                || contactId == ContactHelper.MY_INFO_FRIENDS_CONTACT_ID
                || contactId == ContactHelper.MY_INFO_SPECIAL_CONTACT_ID;
    }


}
