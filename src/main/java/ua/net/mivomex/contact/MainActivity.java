/*
 * Hosts the app's six pages as fragments in one container, switched by a row of navigation buttons
 * plus a main button whose icon and action belong to the current page. onCreate picks the first
 * page from the saved default, a launch extra, a file-open action or a fragment restored by the
 * fragment manager, in rising priority. Every shown fragment carries the same tag, so
 * findFragmentByTag always yields the page now in the container; onBackPressed relies on this to
 * resync activeFragment and the buttons. Files opened from outside, and results from the export
 * and import pickers, are passed to ContactsFragment. A locale change restarts the activity with
 * its current intent.
 */
package ua.net.mivomex.contact;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.MobileAds;

import ua.net.mivomex.contact.loader.ExportFileManager;
import ua.net.mivomex.contact.messaging.MessageManager;
import ua.net.mivomex.contact.persistance.PersistenceManager;

public class MainActivity extends AppCompatActivity {

    /**
     * Actions that mean a file was opened from outside; both force the contacts page and trigger
     * an import.
     */
    private static final String ACTION_DRIVE_OPEN = "com.google.android.apps.drive.DRIVE_OPEN";
    private static final String ACTION_OPEN_FILE = Intent.ACTION_VIEW;

    /**
     * Ids run 1 to 6 with no gaps; the loops over navButtons depend on this, indexing keys 1 to
     * navButtons.size().
     */
    public static final int CALL_FRAGMENT_ID = 1;
    public static final int CHAT_FRAGMENT_ID = 2;
    public static final int CONTACT_FRAGMENT_ID = 3;
    public static final int MY_NOTES_FRAGMENT_ID = 4;
    public static final int MY_PROFILE_FRAGMENT_ID = 5;
    public static final int OPTIONS_FRAGMENT_ID = 6;
    /**
     * Intent extra key holding a page id; other activities use it with CONTACT_FRAGMENT_ID to
     * return to the contacts page.
     */
    public static final String FRAGMENT = "Fragment";

    public static final String DEFAULT_FRAGMENT_KEY = "Default page";

    private static final String TAG_FRAGMENT = "TAG_FRAGMENT";

    private final FragmentManager fm = getSupportFragmentManager();

    private BaseFragment activeFragment;

    /**
     * Maps each page id to its navigation button.
     */
    private final SparseArray<ImageButton> navButtons = new SparseArray<>();

    /**
     * Registered in onCreate and unregistered in onDestroy; on a locale change it finishes this
     * activity and starts it again with its current intent.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Intent intent2 = MainActivity.this.getIntent();
            MainActivity.this.finish();
            MainActivity.this.startActivity(intent2);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        overridePendingTransition(0, 0);

        this.registerReceiver(this.myReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));

        navButtons.put(CALL_FRAGMENT_ID, (ImageButton) findViewById(R.id.callNavButton));
        navButtons.put(CHAT_FRAGMENT_ID, (ImageButton) findViewById(R.id.chatsNavButton));
        navButtons.put(CONTACT_FRAGMENT_ID, (ImageButton) findViewById(R.id.contactsNavButton));
        navButtons.put(MY_NOTES_FRAGMENT_ID, (ImageButton) findViewById(R.id.myNotesNavButton));
        navButtons.put(MY_PROFILE_FRAGMENT_ID, (ImageButton) findViewById(R.id.myProfileNavButton));
        navButtons.put(OPTIONS_FRAGMENT_ID, (ImageButton) findViewById(R.id.settingsNavButton));

        // Page priority: saved default, then a valid extra, then the file-open actions, then a
        // restored fragment. Bundle.getInt gives 0 for a missing key, so the range check ignores
        // it, and values above 6, e.g. 7, are ignored too.
        int page = new PersistenceManager(this).getDefaultPage();
        if (getIntent().getExtras() != null) {
            int pageExtra = getIntent().getExtras().getInt(FRAGMENT);
            if (pageExtra > 0 && pageExtra <= navButtons.size()) {
                page = pageExtra;
            }
        }

        final String action = getIntent().getAction();
        // Opening a file always shows the contacts page
        if (ACTION_OPEN_FILE.equals(action) || ACTION_DRIVE_OPEN.equals(action)) {
            page = CONTACT_FRAGMENT_ID;
        }

        // On recreation, e.g. on rotation, the fragment manager has already restored the shown
        // page, so it is kept and not added a second time.
        BaseFragment restored = (BaseFragment) fm.findFragmentByTag(TAG_FRAGMENT);
        if (restored != null) page = restored.getNavigationId();
        // With no restored fragment a new one is built for the chosen page.
        setActiveFragment(page, restored);

        addNavigationButtonHandlers();

        if (restored == null) {
            // A new fragment receives the launch extras as its arguments; a restored one keeps its
            // own.
            activeFragment.setArguments(getIntent().getExtras());
            fm.beginTransaction().add(R.id.main_container, activeFragment, TAG_FRAGMENT).commit();
        }
        // Runs the add at once instead of leaving it queued on the main loop.
        fm.executePendingTransactions();

        // activeFragment is already set, so the main button icon can be read from it.
        setActiveNavButton(page);

        if (ACTION_OPEN_FILE.equals(action) || ACTION_DRIVE_OPEN.equals(action)) {
            Uri uri = getIntent().getData();
            // The file is imported once: not on recreation, e.g. on rotation, nor on the restart
            // after a locale change, which reuses this intent, now naming only the contacts page.
            setIntent(new Intent(this, MainActivity.class).putExtra(FRAGMENT, CONTACT_FRAGMENT_ID));

            if (savedInstanceState == null) {
                // The page was forced to contacts above for these actions, so on a first creation
                // the new fragment is a ContactsFragment.
                ContactsFragment contactsFr = (ContactsFragment)activeFragment;
                contactsFr.importContacts(this, uri);
            }
        }

        // Notification channels exist only from Android 8.0, so older versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                        getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_HIGH));
            }
        }

        MobileAds.initialize(this);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        unregisterReceiver(this.myReceiver);
        MessageManager.deleteCurrentUser();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the page each time the activity returns to the foreground, e.g. after another
        // activity started from a page closes.
        if (null != activeFragment) {
            activeFragment.updateData();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // After Back pops the stack, the tagged fragment is the page that came back, so
        // activeFragment and the buttons are reset to match it.
        activeFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
        if (null != activeFragment) {
            setActiveFragment(activeFragment.getNavigationId(), activeFragment);
            setActiveNavButton(activeFragment.getNavigationId());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Picker results are used only when RESULT_OK and the contacts page is still active;
            // the Uri chosen by the user is passed to it.
            case ExportFileManager.CHOOSE_EXPORT_PLACE_REQUEST_CODE :
                if (resultCode == RESULT_OK
                        && activeFragment instanceof ContactsFragment) {
                    ContactsFragment contactsFr = (ContactsFragment)activeFragment;
                    contactsFr.exportContacts(this, data.getData());
                }
                break;
            case ExportFileManager.GET_IMPORT_FILE_REQUEST_CODE :
                if (resultCode == RESULT_OK
                        && activeFragment instanceof ContactsFragment) {
                    ContactsFragment contactsFr = (ContactsFragment)activeFragment;
                    contactsFr.importContacts(this, data.getData());
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void addNavigationButtonHandlers() {
        for (int i = 1; i <= navButtons.size(); i++) {
            final int fragmentId = i;
            navButtons.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking the page already shown does nothing, so no duplicate entry goes on
                    // the back stack.
                    if (activeFragment.getNavigationId() == fragmentId) {
                        return;
                    }

                    // A fresh fragment is built on each switch; the replaced one is kept on the
                    // back stack so Back can return to it.
                    setActiveFragment(fragmentId, null);

                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.main_container, activeFragment, TAG_FRAGMENT);
                    ft.addToBackStack(null);
                    ft.commit();
                    // Run at once so the new page is in place before the buttons and main icon are
                    // updated.
                    fm.executePendingTransactions();

                    setActiveNavButton(fragmentId);
                }
            });
        }

        ((ImageButton) findViewById(R.id.mainNavButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activeFragment != null) {
                    // The main button has no action of its own; each page decides what it does.
                    activeFragment.handleMainButtonClick();
                }
            }
        });
    }

    /**
     * A given fragment is used as is; otherwise one is built from the id. Any id other than 1 to
     * 5, e.g. 6, gives SettingsFragment.
     */
    private void setActiveFragment(int fragmentID, BaseFragment fragment) {
        if (fragment != null) {
            activeFragment = fragment;
        } else if (fragmentID == CALL_FRAGMENT_ID) {
            activeFragment = new CallFragment();
        } else if (fragmentID == CHAT_FRAGMENT_ID) {
            activeFragment = new ChatsFragment();
        } else if (fragmentID == CONTACT_FRAGMENT_ID) {
            activeFragment = new ContactsFragment();
        } else if (fragmentID == MY_NOTES_FRAGMENT_ID) {
            activeFragment = new MyNotesFragment();
        } else if (fragmentID == MY_PROFILE_FRAGMENT_ID) {
            activeFragment = new MyProfileFragment();
        } else {
            activeFragment = new SettingsFragment();
        }
    }

    /**
     * Marks exactly one button selected, e.g. id 3 selects only the contacts button, then sets the
     * main button icon from activeFragment, which must already be set.
     */
    private void setActiveNavButton(int fragmentID) {
        for (int i = 1; i <= navButtons.size(); i++) {
            navButtons.get(i).setSelected(i == fragmentID);
        }

        ImageButton mainButton = findViewById(R.id.mainNavButton);
        mainButton.setImageResource(activeFragment.getNavigationMainButtonIcon());
    }
}
