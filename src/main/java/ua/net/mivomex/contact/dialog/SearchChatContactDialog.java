/*
 * Asks for a chat partner's nickname and, once a message token is found for it, opens a chat with
 * that contact. The positive handler is wired in onShow, so the dialog stays open on an empty
 * nickname, the user's own nickname, no network or an unknown nickname. searchContactByNickname
 * does the lookup through MessageManager; when a token comes back, it records the chat and starts
 * ChatActivity. The activity, view and dialog are kept in fields because that asynchronous
 * callback needs them after the constructor returns.
 */
package ua.net.mivomex.contact.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ua.net.mivomex.contact.ChatActivity;
import ua.net.mivomex.contact.R;
import ua.net.mivomex.contact.messaging.Chat;
import ua.net.mivomex.contact.messaging.MessageManager;
import ua.net.mivomex.contact.messaging.TokenReceivedCallback;

public class SearchChatContactDialog {

    /**
     * Needed after construction for resources, the network check and starting ChatActivity.
     */
    private Activity activity;
    private View dialogView;
    /**
     * Held so the token callback can dismiss the dialog once a chat is opened.
     */
    private AlertDialog dialog;

    public SearchChatContactDialog(final Activity activity) {
        this.activity = activity;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme);
        builder.setCancelable(false);
        builder.setTitle(activity.getResources().getString(R.string.search_contact));

        LayoutInflater dialogInflater = activity.getLayoutInflater();
        dialogView = dialogInflater.inflate(R.layout.search_contact_dialog, null);

        builder.setView(dialogView);

        builder.setNegativeButton(activity.getResources().getString(R.string.cancel), new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Runs after dismiss on every cancel. Because setCancelable(false) is set,
                        // Cancel is the only way out without finding a contact.
                        MessageManager.deleteCurrentUser();
                    }
                });

        // The listener is null here; the handler set in onShow takes over, so a failed search does
        // not close the dialog.
        builder.setPositiveButton(activity.getResources().getString(R.string.ok), null);

        final TextView restrictionTextView = (TextView) dialogView.findViewById(R.id.restrictionTextView);

        final EditText nicknameEditText = (EditText) dialogView.findViewById(R.id.nicknameEditText);
        nicknameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hides an earlier error as soon as any text is present. Clearing the field does
                // not bring the error back.
                if (s.length() != 0) {
                    restrictionTextView.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });

        nicknameEditText.requestFocus();

        // activate soft keyboard after 200 milliseconds delay
        nicknameEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // getSystemService may return null, and then the keyboard request is skipped.
                if (keyboard != null) {
                    keyboard.showSoftInput(nicknameEditText, 0);
                }
            }
        }, 200);

        dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String nickname = nicknameEditText.getText().toString();
                        // Only the empty string is rejected here. The nickname is not trimmed, so
                        // a nickname made only of spaces goes on to the search.
                        if (nickname.isEmpty()) {
                            String toastText = activity.getResources().getString(R.string.empty_nickname);
                            Toast toast = Toast.makeText(activity, toastText, Toast.LENGTH_LONG);
                            toast.show();
                        } else {
                            searchContactByNickname(nickname);
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    private void searchContactByNickname(final String nickname) {
        // The own-nickname check comes before the network check, so it is reported even when
        // offline.
        if (MessageManager.isMyNickname(activity, nickname)) {
            TextView restrictionTextView = (TextView) dialogView.findViewById(R.id.restrictionTextView);
            restrictionTextView.setText(R.string.write_yourself);
            restrictionTextView.setVisibility(View.VISIBLE);
        } else {
            if (MessageManager.isNetworkAvailable(activity)) {
                final ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.progressBar);
                // The progress bar is hidden again only when the token callback fires. The dialog
                // and its OK button stay active in the meantime.
                progressBar.setVisibility(View.VISIBLE);
                MessageManager.getMessageToken(nickname, new TokenReceivedCallback() {
                    @Override
                    public void onTokenReceived(String token) {
                        progressBar.setVisibility(View.GONE);
                        // A null token means no contact was found for the nickname. The dialog
                        // then stays open and shows that message.
                        if (token != null) {
                            dialog.dismiss();
                            Chat chat = new Chat(nickname);
                            chat.setMessageToken(token);
                            // The chat, carrying the received token, is handed to MessageManager
                            // before ChatActivity starts.
                            MessageManager.addChatIfNotExists(activity, chat);
                            Intent intent = new Intent(activity, ChatActivity.class);
                            // The nickname travels under this literal key, so the receiving side
                            // has to use the same string.
                            intent.putExtra("Message nickname key", nickname);
                            activity.startActivity(intent);
                        } else {
                            TextView restrictionTextView = (TextView) dialogView.findViewById(R.id.restrictionTextView);
                            restrictionTextView.setText(R.string.contact_nickname_not_found);
                            restrictionTextView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                // When offline, only a toast is shown and the dialog stays open for another try.
                String toastText = activity.getResources().getString(R.string.problem_connect);
                Toast toast = Toast.makeText(activity, toastText, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }
}
