/*
 * Lists the saved contacts with checkboxes for bulk deletion. The All button flips checkedAll and
 * rebuilds the adapter so every row starts checked or unchecked. Delete asks for confirmation with
 * the selected count; on yes it deletes each selected contact's photo, removes the contacts and
 * their chats, saves the remaining list, and opens MainActivity on the contacts page.
 */
package ua.net.mivomex.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ua.net.mivomex.contact.dialog.AnswerCallback;
import ua.net.mivomex.contact.dialog.AreYouSureDialog;
import ua.net.mivomex.contact.field.Contact;
import ua.net.mivomex.contact.messaging.MessageManager;
import ua.net.mivomex.contact.persistance.PersistenceManager;
import ua.net.mivomex.contact.photo.PhotoManager;

public class DeleteContactsActivity extends AppCompatActivity {

    private RecyclerDeleteContactsAdapter mAdapter;

    private PersistenceManager persistenceManager;
    private PhotoManager photoManager;
    private List<Contact> contacts;

    /**
     * Passed to every new adapter as the starting check state of all rows.
     */
    private boolean checkedAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_contacts);

        overridePendingTransition(0, 0);
        persistenceManager = new PersistenceManager(this);
        photoManager = new PhotoManager(this);
        contacts = persistenceManager.getSavedContacts();
        // A null result from storage becomes an empty list, so the adapter always gets a list.
        if (contacts == null) {
            contacts = new ArrayList<>();
        }
        RecyclerView recyclerView = findViewById(R.id.deleteContactsRecyclerView);
        mAdapter = new RecyclerDeleteContactsAdapter(this, contacts, checkedAll);
        recyclerView.setAdapter(mAdapter);

        addCheckAllButtonHandler();
        addBackToContactsButtonHandler();
        addDeleteButtonHandler();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void addBackToContactsButtonHandler() {
        Button cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void addCheckAllButtonHandler() {
        Button allButton = (Button) findViewById(R.id.allButton);
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the state and replaces the adapter, so checks made by hand are
                // discarded. The first tap checks all rows, the second unchecks all.
                checkedAll = !checkedAll;
                RecyclerView recyclerView = findViewById(R.id.deleteContactsRecyclerView);
                mAdapter = new RecyclerDeleteContactsAdapter(DeleteContactsActivity.this, contacts, checkedAll);
                recyclerView.setAdapter(mAdapter);
            }
        });
    }

    private void addDeleteButtonHandler(){
        Button deleteButton = (Button) findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is read at click time and kept final for the confirmation
                // callback.
                final List<Contact> selectedContacts = mAdapter.getSelectedContacts();
                // The count is put in front of the localized text, for example "3 " followed by
                // the message.
                String message = selectedContacts.size() + " " + getResources().getString(R.string.contacts_deleted_message);

                new AreYouSureDialog(DeleteContactsActivity.this, message, new AnswerCallback() {
                    @Override
                    public void onAnswer(boolean answer) {
                        if (answer) {
                            // Photos are deleted using each selected contact's photo URI before
                            // the contacts are removed.
                            for (Contact contact : selectedContacts) {
                                photoManager.deleteImage(contact.getFullPhotoURI());
                            }
                            // removeAll drops every element that equals one in the selection.
                            contacts.removeAll(selectedContacts);
                            MessageManager.removeContactsChats(DeleteContactsActivity.this, selectedContacts);
                            // The remaining list overwrites the stored contacts.
                            persistenceManager.saveContacts(contacts);

                            Intent intent = new Intent(DeleteContactsActivity.this, MainActivity.class);
                            // The "Fragment" extra carries the id of the page MainActivity should
                            // open, here the contacts page.
                            intent.putExtra("Fragment", MainActivity.CONTACT_FRAGMENT_ID);
                            startActivity(intent);
                            // Closed, so Back does not return to the list as it was before deleting.
                            finish();
                        }
                    }
                });
            }
        });
    }
}
