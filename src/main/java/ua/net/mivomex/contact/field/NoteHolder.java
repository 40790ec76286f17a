/*
 * RecyclerView row holder for a Note. The constructor finds the container, title and message views
 * once, and setNote records which Note the row shows so binding and click code can reach both.
 */
package ua.net.mivomex.contact.field;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ua.net.mivomex.contact.R;

public class NoteHolder extends RecyclerView.ViewHolder {

    /**
     * Null until setNote is called.
     */
    private Note note;

    private ConstraintLayout noteHolder;

    private TextView title;
    private TextView message;

    public NoteHolder(View itemView) {
        super(itemView);
        noteHolder = itemView.findViewById(R.id.noteHolder);

        title = itemView.findViewById(R.id.title);
        message = itemView.findViewById(R.id.message);
    }

    public Note getNote() {
        return note;
    }

    public void setNote(Note note) {
        this.note = note;
    }

    public ConstraintLayout getNoteHolder() {
        return noteHolder;
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getMessage() {
        return message;
    }

}
