/*
 * Robolectric tests of the chats page in MainActivity and of the chat menu in ChatActivity. setUp
 * writes the nickname alice, three chats (dave with no last-message date, bob on day 5, carol on
 * day 6), one message each for bob and carol, and two contacts as Gson JSON straight into the
 * "Contacts" preference. menuItem() opens the popup menu and returns an item that must be visible,
 * answer() taps a dialog button, and rows() and texts() idle the main looper before reading
 * RecyclerView children.
 */
package ua.net.mivomex.contact;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

import ua.net.mivomex.contact.field.*;
import ua.net.mivomex.contact.messaging.*;
import ua.net.mivomex.contact.persistance.PersistenceManager;

/** The chats page (list, search, menu) and the chat menu (link to a contact, open it, delete). */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {

    /**
     * The application context shares the same preferences and stores that the activities under
     * test read.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString("My nickname", "alice").commit();
        // Day 0 means no last-message date, so dave should sort after the dated chats.
        addChat("dave", 0);
        addChat("bob", 5);
        addChat("carol", 6);
        MessageManager.saveMessage(context, new Message("bob", "hi", true));
        MessageManager.saveMessage(context, new Message("carol", "hey", true));
        // Carol is already linked to her chat, so she is not offered for another.
        prefs.edit().putString("Contacts", new Gson().toJson(Arrays.asList(
                contact(4, "Bob Brown", null), contact(5, "Carol", "carol")))).commit();
    }

    /**
     * The asserted order is by last-message date, newest first, with the undated chat last.
     */
    @Test
    public void chatsAreListedNewestFirstSearchableAndOpen() {
        MainActivity main = openChatsPage();
        // Opening the chats page shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        RecyclerView list = main.findViewById(R.id.chatsRecyclerView);
        assertEquals(Arrays.asList("carol", "bob", "dave"), rows(list));

        ((SearchView) main.findViewById(R.id.searchView)).setQuery("BO", false);
        // Upper-case "BO" still finds bob, so the chat search ignores case.
        assertEquals(Collections.singletonList("bob"), rows(list));

        list.getChildAt(0).performClick();
        assertOpensChat(main, "bob");
    }

    @Test
    public void profileButtonShowsOnlyOnAKnownContactsRow() {
        // Linking carol's chat to contact 5 makes the row show the contact's name "Carol" instead
        // of the nickname.
        MessageManager.updateChatContact(context, "carol", contact(5, "Carol", "carol"));
        MainActivity main = openChatsPage();
        RecyclerView list = main.findViewById(R.id.chatsRecyclerView);
        assertEquals(Arrays.asList("Carol", "bob", "dave"), rows(list));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.contactProfileButton).getVisibility());

        // The search reuses Carol's row for the unknown Dave.
        ((SearchView) main.findViewById(R.id.searchView)).setQuery("dave", false);
        assertEquals(Collections.singletonList("dave"), rows(list));
        // Because the row view is reused, the adapter must hide the button again for a chat
        // without a contact, not only show it when one exists.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.contactProfileButton).getVisibility());
    }

    @Test
    public void deleteChatsAsksThenClearsAll() {
        MainActivity main = openChatsPage();
        RecyclerView list = main.findViewById(R.id.chatsRecyclerView);

        menuItem(main, R.id.deleteChats).performClick();
        // The negative answer must leave all three chats listed.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(3, rows(list).size());

        menuItem(main, R.id.deleteChats).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(rows(list).isEmpty());
        // A confirmed delete clears stored chats and every stored message, not only the list.
        assertTrue(MessageManager.getSavedChats(context).isEmpty());
        assertTrue(MessageManager.getMessages(context).isEmpty());
    }

    @Test
    public void inviteAndShareSendTheNicknameThroughAChooser() {
        MainActivity main = openChatsPage();

        menuItem(main, R.id.inviteFriends).performClick();
        Intent invite = chosen(main, R.string.invite_friends_with);
        // The invite text is the invite message, a space and the own nickname.
        assertEquals(context.getString(R.string.invite_friends_message) + " alice",
                invite.getStringExtra(Intent.EXTRA_TEXT));

        menuItem(main, R.id.shareNickname).performClick();
        // Sharing sends the bare nickname with nothing added.
        assertEquals("alice", chosen(main, R.string.share_nickname).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void chatIsLinkedToAChosenContactWhichThenOpens() {
        ChatActivity chat = openChat();
        menuItem(chat, R.id.addContact).performClick();
        Intent select = shadowOf(chat).getNextStartedActivity();
        assertEquals(SelectContactForChatActivity.class.getName(), select.getComponent().getClassName());

        Activity selectActivity = Robolectric.buildActivity(SelectContactForChatActivity.class, select).setup().get();
        RecyclerView list = selectActivity.findViewById(R.id.contactsForSelectRecyclerView);
        // Only Bob Brown is offered: Carol already has a message nickname.
        assertEquals(Collections.singletonList("Bob Brown"), texts(list, R.id.contactName));
        list.getChildAt(0).performClick();
        // Tapping the contact asks for confirmation; the yes answer does the linking.
        answer(AlertDialog.BUTTON_POSITIVE);

        Contact bob = new PersistenceManager(selectActivity).getContactInfo(4);
        // Linking copies the chat's nickname and token into the contact, which addChat stored as
        // "bob-token".
        assertEquals("bob", bob.getMessageNickname());
        assertEquals("bob-token", bob.getMessageToken());
        // The chat side points back at contact 4, so the link holds in both stores.
        assertEquals(4, MessageManager.getChatByNickname(context, "bob").getContactId());
        // After linking, the selection screen starts the chat again for the same nickname.
        Intent reopened = assertOpensChat(selectActivity, "bob");

        ChatActivity linked = Robolectric.buildActivity(ChatActivity.class, reopened).setup().get();
        // The reopened chat shows the linked contact's name instead of the nickname.
        assertEquals("Bob Brown", ((TextView) linked.findViewById(R.id.displayedNameTextView)).getText().toString());
        menuItem(linked, R.id.contactInfo).performClick();
        Intent info = shadowOf(linked).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), info.getComponent().getClassName());
        // The contact info item hands over the linked contact's id under the "Contact id" extra.
        assertEquals(4, info.getIntExtra("Contact id", -1));
    }

    @Test
    public void deletingTheChatAsksThenRemovesItAndItsMessages() {
        ChatActivity chat = openChat();

        menuItem(chat, R.id.deleteChat).performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        // Declining keeps bob's single message from setUp.
        assertEquals(1, MessageManager.getNicknameMessages(context, "bob").size());

        menuItem(chat, R.id.deleteChat).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertNull(MessageManager.getChatByNickname(context, "bob"));
        assertTrue(MessageManager.getNicknameMessages(context, "bob").isEmpty());
        // Only bob's chat goes; dave and carol remain and carol's message is untouched.
        assertEquals(2, MessageManager.getSavedChats(context).size());
        assertEquals(1, MessageManager.getNicknameMessages(context, "carol").size());
        // The chat screen closes itself after the chat is deleted.
        assertTrue(chat.isFinishing());
    }

    private MainActivity openChatsPage() {
        Intent intent = new Intent(context, MainActivity.class)
                .putExtra(MainActivity.FRAGMENT, MainActivity.CHAT_FRAGMENT_ID);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private ChatActivity openChat() {
        Intent intent = new Intent(context, ChatActivity.class).putExtra("Message nickname key", "bob");
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /**
     * marchDay is a day of the month; Calendar.getInstance keeps the current time of day, so only
     * the day decides the order between chats.
     */
    private void addChat(String nickname, int marchDay) {
        Chat chat = new Chat(nickname);
        chat.setMessageToken(nickname + "-token");
        // The token is set on the chat before storing it, so it is saved with the chat.
        MessageManager.addChatIfNotExists(context, chat);
        if (marchDay > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(2024, Calendar.MARCH, marchDay);
            MessageManager.updateChatLastMessageDate(context, nickname, calendar.getTime());
        }
    }

    private static Contact contact(int id, String name, String nickname) {
        Map<Integer, ContactField> fields = new HashMap<>();
        fields.put(Field.NAME.id, new ContactField(name));
        Contact contact = new Contact(id, fields);
        // A null nickname leaves the contact free to be linked to a chat.
        contact.setMessageNickname(nickname);
        return contact;
    }

    private static Intent assertOpensChat(Activity from, String nickname) {
        // Takes the next started intent off the queue, so later checks see the ones after it.
        Intent open = shadowOf(from).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(nickname, open.getStringExtra("Message nickname key"));
        return open;
    }

    private static Intent chosen(Activity from, int titleId) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(from.getString(titleId), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the real ACTION_SEND intent under EXTRA_INTENT; it is returned so the
        // caller can read its text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    private static View menuItem(Activity activity, int id) {
        activity.findViewById(R.id.menuButton).performClick();
        // The menu is a PopupWindow, so the item is looked up in the latest window the shadow
        // application saw, not in the activity's layout.
        View item = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
        // Requiring VISIBLE makes a hidden menu item fail the test instead of being clicked.
        assertEquals(View.VISIBLE, item.getVisibility());
        return item;
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs whatever the click posted to the main looper before the test checks the
        // outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> rows(RecyclerView list) {
        return texts(list, R.id.displayedName);
    }

    private static List<String> texts(RecyclerView list, int textId) {
        // Pending adapter updates and layout run first, so the children read match the current
        // data.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }
}
