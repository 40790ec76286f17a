package ua.net.mivomex.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import ua.net.mivomex.contact.dialog.MyProfileInfoDialog;
import ua.net.mivomex.contact.dialog.ShareDialog;
import ua.net.mivomex.contact.field.Contact;
import ua.net.mivomex.contact.field.ContactHelper;
import ua.net.mivomex.contact.persistance.PersistenceManager;

/**
 * The fragment of activity with bottom navigation that displays the user's own contact information.
 * User can see this information in 4 different bundles and share it.
 */

public class MyProfileFragment extends BaseFragment {
    /**
     * Key of the flag that tells whether the information dialog was already displayed once.
     */
    public static String MY_PROFILE_FIRST_TIME = "My profile first time";

    /**
     * Persistence manager reads/saves the application flags, the selected bundle id and the
     * contact info displayed by the fragment.
     */
    private PersistenceManager persistenceManager;

    /**
     * View of fragment that is needed to set custom listeners for each 4 custom buttons.
     */
    private View fragmentView;

    /**
     * Recycler view updates all displayed contact info.
     */
    private RecyclerView recyclerView;

    /**
     * To display contact fields as a recycler view fragment must use adapter.
     */
    private RecyclerMyInfoAdapter mAdapter;

    /**
     * Actually each 4 bundle buttons has an id, that's why it's convenient to handle all this
     * buttons in loops.
     */
    private List<Integer> profileButtons = Arrays.asList(R.id.fullButton, R.id.workButton,
            R.id.friendsButton, R.id.specialButton);

    /**
     * Bundle id.
     */
    private int selectedProfileId;

    /**
     * Edit/help information menu.
     */
    private PopupWindow menuPopup;

    /**
     * Creates the view and the fields before updateData runs, because updateData reads
     * persistenceManager, fragmentView and recyclerView. Moving updateData above these assignments
     * would fail.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_my_profile, container, false);
        persistenceManager = new PersistenceManager(getActivity());
        recyclerView = fragmentView.findViewById(R.id.myInfoRecyclerView);

        // Loads the saved bundle and builds mAdapter, which handleMainButtonClick shares later.
        updateData();

        // The info dialog is shown only on the first creation; the flag is cleared at once, so
        // later creations skip it.
        if(persistenceManager.isMyProfileFirstTime()) {
            new MyProfileInfoDialog(getActivity());
            persistenceManager.setMyProfileFirstTimeFalse();
        }
        // The popup is built here so the menu button listener has something to show on click.
        setPopUpWindow();
        addMenuButtonHandler();
        // Bundle ids -7 to -10 are paired with the four buttons. getSelectedProfileId uses the
        // same pairs, so a change here must be made there too.
        addProfileButtonHandler(R.id.fullButton, ContactHelper.MY_INFO_FULL_CONTACT_ID);
        addProfileButtonHandler(R.id.workButton, ContactHelper.MY_INFO_WORK_CONTACT_ID);
        addProfileButtonHandler(R.id.friendsButton, ContactHelper.MY_INFO_FRIENDS_CONTACT_ID);
        addProfileButtonHandler(R.id.specialButton, ContactHelper.MY_INFO_SPECIAL_CONTACT_ID);
        return fragmentView;
    }

    /**
     * Does nothing while the fragment has no activity. Otherwise it rereads the saved bundle id
     * and rebuilds the adapter for it.
     */
    @Override
    public void updateData() {
        if(getActivity() == null) {
            return;
        }
        getSelectedProfileId();
        refreshContactInfoDisplay(persistenceManager.getMyInfo(selectedProfileId));
    }

    /**
     * Shares the contact held by the current adapter, that is, the info of the bundle now
     * selected.
     */
    @Override
    public void handleMainButtonClick() {
        new ShareDialog(getActivity(), mAdapter.getMyContact());
    }

    /**
     * Dismisses the menu popup so it does not stay open while the fragment is not visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(menuPopup != null) {
            menuPopup.dismiss();
        }
    }

    /**
     * Reads the saved bundle id from the persistence manager and highlights its button.
     */
    private void getSelectedProfileId() {
        // -7 (full bundle) is the default. It is kept when there is no activity or no saved id.
        selectedProfileId = ContactHelper.MY_INFO_FULL_CONTACT_ID;

        if(getActivity() == null) {
            return;
        }

        Integer changedId = persistenceManager.getProfileId();
        if(changedId != null) {
            selectedProfileId = changedId;
        }

        // Any id other than -8, -9 or -10 highlights the full button. Only the selected button is
        // recoloured here; the others keep their current colour.
        int selectedButtonId = R.id.fullButton;
        if(selectedProfileId == ContactHelper.MY_INFO_WORK_CONTACT_ID) {
            selectedButtonId = R.id.workButton;
        }
        else if(selectedProfileId == ContactHelper.MY_INFO_FRIENDS_CONTACT_ID) {
            selectedButtonId = R.id.friendsButton;
        }
        else if(selectedProfileId == ContactHelper.MY_INFO_SPECIAL_CONTACT_ID) {
            selectedButtonId = R.id.specialButton;
        }
        Button selectedButton = fragmentView.findViewById(selectedButtonId);
        selectedButton.setTextColor(getResources().getColor(R.color.colorAccent));
    }

    /**
     * Initializes pop-up that appears when the user presses the menu button. Pop-up is shown as a
     * drop-down of the button and has several buttons.
     */
    private void setPopUpWindow() {
        if(getActivity() == null) {
            return;
        }
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // The root is null because the popup content has no parent when it is inflated.
        View popUpView = layoutInflater.inflate(R.layout.my_profile_menu_dialog, null);

        ConstraintLayout updateLayout = popUpView.findViewById(R.id.editContact);
        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is dismissed before leaving for the edit screen.
                menuPopup.dismiss();
                Intent intent = new Intent(getActivity(), EditMyInfoActivity.class);
                startActivity(intent);
            }
        });

        ConstraintLayout helpLayout = popUpView.findViewById(R.id.helpButton);
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuPopup.dismiss();
                new MyProfileInfoDialog(getActivity());
            }
        });
        // A focusable popup is dismissed by a touch outside it.
        menuPopup = new PopupWindow(popUpView, ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT, true);
    }

    /**
     * Adds a pressing-event listener to the menu button.
     */
    private void addMenuButtonHandler() {
        ImageButton menuButton = fragmentView.findViewById(R.id.menuButton);
        menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Offsets of 0, 0 place the popup directly below the menu button.
                menuPopup.showAsDropDown(v, 0, 0);
            }
        });
    }

    /**
     * Adds pressing-event listener to bundle buttons. Bundle buttons should change the color of
     * their labels. So every time the user changes bundle, color of previous bundle must change to
     * color label and current bundle color must change to highlighted.
     */
    private void addProfileButtonHandler(final int buttonId, final int bundleId) {
        Button profileChangingButton = fragmentView.findViewById(buttonId);
        profileChangingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All four buttons are recoloured on every click, so exactly one label is
                // highlighted afterwards.
                for(int profileButtonId : profileButtons) {
                    Button button = fragmentView.findViewById(profileButtonId);
                    int colorId = R.color.colorLabel;
                    if(profileButtonId == buttonId) {
                        colorId = R.color.colorAccent;
                    }
                    button.setTextColor(getResources().getColor(colorId));
                }

                // The id is saved so that updateData and the next launch restore the same bundle.
                selectedProfileId = bundleId;
                persistenceManager.saveProfileId(selectedProfileId);
                refreshContactInfoDisplay(persistenceManager.getMyInfo(selectedProfileId));
            }
        });
    }

    /**
     * Recreates the recycler view adapter. Each time the user changes bundle recycler view must
     * display contact info that refers to chosen bundle.
     */
    private void refreshContactInfoDisplay(Contact contactWithNeededProfileId) {
        mAdapter = new RecyclerMyInfoAdapter(contactWithNeededProfileId, getActivity(),
                false, null);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public int getNavigationId() {
        return MainActivity.MY_PROFILE_FRAGMENT_ID;
    }

    @Override
    public int getNavigationMainButtonIcon() {
        return R.drawable.ic_nav_share;
    }
}
