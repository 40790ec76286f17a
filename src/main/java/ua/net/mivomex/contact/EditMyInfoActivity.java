/*
 * Edits the "my info" contact of the selected profile. It loads that contact, shows its fields in
 * a list, adds fields through dialogs and deletes them by swipe. refreshContactInfoDisplay
 * replaces mAdapter with a new adapter after every change. Handlers therefore read mAdapter and
 * its getMyContact() only when they fire, instead of keeping a reference to one adapter.
 * getSelectedProfileId must run before the first load. Changes are written only by the save
 * button; cancel and back just close the screen.
 */
package ua.net.mivomex.contact;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import ua.net.mivomex.contact.dialog.ChooseFieldTypeCallback;
import ua.net.mivomex.contact.dialog.ChooseFieldTypeDialog;
import ua.net.mivomex.contact.dialog.DateFieldDialog;
import ua.net.mivomex.contact.dialog.EditFieldCallback;
import ua.net.mivomex.contact.dialog.EditFieldDialog;
import ua.net.mivomex.contact.field.Contact;
import ua.net.mivomex.contact.field.ContactHelper;
import ua.net.mivomex.contact.field.ContactField;
import ua.net.mivomex.contact.field.Field;
import ua.net.mivomex.contact.field.SwipeToDeleteCallback;
import ua.net.mivomex.contact.persistance.PersistenceManager;

public class EditMyInfoActivity extends AppCompatActivity {

    private PersistenceManager persistenceManager;
    private RecyclerView recyclerView;
    /**
     * Replaced on every refresh. The swipe and dialog callbacks read this field at event time, so
     * they always act on the adapter currently shown.
     */
    private RecyclerMyInfoAdapter mAdapter;
    /**
     * Chosen by getSelectedProfileId before the first load; it picks which stored contact
     * getMyInfo returns.
     */
    private int selectedProfileId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_my_info);
        overridePendingTransition(0, 0);

        persistenceManager = new PersistenceManager(this);

        recyclerView = findViewById(R.id.myInfoRecyclerView);

        // Must come before getMyInfo, which reads selectedProfileId.
        getSelectedProfileId();
        refreshContactInfoDisplay(persistenceManager.getMyInfo(selectedProfileId));

        addSwipeHandler();

        addAddContactFieldButtonHandler();

        addCancelButtonHandler();

        addSaveButtonHandler();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void getSelectedProfileId() {
        // Fallback profile id when none is stored
        selectedProfileId = ContactHelper.MY_INFO_FULL_CONTACT_ID;

        // A null result means no profile id is stored, and the fallback set above is kept.
        Integer readProfileId = persistenceManager.getProfileId();

        if (readProfileId != null) {
            selectedProfileId = readProfileId;
        }
    }

    private void addSwipeHandler() {
        SwipeToDeleteCallback callback = new SwipeToDeleteCallback(this) {
            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                // The position is read at swipe time, so it matches the current adapter's list.
                int position = viewHolder.getAdapterPosition();
                mAdapter.removeItem(position);
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                // Swiping works only while the current adapter reports edit mode; otherwise rows
                // cannot be dismissed.
                return mAdapter.isEditMode();
            }
        };

        //noinspection ConstantConditions
        new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);
    }

    private void addAddContactFieldButtonHandler() {
        ImageButton addNewFieldButton = findViewById(R.id.addFieldButton);
        addNewFieldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is only constructed here and not kept; the type id comes back through
                // the callback.
                ChooseFieldTypeDialog chooseFieldTypeDialog =
                    new ChooseFieldTypeDialog(EditMyInfoActivity.this, mAdapter.getMyContact(),
                    new ChooseFieldTypeCallback() {
                        @Override
                        public void onChooseFieldTypeFinish(int fieldTypeId) {
                            final Field displayedField = mAdapter.getMyContact().getAvailableFieldOfType(fieldTypeId);
                            // With no field available for that type, the choice is dropped and
                            // nothing is added.
                            if (displayedField == null) {
                                return;
                            }

                            // Date types open a date picker, and every other type opens a text
                            // edit dialog. Both paths end by adding a ContactField and rebuilding
                            // the list.
                            if (displayedField.type.isDateType()) {
                                DateFieldDialog dateFieldDialog = new DateFieldDialog(EditMyInfoActivity.this, displayedField, mAdapter.getMyContact(),
                                    new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                                            String day = String.valueOf(dayOfMonth);
                                            // Pads single digits, so a dayOfMonth of 7 gives "07".
                                            day = dayOfMonth < 10 ? "0" + day : day;

                                            // The picker's month is zero-based, so 1 is added
                                            // before padding. Month 2 with day 7 gives "07/03/"
                                            // followed by the year.
                                            String monthString = String.valueOf(month + 1);
                                            monthString = (month + 1) < 10 ? "0" + monthString : monthString;

                                            String value = day + "/" + monthString + "/" + year;
                                            ContactField contactField = new ContactField(value);
                                            // The value is stored under the field's id on the
                                            // contact held by the current adapter, and the list is
                                            // then rebuilt from that contact.
                                            mAdapter.getMyContact().addField(displayedField.id, contactField);
                                            refreshContactInfoDisplay(mAdapter.getMyContact());
                                        }
                                    });
                            } else {
                                EditFieldDialog editFieldDialog = new EditFieldDialog(EditMyInfoActivity.this, displayedField, mAdapter.getMyContact(),
                                    new EditFieldCallback() {
                                        @Override
                                        public void onEditFieldFinish(int fieldId, ContactField newValue) {
                                            // Uses the field id the dialog reports, not
                                            // displayedField.id, then rebuilds the list.
                                            mAdapter.getMyContact().addField(fieldId, newValue);
                                            refreshContactInfoDisplay(mAdapter.getMyContact());
                                        }
                                    });
                            }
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
                // The only place this screen persists anything: the current adapter's contact is
                // saved before the screen closes.
                persistenceManager.saveMyInfo(mAdapter.getMyContact());
                onBackPressed();
            }
        });
    }

    private void refreshContactInfoDisplay(Contact updatedContact) {
        // Builds a fresh adapter instead of notifying the old one. The callback recurses into this
        // method, so edits reported by the adapter also cause a rebuild from the updated contact.
        mAdapter = new RecyclerMyInfoAdapter(updatedContact, this, true, new ContactChangedCallback() {
            @Override
            public void onContactChanged(Contact updatedContact) {
                refreshContactInfoDisplay(updatedContact);
            }
        });
        recyclerView.setAdapter(mAdapter);
    }
}
