/*
 * Shows notes that can be edited through a dialog or copied with a long press, depending on the
 * mode given at construction. The adapter works on the list it was given. Edits change the Note
 * objects in place, and removeItem removes from that same list. After each edit, the whole list is
 * passed to NotesChangedCallback. In view mode a long press copies the note text to the clipboard
 * and shows a toast.
 */
package ua.net.mivomex.contact;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ua.net.mivomex.contact.dialog.EditNoteCallback;
import ua.net.mivomex.contact.dialog.EditNoteDialog;
import ua.net.mivomex.contact.field.Note;
import ua.net.mivomex.contact.field.NoteHolder;

public class RecyclerNotesAdapter extends RecyclerView.Adapter<NoteHolder> {

    private Activity activity;
    private boolean editMode;
    /**
     * This is the caller's list, not a copy, so removals here and changes made by the caller
     * affect each other.
     */
    private List<Note> notes;
    private NotesChangedCallback callback;

    public RecyclerNotesAdapter(List<Note> notes, Activity activity, boolean editMode, NotesChangedCallback callback) {
        this.activity = activity;
        this.editMode = editMode;
        this.notes = notes;
        this.callback = callback;
    }

    @NonNull
    @Override
    public NoteHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_view, parent, false);
        return new NoteHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final NoteHolder holder, int position) {
        Note note = notes.get(position);
        // The holder keeps its note. The listeners read it from the holder when they fire, not
        // from a local captured at bind time.
        holder.setNote(note);
        holder.getTitle().setText(note.getTitle());
        holder.getMessage().setText(note.getText());

        if (editMode) {
            String titleHint = activity.getResources().getString(R.string.title);
            holder.getTitle().setHint(titleHint);
            holder.getTitle().setHintTextColor(ContextCompat.getColor(activity, R.color.colorLabel));

            String noteHint = activity.getResources().getString(R.string.note);
            holder.getMessage().setHint(noteHint);
            holder.getMessage().setHintTextColor(ContextCompat.getColor(activity, R.color.colorLabel));

            holder.getNoteHolder().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new EditNoteDialog(activity, holder.getNote(), new EditNoteCallback() {
                        @Override
                        public void onEditNoteFinish(Note note) {
                            // Title and text are copied into the existing Note instead of
                            // replacing it, so the list keeps the same object at that position. No
                            // notify call is made here.
                            holder.getNote().setTitle(note.getTitle());
                            holder.getNote().setText(note.getText());
                            // The callback gets the whole list, not only the edited note.
                            callback.onNotesChanged(RecyclerNotesAdapter.this.getNotes());
                        }
                    });
                }
            });
            holder.getNoteHolder().setBackground(ContextCompat.getDrawable(activity, R.drawable.bottom_active_line));
        } else {
            holder.getNoteHolder().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Only the note text is copied; the title is left out.
                    ClipData clip = ClipData.newPlainText("Note value", holder.getNote().getText());
                    clipboard.setPrimaryClip(clip);

                    String message = activity.getString(R.string.note_copied_to_clipboard);
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    return true;
                }
            });
            // View mode uses the plain bottom line, while edit mode uses the active-line drawable.
            holder.getNoteHolder().setBackground(ContextCompat.getDrawable(activity, R.drawable.bottom_line));
        }
    }

    public List<Note> getNotes() {
        return notes;
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Removes from the shared list, then notifies that the row is gone and that later rows
     * shifted. For example, removing position 1 of 4 leaves 3 notes and rebinds from position 1
     * onward.
     */
    public void removeItem(int position) {
        notes.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, notes.size());
    }
}
