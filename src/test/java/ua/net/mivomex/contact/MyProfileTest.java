/*
 * Robolectric tests for the profile page of MainActivity and its EditMyInfoActivity editor. Each
 * test drives the screens with clicks, dialogs and swipes, then checks both the rows on screen and
 * what PersistenceManager has stored. seededProfilePage saves four profile bundles with ids -7 to
 * -10 and clears the first-visit flag before the page is built, so the page opens on that data.
 * The helpers borrowed from NotesTest run the main looper, open the popup menu and build the next
 * started activity. Most dialog helpers act on the latest dialog Robolectric recorded, so each
 * must be called right after the click that opens its dialog.
 */
package ua.net.mivomex.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.net.mivomex.contact.NotesTest.idle;
import static ua.net.mivomex.contact.NotesTest.menu;
import static ua.net.mivomex.contact.NotesTest.next;
import static ua.net.mivomex.contact.NotesTest.rows;
import static ua.net.mivomex.contact.NotesTest.swipeLeft;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ua.net.mivomex.contact.field.Contact;
import ua.net.mivomex.contact.field.ContactField;
import ua.net.mivomex.contact.field.Field;
import ua.net.mivomex.contact.persistance.PersistenceManager;

@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    /**
     * The order matches the bundle ids: index i selects the bundle with id -7 - i, so full is -7,
     * work -8, friends -9 and special -10, as the first test checks.
     */
    private static final int[] BUTTONS = {R.id.fullButton, R.id.workButton, R.id.friendsButton,
            R.id.specialButton};

    /**
     * Opens MainActivity on the profile fragment through the FRAGMENT extra. setup runs the
     * activity up to resume, and idle drains posted main-looper work so lists and dialogs exist
     * before any assertion.
     */
    private MainActivity profilePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.FRAGMENT, MainActivity.MY_PROFILE_FRAGMENT_ID);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    /** Saves the four bundles named after their ids, the friends one also with an email. */
    private MainActivity seededProfilePage() {
        // A throwaway Activity only supplies PersistenceManager's context; the tests rely on these
        // saves being read by the profile page built afterwards.
        PersistenceManager persistence =
                new PersistenceManager(Robolectric.buildActivity(Activity.class).setup().get());
        // The loop counts down, so the bundles are -7, -8, -9 and -10, named "Me -7" to "Me -10".
        for (int id = -7; id >= -10; id--) {
            Map<Integer, ContactField> fields = new HashMap<>();
            fields.put(Field.NAME.id, new ContactField("Me " + id));
            // Only the friends bundle (-9) gets an email, which gives it the two rows that later
            // tests expect.
            if (id == -9) fields.put(Field.EMAIL.id, new ContactField("me@x.ua"));
            persistence.saveMyInfo(new Contact(id, fields));
        }
        // With the first-visit flag false, no info dialog opens over the seeded page. commit
        // writes synchronously, so the value is in place before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(MyProfileFragment.MY_PROFILE_FIRST_TIME, false).commit();
        return profilePage();
    }

    /**
     * Selects the friends bundle before opening the editor from the menu, so the editor works on
     * bundle -9.
     */
    private static EditMyInfoActivity friendsEditor(MainActivity main) {
        main.findViewById(R.id.friendsButton).performClick();
        menu(main, R.id.editContact);
        return next(main, EditMyInfoActivity.class);
    }

    private static RecyclerView fields(Activity activity) {
        return activity.findViewById(R.id.myInfoRecyclerView);
    }

    /**
     * Opens the field-type chooser, picks one radio button and confirms. For phone or about an
     * EditFieldDialog follows, which enter fills; for birthday a DatePickerDialog follows, which
     * pickDate handles.
     */
    private static void chooseType(EditMyInfoActivity editor, int radioButton) {
        editor.findViewById(R.id.addFieldButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(radioButton).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Types a value in the open EditFieldDialog and presses OK; tells if the dialog closed. */
    private static boolean enter(String value) {
        // Idling first lets the dialog opened by the previous click appear, so it is the latest
        // one recorded.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.fieldValueEditText)).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // A dialog that stays open after OK means the value was rejected, so false signals
        // rejection.
        return !dialog.isShowing();
    }

    /**
     * The month is zero-based, as in DatePicker, so pickDate(1990, 2, 5) ends up shown as
     * 05/03/1990.
     */
    private static void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Reads straight from storage with a new PersistenceManager, so assertions see only what the
     * editor saved.
     */
    private static Contact saved(Activity activity, int id) {
        return new PersistenceManager(activity).getMyInfo(id);
    }

    /**
     * row is a child position in the RecyclerView, which counts only rows that are laid out.
     */
    private static void tap(Activity activity, int row) {
        fields(activity).getChildAt(row).findViewById(R.id.fieldLabelButton).performClick();
    }

    private static List<String> shown(Activity activity) {
        return rows(fields(activity), R.id.fieldLabelButton);
    }

    /**
     * Tests compare this with colorAccent to tell which bundle button is selected.
     */
    private static int color(Activity activity, int button) {
        return ((Button) activity.findViewById(button)).getCurrentTextColor();
    }

    private static void assertInfoDialogShown(Activity activity) {
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(info.isShowing());
        assertEquals(activity.getString(R.string.my_profile_info_message),
                ((TextView) info.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void bundleButtonsShowTheBundlesAndTheChoiceIsKept() {
        MainActivity main = seededProfilePage();
        // On a seeded first visit the full bundle (-7) is shown.
        assertEquals(Arrays.asList("Me -7"), shown(main));
        int accent = ContextCompat.getColor(main, R.color.colorAccent);
        // For button i the first row must be "Me " + (-7 - i); for i = 2 that is "Me -9". Among
        // the four buttons, only button i may have the accent color.
        for (int i = 0; i < 4; i++) {
            main.findViewById(BUTTONS[i]).performClick();
            assertEquals("Me " + (-7 - i), shown(main).get(0));
            for (int b = 0; b < 4; b++) {
                assertEquals(b == i, color(main, BUTTONS[b]) == accent);
            }
        }
        main.findViewById(R.id.friendsButton).performClick();
        // Rebuilding the page proves the choice was stored: the page reopens on friends, with both
        // rows and the friends button accented.
        main = profilePage();
        assertEquals(Arrays.asList("Me -9", "me@x.ua"), shown(main));
        assertEquals(accent, color(main, R.id.friendsButton));
    }

    @Test
    public void infoDialogShowsOnFirstVisitOnlyAndFromMenuHelp() {
        // Nothing is seeded here, so the first-visit flag is unset and the info dialog appears on
        // its own.
        MainActivity main = profilePage();
        assertInfoDialogShown(main);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        main = profilePage();
        // The latest recorded dialog is still the first, already dismissed one, so isShowing being
        // false shows no new dialog appeared on the second visit.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        menu(main, R.id.helpButton);
        assertInfoDialogShown(main);
    }

    @Test
    public void editorAddsEditsAndDeletesFieldsSaveStoresAndCancelDrops() {
        MainActivity main = seededProfilePage();
        EditMyInfoActivity editor = friendsEditor(main);
        // Rows follow the order name, phone, email, birthday, as the later list assertions show.
        assertEquals(Arrays.asList("Me -9", "me@x.ua"), shown(editor));

        chooseType(editor, R.id.phoneRadioButton);
        assertTrue(enter("+380501234567"));
        chooseType(editor, R.id.birthdayRadioButton);
        pickDate(1990, 2, 5);
        // Row 0 is the name; tapping its label opens the edit dialog, where the name becomes
        // "Ann".
        tap(editor, 0);
        assertTrue(enter("Ann"));
        // After the first swipe the name row is still there. The second swipe, on row 2, removes
        // the email, which leaves Ann, phone and date.
        swipeLeft(fields(editor), 0);
        swipeLeft(fields(editor), 2);
        assertEquals(Arrays.asList("Ann", "+380501234567", "05/03/1990"), shown(editor));
        editor.findViewById(R.id.saveButton).performClick();
        // Save finishes the editor and writes only bundle -9. Its new name and date are stored,
        // its email is gone, and bundle -7 is untouched.
        assertTrue(editor.isFinishing());
        Contact friends = saved(main, -9);
        assertEquals("Ann", friends.getName());
        assertEquals("05/03/1990", friends.getField(Field.BIRTHDAY.id).getValue());
        assertNull(friends.getField(Field.EMAIL.id));
        assertEquals("Me -7", saved(main, -7).getName());

        // The friends bundle is still selected, so the menu opens the editor on -9 again. The
        // phone row is swiped away and an about field added, then Cancel discards both.
        menu(main, R.id.editContact);
        editor = next(main, EditMyInfoActivity.class);
        swipeLeft(fields(editor), 1);
        chooseType(editor, R.id.aboutRadioButton);
        assertTrue(enter("hello"));
        editor.findViewById(R.id.cancelButton).performClick();
        assertTrue(editor.isFinishing());
        assertEquals("+380501234567", saved(main, -9).getField(Field.PHONE.id).getValue());
        assertNull(saved(main, -9).getField(Field.ABOUT.id));
    }

    @Test
    public void fieldDialogsCheckValuesHideUsedTypesAndKeepTheDateFormat() {
        EditMyInfoActivity editor = friendsEditor(seededProfilePage());
        chooseType(editor, R.id.phoneRadioButton);
        // Letters are refused with the phone restriction toast, and "050 123" is also refused.
        // "*100#" is accepted and closes the dialog.
        assertFalse(enter("12ab"));
        assertEquals(editor.getString(R.string.phone_restriction_error), ShadowToast.getTextOfLatestToast());
        assertFalse(enter("050 123"));
        assertTrue(enter("*100#"));

        // Row 2 is the email row, since rows run name, phone, email.
        tap(editor, 2);
        // An email with a non-ASCII letter is refused with the general value error.
        assertFalse(enter("m\u00e9@x.ua"));
        assertEquals(editor.getString(R.string.value_error), ShadowToast.getTextOfLatestToast());
        assertTrue(enter("me@y.ua"));

        chooseType(editor, R.id.birthdayRadioButton);
        pickDate(2001, 11, 25);
        // Tapping the birthday row reopens the date picker preset to the stored date: month 11,
        // zero-based, is December.
        tap(editor, 3);
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        assertEquals(Arrays.asList(25, 11, 2001),
                Arrays.asList(picker.getDayOfMonth(), picker.getMonth(), picker.getYear()));
        pickDate(2002, 0, 9);
        // The new pick (2002, 0, 9) is shown as 09/01/2002: day, one-based month, year.
        assertEquals(Arrays.asList("Me -9", "*100#", "me@y.ua", "09/01/2002"), shown(editor));

        editor.findViewById(R.id.addFieldButton).performClick();
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        // A birthday already exists, so its type is hidden. Phone stays offered even though a
        // phone row exists.
        assertEquals(View.GONE, types.findViewById(R.id.birthdayRadioButton).getVisibility());
        assertEquals(View.VISIBLE, types.findViewById(R.id.phoneRadioButton).getVisibility());
    }

    @Test
    public void longPressCopiesAFieldValue() {
        MainActivity main = seededProfilePage();
        main.findViewById(R.id.friendsButton).performClick();
        // Called only for its idle, so row 1 (the email) is laid out before the long press.
        shown(main);
        fields(main).getChildAt(1).findViewById(R.id.fieldLabelButton).performLongClick();
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        assertEquals("me@x.ua", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.field_copied_to_clipboard), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainButtonSharesTheShownBundle() {
        MainActivity main = seededProfilePage();
        main.findViewById(R.id.friendsButton).performClick();
        // The main nav button opens the share dialog for the shown bundle. Its three buttons are
        // tried in turn while the dialog stays open.
        main.findViewById(R.id.mainNavButton).performClick();
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();

        share.findViewById(R.id.displayCodeButton).performClick();
        ShareActivity shown = next(main, ShareActivity.class);
        String code = ((TextView) shown.findViewById(R.id.shared_info)).getText().toString();
        assertFalse(code.isEmpty());
        shown.findViewById(R.id.backButton).performClick();
        assertTrue(shown.isFinishing());

        share.findViewById(R.id.sendCodeButton).performClick();
        // Sending the code shares exactly the text that ShareActivity displayed.
        assertEquals(code, sent(main));
        share.findViewById(R.id.sendTextButton).performClick();
        String text = sent(main);
        assertTrue(text, text.contains("Me -9") && text.contains("me@x.ua"));
        assertTrue(share.isShowing());
    }

    /**
     * Each call takes the next started intent, so calls must follow the clicks one for one. The
     * chooser wraps the ACTION_SEND intent under EXTRA_INTENT, and the shared text is read from
     * that inner intent.
     */
    private static String sent(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }
}
