/*
 * Cleans up the saved contact list on request: remove empty contacts, merge by name, merge by
 * phone, each chosen by a checkbox. The list is loaded once in onCreate; the Merge click runs the
 * chosen steps on a copy, in that fixed order, each step seeing the previous one's result. Each
 * ContactMerger step reports whether it changed anything and appends to a shared text report. Only
 * if something changed and the user confirms the report is the copy saved, after which the
 * contacts page of MainActivity opens.
 */
package ua.net.mivomex.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import ua.net.mivomex.contact.dialog.AnswerCallback;
import ua.net.mivomex.contact.dialog.AreYouSureDialog;
import ua.net.mivomex.contact.field.Contact;
import ua.net.mivomex.contact.field.ContactMerger;
import ua.net.mivomex.contact.persistance.PersistenceManager;

public class MergeContactsActivity extends AppCompatActivity {

    /**
     * Loaded once at start; a null result becomes an empty list, so merging then finds nothing to
     * change.
     */
    private List<Contact> contacts;

    private PersistenceManager persistenceManager;

    /**
     * Starts false, so the first All click checks all three boxes and the next clears them.
     */
    private boolean checkedAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge_contacts);
        overridePendingTransition(0, 0);

        persistenceManager = new PersistenceManager(this);
        contacts = persistenceManager.getSavedContacts();
        if (contacts == null) {
            contacts = new ArrayList<>();
        }

        addCheckAllButtonHandler();
        addBackToContactsButtonHandler();
        addMergeButtonHandler();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void addBackToContactsButtonHandler() {
        Button backButton = findViewById(R.id.cancelButton);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void addCheckAllButtonHandler() {
        Button allButton = findViewById(R.id.allButton);
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox removeEmptyCheckBox;
                CheckBox mergeByNameCheckBox;
                CheckBox mergeByPhoneCheckBox;

                checkedAll = !checkedAll;

                removeEmptyCheckBox = findViewById(R.id.removeEmptyCheckBox);
                removeEmptyCheckBox.setChecked(checkedAll);

                mergeByNameCheckBox = findViewById(R.id.mergeByNameCheckBox);
                mergeByNameCheckBox.setChecked(checkedAll);

                mergeByPhoneCheckBox = findViewById(R.id.mergeByPhoneCheckBox);
                mergeByPhoneCheckBox.setChecked(checkedAll);
            }
        });
    }

    private void addMergeButtonHandler() {
        Button mergeButton = findViewById(R.id.mergeButton);
        mergeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox removeEmptyCheckBox;
                CheckBox mergeByNameCheckBox;
                CheckBox mergeByPhoneCheckBox;
                boolean isRemovedEmptyContacts;
                boolean isMergedByNameContacts;
                boolean isMergedByPhoneContacts;
                StringBuilder report = new StringBuilder();

                removeEmptyCheckBox = findViewById(R.id.removeEmptyCheckBox);
                mergeByNameCheckBox = findViewById(R.id.mergeByNameCheckBox);
                mergeByPhoneCheckBox = findViewById(R.id.mergeByPhoneCheckBox);

                // With no box checked, a toast is shown and nothing runs.
                if (!(removeEmptyCheckBox.isChecked() || mergeByNameCheckBox.isChecked() || mergeByPhoneCheckBox.isChecked())) {
                    String str = getResources().getString(R.string.nothing_selected);
                    Toast.makeText(MergeContactsActivity.this, str, Toast.LENGTH_SHORT).show();
                    return;
                }

                // A new list holding the same contacts; removals from it leave the loaded list
                // untouched if the user declines.
                final List<Contact> mergedContacts = new ArrayList<>(contacts);
                ContactMerger merger = new ContactMerger(getResources());

                // The && skips a step whose box is unchecked, so its merger method is never
                // called. Steps run in this order, each on the list the previous one left.
                isRemovedEmptyContacts = removeEmptyCheckBox.isChecked() && merger.removeEmptyContacts(mergedContacts, report);
                isMergedByNameContacts = mergeByNameCheckBox.isChecked() && merger.mergeByNameContacts(mergedContacts, report);
                isMergedByPhoneContacts = mergeByPhoneCheckBox.isChecked() && merger.mergeByPhoneContacts(mergedContacts, report);

                // Nothing changed in any chosen step, e.g. no empty contacts and no duplicates,
                // gives a toast and no dialog.
                if (!(isRemovedEmptyContacts || isMergedByNameContacts || isMergedByPhoneContacts)) {
                    String str = getResources().getString(R.string.everything_already_merged);
                    Toast.makeText(MergeContactsActivity.this, str, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The dialog shows the report the steps built; saving happens only on a yes
                // answer.
                new AreYouSureDialog(MergeContactsActivity.this, report.toString(), new AnswerCallback() {
                    @Override
                    public void onAnswer(boolean answer) {
                        if (answer) {
                            // The merged copy replaces the whole saved list.
                            persistenceManager.saveContacts(mergedContacts);

                            Intent intent = new Intent(MergeContactsActivity.this, MainActivity.class);
                            intent.putExtra(MainActivity.FRAGMENT, MainActivity.CONTACT_FRAGMENT_ID);
                            startActivity(intent);
                            // Closed, so Back does not return to the list as it was before merging.
                            finish();
                        }
                    }
                });
            }
        });
    }
}
