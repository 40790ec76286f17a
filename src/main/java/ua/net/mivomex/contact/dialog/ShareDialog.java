/*
 * Opens a small dialog with three ways to share a contact. It can send an encoded code as plain
 * text, show the code on ShareActivity, or send the contact as readable text. Each button launches
 * an intent and leaves the dialog open behind it. The dialog has no buttons of its own, and its
 * width is fixed to 240dp after it is shown.
 */
package ua.net.mivomex.contact.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import ua.net.mivomex.contact.R;
import ua.net.mivomex.contact.ShareActivity;
import ua.net.mivomex.contact.encoding.Decoder;
import ua.net.mivomex.contact.encoding.EncodeFunctions;
import ua.net.mivomex.contact.field.Contact;
import ua.net.mivomex.contact.field.ContactHelper;

/**
 * This class opens share dialog with several options to share the contact with another person.
 */
public class ShareDialog {

    public ShareDialog(final Activity activity, final Contact contact) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme);
        LayoutInflater dialogInflater = activity.getLayoutInflater();
        View dialogView = dialogInflater.inflate(R.layout.share_dialog, null);
        builder.setView(dialogView);
        builder.setTitle(activity.getResources().getString(R.string.share_button));
        final AlertDialog dialog = builder.create();

        // set send code button click listener
        Button sendCodeButton = (Button) dialogView.findViewById(R.id.sendCodeButton);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is built at click time, so it reflects the contact as it is then.
                // Decoder.encodeFields encodes the fields, and EncodeFunctions.maskCode processes
                // the result.
                String code = EncodeFunctions.maskCode(Decoder.encodeFields(contact));
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, code);

                String chooserDialogText = activity.getResources().getString(R.string.send_code_via);
                // createChooser shows the app picker on each click, titled with the send_code_via
                // text.
                activity.startActivity(Intent.createChooser(sendIntent, chooserDialogText));
            }
        });

        // set display code button click listener
        Button displayCodeButton = (Button) dialogView.findViewById(R.id.displayCodeButton);
        displayCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ShareActivity.class);
                // Only the contact id is passed, under this literal key, not the Contact object
                // itself.
                intent.putExtra("Contact id", contact.getId());
                activity.startActivity(intent);
            }
        });

        // set send contact as a text button click listener
        Button sendTextButton = (Button) dialogView.findViewById(R.id.sendTextButton);
        sendTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // contactToString is given the activity's resources along with the contact to
                // build the shared text.
                sendIntent.putExtra(Intent.EXTRA_TEXT, ContactHelper.contactToString(contact, activity.getResources()));

                String chooserDialogText = activity.getResources().getString(R.string.send_information_via);
                activity.startActivity(Intent.createChooser(sendIntent, chooserDialogText));
            }
        });

        dialog.show();

        // set dialog width manually to 240dp
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            // Converts 240dp to pixels for this screen: for example, 480 at density 2.0 or 720 at
            // 3.0. copyFrom keeps the other attributes, so only the width and height change.
            lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240,
                    activity.getResources().getDisplayMetrics());
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);
        }
    }
}
