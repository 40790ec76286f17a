/*
 * Tests how MainActivity picks and switches pages under Robolectric. It covers which fragment
 * opens at start, from the saved default page or from the FRAGMENT extra; how nav buttons select
 * pages and build a back stack; that a vCard opened at start is imported only once across
 * recreation and restart; the default-page chooser; and the settings page's share, help and about
 * actions. Pages are numbered 1 to 6 in NAV order, both in the extra and in the saved "Default
 * page" preference. The helpers idle the main looper after starting or clicking, so posted
 * fragment transactions have run before a test reads the container.
 */
package ua.net.mivomex.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.net.mivomex.contact.NotesTest.next;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import ua.net.mivomex.contact.persistance.PersistenceManager;

@RunWith(RobolectricTestRunner.class)
public class MainPagesTest {

    /**
     * Nav buttons in page order: index i belongs to page i + 1, which assertSelected and the page
     * numbers in the tests rely on.
     */
    private static final int[] NAV = {R.id.callNavButton, R.id.chatsNavButton,
            R.id.contactsNavButton, R.id.myNotesNavButton, R.id.myProfileNavButton,
            R.id.settingsNavButton};

    /**
     * A null page leaves the extra out, so the saved or built-in default decides the page.
     */
    private MainActivity start(Integer page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (page != null) intent.putExtra(MainActivity.FRAGMENT, page);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs work posted to the main looper, such as fragment transactions, before page() reads
        // the container.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment page(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Returns the resource id the main button's drawable was created from, so each page's main
     * action is identified by its icon.
     */
    private static int mainIcon(MainActivity activity) {
        ImageButton main = activity.findViewById(R.id.mainNavButton);
        return shadowOf(main.getDrawable()).getCreatedFromResId();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Exactly one nav button, the one for page, must be selected. A page of 0 or above 6 would
     * expect none selected.
     */
    private static void assertSelected(MainActivity activity, int page) {
        for (int i = 0; i < NAV.length; i++) {
            assertEquals(i + 1 == page, activity.findViewById(NAV[i]).isSelected());
        }
    }

    @Test
    public void startOpensContactsThenSavedPageOrTheExtrasPage() {
        MainActivity activity = start(null);
        assertTrue(page(activity) instanceof ContactsFragment);
        assertSelected(activity, 3);
        assertEquals(R.drawable.ic_nav_add, mainIcon(activity));

        // Saving 5 under the default-page key makes the next start open the profile page instead
        // of contacts.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("Default page", 5).commit();
        activity = start(null);
        assertTrue(page(activity) instanceof MyProfileFragment);
        assertEquals(R.drawable.ic_nav_share, mainIcon(activity));

        // A valid extra overrides the saved page.
        activity = start(6);
        assertTrue(page(activity) instanceof SettingsFragment);
        assertSelected(activity, 6);
        assertEquals(R.drawable.ic_nav_help, mainIcon(activity));

        // Out of range extras keep the saved page.
        assertTrue(page(start(7)) instanceof MyProfileFragment);
        assertTrue(page(start(0)) instanceof MyProfileFragment);
    }

    @Test
    public void navButtonsSwitchPagesAndBackReturns() {
        MainActivity activity = start(null);
        Class<?>[] pages = {CallFragment.class, ChatsFragment.class, ContactsFragment.class,
                MyNotesFragment.class, MyProfileFragment.class, SettingsFragment.class};
        // Clicking each nav button in order records one back step per page switch.
        for (int i = 0; i < NAV.length; i++) {
            click(activity, NAV[i]);
            assertEquals(pages[i], page(activity).getClass());
            assertSelected(activity, i + 1);
        }
        // Tapping the shown page again adds no back step.
        click(activity, R.id.settingsNavButton);

        // Back from settings returns to the profile page and moves both the selection and the main
        // icon back to that page.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(activity) instanceof MyProfileFragment);
        assertSelected(activity, 5);
        assertEquals(R.drawable.ic_nav_share, mainIcon(activity));
        // Each back press removes one step, so notes comes after profile.
        activity.onBackPressed();
        assertTrue(page(activity) instanceof MyNotesFragment);
        assertSelected(activity, 4);
    }

    @Test
    public void fileOpenedAtStartIsImportedOnceAndRecreationKeepsOnePage() throws Exception {
        // A vCard in the cache dir, opened through ACTION_VIEW, is imported during setup and gives
        // one saved contact.
        File in = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.vcf");
        Files.write(in.toPath(), "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Bob\r\nEND:VCARD\r\n".getBytes());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(in))).setup();
        // PersistenceManager reads the saved contacts itself, so the count does not depend on the
        // activity's state.
        PersistenceManager contacts = new PersistenceManager(controller.get());
        assertEquals(1, contacts.getSavedContacts().size());

        click(controller.get(), R.id.callNavButton);
        // After recreation, the container must hold a single child view and still show the call
        // page, and the file intent must not import Bob a second time.
        MainActivity main = controller.recreate().get();
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.main_container)).getChildCount());
        assertTrue(page(main) instanceof CallFragment);
        assertSelected(main, 1);
        assertEquals(1, contacts.getSavedContacts().size());

        // A locale change restarts the screen with its intent.
        main.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast makes the activity start a new one. Built from that intent, it opens the
        // contacts page, and the saved count stays at one.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(page(restarted) instanceof ContactsFragment);
        assertEquals(1, contacts.getSavedContacts().size());
    }

    @Test
    public void defaultPageIsChosenSavedAndOpenedAtNextStart() {
        MainActivity main = start(6);
        click(main, R.id.defaultPageButton);
        // The chooser opens with save disabled. Picking notes enables it, and picking contacts,
        // the page already in effect, disables it again, so save is enabled only when the choice
        // differs from the current default.
        DefaultPageActivity pages = next(main, DefaultPageActivity.class);
        assertFalse(pages.findViewById(R.id.saveButton).isEnabled());

        click(pages, R.id.myNotesButton);
        assertTrue(pages.findViewById(R.id.saveButton).isEnabled());
        click(pages, R.id.contactsButton);
        assertFalse(pages.findViewById(R.id.saveButton).isEnabled());
        click(pages, R.id.myNotesButton);
        click(pages, R.id.saveButton);
        assertEquals(pages.getString(R.string.preference_saved), ShadowToast.getTextOfLatestToast());
        // After saving, notes is the current default, so save turns off again.
        assertFalse(pages.findViewById(R.id.saveButton).isEnabled());
        // Notes is stored as 4, its place in NAV.
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(pages).getInt("Default page", 0));

        assertTrue(page(start(null)) instanceof MyNotesFragment);
    }

    @Test
    public void settingsShowsVersionSharesAppAndOpensHelpAndAbout() {
        MainActivity main = start(6);
        TextView version = main.findViewById(R.id.versionTextView);
        // The version line joins the label and the version name with one space.
        assertEquals(main.getString(R.string.ui_version) + " 1.0", version.getText().toString());

        click(main, R.id.shareButton);
        // Sharing goes through a chooser that wraps an ACTION_SEND, with the app's store page as
        // its text.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=ua.net.mivomex.contact",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // On the settings page, the main nav button opens help, matching its help icon.
        click(main, R.id.mainNavButton);
        HelpActivity help = next(main, HelpActivity.class);
        click(help, R.id.backButton);
        assertTrue(help.isFinishing());

        click(main, R.id.aboutUsButton);
        AboutUsActivity about = next(main, AboutUsActivity.class);
        click(about, R.id.backButton);
        assertTrue(about.isFinishing());
    }
}
