/*
 * Edits the saved notes list with the same flow as the "my info" screen: load, add through a
 * dialog, swipe to delete in edit mode, then save or cancel. Every change rebuilds mAdapter
 * through refreshNotesDisplay, and handlers reach the list through mAdapter.getNotes() when they
 * fire. A launch whose extras set ADD_NOTE_KEY to true opens the new-note dialog at once. That
 * happens after the list and handlers exist, so the callback has an adapter to append to.
 */
package ua.net.mivomex.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ua.net.mivomex.contact.dialog.EditNoteCallback;
import ua.net.mivomex.contact.dialog.EditNoteDialog;
import ua.net.mivomex.contact.field.Note;
import ua.net.mivomex.contact.field.SwipeToDeleteCallback;
import ua.net.mivomex.contact.persistance.PersistenceManager;

public class EditMyNotesActivity extends AppCompatActivity {

    /**
     * Key of a boolean extra; when it is true, the new-note dialog opens as soon as the screen
     * starts.
     */
    public static final String ADD_NOTE_KEY = "Add note key";

    private RecyclerView recyclerView;
    private RecyclerNotesAdapter mAdapter;
    private PersistenceManager persistenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_my_notes);
        overridePendingTransition(0, 0);

        persistenceManager = new PersistenceManager(this);

        recyclerView = findViewById(R.id.notesRecyclerView);

        refreshNotesDisplay(persistenceManager.getSavedNotes());

        addSwipeHandler();

        addAddNoteButtonHandler();

        addCancelButtonHandler();

        addSaveButtonHandler();

        // Checked after refreshNotesDisplay, so mAdapter is already set when the dialog's callback
        // runs.
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean(ADD_NOTE_KEY, false)) {
            // Passing null instead of an existing note makes this the new-note path.
            EditNoteDialog editNoteDialog = new EditNoteDialog(this, null,
                new EditNoteCallback() {
                    @Override
                    public void onEditNoteFinish(Note newNote) {
                        // Appends to the current adapter's list in place, then rebuilds the
                        // adapter around that same list.
                        mAdapter.getNotes().add(newNote);
                        refreshNotesDisplay(mAdapter.getNotes());
                    }
                });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void addSwipeHandler() {
        SwipeToDeleteCallback callback = new SwipeToDeleteCallback(this) {
            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                int position = viewHolder.getAdapterPosition();
                // The position is read at swipe time and removed from the current adapter.
                mAdapter.removeItem(position);
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                // Swiping works only while the current adapter reports edit mode.
                return mAdapter.isEditMode();
            }
        };

        //noinspection ConstantConditions
        new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);
    }

    private void addAddNoteButtonHandler() {
        ImageButton addNewNoteButton = findViewById(R.id.addNoteButton);
        addNewNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditNoteDialog editNoteDialog = new EditNoteDialog(EditMyNotesActivity.this,
                    null, new EditNoteCallback() {
                    @Override
                    public void onEditNoteFinish(Note newNote) {
                        mAdapter.getNotes().add(newNote);
                        refreshNotesDisplay(mAdapter.getNotes());
                    }
                });
            }
        });
    }

    private void addCancelButtonHandler() {
        Button cancelButton = findViewById(R.id.cancelButton);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void addSaveButtonHandler() {
        Button saveButton = findViewById(R.id.saveButton);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only write on this screen: the current adapter's notes are saved, then the
                // screen closes.
                persistenceManager.saveNotes(mAdapter.getNotes());
                onBackPressed();
            }
        });
    }

    private void refreshNotesDisplay(List<Note> notes) {
        // Each rebuild creates a new adapter. The callback recurses here, so adapter-reported
        // changes are redrawn from the updated list.
        mAdapter = new RecyclerNotesAdapter(notes, this, true, new NotesChangedCallback() {
            @Override
            public void onNotesChanged(List<Note> updatedNotes) {
                refreshNotesDisplay(updatedNotes);
            }
        });
        recyclerView.setAdapter(mAdapter);
    }
}
