/*
 * Receives a contact after it has been changed, so the caller can redisplay it.
 */
package ua.net.mivomex.contact;

import ua.net.mivomex.contact.field.Contact;

public interface ContactChangedCallback {
    void onContactChanged(Contact newContact);
}
