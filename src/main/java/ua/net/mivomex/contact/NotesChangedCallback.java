package ua.net.mivomex.contact;

import java.util.List;

import ua.net.mivomex.contact.field.Note;

/**
 * Callback notified when the list of notes changes.
 */
public interface NotesChangedCallback {
    /**
     * Receives the list of notes as it is after the change.
     */
    void onNotesChanged(List<Note> notes);
}
