/*
 * Robolectric tests for nickname registration, token updates and partner search from the chats
 * page. The tests check results through the preference keys "My nickname" and "Message token key"
 * and the database path nickname-token. setUp clears that node before each test, and readDatabase
 * reads values back with a single-value listener after running the main looper. With no nickname
 * stored the page opens the registration dialog by itself. With one stored it opens no dialog, and
 * the main nav button opens the search dialog instead.
 */
package ua.net.mivomex.contact;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.*;

import com.google.firebase.database.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import ua.net.mivomex.contact.messaging.*;

/** Registering a nickname (and a new token for it), and finding a partner, from the chats page. */
@RunWith(RobolectricTestRunner.class)
public class NicknameTest {

    /**
     * Default shared preferences, where the tests find the nickname and token under literal keys.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Writing null removes every registered nickname; the completion listener is null because
        // nothing waits on it.
        FirebaseDatabase.getInstance().getReference("nickname-token").setValue(null, null);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void freeNicknameIsRegistered() {
        MainActivity main = startChatsPage();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.create_nickname), shadowOf(dialog).getTitle().toString());

        submit(dialog, "alice");

        // A successful registration stores a token locally and writes the same token under
        // nickname-token/alice.
        String token = prefs.getString("Message token key", null);
        assertNotNull(token);
        assertEquals(token, readDatabase("nickname-token/alice"));
        assertEquals("alice", prefs.getString("My nickname", null));
        assertEquals(text(R.string.nickname_created), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // The page's menu, opened at once, shows and shares the new nickname.
        main.findViewById(R.id.menuButton).performClick();
        // The menu button opens a popup window; its content view holds the nickname text and the
        // share button.
        View menu = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("alice", ((TextView) menu.findViewById(R.id.nicknameTextView)).getText().toString());
        menu.findViewById(R.id.shareNickname).performClick();
        // The share intent is wrapped in a chooser, so the text is read from its EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("alice", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emptyOrTakenNicknameIsNotSavedAndCancelCloses() {
        // Registers bob under another token first, so "bob" counts as taken.
        FirebaseDatabase.getInstance().getReference("nickname-token/bob").setValue("other-token", null);
        startChatsPage();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        submit(dialog, "");
        assertEquals(text(R.string.empty_nickname), ShadowToast.getTextOfLatestToast());

        submit(dialog, "bob");
        // A taken nickname shows the restriction text and changes neither the preference nor bob's
        // stored token.
        TextView restriction = dialog.findViewById(R.id.restrictionTextView);
        assertEquals(View.VISIBLE, restriction.getVisibility());
        assertNull(prefs.getString("My nickname", null));
        assertEquals("other-token", readDatabase("nickname-token/bob"));

        // The negative button closes the dialog without saving anything.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(prefs.getString("My nickname", null));
    }

    @Test
    public void newTokenIsSavedAndRegisteredForTheNickname() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // With no nickname stored, a new token is only kept locally and nothing is written under
        // nickname-token.
        service.onNewToken("token-1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("token-1", prefs.getString("Message token key", null));
        assertNull(readDatabase("nickname-token"));

        prefs.edit().putString("My nickname", "bob").commit();
        // Once a nickname exists, the next token is stored locally and also replaces the value
        // under nickname-token/bob.
        service.onNewToken("token-2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("token-2", prefs.getString("Message token key", null));
        assertEquals("token-2", readDatabase("nickname-token/bob"));
    }

    @Test
    public void registeredPartnerIsFoundAndItsChatOpens() {
        FirebaseDatabase.getInstance().getReference("nickname-token/bob").setValue("bob-token", null);
        prefs.edit().putString("My nickname", "alice").commit();
        MainActivity main = openSearch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.search_contact), shadowOf(dialog).getTitle().toString());

        submit(dialog, "bob");

        assertFalse(dialog.isShowing());
        // Finding bob saves a chat keyed by his nickname with his token, and opens ChatActivity
        // with the nickname under "Message nickname key".
        Chat chat = MessageManager.getChatByNickname(main, "bob");
        assertEquals("bob-token", chat.getMessageToken());
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("bob", open.getStringExtra("Message nickname key"));
    }

    @Test
    public void ownOrUnknownNicknameIsNotAPartner() {
        prefs.edit().putString("My nickname", "alice").commit();
        MainActivity main = openSearch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView restriction = dialog.findViewById(R.id.restrictionTextView);

        // Searching for your own nickname and for an unregistered one each shows a message in the
        // restriction view. In both cases the dialog stays open, no chat is saved and no activity
        // starts.
        submit(dialog, "alice");
        assertEquals(text(R.string.write_yourself), restriction.getText().toString());
        assertEquals(View.VISIBLE, restriction.getVisibility());

        submit(dialog, "nobody");
        assertEquals(text(R.string.contact_nickname_not_found), restriction.getText().toString());
        assertEquals(View.VISIBLE, restriction.getVisibility());
        assertTrue(dialog.isShowing());
        assertTrue(MessageManager.getSavedChats(main).isEmpty());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private MainActivity openSearch() {
        MainActivity main = startChatsPage();
        // A stored nickname means no registration dialog opens on the chats page.
        assertNull(ShadowDialog.getLatestDialog());
        main.findViewById(R.id.mainNavButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static MainActivity startChatsPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.FRAGMENT, MainActivity.CHAT_FRAGMENT_ID);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static void submit(AlertDialog dialog, String nickname) {
        ((EditText) dialog.findViewById(R.id.nicknameEditText)).setText(nickname);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The one-element array lets the anonymous listener hand the value out, since it can only
     * capture effectively final locals. The result is null when the node is absent or no callback
     * ran during idle.
     */
    private static Object readDatabase(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
