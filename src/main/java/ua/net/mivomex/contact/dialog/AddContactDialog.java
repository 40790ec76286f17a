/*
 * Shows a themed dialog with three ways to add a contact: ContactActivity for manual entry,
 * ReceiveActivity for scanning a QR code, or reading the clipboard. The constructor does all the
 * work, so creating an instance builds and shows the dialog. The clipboard path unmasks the first
 * clip item's text with EncodeFunctions.unmaskCode and checks it with Decoder.isEncodingCorrect.
 * Valid text goes to SuccessfulScanActivity under ReceiveActivity.SCANNED_TEXT_KEY. A missing
 * clip, an item without text or an invalid encoding all show the same error toast. After showing,
 * the window width is set to 240 dp.
 */
package ua.net.mivomex.contact.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import ua.net.mivomex.contact.ContactActivity;
import ua.net.mivomex.contact.R;
import ua.net.mivomex.contact.ReceiveActivity;
import ua.net.mivomex.contact.SuccessfulScanActivity;
import ua.net.mivomex.contact.encoding.Decoder;
import ua.net.mivomex.contact.encoding.EncodeFunctions;

public class AddContactDialog {

    public AddContactDialog(final Activity activity){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme);

        LayoutInflater inflater = activity.getLayoutInflater();

        View view = inflater.inflate(R.layout.add_contact_dialog, null);

        builder.setView(view);
        String title = activity.getResources().getString(R.string.add_contact);
        builder.setTitle(title);

        // The dialog is created before the listeners are wired, but the buttons are looked up in
        // the inflated view and not in the dialog.
        final AlertDialog dialog = builder.create();

        Button manuallyButton = view.findViewById(R.id.manuallyButton);
        manuallyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(activity, ContactActivity.class);
                activity.startActivity(intent);
            }
        });

        Button scanButton = view.findViewById(R.id.scanButton);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Create and start the new activity to receive contact by scanning QR-code.

                Intent intent = new Intent(activity, ReceiveActivity.class);
                activity.startActivity(intent);
            }
        });

        Button clipboardButton = view.findViewById(R.id.clipboardButton);
        clipboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                String errorTextFromClipboard = activity.getResources().getString(R.string.error_from_clipboard);

                // getPrimaryClip returns null when the clipboard holds nothing, so each step is
                // checked before use. Only item 0 is read, and any further items in a multi-item
                // clip are ignored.
                if (clipboard != null && clipboard.getPrimaryClip() != null && clipboard.getPrimaryClip().getItemAt(0) != null) {

                    // An item holding only a URI or an intent has null text, so it is rejected
                    // here before toString could be called on null.
                    if (clipboard.getPrimaryClip().getItemAt(0).getText() == null){
                        Toast.makeText(activity, errorTextFromClipboard, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The unmasked form is both checked and sent as the extra, so the next
                    // activity never sees the masked text.
                    String encodedTextFromClipboard = EncodeFunctions.unmaskCode(clipboard.getPrimaryClip().getItemAt(0).getText().toString());

                    if (Decoder.isEncodingCorrect(encodedTextFromClipboard)){

                        Intent intent = new Intent(activity, SuccessfulScanActivity.class);
                        intent.putExtra(ReceiveActivity.SCANNED_TEXT_KEY, encodedTextFromClipboard);
                        activity.startActivity(intent);
                    } else {
                        Toast.makeText(activity, errorTextFromClipboard, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(activity, errorTextFromClipboard, Toast.LENGTH_LONG).show();
                }

            }
        });

        dialog.show();

        // The layout params are copied from the live window and only width and height are
        // replaced, so the theme's other window attributes are kept.
        if (dialog.getWindow() != null) {

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(dialog.getWindow().getAttributes());
            // applyDimension converts 240 dp to pixels using the display density; at density 2.0
            // this gives 480 px, and the int cast drops any fraction.
            params.width = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,240,
                    activity.getResources().getDisplayMetrics());;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);
        }
    }
}
