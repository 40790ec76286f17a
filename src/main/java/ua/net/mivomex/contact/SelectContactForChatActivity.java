/*
 * Lets the user pick a saved contact to link with a chat, whose nickname and token arrive as
 * intent extras. onCreate loads the saved contacts and keeps only those without a message
 * nickname. It then reads the chat info and passes both to RecyclerContactsForChatAdapter, which
 * the search box filters on every text change. Touching the background resets the search, and
 * touching the list drops search focus. The cancel button goes back, and window transitions are
 * turned off when the screen opens and when it closes.
 */
package ua.net.mivomex.contact;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ua.net.mivomex.contact.field.Contact;
import ua.net.mivomex.contact.persistance.PersistenceManager;

public class SelectContactForChatActivity
        extends AppCompatActivity {

    private String chatNickname;
    private String chatToken;

    private RecyclerContactsForChatAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so it applies to the views
        // inflated afterwards.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact);
        overridePendingTransition(0, 0);

        List<Contact> contacts = new PersistenceManager(this).getSavedContacts();
        // Only contacts that are not yet linked to a chat nickname
        List<Contact> contactsWithoutNickname = new ArrayList<>();
        for (Contact contact : contacts) {
            if (contact.getMessageNickname() == null) {
                contactsWithoutNickname.add(contact);
            }
        }

        // Must run before the adapter is built, because the adapter receives the nickname and
        // token. If the intent has no extras, both stay null.
        getChatInfo();

        RecyclerView contactsRecyclerView = (RecyclerView) findViewById(R.id.contactsForSelectRecyclerView);
        mAdapter = new RecyclerContactsForChatAdapter(this, contactsWithoutNickname, chatNickname, chatToken);
        contactsRecyclerView.setAdapter(mAdapter);

        SearchView searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filters on each keystroke. Returning false leaves the SearchView's own handling
                // in place.
                mAdapter.filter(s);
                return false;
            }
        });

        addFragmentClickHandler();
        addCancelButtonHandler();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Turns off the exit animation, matching the transition turned off in onCreate.
        overridePendingTransition(0, 0);
    }

    private void getChatInfo() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        // A missing key gives null for that value.
        chatNickname = bundle.getString("Message nickname key");
        chatToken = bundle.getString("Message token key");
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addFragmentClickHandler() {
        ConstraintLayout mainConstraintLayout = (ConstraintLayout) findViewById(R.id.mainConstraintLayout);

        // Tapping the background empties the query, which also reports a text change and so resets
        // the filter. Returning true consumes the touch.
        mainConstraintLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SearchView sv = (SearchView) findViewById(R.id.searchView);
                sv.setQuery("", false);
                sv.clearFocus();
                return true;
            }
        });

        RecyclerView contactsRecyclerView = (RecyclerView) findViewById(R.id.contactsForSelectRecyclerView);
        // Only focus is cleared here, and false is returned, so the list still receives the touch
        // and can scroll and take clicks.
        contactsRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SearchView sv = (SearchView) findViewById(R.id.searchView);
                sv.clearFocus();
                return false;
            }
        });
    }

    private void addCancelButtonHandler() {
        Button button = (Button) findViewById(R.id.cancelButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
