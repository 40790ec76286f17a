/*
 * Stores the app's local data in the default SharedPreferences: profile records as Gson JSON, the
 * selected profile id, the start page, first-use flags, and contacts and notes as JSON lists. Each
 * change reads the whole list, edits it in memory and writes it back with apply(), so writes are
 * asynchronous and the last writer wins. Profile and contact reads first parse the current Contact
 * format and, if Gson throws, reparse as OldContact and convert. PhotoManager manages the image
 * files that belong to contacts.
 */
package ua.net.mivomex.contact.persistance;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ua.net.mivomex.contact.ContactsFragment;
import ua.net.mivomex.contact.MainActivity;
import ua.net.mivomex.contact.MyProfileFragment;
import ua.net.mivomex.contact.field.Contact;
import ua.net.mivomex.contact.field.ContactField;
import ua.net.mivomex.contact.field.ContactHelper;
import ua.net.mivomex.contact.field.Field;
import ua.net.mivomex.contact.field.Note;
import ua.net.mivomex.contact.field.OldContact;
import ua.net.mivomex.contact.photo.PhotoManager;

public class PersistenceManager {

    private SharedPreferences sharedPreferences;
    private Gson gson;
    /**
     * Built from the same activity and used by removeContact to delete a contact's photo file; the
     * photo-saving addContact overload uses the PhotoManager passed to it instead.
     */
    private PhotoManager photoManager;

    public PersistenceManager(Activity activity) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        gson = new Gson();
        photoManager = new PhotoManager(activity);
    }

    /* ==================================
     Methods to store/retrieve local user's information
    ======================================== */

    // Return an user's information
    public Contact getMyInfo(int id) {
        // Each profile id maps to its own preference key through ContactHelper, so several
        // profiles can be stored side by side.
        String key = ContactHelper.getKeyByMyInfoId(id);
        String myInfo = sharedPreferences.getString(key, null);
        if (myInfo != null) {
            // The converted OldContact is returned but not written back, so conversion repeats on
            // every read until saveMyInfo stores the new format.
            try {
                Type type = new TypeToken<Contact>(){}.getType();
                return gson.fromJson(myInfo, type);
            } catch (Exception e){
                Type type = new TypeToken<OldContact>(){}.getType();
                OldContact oldContact = gson.fromJson(myInfo, type);
                return oldContact.mapToContact();
            }
        } else {
            // When no record exists, a profile holding only an empty NAME field is created and
            // saved at once, so later reads for this id find stored data.
            Map<Integer, ContactField> record = new HashMap<>();
            record.put(Field.NAME.id, new ContactField(""));
            Contact contact = new Contact(id, record);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, gson.toJson(contact));
            editor.apply();
            return contact;
        }
    }

    // Save an user's information
    public void saveMyInfo(Contact contact) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ContactHelper.getKeyByMyInfoId(contact.getId()), gson.toJson(contact));
        editor.apply();
    }

    /* ==================================
     Methods to store/retrieve local user's information id
    ======================================== */

    public Integer getProfileId() {
        // A stored 0 counts as no selection, so both a missing key and 0 return null; callers must
        // not use 0 as a real profile id.
        if (sharedPreferences.contains("Selected profile id")) {
            int myInfoId = sharedPreferences.getInt("Selected profile id", 0);
            if (myInfoId != 0) {
                return myInfoId;
            }
        }
        return null;
    }

    public void saveProfileId(int selectedProfileId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Selected profile id", selectedProfileId);
        editor.apply();
    }

    /* ==================================
     Methods to store/retrieve section that should be opened
     after app start up
    ======================================== */

    public Integer getDefaultPage() {
        if (sharedPreferences.contains("Default page")) {
            // Both branches yield CONTACT_FRAGMENT_ID when nothing was saved; the contains check
            // does not change the result.
            return sharedPreferences.getInt("Default page", MainActivity.CONTACT_FRAGMENT_ID);
        } else {
            return MainActivity.CONTACT_FRAGMENT_ID;
        }
    }

    public void saveDefaultPage(int defaultPage) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Default page", defaultPage);
        editor.apply();
    }

    /* =========================================================
     Methods to manage first time use of My Profile tab
    ============================================================== */

    public Boolean isMyProfileFirstTime() {
        // Only the presence of the key matters, not its value: once setMyProfileFirstTimeFalse has
        // run, this returns false for good.
        return !sharedPreferences.contains(MyProfileFragment.MY_PROFILE_FIRST_TIME);
    }

    public void setMyProfileFirstTimeFalse() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(MyProfileFragment.MY_PROFILE_FIRST_TIME, false);
        editor.apply();
    }

    /* =========================================================
     Methods to manage first time use of Contacts tab
    ============================================================== */

    public Boolean isContactsFirstTime() {
        // Same presence-based flag as the My Profile one, but under the Contacts fragment's key.
        return !sharedPreferences.contains(ContactsFragment.CONTACTS_FIRST_TIME);
    }

    public void setContactsFirstTimeFalse() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(ContactsFragment.CONTACTS_FIRST_TIME, false);
        editor.apply();
    }

    /* ===================================
     Methods to store/retrieve contacts
    ====================================== */

    public List<Contact> getSavedContacts() {
        // A missing key yields an empty mutable ArrayList, so callers such as addContacts can
        // append to it; a parsed list is sorted by Contact's natural ordering.
        String contacts = sharedPreferences.getString("Contacts", null);
        if (contacts != null) {
            try {
                Type type = new TypeToken<List<Contact>>() {}.getType();
                List<Contact> contactList = gson.fromJson(contacts, type);
                Collections.sort(contactList);
                return contactList;
            } catch (Exception e) {
                // Fallback for data saved in the older format: every entry is converted with
                // mapToContact and then sorted the same way, but the result is not persisted here.
                Type type = new TypeToken<List<OldContact>>(){}.getType();
                List<OldContact> oldContacts = gson.fromJson(contacts, type);
                List<Contact> contactList = new ArrayList<>();
                for (OldContact oldContact : oldContacts) {
                    contactList.add(oldContact.mapToContact());
                }
                Collections.sort(contactList);
                return contactList;
            }
        } else {
            return new ArrayList<>();
        }
    }

    public void saveContacts(List<Contact> contacts) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Contacts", gson.toJson(contacts));
        editor.apply();
    }

    /* ===================================
     Methods to store/retrieve notes
    ====================================== */

    public List<Note> getSavedNotes() {
        String notes = sharedPreferences.getString("Notes", null);
        // Notes have no older-format fallback, unlike contacts; a stored list is returned sorted
        // by Note's ordering.
        if (notes != null) {
            Type type = new TypeToken<List<Note>>() {}.getType();
            List<Note> noteList = gson.fromJson(notes, type);
            Collections.sort(noteList);
            return noteList;
        }
        return new ArrayList<>();
    }

    public void saveNotes(List<Note> notes) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Notes", gson.toJson(notes));
        editor.apply();
    }

    /* ===================================
     Methods to manage contacts lifecycle
    ====================================== */

    public void addContacts(List<Contact> contacts) {
        // Ids are assigned to the passed list in place, in order, from getAvailableIds, which is
        // computed against the saved contacts. If fewer ids come back than contacts were passed,
        // the remaining contacts keep their existing ids. The whole combined list is then written
        // back.
        List<Contact> savedContacts = getSavedContacts();
        List<Integer> availableIds =
                ContactHelper.getAvailableIds(contacts.size(), savedContacts);
        for (int i = 0; i < availableIds.size(); i++) {
            contacts.get(i).setId(availableIds.get(i));
        }
        savedContacts.addAll(contacts);
        saveContacts(savedContacts);
    }

    public Contact getContactInfo(int contactId) {
        List<Contact> contacts = getSavedContacts();
        if (contacts == null) {
            return null;
        }
        // Linear search by id that returns the first match, or null when no saved contact has that
        // id.
        for (Contact contact : contacts) {
            if (contact.getId() == contactId) {
                return contact;
            }
        }
        return null;
    }

    public void updateContactInfo(Contact contact) {
        List<Contact> contactList = getSavedContacts();
        // Every entry with a matching id is replaced; if none matches, the list is rewritten
        // unchanged and the contact is not added.
        for (int i = 0; i < contactList.size(); i++) {
            if (contactList.get(i).getId() == contact.getId()) {
                contactList.set(i, contact);
            }
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Contacts", gson.toJson(contactList));
        editor.apply();
    }

    public void addContact(Contact contact) {
        List<Contact> savedContacts = getSavedContacts();
        // The id is taken from the list as it was before appending, so the new contact gets the
        // first id that ContactHelper considers free.
        int id = ContactHelper.getFirstAvailableId(savedContacts);
        contact.setId(id);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        savedContacts.add(contact);
        editor.putString("Contacts", gson.toJson(savedContacts));
        editor.apply();
    }

    public void addContact(Contact collectedContact,
                           Drawable drawable, PhotoManager photoManager) {
        List<Contact> savedContacts = getSavedContacts();
        int id = ContactHelper.getFirstAvailableId(savedContacts);
        collectedContact.setId(id);
        // The id must be set first because the image is saved under it. Only a BitmapDrawable
        // produces a saved photo and URI; any other drawable, or null, leaves the photo URI
        // untouched.
        if (drawable instanceof BitmapDrawable) {
            collectedContact.setFullPhotoURI(photoManager.saveImage(collectedContact.getId(),
                    ((BitmapDrawable) drawable).getBitmap(), null));
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        savedContacts.add(collectedContact);
        editor.putString("Contacts", gson.toJson(savedContacts));
        editor.apply();
    }

    public void removeContact(int contactId) {
        List<Contact> savedContacts = getSavedContacts();
        // The Iterator's remove avoids a ConcurrentModificationException while looping. The photo
        // file is deleted before the entry is dropped, and only the first contact with that id is
        // removed and saved. When no contact matches, nothing is written.
        for (Iterator<Contact> iterator = savedContacts.iterator(); iterator.hasNext(); ) {
            Contact contact = iterator.next();
            if (contact.getId() == contactId) {
                photoManager.deleteImage(contact.getFullPhotoURI());
                iterator.remove();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("Contacts", gson.toJson(savedContacts));
                editor.apply();
                return;
            }
        }
    }
}
