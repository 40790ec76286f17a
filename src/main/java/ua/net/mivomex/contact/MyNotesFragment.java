/*
 * Shows the user's saved notes as a list, as the page with navigation id 4 in MainActivity.
 * onCreateView builds the view, loads the notes through updateData, and prepares a popup menu
 * opened by the menu button. The menu offers editing the notes in EditMyNotesActivity or, after
 * confirmation, deleting all of them. The main navigation button opens the same activity in add
 * mode, and MainActivity calls updateData on resume so changes made there appear here.
 */
package ua.net.mivomex.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ua.net.mivomex.contact.dialog.AnswerCallback;
import ua.net.mivomex.contact.dialog.AreYouSureDialog;
import ua.net.mivomex.contact.field.Note;
import ua.net.mivomex.contact.persistance.PersistenceManager;

public class MyNotesFragment extends BaseFragment {

    private View fragmentView;
    private PopupWindow menuPopup;
    private PersistenceManager persistenceManager;
    private RecyclerView recyclerView;

    @Override
    public int getNavigationId() {
        return MainActivity.MY_NOTES_FRAGMENT_ID;
    }

    @Override
    public int getNavigationMainButtonIcon() {
        return R.drawable.ic_nav_add;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // persistenceManager and recyclerView are set before updateData, which uses both.
        fragmentView = inflater.inflate(R.layout.fragment_my_notes, container, false);

        persistenceManager = new PersistenceManager(getActivity());
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.notesRecyclerView);

        updateData();
        setPopUpWindow();
        addMenuButtonHandler();

        return fragmentView;
    }

    @Override
    public void updateData() {
        // Skips the refresh when the fragment is not attached to an activity.
        if (getActivity() == null) {
            return;
        }

        refreshNotesDisplay(persistenceManager.getSavedNotes());
    }

    @Override
    public void handleMainButtonClick() {
        Intent intent = new Intent(getActivity(), EditMyNotesActivity.class);
        // The extra set to true starts the editor in add mode; the menu's edit entry opens it
        // without the extra.
        intent.putExtra("Add note key", true);
        startActivity(intent);
    }

    private void setPopUpWindow() {
        View view = getLayoutInflater().inflate(R.layout.my_notes_menu_dialog, null);

        final ConstraintLayout view_edit = view.findViewById(R.id.editNotes);
        view_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopup.dismiss();

                Intent intent = new Intent(getActivity(), EditMyNotesActivity.class);
                startActivity(intent);
            }
        });

        final ConstraintLayout view_delete = view.findViewById(R.id.deleteNotes);
        view_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopup.dismiss();

                String msg = getResources().getString(R.string.notes_will_be_deleted);
                new AreYouSureDialog(getActivity(), msg, new AnswerCallback() {
                    @Override
                    public void onAnswer(boolean answer) {
                        if (answer) {
                            // Clearing saves an empty list and shows it at once, without
                            // reloading.
                            persistenceManager.saveNotes(new ArrayList<Note>());
                            refreshNotesDisplay(new ArrayList<Note>());
                        }
                    }
                });
            }
        });

        // Focusable, so it takes input and is dismissed by a touch outside; each menu action also
        // dismisses it first.
        menuPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    private void addMenuButtonHandler() {
        ImageButton menuButton = fragmentView.findViewById(R.id.menuButton);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopup.showAsDropDown(v, 0, 0);
            }
        });
    }

    /**
     * A new adapter is built for every refresh instead of updating the old one.
     */
    public void refreshNotesDisplay(List<Note> notes) {
        RecyclerNotesAdapter mAdapter = new RecyclerNotesAdapter(notes, getActivity(), false, null);
        recyclerView.setAdapter(mAdapter);
    }
}
