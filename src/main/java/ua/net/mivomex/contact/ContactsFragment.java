/*
 * Shows the saved contacts in a list that a search box filters and a row of group buttons narrows
 * to one tag, with ALL selected by default. onCreateView must set persistenceManager and
 * recyclerView before updateData, which loads storage, highlights ALL and installs a new adapter
 * that the search listener then uses. A popup menu starts import from the phone, merge, export to
 * file, import from file, bulk delete and help. Actions needing a permission run at once when it
 * is held; otherwise they request it, and onRequestPermissionsResult resumes the matching action
 * on grant. exportContacts and importContacts take a Uri chosen elsewhere and report failure with
 * a toast.
 */
package ua.net.mivomex.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ua.net.mivomex.contact.dialog.AddContactDialog;
import ua.net.mivomex.contact.dialog.ContactsInfoDialog;
import ua.net.mivomex.contact.field.Contact;
import ua.net.mivomex.contact.field.Group;
import ua.net.mivomex.contact.loader.ExportFileManager;
import ua.net.mivomex.contact.persistance.PersistenceManager;
import ua.net.mivomex.contact.security.PermissionManager;

public class ContactsFragment extends BaseFragment {

    public static String CONTACTS_FIRST_TIME = "Contacts first time";

    private RecyclerContactsAdapter mAdapter;
    /**
     * The recoloring loops walk this list, so a group button missing from it keeps whatever color
     * it last had.
     */
    private List<Integer> groupButtons = Arrays.asList(
            R.id.allButton,
            R.id.workButton,
            R.id.familyButton,
            R.id.friendsButton,
            R.id.servicesButton);

    private View fragmentView;
    private PopupWindow menuPopup;
    private PersistenceManager persistenceManager;

    private RecyclerView recyclerView;
    /**
     * contacts is the full saved list; groupContacts is the list behind the group filter, and it
     * is the same list object when ALL is chosen.
     */
    private List<Contact> contacts;
    private List<Contact> groupContacts;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the returned view is attached by the fragment host.
        fragmentView = inflater.inflate(R.layout.fragment_contacts, container, false);
        persistenceManager = new PersistenceManager(getActivity());

        recyclerView = fragmentView.findViewById(R.id.contactsBookRecyclerView);
        // This also creates mAdapter, which the search listener below calls, so it has to run
        // before any query can be typed.
        updateData();

        SearchView searchView = fragmentView.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // The filter works on the current adapter, which after a group click holds only
                // that group's contacts. Returning false leaves the SearchView's default handling
                // in place.
                mAdapter.filter(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        // The flag is cleared right after the dialog is created, so the help dialog appears only
        // on the first view creation.
        if (persistenceManager.isContactsFirstTime()){
            new ContactsInfoDialog(getActivity());
            persistenceManager.setContactsFirstTimeFalse();
        }

        Button allButton = fragmentView.findViewById(R.id.allButton);
        allButton.setTextColor(getResources().getColor(R.color.colorAccent));

        // This has to run before the menu button handler is used, since that handler calls
        // showAsDropDown on menuPopup.
        setPopUpWindow();
        addFragmentClickHandler();
        addMenuButtonHandler();
        addGroupButtonsHandlers();

        return fragmentView;
    }

    @Override
    public void updateData(){
        // Without an attached activity there is no context for resources, so nothing is reloaded.
        if (getActivity() == null){
            return;
        }

        this.contacts = persistenceManager.getSavedContacts();
        // A null result from storage becomes an empty list, so the adapter and the group filtering
        // always get a list.
        if (this.contacts == null) {
            this.contacts = new ArrayList<>();
        }
        this.groupContacts = this.contacts;

        for (int buttonId : groupButtons) {
            Button button = fragmentView.findViewById(buttonId);
            int color = R.color.colorLabel;
            if (buttonId == Group.ALL.groupButtonId) {
                color = R.color.colorAccent;
            }
            button.setTextColor(getResources().getColor(color));
        }

        // A fresh adapter over the full list replaces any group or search narrowing, matching the
        // ALL highlight set just above.
        mAdapter = new RecyclerContactsAdapter(getActivity(), contacts);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void handleMainButtonClick() {
        new AddContactDialog(getActivity());
    }

    public void exportContacts(Activity activity, Uri uri) {
        if (uri == null) {
            return;
        }
        // The Uri arrives through the passed activity, so storage is reread with it and what is
        // exported is what is saved, not what the list currently shows.
        this.persistenceManager = new PersistenceManager(activity);
        this.contacts = persistenceManager.getSavedContacts();

        boolean success = ExportFileManager.exportContactsToFile(activity, this.contacts, uri);
        // Success is silent; only a failed write shows a toast.
        if (!success) {
            Toast.makeText(activity,
                    getResources().getString(R.string.save_vcf_problem),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On success, reloads storage and shows every contact with ALL highlighted, whatever group was
     * selected. A null uri does nothing.
     */
    public void importContacts(Activity activity, Uri uri) {
        if (uri == null) {
            return;
        }

        boolean success = ExportFileManager.importContactsFromFile(activity, uri);
        if (success) {
            // The manager is built from the passed activity because this can run before
            // onCreateView has set persistenceManager.
            this.persistenceManager = new PersistenceManager(activity);
            this.contacts = persistenceManager.getSavedContacts();
            this.groupContacts = this.contacts;
            mAdapter = new RecyclerContactsAdapter(activity, this.contacts);
            // A file opened at start is imported before onCreateView, which then lists storage.
            if (recyclerView == null) return;
            recyclerView.setAdapter(mAdapter);
            for (int buttonId : groupButtons) {
                Button button = fragmentView.findViewById(buttonId);
                // Same reset as in updateData: ALL is highlighted and every other group button
                // gets the label color.
                button.setTextColor(getResources().getColor(buttonId == Group.ALL.groupButtonId ? R.color.colorAccent : R.color.colorLabel));
            }
        } else {
            Toast.makeText(activity,
                    getResources().getString(R.string.import_vcf_problem),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getNavigationId() {
        return MainActivity.CONTACT_FRAGMENT_ID;
    }

    @Override
    public int getNavigationMainButtonIcon() {
        return R.drawable.ic_nav_add;
    }

    @Override
    public void onStop() {
        super.onStop();

        // menuPopup stays null when setPopUpWindow returned early for lack of an activity;
        // dismissing on stop keeps the window from outliving the visible fragment.
        if (menuPopup != null) {
            menuPopup.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Each check is matched against the request code its menu item used, so a grant resumes
        // the action that asked for it: phone contacts import, the save-location dialog, or the
        // file-open dialog.
        if (PermissionManager.isReadContactsPermissionGranted(requestCode, permissions, grantResults)) {
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), ImportContactsActivity.class);
                getActivity().startActivity(intent);
            }
        }

        if (PermissionManager.isStorageWritePermissionGranted(requestCode, permissions, grantResults)) {
            if (getActivity() != null) {
                ExportFileManager.choosePlaceToSaveDialog(getActivity());
            }
        }

        if (PermissionManager.isStorageReadPermissionGranted(requestCode, permissions, grantResults)) {
            if (getActivity() != null) {
                ExportFileManager.showFileImportDialog(getActivity());
            }
        }
    }

    private void setPopUpWindow(){
        if (getActivity() == null) {
            return;
        }

        // A null root is passed because the view lives in a PopupWindow, whose size is set below
        // with WRAP_CONTENT.
        View popupView = getActivity().getLayoutInflater().inflate(R.layout.contacts_menu_dialog, null);

        ConstraintLayout importButton = popupView.findViewById(R.id.importContacts);
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every menu handler dismisses the popup first, so it is closed before another
                // screen or dialog opens.
                menuPopup.dismiss();
                if (PermissionManager.checkReadContactsPermission(getActivity())) {
                    Intent intent = new Intent(getActivity(), ImportContactsActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    // The request code is how onRequestPermissionsResult recognizes this request
                    // and starts ImportContactsActivity once access is granted.
                    requestPermissions(new String[]{"android.permission.READ_CONTACTS"},
                            PermissionManager.READ_CONTACTS_REQUEST_CODE);
                }
            }
        });

        ConstraintLayout mergeButton = popupView.findViewById(R.id.mergeContacts);
        mergeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopup.dismiss();
                if (getActivity() == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), MergeContactsActivity.class);
                getActivity().startActivity(intent);
            }
        });

        ConstraintLayout exportButton = popupView.findViewById(R.id.exportToFile);
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopup.dismiss();

                if (PermissionManager.checkStorageWritePermission(getActivity())) {
                    ExportFileManager.choosePlaceToSaveDialog(getActivity());
                } else {
                    requestPermissions(
                            new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
                            PermissionManager.STORAGE_WRITE_REQUEST_CODE);
                }
            }
        });

        ConstraintLayout importFromButton = popupView.findViewById(R.id.importFromFile);
        importFromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopup.dismiss();

                if (PermissionManager.checkStorageReadPermission(getActivity())) {
                    ExportFileManager.showFileImportDialog(getActivity());
                } else {
                    requestPermissions(
                            new String[] {"android.permission.READ_EXTERNAL_STORAGE"},
                            PermissionManager.STORAGE_READ_REQUEST_CODE);
                }
            }
        });

        ConstraintLayout deleteButton = popupView.findViewById(R.id.deleteContacts);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopup.dismiss();
                if (getActivity() == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), DeleteContactsActivity.class);
                getActivity().startActivity(intent);
            }
        });

        ConstraintLayout infoButton = popupView.findViewById(R.id.helpButton);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopup.dismiss();
                new ContactsInfoDialog(getActivity());
            }
        });

        // The final true makes the popup focusable, so it takes focus while shown.
        menuPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addFragmentClickHandler(){
        ConstraintLayout fragmentLayout = fragmentView.findViewById(R.id.fragmentLayout);
        // Touching the blank layout empties the search query and drops focus; returning true
        // consumes the touch.
        fragmentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SearchView searchView = fragmentView.findViewById(R.id.searchView);
                searchView.setQuery("", false);
                searchView.clearFocus();

                return true;
            }
        });

        // This local is the same view as the recyclerView field. Returning false in its listener
        // only clears search focus and lets the list still scroll and handle item clicks.
        RecyclerView recyclerView = fragmentView.findViewById(R.id.contactsBookRecyclerView);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SearchView searchView = fragmentView.findViewById(R.id.searchView);
                searchView.clearFocus();

                return false;
            }
        });
    }

    private void addMenuButtonHandler(){
        ImageButton menuButton = fragmentView.findViewById(R.id.menuButton);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu opens directly below the menu button, with no offset.
                menuPopup.showAsDropDown(v, 0, 0);
            }
        });
    }

    private void addGroupButtonsHandlers() {
        // Each Group carries its own button id; the id and group are captured as finals so each
        // listener knows which group it belongs to.
        for (final Group group : Group.values()) {
            final int buttonId = group.groupButtonId;

            Button button = fragmentView.findViewById(group.groupButtonId);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the clicked group's button gets the accent color; all others listed in
                    // groupButtons go back to the label color.
                    for (int id : groupButtons) {
                        Button button = fragmentView.findViewById(id);
                        int color = R.color.colorLabel;
                        if (id == buttonId) {
                            color = R.color.colorAccent;
                        }
                        button.setTextColor(getResources().getColor(color));
                    }

                    // ALL reuses the full list; any other group builds a new list of contacts
                    // whose tags contain it. Example: A tagged WORK, B tagged FAMILY and WORK, C
                    // untagged; WORK shows A and B, FAMILY shows B.
                    if (group == Group.ALL) {
                        groupContacts = contacts;
                    } else {
                        groupContacts = new ArrayList<>();
                        for (Contact contact : contacts) {
                            if (contact.getTags().contains(group)) {
                                groupContacts.add(contact);
                            }
                        }
                    }

                    // A new adapter replaces the previous one, so text already typed in the search
                    // box is not applied to the group list until it changes.
                    mAdapter = new RecyclerContactsAdapter(getActivity(), groupContacts);
                    recyclerView.setAdapter(mAdapter);
                }
            });
        }
    }
}
