/*
 * Shows a code that encodes one contact so it can be shared. The contact id comes from the intent.
 * Ids that ContactHelper marks as the user's own card are loaded with getMyInfo, and all others
 * with getContactInfo. The fields are encoded by Decoder, masked by EncodeFunctions and shown,
 * unless the masked code is too long.
 */
package ua.net.mivomex.contact;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import ua.net.mivomex.contact.encoding.Decoder;
import ua.net.mivomex.contact.encoding.EncodeFunctions;
import ua.net.mivomex.contact.field.Contact;
import ua.net.mivomex.contact.field.ContactHelper;
import ua.net.mivomex.contact.persistance.PersistenceManager;

public class ShareActivity extends AppCompatActivity {

    private PersistenceManager persistenceManager;

    private Contact displayedContact = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        persistenceManager = new PersistenceManager(this);

        addBackButtonHandler();

        readContactInfo();
        // With no extras, an id of 0, or no stored contact, the code is never built. The screen
        // keeps its layout text and only the back button acts.
        if (displayedContact == null) return;

        getShareCode();
    }

    private void readContactInfo() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        // getInt returns 0 when the key is absent, so 0 means no contact was passed.
        int contactId = getIntent().getExtras().getInt("Contact id");
        if (contactId == 0) {
            return;
        }
        if (ContactHelper.isMyInfoContact(contactId)) {
            displayedContact = persistenceManager.getMyInfo(contactId);
        } else {
            displayedContact = persistenceManager.getContactInfo(contactId);
        }
    }

    private void getShareCode() {
        String encodedFields = Decoder.encodeFields(this.displayedContact);
        TextView sharedInfoTextView = (TextView) findViewById(R.id.shared_info);
        // Long codes get a smaller 12sp font. This length is checked on the encoded text before
        // masking.
        if (encodedFields.length() > 400) {
            sharedInfoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
        String maskedFields = EncodeFunctions.maskCode(encodedFields);
        // A masked code longer than 900 characters is replaced by a message saying the code is too
        // big.
        if (maskedFields.length() > 900) {
            sharedInfoTextView.setText(getResources().getString(R.string.code_is_too_big));
        } else {
            sharedInfoTextView.setText(maskedFields);
        }
    }

    private void addBackButtonHandler() {
        Button button = (Button) findViewById(R.id.backButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
