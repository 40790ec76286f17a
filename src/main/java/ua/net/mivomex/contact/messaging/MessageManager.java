/*
 * Keeps the app's messaging state in the default SharedPreferences and talks to Firebase through
 * static methods. Registering a nickname and looking up a token both use the Realtime Database
 * node "nickname-token/<nickname>". When no user is signed in, each of these first signs in
 * anonymously, and the user is deleted again after a token write. Messages go out as Firebase
 * Cloud Messaging data payloads through a Volley queue, and the outcome is reported to a callback.
 * Chats and messages are stored as two Gson JSON lists, and every change reads a whole list, edits
 * it in memory and writes it back.
 */
package ua.net.mivomex.contact.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ua.net.mivomex.contact.field.Contact;

public class MessageManager {

    /**
     * Sent unchanged as the Authorization header of every send request.
     */
    private static final String serverKey = "key=YOUR_FCM_SERVER_KEY";
    private static final String contentType = "application/json; charset=utf-8";
    /**
     * Default send endpoint; the system property fcm.api overrides it each time a request is
     * built.
     */
    private static final String FCM_API = "https://fcm.googleapis.com/fcm/send";

    private static final String MESSAGE_TOKEN_KEY = "Message token key";
    private static final String MY_NICKNAME = "My nickname";

    /**
     * Preference key for a counter that getAvailableMessages reads and removeOneAvailableMessage
     * decreases.
     */
    public static final String AVAILABLE_MESSAGES_KEY = "Available messages";

    /**
     * Keys of the JSON arrays that hold the saved chats and all messages of every chat.
     */
    private static final String CHATS_KEY = "Chats key";
    private static final String MESSAGES_KEY = "Messages key";

    /**
     * Returns this device's stored messaging token, or null when none was saved.
     */
    public static String getToken(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(MESSAGE_TOKEN_KEY, null);
    }

    /**
     * apply updates the in-memory preferences at once and writes them to disk in the background.
     */
    public static void saveToken(Context context, String token) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(MESSAGE_TOKEN_KEY, token);
        editor.apply();
    }

    public static void saveMyNickname(Context context, String nickname) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(MY_NICKNAME, nickname);
        editor.apply();
    }

    public static String getMyNickname(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(MY_NICKNAME, null);
    }

    /**
     * A null or empty nickname never counts as mine, even when no nickname is stored.
     */
    public static boolean isMyNickname(Context context, String nickname) {
        if (nickname == null || nickname.isEmpty()) return false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return nickname.equals(preferences.getString(MY_NICKNAME, null));
    }

    /**
     * Registered means a non-empty nickname is stored.
     */
    public static boolean isMyNicknameRegistered(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String nickname = preferences.getString(MY_NICKNAME, null);
        return nickname != null && !nickname.isEmpty();
    }

    /**
     * Publishes a refreshed token under the stored nickname. It returns without doing anything
     * when the token is empty, there is no network or no nickname has been saved yet.
     */
    public static void registerNewToken(Context context, String token) {
        if (token == null || token.isEmpty()) return;
        if (!isNetworkAvailable(context)) return;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String myNickname = preferences.getString(MY_NICKNAME, null);
        if (myNickname == null) return;

        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
        if (mAuth.getCurrentUser() != null) {
            updateToken(myNickname, token);
        } else {
            // Without a signed-in user the write waits for an anonymous sign-in; if the sign-in
            // fails, the update is dropped and nothing is reported.
            mAuth.signInAnonymously()
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful() && mAuth.getCurrentUser() != null) {
                                updateToken(myNickname, token);
                            }
                        }
                    });
        }
    }

    /**
     * Claims a nickname for a token. The callback gets true only when the node was free and the
     * write succeeded. On invalid input or no network the method returns without calling the
     * callback at all.
     */
    public static void registerNickname(
            final Context context,
            final String nickname,
            final String token,
            final RegisterNicknameCallback callback
    ) {
        if (
                nickname == null || token == null ||
                        nickname.isEmpty() || token.isEmpty()
        ) return;

        if (!isNetworkAvailable(context)) return;

        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
        if (mAuth.getCurrentUser() != null) {
            addNicknameToMapping(nickname, token, callback);
        } else {
            mAuth.signInAnonymously()
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful() && mAuth.getCurrentUser() != null) {
                                addNicknameToMapping(nickname, token, callback);
                            } else {
                                callback.onNicknameRegistered(false);
                            }
                        }
                    });
        }
    }

    /**
     * Looks up the token registered for a nickname; the callback gets null when sign-in fails, the
     * nickname has no entry or the read is cancelled.
     */
    public static void getMessageToken(final String nickname, final TokenReceivedCallback callback) {
        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
        if (mAuth.getCurrentUser() != null) {
            connectAndGetToken(nickname, callback);
        } else {
            mAuth.signInAnonymously()
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful() && mAuth.getCurrentUser() != null) {
                                connectAndGetToken(nickname, callback);
                            } else {
                                callback.onTokenReceived(null);
                            }
                        }
                    });
        }
    }

    private static void connectAndGetToken(
            String nickname,
            final TokenReceivedCallback callback
    ) {
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("nickname-token/" + nickname);
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    // The stored value is passed on in its toString form.
                    callback.onTokenReceived(dataSnapshot.getValue().toString());
                } else {
                    callback.onTokenReceived(null);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                callback.onTokenReceived(null);
            }
        });
    }

    /**
     * Builds the send body: this device's nickname and token as sender, plus the message text and
     * its mood and type codes under "data", addressed to the recipient token. It then queues the
     * request, and the callback runs once with the outcome.
     */
    public static void sendNotificationToUser(
            final Context context,
            String recipientToken,
            Message message,
            final SendMessageCallback callback
    ) {
        JSONObject notification = new JSONObject();
        JSONObject notificationBody = new JSONObject();

        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String myNickname = preferences.getString(MY_NICKNAME, null);
            // Either value may be null; org.json's put removes the key for a null value, so the
            // field is then left out of the payload.
            String senderToken = preferences.getString(MESSAGE_TOKEN_KEY, null);

            notificationBody.put("nickname", myNickname);
            notificationBody.put("sender_token", senderToken);
            notificationBody.put("message", message.getMessage());
            notificationBody.put("mood_code", message.getMood().code);
            notificationBody.put("type", message.getMessageType().code);

            notification.put("to", recipientToken);
            notification.put("data", notificationBody);
            // Time to live in seconds: 259200 s is 72 hours.
            notification.put("time_to_live", 259200);
        } catch (JSONException e) {
            if (e.getMessage() != null) {
                Log.e("Write to contact", e.getMessage());
            }
            // If the JSON can't be built, it is reported as a general error and nothing is sent.
            callback.isSendSuccessful(false, MessageProblem.GENERAL_ERROR);
            return;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                System.getProperty("fcm.api", FCM_API),
                notification,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A refused token (e.g. NotRegistered) is answered normally, counted in "failure".
                        if (response.optInt("failure") > 0) {
                            callback.isSendSuccessful(false, MessageProblem.TARGET_NOT_REGISTERED);
                        } else {
                            // Success also covers a response without a "failure" field, because
                            // optInt then returns 0.
                            callback.isSendSuccessful(true, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures, timeouts and HTTP error statuses all arrive here and
                        // are reported as general errors.
                        callback.isSendSuccessful(false, MessageProblem.GENERAL_ERROR);
                    }
                }
        ) {
            // The headers are built for each request: the server key as authorization plus the
            // JSON content type.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", serverKey);
                params.put("Content-Type", contentType);
                return params;
            }
        };

        // Volley runs the request asynchronously, so this method returns before either listener
        // fires.
        RequestQueueHandler
                .getInstance(context)
                .addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Overwrites the nickname's token without checking, then deletes the current Firebase user
     * whether or not the write succeeded.
     */
    private static void updateToken(String nickname, String token) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference databaseReference = database.getReference("nickname-token/" + nickname);

        databaseReference.setValue(token, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                deleteCurrentUser();
            }
        });
    }

    /**
     * Reads the node first and writes only when it is absent, so a nickname that already has an
     * entry is reported as taken.
     */
    private static void addNicknameToMapping(
            final String nickname,
            final String token,
            final RegisterNicknameCallback callback) {

        FirebaseDatabase database = FirebaseDatabase.getInstance();

        final DatabaseReference databaseReference = database.getReference("nickname-token/" + nickname);

        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    callback.onNicknameRegistered(false);
                } else {
                    databaseReference.setValue(token, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                            // The user is deleted before the callback runs, and this happens even
                            // when the write failed.
                            deleteCurrentUser();
                            callback.onNicknameRegistered(databaseError == null);
                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                callback.onNicknameRegistered(false);
            }
        });
    }

    /**
     * Deletes the signed-in Firebase user, so the next Firebase call here signs in anonymously
     * again; the result of the delete task is not checked.
     */
    public static void deleteCurrentUser() {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        if (user != null) user.delete();
    }

    /**
     * Counts as available only when there is an active network that reports itself connected; a
     * missing ConnectivityManager counts as offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        } else {
            return false;
        }
    }

    /**
     * Defaults to 0 when the counter was never set.
     */
    public static int getAvailableMessages(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(AVAILABLE_MESSAGES_KEY, 0);
    }

    /**
     * Never goes below 0; at 0 nothing is written.
     */
    public static void removeOneAvailableMessage(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int availableMessages = preferences.getInt(AVAILABLE_MESSAGES_KEY, 0);

        if (availableMessages > 0) {
            availableMessages--;

            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(AVAILABLE_MESSAGES_KEY, availableMessages);
            editor.apply();
        }
    }

    public static List<Message> getMessages(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();

        return getMessages(preferences, gson);

    }

    /**
     * A missing key and unreadable JSON both give a new empty list; every call returns freshly
     * deserialized objects, so edits persist only when the list is written back.
     */
    private static List<Message> getMessages(SharedPreferences preferences, Gson gson) {
        String jsonMessages = preferences.getString(MESSAGES_KEY, null);

        if (jsonMessages != null) {
            try {
                Type type = new TypeToken<List<Message>>() {
                }.getType();
                return gson.fromJson(jsonMessages, type);
            } catch (Exception e) {
                /*
                 * Unreadable stored JSON, return empty collection
                 */
                return new ArrayList<>();
            }
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Counts incoming messages from this nickname that are not yet marked shown; outgoing messages
     * never count, and a null nickname gives 0.
     */
    public static int getNumberOfUnreadNicknameMessages(Context context, String nickname) {
        if (nickname == null) return 0;

        int result = 0;

        List<Message> messages = getMessages(context);

        for (Message message: messages) {
            if (message.isIncoming() && !message.wasShown() && nickname.equals(message.getNickname())) {
                result++;
            }
        }

        return result;
    }

    /**
     * Returns messages in both directions in stored insertion order, without sorting.
     */
    public static List<Message> getNicknameMessages(Context context, String nickname) {
        List<Message> nicknameMessages = new ArrayList<>();

        if (nickname == null || nickname.isEmpty()) return nicknameMessages;

        List<Message> messages = getMessages(context);
        for (Message message : messages) {
            if (nickname.equals(message.getNickname())) {
                nicknameMessages.add(message);
            }
        }

        return nicknameMessages;
    }

    public static void saveMessage(Context context, Message message) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        saveMessage(preferences, gson, message);
    }

    /**
     * Appends the message and rewrites the whole list; duplicates are not checked.
     */
    public static void saveMessage(SharedPreferences preferences, Gson gson, Message message) {
        List<Message> messages = getMessages(preferences, gson);

        SharedPreferences.Editor editor = preferences.edit();

        messages.add(message);
        String jsonMessages = gson.toJson(messages);
        editor.putString(MESSAGES_KEY, jsonMessages);

        editor.apply();
    }

    public static List<Chat> getSavedChats(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();

        return getSavedChats(preferences, gson);

    }

    /**
     * Each successful read also rewrites the stored list without chats whose nickname is null or
     * empty, so reading has a write side effect; e.g. stored chats A, "" and null come back, and
     * are stored, as just A.
     */
    public static List<Chat> getSavedChats(SharedPreferences preferences, Gson gson) {
        String jsonChats = preferences.getString(CHATS_KEY, null);

        if (jsonChats != null) {
            try {
                Type type = new TypeToken<List<Chat>>() {
                }.getType();
                List<Chat> chats = gson.fromJson(jsonChats, type);

                // Drop chats without a nickname and store the cleaned list
                List<Chat> cleanedChats = new ArrayList<>();
                for (Chat chat : chats) {
                    if (chat.getMessageNickname() != null && !chat.getMessageNickname().isEmpty()) {
                        cleanedChats.add(chat);
                    }
                }
                saveChats(preferences, gson, cleanedChats);

                return cleanedChats;
            } catch (Exception e) {
                /*
                 * Unreadable stored JSON, return empty collection
                 */
                return new ArrayList<>();
            }
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Updates only the first chat with a matching nickname; nothing is written when no chat
     * matches.
     */
    public static void updateChatLastMessageDate(Context context, String nickname, Date date) {
        if (nickname == null || nickname.isEmpty()) return;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();

        List<Chat> chats = getSavedChats(preferences, gson);

        for (Chat chat : chats) {
            if (nickname.equals(chat.getMessageNickname())) {
                chat.setLastMessageDate(date);
                saveChats(preferences, gson, chats);
                return;
            }
        }
    }

    public static void addChatIfNotExists(Context context, Chat chat) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        addChatIfNotExists(preferences, gson, chat);
    }

    /**
     * Chats are unique by nickname: if the nickname is already stored, the stored chat is kept
     * unchanged, even when the new one has a different token or contact.
     */
    public static void addChatIfNotExists(SharedPreferences preferences, Gson gson, Chat chat) {
        if (chat == null || chat.getMessageNickname() == null) return;

        List<Chat> chats = getSavedChats(preferences, gson);

        for (Chat savedChat : chats) {
            if (chat.getMessageNickname().equals(savedChat.getMessageNickname())) {
                return;
            }
        }

        chats.add(chat);
        saveChats(preferences, gson, chats);
    }

    /**
     * Returns a freshly deserialized copy, so changes to it are lost unless they are written back
     * with methods such as updateChatToken.
     */
    public static Chat getChatByNickname(Context context, String messageNickname) {
        if (messageNickname == null || messageNickname.isEmpty()) return null;

        List<Chat> savedChats = getSavedChats(context);
        for (Chat chat : savedChats) {
            if (messageNickname.equals(chat.getMessageNickname())) {
                return chat;
            }
        }

        return null;
    }

    /**
     * Copies only the token onto the stored chat; a null token is ignored, so it can't erase a
     * stored one.
     */
    public static void updateChatToken(Context context, Chat chat) {
        if (chat == null || chat.getMessageNickname() == null || chat.getMessageNickname().isEmpty() || chat.getMessageToken() == null)
            return;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();

        List<Chat> chats = getSavedChats(preferences, gson);
        for (Chat savedChat : chats) {
            if (savedChat.getMessageNickname().equals(chat.getMessageNickname())) {
                savedChat.setMessageToken(chat.getMessageToken());
                saveChats(preferences, gson, chats);
                return;
            }
        }
    }

    /**
     * Relinks every chat with this nickname, and writes the list back even when none matched.
     */
    public static void updateChatContact(Context context, String messageNickname, Contact contact) {
        if (messageNickname == null || messageNickname.isEmpty() || contact == null) return;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();

        List<Chat> chats = getSavedChats(preferences, gson);
        for (Chat chat : chats) {
            if (messageNickname.equals(chat.getMessageNickname())) {
                chat.setContact(contact);
            }
        }
        saveChats(preferences, gson, chats);
    }

    /**
     * Clears both lists in one edit by storing empty JSON arrays.
     */
    public static void removeAllChats(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();

        SharedPreferences.Editor editor = preferences.edit();

        final List<Message> messages = new ArrayList<>();

        String jsonMessages = gson.toJson(messages);
        editor.putString(MESSAGES_KEY, jsonMessages);

        final List<Chat> chats = new ArrayList<>();

        String jsonChats = gson.toJson(chats);
        editor.putString(CHATS_KEY, jsonChats);

        editor.apply();
    }

    /**
     * Drops the first chat with this nickname and every message with it, then writes both lists in
     * one edit.
     */
    public static void removeChat(Context context, String nickname) {
        if (nickname == null || nickname.isEmpty()) return;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();

        List<Chat> chats = getSavedChats(preferences, gson);
        Iterator<Chat> chatIterator = chats.iterator();
        while (chatIterator.hasNext()) {
            Chat chat = chatIterator.next();
            if (nickname.equals(chat.getMessageNickname())) {
                chatIterator.remove();
                break;
            }
        }

        List<Message> messages = getMessages(preferences, gson);
        Iterator<Message> messageIterator = messages.iterator();
        while (messageIterator.hasNext()) {
            Message message = messageIterator.next();
            if (nickname.equals(message.getNickname())) {
                messageIterator.remove();
            }
        }

        SharedPreferences.Editor editor = preferences.edit();

        String jsonMessages = gson.toJson(messages);
        editor.putString(MESSAGES_KEY, jsonMessages);

        String jsonChats = gson.toJson(chats);
        editor.putString(CHATS_KEY, jsonChats);

        editor.apply();
    }

    /**
     * Does what removeChat does for each contact's nickname; contacts without a nickname are
     * skipped, and if none has one, nothing changes.
     */
    public static void removeContactsChats(Context context, List<Contact> contacts) {
        if (contacts == null || contacts.isEmpty()) return;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();

        List<String> nicknames = getNicknames(contacts);
        if (nicknames.isEmpty()) return;

        List<Chat> chats = getSavedChats(preferences, gson);
        Iterator<Chat> chatIterator = chats.iterator();
        while (chatIterator.hasNext()) {
            Chat chat = chatIterator.next();
            if (nicknames.contains(chat.getMessageNickname())) {
                chatIterator.remove();
            }
        }

        List<Message> messages = getMessages(preferences, gson);
        Iterator<Message> messageIterator = messages.iterator();
        while (messageIterator.hasNext()) {
            Message message = messageIterator.next();
            if (nicknames.contains(message.getNickname())) {
                messageIterator.remove();
            }
        }

        SharedPreferences.Editor editor = preferences.edit();

        String jsonMessages = gson.toJson(messages);
        editor.putString(MESSAGES_KEY, jsonMessages);

        String jsonChats = gson.toJson(chats);
        editor.putString(CHATS_KEY, jsonChats);

        editor.apply();
    }

    private static List<String> getNicknames(List<Contact> contacts) {
        List<String> nicknames = new ArrayList<>();

        for (Contact contact : contacts) {
            if (contact.getMessageNickname() != null) {
                nicknames.add(contact.getMessageNickname());
            }
        }

        return nicknames;
    }

    /**
     * Every chat update goes through here except removeAllChats, removeChat and
     * removeContactsChats, which write the chats together with the messages in a single edit.
     */
    private static void saveChats(SharedPreferences preferences, Gson gson, List<Chat> chats) {
        SharedPreferences.Editor editor = preferences.edit();

        String jsonChats = gson.toJson(chats);
        editor.putString(CHATS_KEY, jsonChats);

        editor.apply();
    }

}
