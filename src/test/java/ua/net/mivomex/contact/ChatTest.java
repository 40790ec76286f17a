/*
 * Robolectric tests of sending messages from ChatActivity and receiving pushed ones. setUp starts
 * a local FcmSendServer on a free port (0) and points the app at it through the fcm.api system
 * property, stores the own nickname alice with token alice-token, and adds a chat with bob. Send
 * results arrive asynchronously, so tests poll with waitFor(), which idles the main looper between
 * checks; receive() hands a data map to the messaging service directly. tearDown stops the server
 * and clears the property so one test's endpoint cannot reach the next.
 */
package ua.net.mivomex.contact;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.*;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.*;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.function.BooleanSupplier;

import fcm.FcmSendServer;
import ua.net.mivomex.contact.field.*;
import ua.net.mivomex.contact.messaging.*;

/** Chatting in ChatActivity through the FCM send server stand-in, and receiving pushed messages. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private FcmSendServer server;

    @Before
    public void setUp() throws Exception {
        server = FcmSendServer.start(0);
        // The property is read when a message is sent, so tests can change it between sends to
        // switch servers.
        System.setProperty("fcm.api", server.getSendUrl());
        prefs.edit().putString("My nickname", "alice").putString("Message token key", "alice-token").commit();
        Chat chat = new Chat("bob");
        chat.setMessageToken("bob-token");
        MessageManager.addChatIfNotExists(context, chat);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("fcm.api");
    }

    @Test
    public void messageInChosenMoodIsSentStoredAndCounted() {
        // The allowance is the number of messages that may still be sent; one send should lower it
        // from 3 to 2.
        setAllowance(3);
        ChatActivity activity = openChat("bob");
        assertEquals("bob", text(activity.findViewById(R.id.displayedNameTextView)));

        activity.findViewById(R.id.happyMoodButton).performClick();
        // Choosing a mood recolours the input container at once, before anything is sent.
        assertEquals(context.getColor(R.color.happyMood),
                ((ColorDrawable) activity.findViewById(R.id.messageInputContainer).getBackground()).getColor());
        send(activity, "Hello Bob");
        // The message is stored only after the server's answer, so the test waits for it.
        waitFor(() -> MessageManager.getNicknameMessages(context, "bob").size() == 1);

        // takeMessages returns the data maps the server received for the token; the keys match
        // those receive() and data() use.
        Map<String, String> pushed = server.takeMessages("bob-token").get(0);
        assertEquals("alice", pushed.get("nickname"));
        assertEquals("alice-token", pushed.get("sender_token"));
        assertEquals("Hello Bob", pushed.get("message"));
        assertEquals(Mood.HAPPY.code, pushed.get("mood_code"));
        Message stored = MessageManager.getNicknameMessages(context, "bob").get(0);
        assertFalse(stored.isIncoming());
        assertEquals(Mood.HAPPY, stored.getMood());
        assertTrue(shownTexts(activity).contains("Hello Bob"));
        assertEquals(2, MessageManager.getAvailableMessages(context));
        // The label reads the word from R.string.available and the new count in brackets.
        assertEquals("(" + context.getString(R.string.available) + " 2)", text(activity.findViewById(R.id.availableMessagesTextView)));
    }

    @Test
    public void storedMessagesAreShownByDayAndLongPressCopies() {
        saveMessage(new Message("bob", "second day", true), at(6, 9));
        saveMessage(new Message("bob", "first day late", false), at(5, 22));
        // Saved out of order and with another chat's message, so the screen must sort by time and
        // filter by nickname itself.
        saveMessage(new Message("bob", "first day", true), at(5, 8));
        saveMessage(new Message("carol", "not ours", true), at(5, 9));
        ChatActivity activity = openChat("bob");

        // Oldest first, one label a day, each message followed by its clock.
        assertEquals(Arrays.asList("05 Mar", "first day", "08:00:00", "first day late", "22:00:00",
                "06 Mar", "second day", "09:00:00"), shownTexts(activity));

        ((LinearLayout) activity.findViewById(R.id.messagesContainer)).getChildAt(6).performLongClick();
        // at() cleared the minutes and seconds, which is why the times read as whole hours.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("second day", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(context.getString(R.string.message_copied_to_clipboard), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendIsRefusedWithoutNetworkAllowanceTextOrServer() throws Exception {
        setAllowance(0);
        ChatActivity activity = openChat("bob");
        send(activity, "Hi");
        // With no allowance left a dialog about buying messages appears instead of a send.
        AlertDialog buy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(buy.isShowing());
        assertEquals(context.getString(R.string.messages), shadowOf(buy).getTitle().toString());

        setAllowance(2);
        send(activity, "");
        // Empty text is refused with a toast before any network use.
        assertEquals(context.getString(R.string.empty_message_error), ShadowToast.getTextOfLatestToast());

        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        send(activity, "Offline");
        assertEquals(context.getString(R.string.problem_connect), ShadowToast.getTextOfLatestToast());
        // A refused send must not use up any allowance.
        assertEquals(2, MessageManager.getAvailableMessages(context));

        shadowOf(network).setActiveNetworkInfo(online);
        // Same server, wrong path, so the request reaches it but is not accepted as a send.
        System.setProperty("fcm.api", server.getSendUrl().replace("/fcm/send", "/missing"));
        send(activity, "Lost");
        waitFor(() -> context.getString(R.string.general_message_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(MessageManager.getNicknameMessages(context, "bob").isEmpty());
        // A failed send stores nothing and leaves the typed text in the input so it can be
        // retried.
        assertEquals("Lost", text(activity.findViewById(R.id.messageInputEditText)));

        // A stale token: the server answers normally and counts the message under "failure".
        HttpServer stale = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        stale.createContext("/", exchange -> {
            // HTTP 200 alone is not success: a body with success 0 and failure 1 must still count
            // as an error.
            byte[] body = "{\"success\":0,\"failure\":1,\"results\":[{\"error\":\"NotRegistered\"}]}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        stale.start();
        System.setProperty("fcm.api", "http://127.0.0.1:" + stale.getAddress().getPort() + "/fcm/send");
        // Resetting toasts keeps waitFor from matching the identical error toast of the previous
        // send.
        ShadowToast.reset();
        send(activity, "Stale");
        waitFor(() -> context.getString(R.string.general_message_error).equals(ShadowToast.getTextOfLatestToast()));
        // Stopped with no delay because the answer has already been received.
        stale.stop(0);
        assertTrue(MessageManager.getNicknameMessages(context, "bob").isEmpty());
    }

    @Test
    public void pushedMessageIsStoredNotifiedAndOpensItsChat() {
        setAllowance(1);
        ChatActivity alicePhone = openChat("bob");
        alicePhone.findViewById(R.id.romanticMoodButton).performClick();
        send(alicePhone, "Hi Bob");
        waitFor(() -> !MessageManager.getNicknameMessages(context, "bob").isEmpty());
        // The payload exactly as the server received it is replayed below as the push on Bob's
        // side.
        Map<String, String> accepted = server.takeMessages("bob-token").get(0);
        // Now the phone is Bob's, who saved Alice as a contact with her nickname.
        Map<Integer, ContactField> fields = new HashMap<>();
        fields.put(Field.NAME.id, new ContactField("Alice Smith"));
        Contact alice = new Contact(7, fields);
        alice.setMessageNickname("alice");
        // Clearing the preferences turns the same device into Bob's, whose only contact Alice
        // Smith carries the nickname alice.
        prefs.edit().clear().putString("My nickname", "bob")
                .putString("Contacts", new Gson().toJson(Collections.singletonList(alice))).commit();

        receive(accepted);

        Message message = MessageManager.getNicknameMessages(context, "alice").get(0);
        assertTrue(message.isIncoming());
        assertEquals("Hi Bob", message.getMessage());
        assertEquals(Mood.ROMANTIC, message.getMood());
        Chat chat = MessageManager.getChatByNickname(context, "alice");
        // The new chat is linked to contact 7 by the sender's nickname and keeps the sender_token
        // for replies.
        assertEquals(7, chat.getContactId());
        assertEquals("alice-token", chat.getMessageToken());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(context.getString(R.string.default_notification_channel_id), notification.getChannelId());
        // The notification's content intent is opened as-is to prove it leads to the sender's
        // chat.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        ChatActivity bobPhone = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        assertEquals("Alice Smith", text(bobPhone.findViewById(R.id.displayedNameTextView)));
        // Index 1 because index 0 is the day label.
        assertEquals("Hi Bob", shownTexts(bobPhone).get(1));
    }

    @Test
    public void pushesMakeOneChatPerSenderAndShowInItsOpenChatAtOnce() {
        ChatActivity bobChat = openChat("bob");
        receive(data("carol", "one"));
        receive(data("carol", "two"));
        // Pushes from carol must not appear in bob's open chat.
        assertTrue(shownTexts(bobChat).isEmpty());
        receive(data("bob", "now"));
        // A push from the open chat's nickname shows at once without reopening.
        assertEquals("now", shownTexts(bobChat).get(1));

        assertEquals(2, MessageManager.getSavedChats(context).size());
        // An unknown sender's chat gets contact id 0, and two pushes from carol still make only
        // one chat.
        assertEquals(0, MessageManager.getChatByNickname(context, "carol").getContactId());
        List<Message> messages = MessageManager.getNicknameMessages(context, "carol");
        assertEquals("one", messages.get(0).getMessage());
        assertEquals("two", messages.get(1).getMessage());
    }

    @Test
    public void chatDeletedBeforeItsNotificationIsOpenedClosesTheScreen() {
        MessageManager.removeChat(context, "bob");
        Intent intent = new Intent(context, ChatActivity.class).putExtra("Message nickname key", "bob");
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        // With its chat gone the screen finishes during setup; destroy() then ends the
        // controller's lifecycle.
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    private ChatActivity openChat(String nickname) {
        Intent intent = new Intent(context, ChatActivity.class).putExtra("Message nickname key", nickname);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private void setAllowance(int count) {
        // Writing the key straight into preferences sets the allowance without any purchase.
        prefs.edit().putInt(MessageManager.AVAILABLE_MESSAGES_KEY, count).commit();
    }

    private static Date at(int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field first, so minutes, seconds and milliseconds are all 0.
        calendar.clear();
        calendar.set(2024, Calendar.MARCH, day, hour, 0, 0);
        return calendar.getTime();
    }

    private void saveMessage(Message message, Date date) {
        message.setDate(date);
        MessageManager.saveMessage(context, message);
    }

    private static Map<String, String> data(String nickname, String text) {
        Map<String, String> data = new HashMap<>();
        data.put("nickname", nickname);
        data.put("sender_token", nickname + "-token");
        data.put("message", text);
        data.put("mood_code", Mood.NEUTRAL.code);
        // The type code marks a plain chat message, like the mood code marks the mood.
        data.put("type", MessageType.SIMPLE_MESSAGE.code);
        return data;
    }

    /** Hands the push to the service the manifest registers for messaging events. */
    private void receive(Map<String, String> data) {
        Bundle bundle = new Bundle();
        // Every entry becomes a string extra, the form RemoteMessage reads its data from.
        data.forEach(bundle::putString);
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(event, 0);
        // Checks the manifest routes messaging events to this service before calling it directly.
        assertEquals(MyFirebaseMessagingService.class.getName(), found.get(0).serviceInfo.name);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        // Idling runs the main-thread work the service posted, such as updating an open chat.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void send(ChatActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.messageInputEditText)).setText(text);
        activity.findViewById(R.id.sendMessageButton).performClick();
        // Idling lets the click's main-thread work finish; network replies still need waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    private static List<String> shownTexts(ChatActivity activity) {
        LinearLayout container = activity.findViewById(R.id.messagesContainer);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Every child of the container is cast to TextView, so labels, messages and times must
            // all be TextViews.
            texts.add(text(container.getChildAt(i)));
        }
        return texts;
    }

    private static void waitFor(BooleanSupplier condition) {
        // Gives up after 10 seconds, checking every 10 ms.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Results handed to the main thread only run when its looper is idled, so each round
            // idles it before checking again.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
