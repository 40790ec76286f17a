/*
 * Shows one contact as a list of fields in a RecyclerView, with the photo, name and groups kept in
 * separate views above it, and lets the user switch between reading and editing. onCreate loads
 * the contact from the intent extras. A new contact opens straight in edit mode with add and
 * cancel buttons. A stored contact opens read-only with menu, chat, cancel and save. The shared
 * state is mAdapter: handlers read the displayed contact and edit mode from it. It is replaced on
 * every refresh, so handlers look it up at click time. Permission and activity results come back
 * here to resume a call, photo picking or camera capture.
 */
package ua.net.mivomex.contact;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ua.net.mivomex.contact.dialog.AnswerCallback;
import ua.net.mivomex.contact.dialog.AreYouSureDialog;
import ua.net.mivomex.contact.dialog.ChooseFieldTypeCallback;
import ua.net.mivomex.contact.dialog.ChooseFieldTypeDialog;
import ua.net.mivomex.contact.dialog.ChoosePhotoDialog;
import ua.net.mivomex.contact.dialog.DateFieldDialog;
import ua.net.mivomex.contact.dialog.EditFieldCallback;
import ua.net.mivomex.contact.dialog.EditFieldDialog;
import ua.net.mivomex.contact.dialog.EditGroupsCallback;
import ua.net.mivomex.contact.dialog.EditGroupsDialog;
import ua.net.mivomex.contact.dialog.ShareDialog;
import ua.net.mivomex.contact.field.Contact;
import ua.net.mivomex.contact.field.ContactField;
import ua.net.mivomex.contact.field.Field;
import ua.net.mivomex.contact.field.Group;
import ua.net.mivomex.contact.field.SwipeToDeleteCallback;
import ua.net.mivomex.contact.messaging.Chat;
import ua.net.mivomex.contact.messaging.MessageManager;
import ua.net.mivomex.contact.persistance.PersistenceManager;
import ua.net.mivomex.contact.photo.PhotoManager;
import ua.net.mivomex.contact.security.PermissionManager;

public class ContactActivity extends AppCompatActivity {
    /**
     * Maps a flag to a view visibility: true gives VISIBLE and false gives GONE, so hidden views
     * also give up their layout space. setEditMode uses it for each toggled view.
     */
    private static final Map<Boolean, Integer> visibilityMap = new HashMap<Boolean, Integer>() {{
        put(true, View.VISIBLE);
        put(false, View.GONE);
    }};

    private PhotoManager photoManager;
    private RecyclerView recyclerView;
    private RecyclerContactAdapter mAdapter;
    private PopupWindow menuPopup;
    /**
     * Starts true and is cleared only by getContactInfo when a stored contact is found. It decides
     * which handlers onCreate wires and which button bar setEditMode shows.
     */
    private boolean isNewContact = true;
    private PersistenceManager persistenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the views inflated by
        // setContentView.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        // Zero animation resources turn off the enter transition; onBackPressed does the same for
        // the exit.
        overridePendingTransition(0, 0);
        persistenceManager = new PersistenceManager(this);
        photoManager = new PhotoManager(this);
        recyclerView = findViewById(R.id.contactInfoRecyclerView);
        // getContactInfo sets isNewContact as a side effect, so it has to run before the branch
        // below reads the flag.
        Contact contact = getContactInfo();
        if (isNewContact)
        {
            // setEditMode builds the first mAdapter. The handlers set up after the branch read
            // mAdapter right away, for example addNameHandler, so this call has to come first in
            // both branches.
            setEditMode(true, contact);
            addBackButtonHandler(R.id.cancelContactAddButton);
            addAddContactButtonHandler();
        }
        else
        {
            ImageView contactPhoto = findViewById(R.id.contactPhoto);
            // Only a stored contact has a photo URI to load; a new contact starts with whatever
            // the layout shows.
            photoManager.loadImageToView(contact.getFullPhotoURI(), contactPhoto);
            setEditMode(false, contact);
            setPopUpWindow();
            addMenuButtonHandler();
            addChatButtonHandler();
            addBackButtonHandler(R.id.backButton);
            addCancelButtonHandler();
            addSaveButtonHandler();
        }
        // These handlers are wired for both kinds of contact; each checks the adapter's edit mode
        // when clicked, so they act only while editing.
        addPhotoHandler();
        addNameHandler();
        addGroupsHandler();
        addSwipeHandler();
        addAddContactFieldButtonHandler();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // The popup exists only for stored contacts, because setPopUpWindow runs only in that
        // branch. It is dismissed so that it does not stay attached after the activity stops.
        if (null != menuPopup) {
            menuPopup.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * Resolves the contact from the extras. A positive "Contact id" that matches a stored contact
     * returns that contact and marks it as not new. Anything else builds a blank contact, filling
     * the name from "Phone owner key" and the phone from "Phone key" when present. For example,
     * with no id and only a phone key, the result is a new contact with an empty name and that
     * phone. The cancel handler calls this again to reload the stored copy.
     */
    private Contact getContactInfo()
    {
        Bundle extras = getIntent().getExtras();
        if (null == extras) {
            return getNewContact();
        }
        int contactId = extras.getInt("Contact id");
        if (contactId > 0)
        {
            Contact contact = persistenceManager.getContactInfo(contactId);
            if (null != contact)
            {
                isNewContact = false;
                return contact;
            }
        }
        Contact contact = getNewContact();
        String phoneOwnerKey = extras.getString("Phone owner key");
        if (null != phoneOwnerKey)
            contact.updateField(Field.NAME.id, new ContactField(phoneOwnerKey));
        String phoneKey = extras.getString("Phone key");
        if (null != phoneKey)
            contact.updateField(Field.PHONE.id, new ContactField(phoneKey));
        return contact;
    }

    /**
     * The blank contact has id 0 and empty name and phone entries, so those two rows are present
     * in the list from the start.
     */
    private Contact getNewContact()
    {
        Map<Integer, ContactField> contactFieldMap = new HashMap<>();
        contactFieldMap.put(Field.NAME.id, new ContactField(""));
        contactFieldMap.put(Field.PHONE.id, new ContactField(""));
        return new Contact(0, contactFieldMap);
    }

    private void addPhotoHandler() {
        final ImageView contactPhoto = findViewById(R.id.contactPhoto);
        contactPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAdapter.isEditMode())
                {
                    // Picking a photo needs storage write permission. Without it a request is made
                    // instead, and onRequestPermissionsResult opens the same dialog once it is
                    // granted.
                    if (PermissionManager.checkStorageWritePermission(ContactActivity.this)) {
                        new ChoosePhotoDialog(ContactActivity.this, photoManager, contactPhoto, mAdapter);
                    }
                    else {
                        PermissionManager.requestStorageWritePermission(ContactActivity.this);
                    }
                }
            }
        });
    }

    private void addNameHandler() {
        // The name is read once to fill the label at setup; later changes update the label through
        // the dialog callback below.
        final String name = mAdapter.getDisplayedContact().getName();
        final TextView nameTextView = findViewById(R.id.nameTextView);
        nameTextView.setText(name);
        nameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAdapter.isEditMode())
                {
                    new EditFieldDialog(ContactActivity.this, Field.NAME, mAdapter.getDisplayedContact(),
                            new EditFieldCallback() {
                                @Override
                                public void onEditFieldFinish(int fieldType, ContactField field) {
                                    // The contact object is updated in place and only the label is
                                    // refreshed, because the name is not shown as a row in the
                                    // list.
                                    mAdapter.getDisplayedContact().updateField(fieldType, field);
                                    nameTextView.setText(field.getValue());
                                }
                            });
                }
            }
        });
    }

    private void addGroupsHandler() {
        // Fills the label once at setup. Later edits refresh it from the dialog's result, and the
        // tags are stored on the contact first.
        setGroupsLabel(mAdapter.getDisplayedContact().getTags());
        ConstraintLayout groupsContainerButton = findViewById(R.id.groupsContainer);
        groupsContainerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAdapter.isEditMode()) {
                    new EditGroupsDialog(ContactActivity.this, mAdapter.getDisplayedContact().getTags(),
                            new EditGroupsCallback()
                    {
                        @Override
                        public void onEditGroupsFinish(List<Group> tags) {
                            mAdapter.getDisplayedContact().setTags(tags);
                            setGroupsLabel(tags);
                        }
                    });
                }
            }
        });
    }

    private void addSwipeHandler() {
        // A swipe removes the swiped row through the current adapter. Swiping is allowed only in
        // edit mode, and the mode is asked on each gesture, so a mode switch needs no reattaching.
        SwipeToDeleteCallback swipeHandler = new SwipeToDeleteCallback(this) {
            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                mAdapter.removeItem(position);
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return mAdapter.isEditMode();
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeHandler);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Joins the localized group names with ", " and puts no separator after the last one. Three
     * groups A, B and C give "A, B, C"; an empty list leaves the label empty.
     */
    private void setGroupsLabel(List<Group> tags) {
        StringBuilder label = new StringBuilder();
        for(int i = 0; i < tags.size(); i++) {
            label.append(getResources().getString(tags.get(i).stringId));
            if (i < tags.size() - 1)
                label.append(", ");
        }
        TextView groupsTextView = findViewById(R.id.groupsTextView);
        groupsTextView.setText(label);
    }

    /**
     * Builds the overflow menu once for stored contacts. Edit switches to edit mode on the contact
     * now shown. Share and delete dismiss the menu before opening their dialogs. Delete goes ahead
     * only on a positive answer and then returns to the contacts screen.
     */
    private void setPopUpWindow() {
        View popUpMenu = getLayoutInflater().inflate(R.layout.contact_menu_dialog, null);
        ConstraintLayout editContactContainerButton = popUpMenu.findViewById(R.id.editContact);
        editContactContainerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEditMode(true, mAdapter.getDisplayedContact());
                menuPopup.dismiss();
            }
        });
        ConstraintLayout shareContactContainerButton = popUpMenu.findViewById(R.id.shareContact);
        shareContactContainerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuPopup.dismiss();
                new ShareDialog(ContactActivity.this, mAdapter.getDisplayedContact());
            }
        });
        ConstraintLayout deleteContactContainerButton = popUpMenu.findViewById(R.id.deleteContact);
        deleteContactContainerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = getResources().getString(R.string.contact_deleted_message);
                menuPopup.dismiss();
                new AreYouSureDialog(ContactActivity.this, message, new AnswerCallback() {
                    @Override
                    public void onAnswer(boolean answer) {
                        if (answer) {
                            // The contact and its chat are removed before navigating away;
                            // removeContact does nothing for a contact that was never stored.
                            removeContact();
                            Intent intent = new Intent(ContactActivity.this, MainActivity.class);
                            intent.putExtra("Fragment", MainActivity.CONTACT_FRAGMENT_ID);
                            startActivity(intent);
                        }
                    }
                });
            }
        });
        // The last argument makes the popup focusable, so it takes input focus while it is shown.
        menuPopup = new PopupWindow(popUpMenu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    private void addMenuButtonHandler() {
        ImageButton menuButton = findViewById(R.id.menuButton);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the menu just below the menu button, with no offset.
                menuPopup.showAsDropDown(view, 0, 0);
            }
        });
    }

    private void addAddContactFieldButtonHandler() {
        ImageButton addContactFieldButton = findViewById(R.id.addContactFieldButton);
        addContactFieldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ChooseFieldTypeDialog(ContactActivity.this,
                        mAdapter.getDisplayedContact(), new ChooseFieldTypeCallback()
                {
                    @Override
                    public void onChooseFieldTypeFinish(int fieldType)
                    {
                        // The contact supplies the concrete field slot for the chosen type. When
                        // it gives none, the choice is dropped and nothing is added.
                        final Field displayedField = mAdapter.getDisplayedContact().getAvailableFieldOfType(fieldType);
                        if (null == displayedField)
                            return;
                        if (displayedField.type.isDateType())
                            new DateFieldDialog(ContactActivity.this, displayedField, mAdapter.getDisplayedContact(), new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                    // Formats the picked date as dd/MM/yyyy with zero padding. The
                                    // picker's month is zero-based, hence the +1: day 5 with month
                                    // index 2 gives "05/03/" followed by the year.
                                    String sDay = String.valueOf(day);
                                    if (day < 10)
                                        sDay = "0" + sDay;

                                    int imonth = month + 1;
                                    String sMonth = String.valueOf(imonth);
                                    if (imonth < 10)
                                        sMonth = "0" + sMonth;
                                    String dateAsString = sDay + "/" + sMonth + "/" + year;
                                    ContactField contactField = new ContactField(dateAsString);
                                    mAdapter.getDisplayedContact().addField(displayedField.id, contactField);
                                    // The list is rebuilt so that the new row appears, keeping the
                                    // current mode.
                                    refreshContactInfoDisplay(mAdapter.isEditMode(), mAdapter.getDisplayedContact());
                                }
                            });
                        else
                            new EditFieldDialog(ContactActivity.this, displayedField, mAdapter.getDisplayedContact(),
                                    new EditFieldCallback()
                            {
                                @Override
                                public void onEditFieldFinish(int fieldType, ContactField field)
                                {
                                    // The value is added as a new field. The name handler instead
                                    // updates the field that already exists.
                                    mAdapter.getDisplayedContact().addField(fieldType, field);
                                    refreshContactInfoDisplay(mAdapter.isEditMode(), mAdapter.getDisplayedContact());
                                }
                            });
                    }
                });
            }
        });
    }

    private void addChatButtonHandler() {
        // Chat is offered only for stored contacts.
        if (isNewContact)
            return;
        Button chatButton = findViewById(R.id.chatButton);
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A chat is keyed by the contact's message nickname. Without one, a toast explains
                // why nothing happens.
                if (null == mAdapter.getDisplayedContact().getMessageNickname()) {
                    String message = getResources().getString(R.string.contact_has_no_nickname);
                    Toast.makeText(ContactActivity.this, message, Toast.LENGTH_LONG).show();
                    return;
                }
                Chat chat = new Chat(mAdapter.getDisplayedContact());
                // The chat is registered before ChatActivity opens, so the activity can find it by
                // the nickname passed in the extra.
                MessageManager.addChatIfNotExists(ContactActivity.this, chat);
                Intent intent = new Intent(ContactActivity.this, ChatActivity.class);
                intent.putExtra("Message nickname key", mAdapter.getDisplayedContact().getMessageNickname());
                startActivity(intent);
            }
        });
    }

    private void addCancelButtonHandler() {
        Button cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel discards the in-memory edits by reloading the stored contact and leaving
                // edit mode. The photo, name and group label sit outside the list, so each is
                // restored by hand.
                setEditMode(false, getContactInfo());
                ImageView contactPhoto = findViewById(R.id.contactPhoto);
                photoManager.loadImageToView(mAdapter.getDisplayedContact().getFullPhotoURI(), contactPhoto);
                String name = mAdapter.getDisplayedContact().getName();
                TextView nameTextView = findViewById(R.id.nameTextView);
                nameTextView.setText(name);
                setGroupsLabel(mAdapter.getDisplayedContact().getTags());
            }
        });
    }

    private void addSaveButtonHandler() {
        Button saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a BitmapDrawable is written to storage, and its URI serves as both full and
                // thumbnail photo. No drawable means the photo was removed, so the stored file and
                // both URIs are cleared. Any other drawable leaves the photo fields as they were.
                setEditMode(false, mAdapter.getDisplayedContact());
                ImageView image = findViewById(R.id.contactPhoto);
                Drawable drawable = image.getDrawable();
                String photoURI;
                if (null != drawable)
                {
                    if (drawable instanceof BitmapDrawable)
                    {
                        photoURI = photoManager.saveImage(mAdapter.getDisplayedContact().getId(), ((BitmapDrawable) drawable).getBitmap(), mAdapter.getDisplayedContact().getFullPhotoURI());
                        mAdapter.getDisplayedContact().setFullPhotoURI(photoURI);
                        mAdapter.getDisplayedContact().setThumbnailPhotoURI(photoURI);
                    }
                }
                else {
                    photoManager.deleteImage(mAdapter.getDisplayedContact().getFullPhotoURI());
                    mAdapter.getDisplayedContact().setFullPhotoURI(null);
                    mAdapter.getDisplayedContact().setThumbnailPhotoURI(null);
                }
                // The contact is persisted after its photo URIs are updated, so the stored record
                // points at the saved image, or at none.
                persistenceManager.updateContactInfo(mAdapter.getDisplayedContact());
            }
        });
    }

    /**
     * Used for both the back button and the cancel-add button. It goes through onBackPressed so
     * the exit has no transition animation.
     */
    private void addBackButtonHandler(final Integer buttonId) {
        Button backButton = findViewById(buttonId);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactActivity.this.onBackPressed();
            }
        });
    }

    private void addAddContactButtonHandler() {
        Button addContactButton = findViewById(R.id.addContactButton);
        addContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNewContact) {
                    // When the photo view holds a drawable, the drawable and photoManager are
                    // passed along so that the image is stored with the new contact. Either way,
                    // the user is then sent to the contacts screen.
                    Drawable drawable = ((ImageView) findViewById(R.id.contactPhoto)).getDrawable();
                    if (null != drawable) {
                        persistenceManager.addContact(mAdapter.getDisplayedContact(), drawable, photoManager);
                    }
                    else {
                        persistenceManager.addContact(mAdapter.getDisplayedContact());
                    }
                }
                Intent intent = new Intent(ContactActivity.this, MainActivity.class);
                intent.putExtra("Fragment", MainActivity.CONTACT_FRAGMENT_ID);
                startActivity(intent);
            }
        });
    }

    /**
     * Rebuilds the list in the given mode, then updates the views around it. The menu button shows
     * only in read mode. The photo background and the underline on the name and groups mark them
     * as editable. The add-field button shows only while editing. At most one button bar is
     * visible: stored and reading, stored and editing, or new and editing. A new contact in read
     * mode shows none.
     */
    private void setEditMode(boolean editMode, Contact contact) {
        refreshContactInfoDisplay(editMode, contact);
        ImageButton menuButton = findViewById(R.id.menuButton);
        menuButton.setVisibility(visibilityMap.get(!editMode));
        ImageView contactPhoto = findViewById(R.id.contactPhoto);
        if (editMode) {
            contactPhoto.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_photo_edit));
        }
        else {
            contactPhoto.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_photo_read));
        }

        setEditStyle(findViewById(R.id.nameTextView), editMode);
        setEditStyle(findViewById(R.id.groupsContainer), editMode);
        ImageButton addContactFieldButton = findViewById(R.id.addContactFieldButton);
        addContactFieldButton.setVisibility(visibilityMap.get(editMode));

        ConstraintLayout existingReadButtons = findViewById(R.id.existingReadButtons);
        existingReadButtons.setVisibility(visibilityMap.get(!isNewContact && !editMode));
        ConstraintLayout existingEditButtons = findViewById(R.id.existingEditButtons);
        existingEditButtons.setVisibility(visibilityMap.get(!isNewContact && editMode));
        ConstraintLayout newContactButtons = findViewById(R.id.newContactButtons);
        newContactButtons.setVisibility(visibilityMap.get(isNewContact && editMode));
    }

    private void setEditStyle(View view, boolean editMode) {
        if (editMode) {
            view.setBackground(ContextCompat.getDrawable(this, R.drawable.bottom_active_line));
        }
        else {
            // Resource id 0 clears the background, removing the edit underline.
            view.setBackgroundResource(0);
        }
    }

    private void refreshContactInfoDisplay(boolean editMode, Contact contact) {
        // Each refresh replaces mAdapter with a new adapter. When the adapter reports a changed
        // contact, the list is rebuilt around it in the same mode, and the mode is read from the
        // adapter that is current at that moment.
        mAdapter = new RecyclerContactAdapter(contact, this, editMode, new ContactChangedCallback() {
            @Override
            public void onContactChanged(Contact contact) {
                refreshContactInfoDisplay(mAdapter.isEditMode(), contact);
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Each check looks only at results for its own request. A grant resumes the action that
        // asked for it: the call the adapter held back, the photo chooser, or camera capture.
        boolean isPhonePermissionGranted = PermissionManager.isCallPermissionGranted(requestCode, permissions, grantResults);
        boolean isStoragePermissionGranted = PermissionManager.isStorageWritePermissionGranted(requestCode, permissions, grantResults);
        boolean isCameraPermissionGranted = PermissionManager.isCameraPermissionGranted(requestCode, permissions, grantResults);
        if (isPhonePermissionGranted) {
            mAdapter.callPhoneThatNeededPermission();
        }
        if (isStoragePermissionGranted)
        {
            ImageView contactPhoto = findViewById(R.id.contactPhoto);
            new ChoosePhotoDialog(this, photoManager, contactPhoto, mAdapter);
        }
        if (isCameraPermissionGranted)
        {
            photoManager.takePhoto();
        }
    }

    private void removeContact() {
        // Only a stored contact has anything to remove. Its chat is removed first when a nickname
        // exists, and then the contact record by id.
        if (isNewContact)
            return;
        if (null != mAdapter.getDisplayedContact()) {
            String messageNickname = mAdapter.getDisplayedContact().getMessageNickname();
            if (null != messageNickname)
                MessageManager.removeChat(this, messageNickname);
            persistenceManager.removeContact(mAdapter.getDisplayedContact().getId());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. A gallery pick carries the chosen URI in the
        // result intent. A camera capture is read from the URI photoManager kept when it started
        // the capture, so the intent data is not used there.
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case PhotoManager.PICK_FROM_GALLERY_REQUEST_CODE:
                {
                    if (null != data)
                        changePhoto(data.getData());
                    break;
                }

                case PhotoManager.TAKE_PHOTO_REQUEST_CODE:
                {
                    changePhoto(photoManager.getTakenPhotoUri());
                    break;
                }
            }
        }
    }

    /**
     * Only the view is updated here; save and add read the drawable back from this view when they
     * store the photo.
     */
    private void changePhoto(Uri data)
    {
        ImageView contactPhoto = findViewById(R.id.contactPhoto);
        photoManager.loadImageToView(data, contactPhoto);
    }
}
