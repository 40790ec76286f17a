/*
 * Lets the user pick contacts read from the phone's address book and add them to the app's saved
 * contacts. onCreate shows a progress bar and starts ImportContactsTask, whose result goes through
 * the callback to showImportedContacts. That method assigns ids, sorts the contacts, fills the
 * list and only then wires the All and Import buttons. Import asks for storage write permission
 * first; if it is missing, onRequestPermissionsResult resumes the same confirm-and-save flow.
 * Saving copies photos, appends to the list loaded by getExistingContacts and writes it back, then
 * opens the contacts page of MainActivity.
 */
package ua.net.mivomex.contact;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ua.net.mivomex.contact.dialog.AnswerCallback;
import ua.net.mivomex.contact.dialog.AreYouSureDialog;
import ua.net.mivomex.contact.field.Contact;
import ua.net.mivomex.contact.field.ContactHelper;
import ua.net.mivomex.contact.loader.ContactsImportedCallback;
import ua.net.mivomex.contact.loader.ImportManager;
import ua.net.mivomex.contact.persistance.PersistenceManager;
import ua.net.mivomex.contact.photo.PhotoManager;
import ua.net.mivomex.contact.security.PermissionManager;

public class ImportContactsActivity extends AppCompatActivity {

    /**
     * Replaced by a new instance on each All click, so the Import handler always reads the current
     * adapter's selection.
     */
    private RecyclerImportContactsAdapter mAdapter;

    private PersistenceManager persistenceManager;
    private PhotoManager photoManager;
    /**
     * Set only in showImportedContacts; the All handler depends on it, which is why that handler
     * is added there and not in onCreate.
     */
    private List<Contact> importedContacts;
    /**
     * Loaded by getExistingContacts during showImportedContacts; addContactsToContactsBook appends
     * to this same list, so it relies on that earlier load.
     */
    private List<Contact> existingContacts;

    /**
     * Starts true to match the adapter built in showImportedContacts, which is created with every
     * row checked.
     */
    private boolean checkedAll = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_contacts);

        overridePendingTransition(0, 0);

        persistenceManager = new PersistenceManager(this);
        photoManager = new PhotoManager(this);

        addBackToContactsButtonHandler();

        ((ProgressBar)findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);

        // The task is started from a new thread; its result still reaches showImportedContacts
        // through the callback from onPostExecute.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                new ImportContactsTask(getContentResolver(), new ContactsImportedCallback() {
                    @Override
                    public void onContactsImported(List<Contact> contacts) {
                        showImportedContacts(contacts);
                    }
                }).execute();
            }
        });
        thread.start();
    }

    private void showImportedContacts(List<Contact> contacts) {
        // Asks ContactHelper for one id per imported contact, given the saved contacts, so
        // imported ids are chosen with the existing ones taken into account.
        List<Integer> ids = ContactHelper.getAvailableIds(contacts.size(), getExistingContacts());

        // Pairs ids with contacts by position, bounded by the size of the returned id list.
        for (int i = 0; i < ids.size(); i++) {
            contacts.get(i).setId(ids.get(i));
        }

        // Sorting by Contact's natural order happens after ids are set, so each contact keeps its
        // own id whatever its new position.
        Collections.sort(contacts);
        importedContacts = contacts;

        RecyclerView rv = findViewById(R.id.importContactsRecyclerView);
        mAdapter = new RecyclerImportContactsAdapter(this, importedContacts, true);
        rv.setAdapter(mAdapter);
        rv.setVisibility(View.VISIBLE);

        ((Button)findViewById(R.id.allButton)).setVisibility(View.VISIBLE);
        ((Button)findViewById(R.id.importButton)).setVisibility(View.VISIBLE);

        // Handlers are attached only once the list exists, so neither button can act on a null
        // adapter or list.
        addImportButtonHandler();
        addCheckAllButtonHandler();

        ((ProgressBar)findViewById(R.id.progressBar)).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void addBackToContactsButtonHandler() {
        Button button = findViewById(R.id.cancelButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void addCheckAllButtonHandler() {
        Button button = findViewById(R.id.allButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips between all and none: from the initial true, the first click gives false
                // and every row shows unchecked. Rebuilding the adapter discards any single-row
                // choices made before.
                checkedAll = !checkedAll;
                RecyclerView rv = findViewById(R.id.importContactsRecyclerView);
                mAdapter = new RecyclerImportContactsAdapter(ImportContactsActivity.this, importedContacts, checkedAll);
                rv.setAdapter(mAdapter);
            }
        });
    }

    private void addImportButtonHandler() {
        Button button = findViewById(R.id.importButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without write permission the request is made and nothing else happens here; the
                // dialog is shown later from onRequestPermissionsResult once permission is
                // granted.
                if (!PermissionManager.checkStorageWritePermission(ImportContactsActivity.this)) {
                    PermissionManager.requestStorageWritePermission(ImportContactsActivity.this);
                } else {
                    final List<Contact> selectedContacts = mAdapter.getSelectedContacts();

                    // The count is prefixed to the message, e.g. three selected contacts give "3 "
                    // followed by the resource text.
                    String msg = selectedContacts.size() + " " + getResources().getString(R.string.contacts_imported_message);

                    new AreYouSureDialog(ImportContactsActivity.this, msg, new AnswerCallback() {
                        @Override
                        public void onAnswer(boolean answer) {
                            if (answer) {
                                addContactsToContactsBook(selectedContacts);

                                Intent intent = new Intent(ImportContactsActivity.this, MainActivity.class);
                                intent.putExtra(MainActivity.FRAGMENT, MainActivity.CONTACT_FRAGMENT_ID);
                                startActivity(intent);
                                // Closed, so Back does not return to the list as it was before importing.
                                finish();
                            }
                        }
                    });
                }
            }
        });
    }

    private List<Contact> getExistingContacts() {
        // Reads the saved list fresh on each call; a null result becomes an empty list so the
        // later addAll and save work on a first import.
        existingContacts = persistenceManager.getSavedContacts();
        if (existingContacts == null) {
            existingContacts = new ArrayList<>();
        }
        return existingContacts;
    }

    private void addContactsToContactsBook(List<Contact> contacts) {
        for (Contact contact : contacts) {
            // Only contacts with a photo are touched; the image is stored under the contact's id,
            // and the one returned URI becomes both the full and the thumbnail photo.
            if (null != contact.getFullPhotoURI()) {
                String uri = photoManager.saveImage(contact.getId(), contact.getFullPhotoURI());

                contact.setFullPhotoURI(uri);
                contact.setThumbnailPhotoURI(uri);
            }
        }

        // The whole list, old plus new, is saved at once.
        existingContacts.addAll(contacts);
        persistenceManager.saveContacts(existingContacts);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Continues the Import click only when this result grants the storage permission; a
        // refusal leaves the screen as it is.
        if (PermissionManager.isStorageWritePermissionGranted(requestCode, permissions, grantResults)) {
            final List<Contact> selectedContacts = mAdapter.getSelectedContacts();

            String msg = selectedContacts.size() + " " + getResources().getString(R.string.contacts_imported_message);

            new AreYouSureDialog(this, msg, new AnswerCallback() {
                @Override
                public void onAnswer(boolean answer) {
                    if (answer) {
                        addContactsToContactsBook(selectedContacts);

                        Intent intent = new Intent(ImportContactsActivity.this, MainActivity.class);
                        intent.putExtra(MainActivity.FRAGMENT, MainActivity.CONTACT_FRAGMENT_ID);
                        startActivity(intent);
                        // Closed so Back does not return to this import list.
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Static, so it holds only the resolver and callback, not the activity itself.
     */
    private static class ImportContactsTask extends AsyncTask<String, Void, List<Contact>> {

        private ContentResolver contentResolver;
        ContactsImportedCallback callback;

        protected ImportContactsTask(ContentResolver contentResolver, ContactsImportedCallback callback) {
            this.contentResolver = contentResolver;
            this.callback = callback;
        }

        /**
         * The varargs parameter is ignored; the contacts come solely from the phone's content
         * resolver.
         */
        protected List<Contact> doInBackground(String... urls) {
            return ImportManager.getContactsFromPhone(this.contentResolver);
        }

        /**
         * Runs after the background read and hands the list straight to the callback.
         */
        protected void onPostExecute(List<Contact> contacts) {
            callback.onContactsImported(contacts);
        }
    }
}
