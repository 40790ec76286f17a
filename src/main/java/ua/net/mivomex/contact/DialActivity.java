/*
 * Runs a dialer screen that lists saved contacts, narrows the list to what is typed, and places
 * calls. onCreate builds mAdapter first, then may prefill the number from an ACTION_DIAL intent,
 * then wires the keypad through addDialButtonsHandlers. Every keypad button edits one EditText,
 * whose text watcher refilters mAdapter on each change. If call permission is missing, the call
 * button only requests it. onRequestPermissionsResult then hands control to the adapter's
 * callPhoneThatNeededPermission.
 */
package ua.net.mivomex.contact;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ua.net.mivomex.contact.field.Contact;
import ua.net.mivomex.contact.persistance.PersistenceManager;
import ua.net.mivomex.contact.security.PermissionManager;

public class DialActivity extends AppCompatActivity {

    /**
     * Created once in onCreate. The text watcher and the permission result both reach it later, so
     * it must exist before addDialButtonsHandlers runs.
     */
    private RecyclerDialAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated views
        // pick it up.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dial);
        // Passing 0 for both animations makes the screen appear without a transition;
        // onBackPressed does the same on close.
        overridePendingTransition(0, 0);

        PersistenceManager persistenceManager = new PersistenceManager(this);

        RecyclerView recyclerView = findViewById(R.id.contactsPhonesRecyclerView);

        List<Contact> contacts = persistenceManager.getSavedContacts();
        // A null result becomes an empty list, so the adapter always receives a list.
        if (contacts == null) {
            contacts = new ArrayList<>();
        }

        mAdapter = new RecyclerDialAdapter(this, contacts);
        recyclerView.setAdapter(mAdapter);

        // Only ACTION_DIAL launches prefill the field; any other launch starts with an empty
        // number.
        if (Intent.ACTION_DIAL.equals(getIntent().getAction())) {
            // Decoded, since a caller may escape the number, e.g. "+" as "%2B".
            String phone = Uri.decode(getIntent().getDataString());

            // Without data there is no string to prefill, and the field stays empty.
            if (phone != null) {
                // Strips the scheme, e.g. "tel:123" becomes "123". A string without the prefix is
                // used unchanged, and a bare "tel:" becomes empty.
                if (phone.length() > 3 && phone.startsWith("tel:")) {
                    phone = phone.substring(4);
                }

                EditText phoneNumberEditText = findViewById(R.id.phoneNumberEditText);
                phoneNumberEditText.setText(phone);
                // setText runs before the text watcher is attached, so the list has to be filtered
                // here explicitly.
                mAdapter.filter(phone);
            }
        }

        addDialButtonsHandlers();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Suppresses the closing animation, matching the one suppressed in onCreate.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only a granted result continues the call; a denial does nothing here.
        if (PermissionManager.isCallPermissionGranted(requestCode, permissions, grantResults)) {
            mAdapter.callPhoneThatNeededPermission();
        }
    }

    private void addDialButtonsHandlers() {
        final EditText phoneNumberEditText = findViewById(R.id.phoneNumberEditText);
        // Hides the soft keyboard, so input comes only from the on-screen keypad buttons.
        phoneNumberEditText.setShowSoftInputOnFocus(false);
        phoneNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs for every edit, including appends, backspace and clear, and always filters
                // on the whole current text.
                mAdapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        phoneNumberEditText.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        setBackSpaceButton(phoneNumberEditText);

        // Each of these buttons appends its own label, so a button's text must be exactly the
        // character to dial.
        setButtonListener(R.id.number1, phoneNumberEditText);
        setButtonListener(R.id.number2, phoneNumberEditText);
        setButtonListener(R.id.number3, phoneNumberEditText);
        setButtonListener(R.id.number4, phoneNumberEditText);
        setButtonListener(R.id.number5, phoneNumberEditText);
        setButtonListener(R.id.number6, phoneNumberEditText);
        setButtonListener(R.id.number7, phoneNumberEditText);
        setButtonListener(R.id.number8, phoneNumberEditText);
        setButtonListener(R.id.number9, phoneNumberEditText);
        setButtonListener(R.id.starButton, phoneNumberEditText);
        // Zero is wired separately because a long press on it inserts '+'.
        setZeroButtonListener(phoneNumberEditText);
        setButtonListener(R.id.squareButton, phoneNumberEditText);

        ImageButton callButton = findViewById(R.id.callButton);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = phoneNumberEditText.getText().toString();
                // With permission missing, a tap only asks for it and starts no call. An empty
                // field also starts nothing.
                if (!PermissionManager.checkCallPermission(DialActivity.this)) {
                    PermissionManager.requestCallPermission(DialActivity.this);
                } else if (!TextUtils.isEmpty(number)) {
                    DialActivity.this.startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null)));
                }
            }
        });

        ImageButton closeDialButton = findViewById(R.id.closeDialButton);
        closeDialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void setBackSpaceButton(final EditText phoneNumberEditText) {
        final ImageButton backSpaceButton = findViewById(R.id.backSpaceButton);
        backSpaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length > 0 guard avoids delete(-1, 0) on empty text; otherwise only the last
                // character is removed.
                int length = phoneNumberEditText.getText().length();
                if (length > 0) {
                    phoneNumberEditText.getText().delete(length - 1, length);
                }
            }
        });
        backSpaceButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press clears the whole number. Returning true consumes the press, so the
                // single-character delete does not also run.
                phoneNumberEditText.getText().clear();
                return true;
            }
        });
    }

    private void setButtonListener(int id, EditText phoneNumberEditText) {
        final Button charButton = findViewById(id);
        charButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNumberEditText.getText().append(charButton.getText());
            }
        });
    }

    private void setZeroButtonListener(final EditText phoneNumberEditText) {
        final Button charButton = findViewById(R.id.number0);
        charButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNumberEditText.getText().append('0');
            }
        });
        charButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true stops the click handler from also appending '0' after the '+'.
                phoneNumberEditText.getText().append('+');
                return true;
            }
        });
    }
}
