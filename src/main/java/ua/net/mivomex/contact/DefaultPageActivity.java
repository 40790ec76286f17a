/*
 * Lets the user choose which main page is the default. Two maps translate page ids to radio button
 * ids and back. currentPage holds the stored choice and selectedPage the pending one; Save acts
 * only when they differ, then stores the choice and makes it the new baseline.
 */
package ua.net.mivomex.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import ua.net.mivomex.contact.persistance.PersistenceManager;

public class DefaultPageActivity extends AppCompatActivity {

    /**
     * Maps a stored page id to the radio button that shows it; buttonsMap below must stay its
     * exact inverse for the selection to round-trip.
     */
    private static final Map<Integer, Integer> pagesMap = new HashMap<Integer, Integer>() {{
        put(MainActivity.CONTACT_FRAGMENT_ID, R.id.contactsButton);
        put(MainActivity.CALL_FRAGMENT_ID, R.id.phonesButton);
        put(MainActivity.CHAT_FRAGMENT_ID, R.id.chatsButton);
        put(MainActivity.MY_NOTES_FRAGMENT_ID, R.id.myNotesButton);
        put(MainActivity.MY_PROFILE_FRAGMENT_ID, R.id.myProfileButton);
    }};

    private static final Map<Integer, Integer> buttonsMap = new HashMap<Integer, Integer>() {{
        put(R.id.contactsButton, MainActivity.CONTACT_FRAGMENT_ID);
        put(R.id.phonesButton, MainActivity.CALL_FRAGMENT_ID);
        put(R.id.chatsButton, MainActivity.CHAT_FRAGMENT_ID);
        put(R.id.myNotesButton, MainActivity.MY_NOTES_FRAGMENT_ID);
        put(R.id.myProfileButton, MainActivity.MY_PROFILE_FRAGMENT_ID);
    }};

    private PersistenceManager persistenceManager;

    /**
     * These defaults are replaced in onCreate by the stored page.
     */
    private int currentPage = MainActivity.CONTACT_FRAGMENT_ID;
    private int selectedPage = MainActivity.CONTACT_FRAGMENT_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the views inflated by
        // setContentView.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_page);

        // Zero animations make the screen switch instantly, both on open and, in onBackPressed, on
        // close.
        overridePendingTransition(0, 0);
        persistenceManager = new PersistenceManager(this);

        this.currentPage = persistenceManager.getDefaultPage();
        this.selectedPage = this.currentPage;
        Integer buttonId = pagesMap.get(this.currentPage);

        // If the stored page has no entry in pagesMap, no radio button is checked.
        if (buttonId != null && buttonId != 0) {
            RadioGroup pageButtons = findViewById(R.id.pageButtons);
            pageButtons.check(buttonId);
        }

        addRadioButtonHandler(R.id.contactsButton);
        addRadioButtonHandler(R.id.phonesButton);
        addRadioButtonHandler(R.id.chatsButton);
        addRadioButtonHandler(R.id.myNotesButton);
        addRadioButtonHandler(R.id.myProfileButton);

        addBackButtonHandler();
        addSaveButtonHandler();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void addRadioButtonHandler(final int buttonId) {
        final RadioGroup buttonsGroup = findViewById(R.id.pageButtons);
        final RadioButton button = findViewById(buttonId);
        final Button saveButton = (Button) findViewById(R.id.saveButton);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first leaves only the tapped button checked in the group.
                buttonsGroup.clearCheck();
                buttonsGroup.check(buttonId);

                Integer page = buttonsMap.get(buttonId);
                if (page != null) {
                    selectedPage = page;
                    // Save is enabled only while the pick differs from the stored page. Example:
                    // with contacts stored, tapping phones enables Save, and tapping contacts
                    // again disables it.
                    saveButton.setEnabled(selectedPage != currentPage);
                }
            }
        });
    }

    private void addBackButtonHandler() {
        Button backButton = (Button) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void addSaveButtonHandler() {
        final Button saveButton = (Button) findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click with no change does nothing, so no toast appears and storage is not
                // written.
                if (selectedPage != currentPage) {
                    persistenceManager.saveDefaultPage(selectedPage);
                    String message = getResources().getString(R.string.preference_saved);
                    Toast.makeText(DefaultPageActivity.this, message, Toast.LENGTH_LONG).show();

                    // After saving, the new choice becomes the baseline, so Save stays disabled
                    // until another page is picked.
                    currentPage = selectedPage;
                    saveButton.setEnabled(false);
                }
            }
        });
    }
}
