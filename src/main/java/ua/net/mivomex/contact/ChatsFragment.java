/*
 * Shows the saved chats in a list that the search box filters as the user types, and offers a
 * popup menu to invite friends, delete every chat or share the user's nickname. onCreateView
 * inflates the layout, loads the chats through updateData and asks for a nickname with
 * CreateNicknameDialog when none is registered. The main navigation button makes the same nickname
 * check before it opens the contact search dialog. updateData is also called again after chats are
 * deleted, and each call replaces the adapter.
 */
package ua.net.mivomex.contact;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import ua.net.mivomex.contact.dialog.AnswerCallback;
import ua.net.mivomex.contact.dialog.AreYouSureDialog;
import ua.net.mivomex.contact.dialog.CreateNicknameDialog;
import ua.net.mivomex.contact.dialog.SearchChatContactDialog;
import ua.net.mivomex.contact.messaging.Chat;
import ua.net.mivomex.contact.messaging.MessageManager;

public class ChatsFragment extends BaseFragment
{
    /**
     * Root view kept after onCreateView so the touch and menu handlers can look up views later.
     */
    private View fragmentView;
    /**
     * Replaced each time the menu opens; the item listeners dismiss it through this field, which
     * is safe because they can only fire while the popup they belong to is showing.
     */
    private PopupWindow menuPopup;

    private RecyclerView recyclerView;
    /**
     * Replaced by every updateData call, so the search listener always filters the list currently
     * on screen; it stays null if updateData returned early.
     */
    private RecyclerChatsAdapter mAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        fragmentView = inflater.inflate(R.layout.fragment_chat, container, false);

        recyclerView = fragmentView.findViewById(R.id.chatsRecyclerView);

        // Needs recyclerView assigned just above, because updateData attaches its new adapter to
        // it.
        updateData();

        SearchView searchView = this.fragmentView.findViewById(R.id.searchView);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Returning false leaves submit to SearchView's default handling; filtering is
                // driven only by text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Runs on each edit, including the empty text produced when the background touch
                // handler calls setQuery with an empty string, which filters with an empty query.
                mAdapter.filter(newText);
                return false;
            }
        });

        // Prompts for a nickname as soon as the screen opens, before the user can start a chat.
        if ( !MessageManager.isMyNicknameRegistered(getActivity())) {
            new CreateNicknameDialog(getActivity());
        }

        addFragmentClickHandler();
        addMenuButtonHandler();

        return this.fragmentView;
    }

    @Override
    public void updateData()
    {
        // Without an attached activity there is no context to read saved chats, so the old adapter
        // stays in place.
        if( getActivity() == null ) return;

        List<Chat> chats =  MessageManager.getSavedChats(getActivity());
        // Sorts the loaded list in place, using Chat's own ordering.
        Collections.sort(chats);

        // A fresh adapter is built on every reload and is given this fragment as well as the
        // sorted list.
        mAdapter = new RecyclerChatsAdapter(this, chats);

        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public int getNavigationMainButtonIcon()
    {
        return R.drawable.ic_nav_add;
    }

    @Override
    public void handleMainButtonClick()
    {
        if(getActivity() == null) return;

        // Starting a chat requires a registered nickname; until one exists, the nickname dialog is
        // shown instead of the contact search.
        if ( !MessageManager.isMyNicknameRegistered(getActivity())) {
            new CreateNicknameDialog(getActivity());
        }

        else new SearchChatContactDialog(getActivity());
    }

    @Override
    public int getNavigationId()
    {
        return MainActivity.CHAT_FRAGMENT_ID;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addFragmentClickHandler()
    {
        ConstraintLayout fragmentLayout = this.fragmentView.findViewById(R.id.fragmentLayout);

        // Touches on the background clear the search, which refilters with empty text, and drop
        // keyboard focus; returning true consumes the event.
        fragmentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                SearchView searchView = ChatsFragment.this.fragmentView.findViewById(R.id.searchView);
                searchView.setQuery("", false);
                searchView.clearFocus();

                return true;
            }
        });

        RecyclerView rcv = this.fragmentView.findViewById(R.id.chatsRecyclerView);

        // Touches on the list only drop focus and keep the query; returning false lets the
        // RecyclerView still scroll and deliver item clicks.
        rcv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                SearchView searchView = ChatsFragment.this.fragmentView.findViewById(R.id.searchView);
                searchView.clearFocus();

                return false;
            }
        });
    }

    private void setPopUpWindow()
    {
        if( getActivity() == null ) return;

        // The popup is built anew each time the menu opens, so it shows the nickname registered
        // now.
        final String myNickname = MessageManager.getMyNickname(getActivity());

        // Inflated with no parent because the view becomes the content of a PopupWindow.
        View view = getActivity().getLayoutInflater().inflate(R.layout.chats_menu_dialog, null);

        // With no nickname, the text view keeps whatever the layout defines.
        if( myNickname != null ) {
            TextView textView = view.findViewById(R.id.nicknameTextView);
            textView.setText(myNickname);
        }

        ConstraintLayout constraintLayout = view.findViewById(R.id.inviteFriends);
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is closed before the share chooser opens; the invite text is the invite
                // message, a space, then the nickname.
                menuPopup.dismiss();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                                    getResources().getString(R.string.share_title));
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                                    getResources().getString(R.string.invite_friends_message) + " " + myNickname);
                startActivity(Intent.createChooser(sendIntent,
                              getResources().getString(R.string.invite_friends_with)));
            }
        });

        constraintLayout = view.findViewById(R.id.deleteChats);
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String message = getResources().getString(R.string.chats_deleted_message);

                menuPopup.dismiss();

                // Chats are removed only when the user confirms, and the list is reloaded
                // afterwards so the deletion shows at once.
                new AreYouSureDialog(getActivity(), message, new AnswerCallback() {
                    @Override
                    public void onAnswer(boolean answer) {
                        if (answer) {
                            MessageManager.removeAllChats(getActivity());
                            updateData();
                        }
                    }
                });
            }
        });

        constraintLayout = view.findViewById(R.id.shareNickname);
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuPopup.dismiss();

                // With no nickname there is nothing to share, so the click only closes the menu.
                if( myNickname == null ) return;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getResources().getString(R.string.share_nickname_title));
                sendIntent.putExtra(Intent.EXTRA_TEXT, myNickname);
                startActivity(Intent.createChooser(sendIntent,
                              getResources().getString(R.string.share_nickname)));
            }
        });

        // Sized to its content; the last argument makes the popup focusable.
        menuPopup = new PopupWindow(view, ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT, true);
    }

    private void addMenuButtonHandler()
    {
        ImageButton menuButton = this.fragmentView.findViewById(R.id.menuButton);
        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Rebuilt on every click before being shown just below the menu button with no
                // offset.
                setPopUpWindow();
                menuPopup.showAsDropDown(view, 0, 0);
            }
        });
    }
}
