/*
 * Callback that receives the list of contacts produced by an import.
 */
package ua.net.mivomex.contact.loader;

import java.util.List;

import ua.net.mivomex.contact.field.Contact;

public interface ContactsImportedCallback {
    void onContactsImported(List<Contact> importedContacts);
}
