/*
 * Handles incoming push messages. The data payload is read into a Message, the sender is matched
 * against the saved contacts to build a Chat, and both are stored through MessageManager in the
 * default SharedPreferences. A notification is then shown, and a local "messageIntent" broadcast
 * carries the same fields to any in-app receiver. The contact lookup parses the same "Contacts"
 * JSON list that PersistenceManager writes. Token refreshes are stored locally first and then
 * registered through MessageManager.
 */
package ua.net.mivomex.contact.messaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import ua.net.mivomex.contact.ChatActivity;
import ua.net.mivomex.contact.R;
import ua.net.mivomex.contact.field.Contact;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // Messages with an empty data map, such as notification-only pushes, are dropped without
        // saving or notifying.
        if (remoteMessage.getData().size() < 1) {
            return;
        }
        String messageNickname = remoteMessage.getData().get("nickname");
        String token = remoteMessage.getData().get("sender_token");
        String messageText = remoteMessage.getData().get("message");
        String moodCode = remoteMessage.getData().get("mood_code");
        String type = remoteMessage.getData().get("type");
        Message message = new Message(messageNickname, messageText, true);
        message.setMood(moodCode);
        message.setMessageType(type);
        // The timestamp is the device time of receipt, because no time is read from the payload.
        message.setDate(new Date());
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        // Get contact object by nickname
        Contact contact = getContactByNickname(messageNickname);
        // When the nickname matches a saved contact, the chat is built from that Contact;
        // otherwise it is built from the bare nickname, so unknown senders still get a chat.
        Chat chat = null;
        if (contact != null) {
            chat = new Chat(contact);
        } else {
            chat = new Chat(messageNickname);
        }
        chat.setMessageToken(token);
        // The chat is added only when it is absent and is stored before the message, and both
        // calls share the same preferences and Gson instance.
        MessageManager.addChatIfNotExists(sharedPreferences, gson, chat);
        MessageManager.saveMessage(sharedPreferences, gson, message);
        showNotification(chat);
        // This broadcast is local to the app process and carries the payload values but not the
        // date set above, so receivers see only text, nickname, mood code and type.
        Intent intent = new Intent("messageIntent");
        intent.putExtra("message", messageText);
        intent.putExtra("nickname", messageNickname);
        intent.putExtra("mood_code", moodCode);
        intent.putExtra("type", type);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onNewToken(@NonNull String s) {
        // The token is saved locally before registration, so it is kept even if registering fails.
        MessageManager.saveToken(this, s);
        MessageManager.registerNewToken(this, s);
    }

    private void showNotification(Chat chat) {
        String channelId = getString(R.string.default_notification_channel_id);
        String channelName = getString(R.string.default_notification_channel_name);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // ChatActivity receives the sender's nickname under the extra key "Message nickname key";
        // FLAG_ACTIVITY_NEW_TASK is needed because a service, not an activity, starts it.
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("Message nickname key", chat.getMessageNickname());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so tapping the notification opens the chat of the most recent sender.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_logo_contact)
                        .setContentTitle(chat.getDisplayedName())
                        .setContentText(getString(R.string.received_message))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_MAX);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        // Notification channels exist only on API 26 and later; creating a channel that already
        // exists leaves it unchanged, so repeating this on every message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The fixed id 0 makes each new message replace the previous notification instead of
        // stacking them.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Returns null for a null or empty nickname, a missing "Contacts" entry, unparsable JSON or no
     * match; otherwise it returns the first contact whose message nickname is equal.
     */
    private Contact getContactByNickname(String nickname) {
        if (nickname == null || nickname.isEmpty()) {
            return null;
        }
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        String contacts = sharedPreferences.getString("Contacts", null);
        if (contacts != null) {
            try {
                Type type = new TypeToken<List<Contact>>(){}.getType();
                List<Contact> savedContacts = new Gson().fromJson(contacts, type);
                for (Contact contact : savedContacts) {
                    if (nickname.equals(contact.getMessageNickname())) {
                        return contact;
                    }
                }
            } catch (Exception ignored) { }
        }
        return null;
    }
}
