/*
 * Shows a dialog to write or change a note's title and text, and returns a new Note built from
 * both fields on OK. The inputs are pre-filled from the given note, which may be null. The title
 * field gets focus when there is no title, and the text field takes focus when there is text; the
 * text wins when both apply. The dialog keeps the default cancelable setting, so closing it with
 * back skips the callback.
 */
package ua.net.mivomex.contact.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import ua.net.mivomex.contact.R;
import ua.net.mivomex.contact.field.Note;

/**
 * A dialog window class that helps to edit the note.
 * When the positive button is clicked, callback's onEditNoteFinish() called with the passed result.
 */
public class EditNoteDialog {

    private View dialogView;

    public EditNoteDialog(final Activity activity, Note note, final EditNoteCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme);
        builder.setTitle(activity.getResources().getString(R.string.note));

        LayoutInflater dialogInflater = activity.getLayoutInflater();
        dialogView = dialogInflater.inflate(R.layout.edit_note_dialog, null);
        builder.setView(dialogView);

        final EditText titleEditText = (EditText) dialogView.findViewById(R.id.titleEditText);
        // A note with no title, or no note at all, leaves the title empty and focused. The
        // keyboard is requested 200 ms later, after the dialog is showing.
        if (note != null && note.getTitle() != null) {
            titleEditText.setText(note.getTitle());
        } else {
            titleEditText.requestFocus();
            titleEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(titleEditText, 0);
                }
            }, 200);
        }

        // Runs after the title branch, so when the note has text its field ends up focused even if
        // the title field asked first.
        if (note != null && note.getText() != null) {
            final EditText noteEditText = (EditText) dialogView.findViewById(R.id.noteEditText);
            noteEditText.setText(note.getText());
            noteEditText.requestFocus();
            noteEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(noteEditText, 0);
                }
            }, 200);
        }

        builder.setNegativeButton(activity.getResources().getString(R.string.cancel), new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(activity.getResources().getString(R.string.ok), new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EditText editText = (EditText) dialogView.findViewById(R.id.titleEditText);
                        String title = editText.getText().toString();

                        editText = (EditText) dialogView.findViewById(R.id.noteEditText);
                        String noteText = editText.getText().toString();

                        // The dialog is dismissed before the callback. The Note is built from
                        // whatever the fields hold, so both strings may be empty but never null.
                        dialog.dismiss();
                        callback.onEditNoteFinish(new Note(title, noteText));
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
