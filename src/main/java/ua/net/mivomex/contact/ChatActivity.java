/*
 * Shows one conversation, chosen by a nickname in the launching intent, and sends new messages to
 * it. onCreate resolves the chat and its stored messages and closes the screen if none is found.
 * It then draws the history as day labels, bubbles and clock lines into one vertical container and
 * wires the menu, mood and back controls. The send button gets its handler only after the billing
 * purchase check answers; a tap checks network, allowance and text, spends one message, looks up
 * the recipient token if the chat has none, and draws the bubble only once delivery reports
 * success. Incoming messages arrive by local broadcast and allowance changes through a preference
 * listener; both are registered in onCreate and removed in onDestroy, and lastDisplayedMessageDate
 * is shared by history, received and sent messages so a day label appears only when the day
 * changes.
 */
package ua.net.mivomex.contact;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ua.net.mivomex.contact.billing.BillingCallback;
import ua.net.mivomex.contact.billing.BillingManager;
import ua.net.mivomex.contact.dialog.AnswerCallback;
import ua.net.mivomex.contact.dialog.AreYouSureDialog;
import ua.net.mivomex.contact.dialog.BuyMessagesDialog;
import ua.net.mivomex.contact.messaging.Chat;
import ua.net.mivomex.contact.messaging.Message;
import ua.net.mivomex.contact.messaging.MessageManager;
import ua.net.mivomex.contact.messaging.MessageProblem;
import ua.net.mivomex.contact.messaging.MessageType;
import ua.net.mivomex.contact.messaging.Mood;
import ua.net.mivomex.contact.messaging.SendMessageCallback;
import ua.net.mivomex.contact.messaging.TokenReceivedCallback;
import ua.net.mivomex.contact.photo.PhotoManager;

/**
 * Fields are filled in onCreate in a fixed order: managers, container and toast, then chat and
 * messages through getChatInfo. Later handlers read chat without a null check because onCreate
 * finishes when it is null.
 */
public class ChatActivity extends AppCompatActivity {
    private PhotoManager photoManager;
    private BillingManager billingManager;
    /**
     * One toast is reused for every notice, with its text replaced before each show, so quick
     * repeated actions update a single toast instead of queuing several.
     */
    private Toast mToast;

    private LinearLayout messagesContainer;
    /**
     * Holds the stored messages for this nickname, loaded once in getChatInfo and sorted in place
     * by loadMessages; sent and received messages are drawn straight into the container and not
     * added here.
     */
    private List<Message> messages;
    private Chat chat;
    private PopupWindow menuPopup;
    /**
     * Holds the date of the last day label drawn; addDayLabel compares each new dated message with
     * it so consecutive messages from the same day share one label.
     */
    private Date lastDisplayedMessageDate;

    // Shows incoming messages that belong to this chat
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            String nickname = intent.getStringExtra("nickname");
            String moodCode = intent.getStringExtra("mood_code");
            String type = intent.getStringExtra("type");
            // Broadcasts can carry messages for any chat, so ones with no nickname or a different
            // nickname are dropped, as are all of them when this chat has no nickname.
            if (nickname == null || chat.getMessageNickname() == null || !nickname.equals(chat.getMessageNickname())) return;

            Message receivedMessage = new Message(nickname, message, true);
            receivedMessage.setMood(moodCode);
            receivedMessage.setMessageType(type);

            // No time is read from the broadcast, so the arrival moment on this device becomes the
            // message date shown in its clock line.
            receivedMessage.setDate(new Date());

            // The message is only drawn here; nothing in this receiver stores it. Passing true
            // gives focus to the last view added for it.
            addDayLabel(receivedMessage);
            addDisplayedMessage(receivedMessage, true);
        }
    };

    // Keeps the header on the current allowance: a pack is granted only once its consume answers,
    // after the purchase check, and a video may be watched on another screen.
    private SharedPreferences.OnSharedPreferenceChangeListener allowanceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            // Only a change to the allowance key redraws the header; every other preference change
            // is ignored.
            if (MessageManager.AVAILABLE_MESSAGES_KEY.equals(key)) updateAvailableMessages();
        }
    };

    /**
     * Mood for outgoing messages and for the colours of the input area; it starts neutral and only
     * the mood buttons change it.
     */
    private Mood currentMood = Mood.NEUTRAL;
    /**
     * Maps each mood button's view id to its mood. addMoodButtonsHandlers walks this map, so a new
     * mood button needs an entry here and a view with that id in the layout.
     */
    private static final Map<Integer, Mood> moodButtonsMap = new HashMap<Integer, Mood>() {{
        put(R.id.sadMoodButton, Mood.SAD);
        put(R.id.neutralMoodButton, Mood.NEUTRAL);
        put(R.id.creativeMoodButton, Mood.CREATIVE);
        put(R.id.harmoniousMoodButton, Mood.HARMONIOUS);
        put(R.id.romanticMoodButton, Mood.ROMANTIC);
        put(R.id.happyMoodButton, Mood.HAPPY);
        put(R.id.angryMoodButton, Mood.ANGRY);
    }};

    /**
     * The two calendars and the day format are reused across every addDayLabel call rather than
     * created per label; "dd MMM" renders the fifth of March as "05 Mar" in an English locale.
     */
    private Calendar cal1 = Calendar.getInstance();
    private Calendar cal2 = Calendar.getInstance();
    private DateFormat dateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the views inflated below use it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Passing zero for both animations turns off the enter transition; onBackPressed does the
        // same for the exit.
        overridePendingTransition(0, 0);

        // Both listeners are registered before the chat check, and onDestroy unregisters both,
        // which also covers the finish() path below.
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, new IntentFilter("messageIntent"));
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(allowanceListener);

        photoManager = new PhotoManager(this);
        billingManager = new BillingManager(this);

        messagesContainer = findViewById(R.id.messagesContainer);
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        getChatInfo();
        // Without a chat, e.g. a notification of a chat deleted since, there is nothing to show.
        if (chat == null) {
            finish();
            return;
        }
        loadMessages();
        getAvailableMessages();

        // The menu reads the chat's contact id, so it can only be built after the null check
        // above.
        setPopUpWindow();

        addMenuButtonHandler();
        addBackgroundClickHandler();
        addBackButtonHandler();
        addMoodButtonsHandlers();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Unregistering mirrors the registrations in onCreate; without it the receiver and
        // listener would keep referring to this activity's views after it is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(allowanceListener);
        super.onDestroy();
    }

    private void getChatInfo() {
        Bundle extras = getIntent().getExtras();
        // Each early return leaves chat and messages null, and onCreate then closes the screen.
        if (extras == null) return;

        // The same key is passed on to SelectContactForChatActivity from the menu.
        String nickname = extras.getString("Message nickname key");
        if (nickname == null || nickname.isEmpty()) return;

        chat = MessageManager.getChatByNickname(this, nickname);
        if (chat == null) return;

        TextView displayedNameTextView = findViewById(R.id.displayedNameTextView);
        displayedNameTextView.setText(chat.getDisplayedName());

        // Without a photo URI the contact image keeps whatever the layout gives it.
        if (chat.getPhotoUri() != null) {
            ImageView imageView = findViewById(R.id.contactPhoto);
            photoManager.loadImageToView(chat.getPhotoUri(), imageView);
        }

        // Reached only with a non-null chat, so chat being set implies messages were at least
        // requested.
        messages = MessageManager.getNicknameMessages(this, nickname);
        updateAvailableMessages();
    }

    private void updateAvailableMessages() {
        // The header is rebuilt from the stored count each time: with 3 left the text is "(", the
        // available label, a space, "3" and ")".
        TextView availableMessagesTextView = findViewById(R.id.availableMessagesTextView);
        int availableMessages =  MessageManager.getAvailableMessages(this);
        String message = "(" + getResources().getString(R.string.available) + " " + availableMessages + ")";
        availableMessagesTextView.setText(message);
    }

    private void loadMessages() {
        // An empty history draws no views and leaves lastDisplayedMessageDate untouched.
        if (messages == null || messages.isEmpty()) return;

        // Sorting uses Message's own ordering, in place, before the walk so day labels follow that
        // order.
        Collections.sort(messages);
        // Resetting makes the first dated message always get a label.
        lastDisplayedMessageDate = null;
        for (int i = 0; i < messages.size(); i++){
            Message message = messages.get(i);
            addDayLabel(message);
            // Only the final message asks for focus, so the view settles on the last entry drawn.
            addDisplayedMessage(message, i == messages.size() - 1);
        }
    }

    private void addDayLabel(Message message) {
        // An undated message gets no label and leaves lastDisplayedMessageDate as it was.
        if (message.getDate() == null) return;

        if (lastDisplayedMessageDate != null) {
            cal1.setTime(lastDisplayedMessageDate);
            cal2.setTime(message.getDate());

            // Both day-of-year and year must match; day-of-year alone would merge the same
            // calendar day of two different years.
            if (cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR) &&
                    cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) {
                return;
            }
        }
        lastDisplayedMessageDate = message.getDate();

        TextView day = new TextView(this);
        day.setText(dateFormat.format(lastDisplayedMessageDate));
        day.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        day.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        day.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        // LayoutParams margins and TextView padding here are raw pixels, so their visible size
        // varies with screen density.
        layoutParams.setMargins(0, 8, 0, 0);
        day.setLayoutParams(layoutParams);

        messagesContainer.addView(day);
    }

    private void addDisplayedMessage(final Message message, boolean setFocus) {
        // Missing mood or type fall back to neutral and simple message; the defaults are written
        // back into the message, so later reads of it see them too.
        if (message.getMood() == null) message.setMood(Mood.NEUTRAL.code);
        if (message.getMessageType() == null) message.setMessageType(MessageType.SIMPLE_MESSAGE.code);
        TextView textView = new TextView(this);
        textView.setText(message.getMessage());
        // The mood supplies both the bubble drawable and the text colour.
        textView.setBackgroundResource(message.getMood().backgroundImage);
        textView.setTextColor(ContextCompat.getColor(this, message.getMood().textColor));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setPadding(24, 8, 24, 8);
        // Caps the bubble at 500 pixels wide so long text wraps instead of running across the row.
        textView.setMaxWidth(500);
        // Focusable in touch mode is needed for requestFocus below to take effect while the user
        // is touching the screen.
        textView.setFocusable(true);
        textView.setFocusableInTouchMode(true);

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        layoutParams.setMargins(16, 16, 16, 0);

        // Incoming messages line up at the start edge and outgoing ones at the end, and the clock
        // line below follows the same rule.
        if (message.isIncoming()) {
            layoutParams.gravity = Gravity.START;
        } else {
            layoutParams.gravity = Gravity.END;
        }
        textView.setLayoutParams(layoutParams);

        // A long press copies the message text to the clipboard and confirms with the shared
        // toast.
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The press is reported as handled even when no clipboard service is available, so
                // nothing else reacts to it.
                if (clipboard == null) return true;

                ClipData clip = ClipData.newPlainText("Copied message", message.getMessage());
                clipboard.setPrimaryClip(clip);
                mToast.setText(getResources().getString(R.string.message_copied_to_clipboard));
                mToast.show();
                return true;
            }
        });

        messagesContainer.addView(textView);
        // An undated message gets no clock line, so focus, if asked for, goes to the bubble
        // instead.
        if (message.getDate() == null) {
            if (setFocus) textView.requestFocus();
            return;
        }

        TextView textViewClock = new TextView(this);
        textViewClock.setTextColor(ContextCompat.getColor(this, R.color.colorLabel));
        // A 24-hour pattern: 15:07:09 shows as "15:07:09".
        DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        textViewClock.setText(dateFormat.format(message.getDate()));
        textViewClock.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textViewClock.setFocusable(true);
        textViewClock.setFocusableInTouchMode(true);

        LinearLayout.LayoutParams layoutParamsClock =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        layoutParamsClock.setMargins(16, 4, 16, 0);

        if (message.isIncoming()) {
            layoutParamsClock.gravity = Gravity.START;
        } else {
            layoutParamsClock.gravity = Gravity.END;
        }
        textViewClock.setLayoutParams(layoutParamsClock);
        messagesContainer.addView(textViewClock);

        // The clock line is the last view added for this message, so focusing it brings the end of
        // the message into focus.
        if (setFocus) textViewClock.requestFocus();
    }

    /**
     * Builds the menu popup once per activity. Exactly one of the two entries is shown:
     * contactInfo when the chat has a non-zero contact id, opening ContactActivity with that id,
     * otherwise addContact, opening SelectContactForChatActivity with the nickname and token.
     */
    private void setPopUpWindow() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.chat_menu_dialog, null, false);

        ConstraintLayout contactInfo;
        if (chat.getContactId() != 0) {
            contactInfo = layout.findViewById(R.id.contactInfo);
            contactInfo.setVisibility(View.VISIBLE);
            contactInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup is dismissed before the next activity starts so it is not left
                    // showing on return.
                    menuPopup.dismiss();

                    Intent intent = new Intent(ChatActivity.this, ContactActivity.class);
                    intent.putExtra("Contact id", chat.getContactId());
                    startActivity(intent);
                }
            });
        } else {
            contactInfo = layout.findViewById(R.id.addContact);
            contactInfo.setVisibility(View.VISIBLE);
            contactInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menuPopup.dismiss();

                    Intent intent = new Intent(ChatActivity.this, SelectContactForChatActivity.class);
                    intent.putExtra("Message nickname key", chat.getMessageNickname());
                    intent.putExtra("Message token key", chat.getMessageToken());
                    startActivity(intent);
                }
            });
        }

        ConstraintLayout deleteChat = layout.findViewById(R.id.deleteChat);
        deleteChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String areYouSure = getResources().getString(R.string.chat_deleted_message);
                menuPopup.dismiss();
                // Asks for confirmation first; on yes the chat is removed and the screen leaves
                // through onBackPressed, which also skips the exit animation.
                new AreYouSureDialog(ChatActivity.this, areYouSure,
                        new AnswerCallback() {
                            @Override
                            public void onAnswer(boolean isYes) {
                                if (isYes) {
                                    MessageManager.removeChat(ChatActivity.this, chat.getMessageNickname());
                                    ChatActivity.this.onBackPressed();
                                }
                            }
                        }
                );
            }
        });

        // Created focusable, so while shown the popup takes key input such as the back key.
        menuPopup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

    }

    private void addMenuButtonHandler() {
        ImageButton imageButton = findViewById(R.id.menuButton);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the prepared popup just under the menu button; the popup itself is built
                // once in setPopUpWindow.
                menuPopup.showAsDropDown(view, 0, 0);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addBackgroundClickHandler() {
        ConstraintLayout constraintLayout = findViewById(R.id.headerLayout);
        constraintLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                EditText mainEditText = (EditText) findViewById(R.id.messageInputEditText);
                InputMethodManager imm = (InputMethodManager) mainEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm == null) return true;

                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                return true;
            }
        });

        LinearLayout linearLayout = findViewById(R.id.messagesContainer);
        linearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                EditText mainEditText = (EditText) findViewById(R.id.messageInputEditText);
                InputMethodManager imm = (InputMethodManager) mainEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm == null) return true;

                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                return true;
            }
        });
    }

    private void addBackButtonHandler() {
        ImageButton imageButton = findViewById(R.id.backButton);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes the on-screen back button through onBackPressed so it behaves like the
                // system back key, including the skipped animation.
                ChatActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Each mood button sets currentMood and recolours the input area, hint, text and send icon,
     * then names the mood in the toast. Already drawn bubbles keep their mood; only later messages
     * use the new one.
     */
    private void addMoodButtonsHandlers() {
        final ConstraintLayout mainLayout = findViewById(R.id.messageInputContainer);
        final EditText inputMessage = findViewById(R.id.messageInputEditText);
        final ImageButton sendMessageButton = findViewById(R.id.sendMessageButton);

        for (final Map.Entry<Integer, Mood> entry : moodButtonsMap.entrySet()) {
            ImageButton button = findViewById(entry.getKey());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentMood = entry.getValue();
                    int background = ContextCompat.getColor(ChatActivity.this, currentMood.backgroundColor);
                    int textColor = ContextCompat.getColor(ChatActivity.this, currentMood.textColor);
                    mainLayout.setBackgroundColor(background);
                    inputMessage.setBackgroundColor(background);
                    inputMessage.setTextColor(textColor);
                    inputMessage.setHintTextColor(textColor);
                    sendMessageButton.setImageResource(currentMood.sendImage);
                    mToast.setText(getResources().getString(currentMood.label));
                    mToast.show();
                }
            });
        }
    }

    private void getAvailableMessages() {
        // The send handler is attached only when the purchase check answers, so until then the
        // send button has no click handler.
        billingManager.checkIfMessagesPurchased(new BillingCallback() {
            @Override
            public void onPurchasedCheckFinish() {
                addWriteButtonHandler();
            }
        });
    }

    private void addWriteButtonHandler() {
        ImageButton writeButton = findViewById(R.id.sendMessageButton);
        writeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: network, allowance, empty text, nickname. Each failure
                // returns before anything is spent or sent.
                if (!MessageManager.isNetworkAvailable(ChatActivity.this)) {
                    mToast.setText(getResources().getString(R.string.problem_connect));
                    mToast.show();
                    return;
                }

                int availableMessages =  MessageManager.getAvailableMessages(ChatActivity.this);
                if (availableMessages < 1) {
                    // With no allowance left a purchase dialog opens instead, and the typed text
                    // stays in the field.
                    new BuyMessagesDialog(ChatActivity.this, billingManager);
                    return;
                }

                EditText mainEditText = findViewById(R.id.messageInputEditText);
                String messageText = mainEditText.getText().toString();
                // Only zero-length text is refused; text made of spaces passes on to sending.
                if (messageText.isEmpty()) {
                    mToast.setText(getResources().getString(R.string.empty_message_error));
                    mToast.show();
                    return;
                }
                if (chat.getMessageNickname() == null) return;

                prepareAndSendMessage(messageText);
            }
        });
    }

    private void prepareAndSendMessage(String messageText) {
        if (chat.getMessageNickname() == null) return;

        final Message message = new Message(chat.getMessageNickname(),
                messageText, false);
        message.setDate(new Date());
        message.setMood(currentMood.code);

        // An unregistered own nickname returns silently here, after the message is built but
        // before the allowance is touched.
        if (!MessageManager.isMyNicknameRegistered(this)) return;

        // The allowance drops here, before any token lookup or network send, and the header shows
        // the new count at once.
        MessageManager.removeOneAvailableMessage(this);
        updateAvailableMessages();

        // A cached token is used directly; otherwise it is looked up, stored in the chat and
        // saved, so the next send skips the lookup. A null token only shows an error.
        if (chat.getMessageToken() != null) {
            sendMessage(chat.getMessageToken(), message);
        } else {
            MessageManager.getMessageToken(chat.getMessageNickname(), new TokenReceivedCallback() {
                @Override
                public void onTokenReceived(String token) {
                    if (token != null) {
                        chat.setMessageToken(token);
                        MessageManager.updateChatToken(ChatActivity.this, chat);
                        sendMessage(chat.getMessageToken(), message);
                    } else {
                        mToast.setText(getResources().getString(R.string.general_message_error));
                        mToast.show();
                    }
                }
            });
        }
    }

    /**
     * Sends through MessageManager. On success the message is saved, the chat's last-message date
     * updated, the input cleared and the bubble drawn with its day label; on failure only a toast
     * appears and the typed text stays in the field.
     */
    private void sendMessage(String token, final Message message) {
        MessageManager.sendNotificationToUser(this, token, message, new SendMessageCallback() {
            @Override
            public void isSendSuccessful(boolean success, MessageProblem problem) {
                if (success) {
                    MessageManager.saveMessage(ChatActivity.this, message);
                    MessageManager.updateChatLastMessageDate(ChatActivity.this, chat.getMessageNickname(), message.getDate());

                    EditText mainEditText = findViewById(R.id.messageInputEditText);
                    mainEditText.setText("");

                    addDayLabel(message);
                    addDisplayedMessage(message, true);

                    mainEditText.requestFocus();
                } else {
                    mToast.setText(getResources().getString(R.string.general_message_error));
                    mToast.show();
                }

            }
        });
    }
}
