/*
 * Receives the note built from the dialog's title and text fields on OK.
 */
package ua.net.mivomex.contact.dialog;

import ua.net.mivomex.contact.field.Note;

public interface EditNoteCallback {
    void onEditNoteFinish(Note note);
}
