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
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme);
        builder.setTitle(activity.getResources().getString(R.string.contacts_info_title));
        builder.setMessage(activity.getResources().getString(R.string.contacts_info_message));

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
