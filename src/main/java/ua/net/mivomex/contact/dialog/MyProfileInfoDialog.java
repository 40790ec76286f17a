package ua.net.mivomex.contact.dialog;

import android.app.Activity;

import ua.net.mivomex.contact.R;

/**
 * Help for the profile page, shown on the first visit and from the page menu.
 */
public class MyProfileInfoDialog {

    public MyProfileInfoDialog(Activity activity) {
        ContactsInfoDialog.showHelp(activity, R.string.my_profile_info_title,
                R.string.my_profile_info_message);
    }
}
