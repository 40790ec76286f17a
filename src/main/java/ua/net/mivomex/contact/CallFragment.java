/*
 * Shows saved contacts in a list that can be narrowed by a group button and by search text, and
 * opens DialActivity from the navigation main button. updateData reloads the contacts from
 * PersistenceManager, resets the group highlight to ALL and installs a fresh RecyclerCallAdapter.
 * A group click builds a filtered list and another adapter, while the search box filters whichever
 * adapter is current. Call permission is requested when the view is created, and a grant lets the
 * adapter place the call that was waiting for it.
 */
package ua.net.mivomex.contact;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ua.net.mivomex.contact.field.Contact;
import ua.net.mivomex.contact.field.Group;
import ua.net.mivomex.contact.persistance.PersistenceManager;
import ua.net.mivomex.contact.security.PermissionManager;

public class CallFragment extends BaseFragment {

    private RecyclerView recyclerView;
    /**
     * Replaced on each reload and group change; search text and the permission result always go to
     * the current instance.
     */
    private RecyclerCallAdapter mAdapter;

    /**
     * Full saved list, while groupContacts holds the subset currently shown for the selected
     * group.
     */
    private List<Contact> contacts;
    private List<Contact> groupContacts;
    private View fragmentView;

    private PersistenceManager persistenceManager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_call, container, false);
        // Created before updateData, which reads the contacts through it.
        persistenceManager = new PersistenceManager(getActivity());
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.contactsPhonesRecyclerView);

        // Runs before the listeners below are attached, so mAdapter exists by the time search text
        // can change.
        updateData();

        SearchView searchView = (SearchView) fragmentView.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Filters only the current adapter. Returning false leaves the SearchView's
                // default handling in place.
                mAdapter.filter(text);
                return false;
            }
        });

        addFragmentClickHandler();
        addGroupButtonsHandlers();

        if (getActivity() != null && !PermissionManager.checkCallPermission(getActivity())) {
            final String CALL_PERMISSION = "android.permission.CALL_PHONE";
            final int CALL_PERMISSIONS_REQUEST_CODE = 4;

            // Called on the fragment, so the result comes back to this fragment's
            // onRequestPermissionsResult with request code 4.
            requestPermissions(new String[]{CALL_PERMISSION}, CALL_PERMISSIONS_REQUEST_CODE);
        }

        return fragmentView;
    }

    @Override
    public void updateData() {
        // May be called before the view exists or after detachment, and then does nothing.
        // onCreateView calls it again once fragmentView is set.
        if (getActivity() == null || fragmentView == null)
            return;

        contacts = persistenceManager.getSavedContacts();
        // A null result becomes an empty list, so the adapter and the group filtering get a list
        // rather than null.
        if (contacts == null)
            contacts = new ArrayList<>();

        // Reloading drops any group selection: the full list is shown and only the ALL button is
        // highlighted.
        groupContacts = contacts;

        for (int id : groupButtons) {
            Button button = (Button) fragmentView.findViewById(id);
            int colorId = R.color.colorLabel;
            if (id == Group.ALL.groupButtonId)
                colorId = R.color.colorAccent;
            if (getActivity() != null)
                button.setTextColor(getResources().getColor(colorId));
        }

        mAdapter = new RecyclerCallAdapter(this, contacts);
        // Applying the adapter to our recycler view
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public int getNavigationId() {
        return MainActivity.CALL_FRAGMENT_ID;
    }

    @Override
    public int getNavigationMainButtonIcon() {
        return R.drawable.ic_nav_dial;
    }

    @Override
    public void handleMainButtonClick() {
        // When detached there is no activity to start DialActivity from.
        if (getActivity() == null)
            return;

        Intent intent = new Intent(getActivity(), DialActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The pending call is placed only when the permission was granted.
        if (PermissionManager.isCallPermissionGranted(requestCode, permissions, grantResults))
            mAdapter.callPhoneThatNeededPermission();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addFragmentClickHandler() {
        ConstraintLayout layout = (ConstraintLayout) fragmentView.findViewById(R.id.fragmentLayout);
        // Touching empty layout clears the query and the focus; returning true consumes the event.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                SearchView searchView = (SearchView) fragmentView.findViewById(R.id.searchView);
                searchView.setQuery("", false);
                searchView.clearFocus();

                return true;
            }
        });

        RecyclerView recyclerView = (RecyclerView) fragmentView.findViewById(R.id.contactsPhonesRecyclerView);
        // Returning false passes the touch on to the list, so scrolling and row clicks still work
        // after the focus is cleared.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                SearchView searchView = (SearchView) fragmentView.findViewById(R.id.searchView);
                searchView.clearFocus();

                return false;
            }
        });
    }

    /**
     * Button ids walked when recoloring. The field initializer runs when the fragment is
     * constructed, before onCreateView uses it.
     */
    private List<Integer> groupButtons = Arrays.asList(R.id.allButton, R.id.workButton, R.id.familyButton,
            R.id.friendsButton, R.id.servicesButton);

    private void addGroupButtonsHandlers() {
        // One handler per Group value; each handler captures its group and its button id.
        for (final Group group : Group.values()) {
            final int buttonId = group.groupButtonId;
            Button button = (Button) fragmentView.findViewById(buttonId);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Highlights the clicked button with colorAccent and resets the others to
                    // colorLabel.
                    for (int id : groupButtons) {
                        Button button = (Button) fragmentView.findViewById(id);
                        int colorId = R.color.colorLabel;
                        if (id == buttonId)
                            colorId = R.color.colorAccent;
                        button.setTextColor(getResources().getColor(colorId));
                    }

                    // ALL reuses the full list. Any other group copies the contacts whose tags
                    // contain it, in stored order; for example, two matches among five contacts
                    // shows just those two.
                    if (group == Group.ALL)
                        groupContacts = contacts;
                    else {
                        groupContacts = new ArrayList<>();
                        for (Contact contact : contacts)
                            if (contact.getTags().contains(group))
                                groupContacts.add(contact);
                    }

                    // mAdapter now points at the new adapter, so later search text filters this
                    // group's list.
                    mAdapter = new RecyclerCallAdapter(CallFragment.this, groupContacts);
                    // Applying the adapter to our recycler view
                    recyclerView.setAdapter(mAdapter);
                }
            });
        }
    }
}
