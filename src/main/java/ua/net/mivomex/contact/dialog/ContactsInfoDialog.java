package ua.net.mivomex.contact.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import ua.net.mivomex.contact.R;

/**
 * Help for the contacts page, shown on the first visit and from the page menu.
 */
public class ContactsInfoDialog {

    public ContactsInfoDialog(Activity activity) {
        showHelp(activity, R.string.contacts_info_title, R.string.contacts_info_message);
    }

    /**
     * Shows a page's help with one OK button that closes it. MyProfileInfoDialog uses it too.
     */
    static void showHelp(Activity activity, int titleId, int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme);
        builder.setTitle(activity.getResources().getString(titleId));
        builder.setMessage(activity.getResources().getString(messageId));

        builder.setPositiveButton(activity.getResources().getString(R.string.ok), new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
