/*
 * Tests the message offer and message grants with TestStore, which controls whether the store is
 * reachable and which purchases are held paid or pending. The offer opens from settings or from a
 * chat's no-messages dialog. The video button adds five messages, and the small and medium packs
 * add 1000 and 5000. The balance lives in default shared preferences under "Available messages",
 * so a cleared store means zero messages. The helpers open the offer and a chat the way a user
 * would, idling the main looper so posted store and dialog work finishes before asserts.
 */
package ua.net.mivomex.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.TestStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import ua.net.mivomex.contact.messaging.Chat;
import ua.net.mivomex.contact.messaging.MessageManager;

/** Issue 10: opening the message offer, earning messages by video, buying message packs. */
@RunWith(RobolectricTestRunner.class)
public class MessagePacksTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Resetting the store, toasts and preferences keeps held purchases, toast counts and the
        // balance from carrying over between tests.
        TestStore.reset();
        ShadowToast.reset();
        prefs().edit().clear().commit();
    }

    @Test
    public void openOfferFromSettingsAndFromChatWithNoMessagesLeft() {
        Intent fromSettings = openOfferFromSettings();
        assertEquals(BuyMessagesActivity.class.getName(), fromSettings.getComponent().getClassName());
        // The offer intent carries current and original prices as extras, so store details must be
        // loaded before the offer can open.
        assertEquals("$0.99", fromSettings.getStringExtra("Messages small current price"));
        assertEquals("$3.99", fromSettings.getStringExtra("Messages medium original price"));

        ChatActivity chat = openChat();
        chat.findViewById(R.id.sendMessageButton).performClick();
        idle();
        // With a zero balance, sending opens the no-messages dialog. Its button starts the same
        // offer and dismisses the dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.getMessagesButton).performClick();
        Intent fromDialog = shadowOf(chat).getNextStartedActivity();
        assertEquals(BuyMessagesActivity.class.getName(), fromDialog.getComponent().getClassName());
        assertEquals("$2.99", fromDialog.getStringExtra("Messages medium current price"));
        assertFalse(dialog.isShowing());

        // The five messages of the video show in the chat's header once it is back in front.
        BuyMessagesActivity offer = Robolectric.buildActivity(BuyMessagesActivity.class, fromDialog).setup().get();
        offer.findViewById(R.id.buy5Button).performClick();
        idle();
        // Going back from the offer brings the chat to the front, and its header then shows the
        // five video messages.
        offer.onBackPressed();
        assertTrue(header(chat).endsWith(" 5)"));
    }

    @Test
    public void withNoDetailsNeitherButtonOpensTheOffer() {
        // An unreachable store gives no details, so neither path starts the offer. Each shows the
        // connection toast, and the dialog stays open.
        TestStore.setReachable(false);
        assertNull(openOfferFromSettings());
        assertEquals(app.getString(R.string.problem_connect), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        ChatActivity chat = openChat();
        chat.findViewById(R.id.sendMessageButton).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.getMessagesButton).performClick();
        assertNull(shadowOf(chat).getNextStartedActivity());
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.problem_connect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void watchingTheVideoAddsFiveMessages() {
        // Starting from 3, the first tap uses the loaded ad. The second tap, made before idling,
        // finds none and reports that it is not ready. After idling, 3 + 5 = 8.
        prefs().edit().putInt("Available messages", 3).commit();
        BuyMessagesActivity offer = openOffer();
        offer.findViewById(R.id.buy5Button).performClick();
        // A second tap comes before the next ad is loaded: the first one is used up.
        offer.findViewById(R.id.buy5Button).performClick();
        assertEquals(app.getString(R.string.video_not_ready), ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals(8, prefs().getInt("Available messages", 0));
        assertEquals(app.getString(R.string.five_messages_added), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyingAPackGrantsOnlyThePaidPack() {
        // Only the medium pack is held paid. Tapping small grants nothing and shows no toast,
        // while tapping medium grants 5000 and consumes the purchase, leaving nothing held.
        TestStore.holdPaid("messages_medium");
        BuyMessagesActivity offer = openOffer();
        offer.findViewById(R.id.buySmallPackButton).performClick();
        idle();
        assertEquals(0, prefs().getInt("Available messages", 0));
        assertNull(ShadowToast.getTextOfLatestToast());

        offer.findViewById(R.id.buyMediumPackButton).performClick();
        idle();
        assertEquals(5000, prefs().getInt("Available messages", 0));
        assertEquals(app.getString(R.string.five_thousand_messages_added), ShadowToast.getTextOfLatestToast());
        assertTrue(TestStore.heldSkus().isEmpty());
    }

    @Test
    public void openingAChatGrantsWhatIsPaidOnce() {
        // Opening a chat grants and consumes the paid small pack (1000) and leaves the pending
        // medium pack held. Opening a chat again shows no second toast, and the balance stays at
        // 1000.
        TestStore.holdPaid("messages_small");
        TestStore.holdPending("messages_medium");
        ChatActivity first = openChat();
        assertEquals(app.getString(R.string.thousand_messages_added), ShadowToast.getTextOfLatestToast());
        assertTrue(header(first).endsWith(" 1000)"));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(Arrays.asList("messages_medium"), TestStore.heldSkus());

        ChatActivity again = openChat();
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(header(again).endsWith(" 1000)"));
    }

    @Test
    public void aPackIsConsumedBeforeItIsGranted() {
        // Both taps come before idling and both see the same paid small pack, yet the balance ends
        // at 1000, not 2000.
        TestStore.holdPaid("messages_small");
        BuyMessagesActivity offer = openOffer();
        // Both flows report the one purchase; only the consume that succeeds may grant it.
        offer.findViewById(R.id.buySmallPackButton).performClick();
        offer.findViewById(R.id.buySmallPackButton).performClick();
        idle();
        assertEquals(1000, prefs().getInt("Available messages", 0));
    }

    /**
     * Clears toasts after the settings step, so a test sees only toasts raised by the offer
     * screen.
     */
    private BuyMessagesActivity openOffer() {
        Intent intent = openOfferFromSettings();
        ShadowToast.reset();
        return Robolectric.buildActivity(BuyMessagesActivity.class, intent).setup().get();
    }

    /**
     * Returns the intent the settings page started, or null when nothing started, as when the
     * store cannot be reached.
     */
    private Intent openOfferFromSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.settingsNavButton).performClick();
        main.findViewById(R.id.getMessagesButton).performClick();
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the saved chat with "friend" from the chats page, as its row is tapped. */
    private ChatActivity openChat() {
        MessageManager.saveMyNickname(app, "me");
        MessageManager.addChatIfNotExists(app, new Chat("friend"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.chatsNavButton).performClick();
        idle();
        RecyclerView chats = main.findViewById(R.id.chatsRecyclerView);
        // The list is not in a window, so measuring and laying it out by hand creates the row
        // views before the first row is tapped.
        chats.measure(0, 0);
        chats.layout(0, 0, 1000, 1000);
        chats.getChildAt(0).findViewById(R.id.chatHolder).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // Idling lets the chat's start-up work finish, including granting paid packs, before a
        // test reads the header or toasts.
        idle();
        return chat;
    }

    /**
     * Reads the chat header, whose text ends with the balance in brackets, as in " 1000)".
     */
    private static String header(ChatActivity chat) {
        return ((TextView) chat.findViewById(R.id.availableMessagesTextView)).getText().toString();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
