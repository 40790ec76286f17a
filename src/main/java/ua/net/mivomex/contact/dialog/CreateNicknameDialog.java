/*
 * Shows a dialog that cannot be cancelled and that registers the user's nickname for messaging. OK
 * is rewired in onShow so that an empty name or a failed registration keeps the dialog open. A
 * click goes to getTokenAndRegister, which reuses a stored token or fetches a new one from
 * Firebase Instance ID and saves it. It then calls register, which sends the name with
 * MessageManager.registerNickname and, on success, dismisses the dialog and saves the nickname
 * locally. A server rejection shows the restriction text, which hides again once the user types.
 * Cancel dismisses and deletes the current user through MessageManager.
 */
package ua.net.mivomex.contact.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import ua.net.mivomex.contact.R;
import ua.net.mivomex.contact.messaging.MessageManager;
import ua.net.mivomex.contact.messaging.RegisterNicknameCallback;

/**
 * Dialog for registering the user's nickname.
 */
public class CreateNicknameDialog {

    /**
     * These three fields let the asynchronous token and registration callbacks reach the dialog,
     * its view and the activity after the constructor returns.
     */
    private AlertDialog dialog;
    private View dialogView;
    private Activity activity;

    public CreateNicknameDialog(final Activity activity) {

        this.activity = activity;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme);
        // This blocks the back key and outside touches, so the dialog ends only through Cancel,
        // which also deletes the current user, or through a successful OK.
        builder.setCancelable(false);

        String title = activity.getResources().getString(R.string.create_nickname);
        builder.setTitle(title);

        LayoutInflater inflater = activity.getLayoutInflater();
        dialogView = inflater.inflate(R.layout.create_nickname_dialog, null);
        builder.setView(dialogView);

        builder.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {

                // Cancel the process of nickname registration.
                dialog.dismiss();
                MessageManager.deleteCurrentUser();
            }
        });

        // The null listener still creates the button. The real listener is added in onShow,
        // because a listener set here would always close the dialog after running.
        builder.setPositiveButton(activity.getResources().getString(R.string.ok), null);

        final TextView restrictionTextView = dialogView.findViewById(R.id.restrictionTextView);
        final EditText nicknameEditText = dialogView.findViewById(R.id.nicknameEditText);
        nicknameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Only non-empty text hides the restriction; clearing the field does not show it
                // again.
                if (s.length() != 0) {
                    // Hide the error (see onClick below) when nickname.length != 0
                    restrictionTextView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Allow soft keyboard with a small delay (otherwise it will not be shown).
        nicknameEditText.requestFocus();
        // The 200 ms delay gives the dialog window time to take focus, since showSoftInput has no
        // effect on a view that is not yet in a focused window.
        nicknameEditText.postDelayed(new Runnable() {
            @Override
            public void run() {

                InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (keyboard != null) {
                    keyboard.showSoftInput(nicknameEditText, 0);
                }
            }
        }, 200);

        dialog = builder.create();

        // Override 'setOnClickListener' to prevent close the dialog when nickname.length = 0.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                // getButton returns the button only once the dialog is shown, which is why this
                // wiring lives in onShow.
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // If a nickname is already stored as registered, OK just closes the dialog
                        // and sends nothing to the server.
                        if (MessageManager.isMyNicknameRegistered(activity)) {

                            // Nickname is registered already.
                            dialog.dismiss();

                        } else {

                            String nickname = nicknameEditText.getText().toString();

                            if (nickname.isEmpty()) {
                                // Inform user that he must inter name of its nickname.
                                String errorCreateNickname = activity.getResources().getString(R.string.empty_nickname);
                                Toast.makeText(activity, errorCreateNickname, Toast.LENGTH_LONG).show();

                            } else {
                                getTokenAndRegister(nickname);
                            }

                        }
                    }
                });
            }
        });

        dialog.show();
    }

    // Get the token for sending push messages and register user's nickname.
    private void getTokenAndRegister(final String nickname) {

        // The network check runs before the progress bar appears, so an offline tap leaves no
        // spinner on screen.
        if (!MessageManager.isNetworkAvailable(activity)) {

            // Inform user that he must connect to internet.
            String errorRegisterNickname = activity.getResources().getString(R.string.problem_connect);
            Toast.makeText(activity, errorRegisterNickname, Toast.LENGTH_LONG).show();
            return;
        }

        final ProgressBar progressBar = dialogView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // Firebase is only asked for a token when the stored one is null or empty. Any non-empty
        // stored token is used as it is.
        final String myToken = MessageManager.getToken(activity);

        if (myToken == null || myToken.isEmpty()) {
            // Token has not been registered yet or has been deleted.

            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(activity, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String newToken = instanceIdResult.getToken();

                            // The token is saved before registering, so a later attempt reuses it
                            // even if this registration fails.
                            MessageManager.saveToken(activity, newToken);

                            register(nickname, newToken);
                        }
                    })
                    .addOnFailureListener(activity, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                            // On failure only the spinner is hidden; the dialog stays open so the
                            // user can press OK again.
                            progressBar.setVisibility(View.GONE);

                            String internetUnavailable = activity.getResources().getString(R.string.problem_connect);
                            Toast.makeText(activity, internetUnavailable, Toast.LENGTH_LONG).show();
                        }
                    });
        } else {

            register(nickname, myToken);
        }
    }

    // Check name of user on server and upload if its name is correct.
    private void register(final String nickname, String myToken) {

        // The progress bar is already visible from getTokenAndRegister, whichever branch led here.
        final ProgressBar progressBar = dialogView.findViewById(R.id.progressBar);

        // The network is checked again because this can run later, from the Firebase success
        // callback.
        if (MessageManager.isNetworkAvailable(activity)) {
            MessageManager.registerNickname(
                    activity,
                    nickname,
                    myToken,
                    new RegisterNicknameCallback() {
                        @Override
                        public void onNicknameRegistered(boolean nicknameRegistered) {

                            progressBar.setVisibility(View.GONE);

                            // A false result is treated as a rejected name: the restriction text
                            // is shown and the dialog stays open for another try.
                            if (nicknameRegistered) {
                                // The data is successfully uploaded to the server.

                                // Remove the dialog.
                                dialog.dismiss();
                                // The nickname is stored locally only after the server confirms
                                // it, so a rejected name is never saved.
                                MessageManager.saveMyNickname(activity, nickname);

                                // Inform user that process of registering its nickname has finished successfully.
                                String successRegisterNickname = activity.getResources().getString(R.string.nickname_created);
                                Toast.makeText(activity, successRegisterNickname, Toast.LENGTH_LONG).show();

                            } else {

                                // Inform user that its nickname is incorrect and show the restriction.
                                TextView restrictionTextView = dialogView.findViewById(R.id.restrictionTextView);
                                restrictionTextView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        } else {
            // Hiding the spinner here keeps it from staying visible after the offline toast.
            progressBar.setVisibility(View.GONE);

            String errorConnectToServer = activity.getResources().getString(R.string.problem_connect);
            Toast.makeText(activity, errorConnectToServer, Toast.LENGTH_LONG).show();
        }
    }
}
