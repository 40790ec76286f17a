/*
 * Decodes scanned text passed in the launching intent into contact fields keyed by field id, shows
 * each field as an icon row, and saves the result as a new contact through the persistence
 * manager. onCreate runs the steps in order: decode, display, save only on a fresh start, then
 * wire the OK button that opens the main screen on its contact page. scannedFields is filled only
 * when the scanned-text extra is present, so display and saving both depend on it.
 */
package ua.net.mivomex.contact;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

import ua.net.mivomex.contact.encoding.Decoder;
import ua.net.mivomex.contact.field.Contact;
import ua.net.mivomex.contact.field.ContactField;
import ua.net.mivomex.contact.field.Field;
import ua.net.mivomex.contact.field.SocialProfile;
import ua.net.mivomex.contact.persistance.PersistenceManager;

public class SuccessfulScanActivity extends AppCompatActivity {

    /**
     * Maps field id to decoded value; it stays null when the intent carries no scanned text, and
     * displayContact and addContactToBook are only reached after it is filled.
     */
    SparseArray<ContactField> scannedFields;

    private PersistenceManager persistenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in force when the layout below is
        // inflated.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_successful_scan);
        // Zero animation ids turn off the transition into this screen; onBackPressed does the same
        // on the way out.
        overridePendingTransition(0, 0);
        persistenceManager = new PersistenceManager(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String contactString = getIntent().getExtras().getString(ReceiveActivity.SCANNED_TEXT_KEY);
            if (contactString != null) {
                scannedFields = new SparseArray<>();
                // The decoder fills the given array in place instead of returning one.
                Decoder.decodeFields(contactString, scannedFields);

                displayContact();
                // A rebuilt screen shows the contact again; it was saved when first built.
                if (savedInstanceState == null) {
                    addContactToBook();
                }
            }
        }
        // The button is wired even when no contact was decoded, so the screen can still be left.
        addOkButtonHandler();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void displayContact() {
        // Rows follow the order of Field.values(), not the decode order, and fields with no
        // decoded value are skipped.
        Field[] fields = Field.values();
        for (Field field : fields) {
            ContactField contactField = scannedFields.get(field.id);
            if (contactField != null) {
                displayField(field, contactField);
            }
        }
    }

    private void displayField(Field field, ContactField contactField) {
        TextView fieldText = new TextView(this);

        fieldText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        fieldText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorText));

        fieldText.setText(contactField.getValue());
        fieldText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        if (field.type.isSocialProfile()) {
            SocialProfile socialProfile = contactField.getSocialProfile();
            // A social profile field shows the icon of the recognised profile, or a generic icon
            // when getSocialProfile returns null.
            fieldText.setCompoundDrawablesRelativeWithIntrinsicBounds(socialProfile != null ? socialProfile.drawableId : R.drawable.ic_social_profile, 0, 0, 0);
        } else {
            fieldText.setCompoundDrawablesRelativeWithIntrinsicBounds(field.type.drawableId, 0, 0, 0);
        }
        // These padding values are raw pixels, not density-independent units.
        fieldText.setCompoundDrawablePadding(20);
        fieldText.setPadding(5, 0, 0, 20);

        // Each row is appended to the end of the layout, so the on-screen order is the loop order
        // in displayContact.
        LinearLayout linearLayout = findViewById(R.id.newContactLinearLayout);
        linearLayout.addView(fieldText);
    }

    private void addOkButtonHandler() {
        Button okButton = findViewById(R.id.addContactButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent MyIntent = new Intent(SuccessfulScanActivity.this, MainActivity.class);
                MyIntent.putExtra("Fragment", MainActivity.CONTACT_FRAGMENT_ID);
                SuccessfulScanActivity.this.startActivity(MyIntent);
            }
        });
    }

    private void addContactToBook() {
        // Contact is built from a Map, so the sparse array is copied entry by entry with its field
        // ids kept as keys.
        Map<Integer, ContactField> fields = new HashMap<>();
        for (int index = 0; index < scannedFields.size(); index++) {
            int id = scannedFields.keyAt(index);
            // получаем объект по индексу
            ContactField obj = scannedFields.valueAt(index);
            fields.put(id, obj);
        }

        Contact contact = new Contact(0, fields);
        persistenceManager.addContact(contact);
    }
}
