/*
 * Drives the app through Robolectric the way a person would. Contacts are seeded as Gson JSON
 * under the "Contacts" preference, and an activity is built and clicked through. The test answers
 * dialogs, hands back activity results and finally reads what PersistenceManager has stored.
 * Dialogs, toasts and RecyclerView rows appear only after the main looper runs, so the helpers
 * idle before they read. The tall h2000dp screen lets every row of a list be laid out as a child
 * view at once, and PhoneContacts serves fixed rows to the phone-import test.
 */
package ua.net.mivomex.contact;

import static org.junit.Assert.*;
import static java.util.Arrays.asList;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.os.*;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import ua.net.mivomex.contact.field.*;
import ua.net.mivomex.contact.messaging.Chat;
import ua.net.mivomex.contact.messaging.MessageManager;
import ua.net.mivomex.contact.persistance.PersistenceManager;

/** The contacts page and everything reached from it, used as a person would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ContactsPageTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Only an editor is returned, so each caller must commit its own change.
     */
    private static SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app()).edit();
    }

    private static Contact contact(int id, String name, String phone, Group... groups) {
        Contact c = new Contact(id, new HashMap<>());
        c.addField(Field.NAME.id, new ContactField(name));
        if (phone != null) c.addField(Field.PHONE.id, new ContactField(phone));
        c.setTags(new ArrayList<>(asList(groups)));
        return c;
    }

    private static void seed(Contact... contacts) {
        // The stored list is replaced as a whole; calling seed() with no contacts stores an empty
        // list.
        prefs().putString("Contacts", new Gson().toJson(asList(contacts))).commit();
    }

    private static List<Contact> saved() {
        // A bare Activity only supplies a context. Each call reads the store again, so it sees
        // writes made after the page opened.
        return new PersistenceManager(Robolectric.buildActivity(Activity.class).get()).getSavedContacts();
    }

    /** "FIELD=value" for each field, in Field order. */
    private static List<String> values(Contact c) {
        List<String> values = new ArrayList<>();
        for (Field f : Field.values()) {
            // Only the fields present are listed, in enum order, so comparisons also check the
            // slot a value sits in, such as PHONE2.
            if (c.containsField(f.id)) values.add(f + "=" + c.getField(f.id).getValue());
        }
        return values;
    }

    private static List<String> names(List<Contact> contacts) {
        List<String> names = new ArrayList<>();
        for (Contact c : contacts) names.add(c.getName());
        return names;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Runs every task already posted to the main looper, without moving the clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, 20 ms apart, which is about ten seconds, for work finished off
        // the main thread. It idles on each turn so that results posted back can land. The final
        // assert fails the test on timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static List<String> rows(RecyclerView rv, int textId) {
        // row(rv, 0) lets the looper run for 100 ms first, so pending adapter updates are laid out
        // before the children are read. Only laid-out children are returned.
        row(rv, 0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            texts.add(((TextView) rv.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static View row(RecyclerView rv, int i) {
        // idleFor also moves the looper clock forward, so delayed tasks and item animations finish
        // before a child is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return rv.getChildAt(i);
    }

    private static void click(Activity in, int id) { in.findViewById(id).performClick(); }
    private static void click(Dialog in, int id) { in.findViewById(id).performClick(); }
    private static void click(View in, int id) { in.findViewById(id).performClick(); }

    private static AlertDialog dialog() {
        // Idling first lets a dialog shown from a posted task exist before the latest dialog is
        // looked up.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    private static void yes() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Fills the value field of the dialog that is open and confirms it with the positive button.
     */
    private static void type(String value) {
        ((EditText) dialog().findViewById(R.id.fieldValueEditText)).setText(value);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Opens the add-field dialog, picks the radio for a type and confirms; the caller then fills
     * the value dialog that follows, using type() or the date picker.
     */
    private static void chooseType(Activity a, int radioId) {
        click(a, R.id.addContactFieldButton);
        ((RadioButton) dialog().findViewById(radioId)).setChecked(true);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Checks one group and unchecks another before confirming, so the saved tags show both the add
     * and the removal.
     */
    private static void groups(Activity a, int onId, int offId) {
        click(a, R.id.groupsContainer);
        ((CheckBox) dialog().findViewById(onId)).setChecked(true);
        ((CheckBox) dialog().findViewById(offId)).setChecked(false);
        yes();
    }

    private static void grant(String... permissions) {
        // Permissions are given without their "android.permission." prefix.
        for (String p : permissions) shadowOf(app()).grantPermissions("android.permission." + p);
    }

    private static File png(File file) throws IOException {
        file.getParentFile().mkdirs();
        // A real 8x8 PNG is written so that the image decoding the app does succeeds.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private static File file(String name, String text) throws IOException {
        File f = new File(app().getCacheDir(), name);
        // With null text nothing is written, so the file may not exist; this serves as an export
        // target and as the missing-file case.
        if (text != null) Files.write(f.toPath(), text.getBytes());
        return f;
    }

    private static MainActivity page(Intent intent) {
        // Marks the first launch as done so the help dialog stays away, unlike
        // listsSearchesFiltersOpensAndHelps, which builds MainActivity without this flag.
        prefs().putBoolean(ContactsFragment.CONTACTS_FIRST_TIME, false).commit();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Checks the target class, then builds that activity from the same intent so that its
        // extras reach it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static ContactActivity open(int id) {
        return Robolectric.buildActivity(ContactActivity.class,
                new Intent(app(), ContactActivity.class).putExtra("Contact id", id)).setup().get();
    }

    private static void menu(Activity a, int itemId) {
        click(a, R.id.menuButton);
        // The menu opens as a popup window, so its items are looked up in the popup's content view
        // and not in the activity.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(itemId).performClick();
    }

    /** Picks the menu item, then hands the file back as the picked or created document. */
    private static Intent viaFile(MainActivity main, int menuId, File file) {
        // Storage permissions are granted first so the menu item goes straight to the document
        // request instead of a permission prompt.
        grant("WRITE_EXTERNAL_STORAGE", "READ_EXTERNAL_STORAGE");
        menu(main, menuId);
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        // The file URI comes back as RESULT_OK data; the request is returned so the caller can
        // check its extras.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return asked;
    }

    private static Contact ivan() {
        // Ivan has one phone, an email, a birthday and a GitHub profile, and is in WORK; several
        // tests rely on this row order.
        Contact c = contact(1, "Ivan", "111", Group.WORK);
        c.addField(Field.EMAIL.id, new ContactField("i@x.ua"));
        c.addField(Field.BIRTHDAY.id, new ContactField("01/02/1980"));
        c.addField(Field.SOCIAL_PROFILE.id, new ContactField("https://github.com/ivan", SocialProfile.GITHUB));
        return c;
    }

    @Test
    public void listsSearchesFiltersOpensAndHelps() {
        // Seeded out of order; the list is expected in alphabetical order.
        seed(contact(1, "Zoe", "1", Group.WORK), contact(2, "Adam", "2"), contact(3, "Mike", "3", Group.WORK));
        // Built without page(), so the first-launch help dialog is expected to show.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String help = main.getString(R.string.contacts_info_message);
        assertEquals(help, message());
        dialog().dismiss();
        RecyclerView rv = main.findViewById(R.id.contactsBookRecyclerView);
        assertEquals(asList("Adam", "Mike", "Zoe"), rows(rv, R.id.contactName));
        ((SearchView) main.findViewById(R.id.searchView)).setQuery("i", false);
        assertEquals(asList("Mike"), rows(rv, R.id.contactName));
        // The WORK filter shows Mike and Zoe, including Zoe, whom the search alone had hidden.
        click(main, R.id.workButton);
        assertEquals(asList("Mike", "Zoe"), rows(rv, R.id.contactName));
        // Row 1 is Zoe, whose id is 1.
        rv.getChildAt(1).findViewById(R.id.contactHolder).performClick();
        assertEquals(1, follow(main, ContactActivity.class).getIntent().getIntExtra("Contact id", 0));
        menu(main, R.id.helpButton);
        assertEquals(help, message());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void addsContactByHand() throws Exception {
        seed(contact(1, "Adam", null));
        MainActivity main = page(null);
        click(main, R.id.mainNavButton);
        // Choosing the manual option opens an empty ContactActivity.
        click(dialog(), R.id.manuallyButton);
        ContactActivity a = follow(main, ContactActivity.class);
        click(a, R.id.nameTextView);
        type("Olga");
        // The new contact already shows a first phone row, and clicking its label opens the value
        // dialog.
        row(a.findViewById(R.id.contactInfoRecyclerView), 0).findViewById(R.id.fieldLabelButton).performClick();
        type("+380501234567");
        // A second phone goes into the next phone slot, which is stored as PHONE2.
        chooseType(a, R.id.phoneRadioButton);
        type("222");
        chooseType(a, R.id.emailRadioButton);
        type("olga@mail.com");
        chooseType(a, R.id.birthdayRadioButton);
        ((DatePickerDialog) dialog()).updateDate(1990, 6, 15);
        yes();
        chooseType(a, R.id.addressRadioButton);
        type("Main St 1");
        chooseType(a, R.id.socialProfileRadioButton);
        ((Spinner) dialog().findViewById(R.id.fieldSubTypeSpinner)).setSelection(SocialProfile.GITHUB.ordinal());
        type("https://github.com/olga");
        groups(a, R.id.friendsCheckBox, R.id.workCheckBox);
        grant("WRITE_EXTERNAL_STORAGE");
        click(a, R.id.contactPhoto);
        click(dialog(), R.id.fromGalleryButton);
        // The gallery button starts ACTION_PICK for a result, and the result is answered with a
        // real PNG file.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picture = Uri.fromFile(png(file("g.png", null)));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        ImageView photoView = a.findViewById(R.id.contactPhoto);
        // The photo is loaded off the main thread, so the test waits for the drawable.
        waitFor(() -> photoView.getDrawable() != null);

        click(a, R.id.addContactButton);
        MainActivity back = follow(a, MainActivity.class);
        assertEquals(asList("Adam", "Olga"), rows(back.findViewById(R.id.contactsBookRecyclerView), R.id.contactName));
        // Olga sorts after Adam. She gets id 2, the next id after Adam's 1.
        Contact olga = saved().get(1);
        assertEquals(2, olga.getId());
        assertEquals(asList("NAME=Olga", "PHONE=+380501234567", "PHONE2=222", "EMAIL=olga@mail.com",
                "BIRTHDAY=15/07/1990", "ADDRESS=Main St 1", "SOCIAL_PROFILE=https://github.com/olga"), values(olga));
        assertEquals(SocialProfile.GITHUB, olga.getField(Field.SOCIAL_PROFILE.id).getSocialProfile());
        assertEquals(asList(Group.FRIENDS), olga.getTags());
        File photo = new File(olga.getFullPhotoURI());
        assertTrue(photo.exists() && photo.getName().endsWith(".png"));
        // The picked image is copied, under a .png name, into a "Contact" folder on external
        // storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Contact"), photo.getParentFile());
    }

    private static int icon(View row) {
        TextView label = row.findViewById(R.id.fieldLabelButton);
        // Index 0 of the relative compound drawables is the start icon; its source resource id
        // identifies the field type.
        return shadowOf(label.getCompoundDrawablesRelative()[0]).getCreatedFromResId();
    }

    private static void swipeLeft(RecyclerView rv, int row) {
        View child = rv.getChildAt(row);
        // The gesture starts 10 px from the right edge, halfway down the row.
        float y = child.getTop() + child.getHeight() / 2f, x = rv.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, each one tenth of the width to the left, reach x = 0 on the tenth move;
            // the UP event follows at 110 ms.
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * x / 10, y, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 0, y, 0));
        // Two seconds of looper time let the swipe animation and the row removal finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void viewsEditsSavesAndCancels() throws Exception {
        seed(ivan());
        ContactActivity a = open(1);
        RecyclerView rv = a.findViewById(R.id.contactInfoRecyclerView);
        // The name is not a row; the field values follow in field order.
        assertEquals(asList("111", "i@x.ua", "01/02/1980", "https://github.com/ivan"),
                rows(rv, R.id.fieldLabelButton));
        int[] icons = {R.drawable.ic_phone, R.drawable.ic_email, R.drawable.ic_birthday, R.drawable.ic_github};
        for (int i = 0; i < icons.length; i++) assertEquals(icons[i], icon(rv.getChildAt(i)));

        menu(a, R.id.editContact);
        click(a, R.id.nameTextView);
        type("Ivan P");
        row(rv, 0).findViewById(R.id.fieldLabelButton).performClick();
        type("999");
        // Reading the rows idles the looper, so the edited phone is laid out before the swipe
        // measures row 1.
        rows(rv, R.id.fieldLabelButton);
        // Swiping the email row left in edit mode removes that field.
        swipeLeft(rv, 1);
        assertEquals(asList("999", "01/02/1980", "https://github.com/ivan"), rows(rv, R.id.fieldLabelButton));
        groups(a, R.id.familyCheckBox, R.id.workCheckBox);
        grant("WRITE_EXTERNAL_STORAGE", "CAMERA");
        click(a, R.id.contactPhoto);
        click(dialog(), R.id.takePhotoButton);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        // The camera request carries an output URI, and the test writes a PNG there as a camera
        // app would.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = a.getContentResolver().openOutputStream(output)) {
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        }
        // The result data is null because the image is already at the output URI.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        ImageView photoView = a.findViewById(R.id.contactPhoto);
        waitFor(() -> photoView.getDrawable() != null);
        click(a, R.id.saveButton);
        Contact stored = saved().get(0);
        assertEquals(asList("NAME=Ivan P", "PHONE=999", "BIRTHDAY=01/02/1980",
                "SOCIAL_PROFILE=https://github.com/ivan"), values(stored));
        assertEquals(asList(Group.FAMILY), stored.getTags());
        assertTrue(new File(stored.getFullPhotoURI()).exists());

        menu(a, R.id.editContact);
        click(a, R.id.nameTextView);
        type("Nobody");
        // Cancelling drops the unsaved rename both on screen and in storage.
        click(a, R.id.cancelButton);
        assertEquals("Ivan P", ((TextView) a.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("Ivan P", saved().get(0).getName());
    }

    @Test
    @Config(qualifiers = "h480dp")
    public void rowsOfALongContactShowOnlyTheirOwnFieldsButtons() {
        // Olha gets ten fields in all: three phones, two emails, two addresses, two URIs and a
        // birthday.
        Contact c = contact(1, "Olha", "0500000001");
        for (Field f : asList(Field.PHONE2, Field.PHONE3, Field.EMAIL, Field.EMAIL2, Field.ADDRESS,
                Field.ADDRESS2, Field.URI, Field.URI2, Field.BIRTHDAY)) {
            c.addField(f.id, new ContactField(f == Field.BIRTHDAY ? "01/02/1980" : "Sadova 3, " + f));
        }
        seed(c);
        RecyclerView rv = open(1).findViewById(R.id.contactInfoRecyclerView);
        Set<Field> seen = new HashSet<>();
        // On the short h480dp screen the list is scrolled 60 px at a time, up to 12 times, so
        // holders are recycled and bound again to other fields.
        for (int scroll = 0; scroll < 12; scroll++, rv.scrollBy(0, 60)) {
            row(rv, 0);
            for (int i = 0; i < rv.getChildCount(); i++) {
                ContactFieldHolder holder = (ContactFieldHolder) rv.getChildViewHolder(rv.getChildAt(i));
                FieldType type = holder.getField().type;
                seen.add(holder.getField());
                // A recycled holder must show only its own buttons: the message button on phone
                // and email rows, and the call button on phone rows only.
                assertEquals(type + " SMS", type.isPhoneType() || type.isEmailType() ? View.VISIBLE : View.GONE,
                        holder.getActionButton1().getVisibility());
                assertEquals(type + " call", type.isPhoneType() ? View.VISIBLE : View.GONE,
                        holder.getActionButton2().getVisibility());
            }
        }
        // Fewer than ten children at once proves the list had to scroll, while ten seen fields
        // prove that every row was bound.
        assertTrue(rv.getChildCount() < 10);
        assertEquals(10, seen.size());
    }

    @Test
    public void actsOnFields() {
        Contact nick = contact(2, "Nick", null);
        nick.setMessageNickname("nick77");
        seed(ivan(), nick);
        ContactActivity a = open(1);
        View phone = row(a.findViewById(R.id.contactInfoRecyclerView), 0);
        View email = row(a.findViewById(R.id.contactInfoRecyclerView), 1);
        click(phone, R.id.actionButton1);
        // The SMS action is wrapped in a chooser, and EXTRA_INTENT holds the inner intent.
        Intent sms = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("sms:111"), sms.getData());
        click(phone, R.id.actionButton2);
        // Without CALL_PHONE, the first call asks for it with request code 4; Robolectric records
        // the request as a started permission activity.
        assertEquals(4, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(a).getAction());
        grant("CALL_PHONE");
        // 0 is PERMISSION_GRANTED, and the answer makes the activity place the pending call.
        a.onRequestPermissionsResult(4, new String[]{"android.permission.CALL_PHONE"}, new int[]{0});
        Intent call = next(a);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:111"), call.getData());
        // With the permission held, a second tap calls at once.
        click(phone, R.id.actionButton2);
        assertEquals(Uri.parse("tel:111"), next(a).getData());
        // Placing a call records a time for that number in the saved contact.
        assertNotNull(saved().get(0).getPhonesCalls().get("111"));

        click(email, R.id.actionButton1);
        Intent mail = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertArrayEquals(new String[]{"i@x.ua"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // A long press on the label copies the field value to the clipboard.
        email.findViewById(R.id.fieldLabelButton).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("i@x.ua", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(a, R.id.chatButton);
        // Ivan has no message nickname, so the chat button only toasts.
        assertEquals(a.getString(R.string.contact_has_no_nickname), toast());
        ContactActivity b = open(2);
        click(b, R.id.chatButton);
        assertEquals("nick77", follow(b, ChatActivity.class).getIntent().getStringExtra("Message nickname key"));
    }

    @Test
    public void deletesOneWithItsPhotoAndChat() throws Exception {
        Contact c = ivan();
        c.setMessageNickname("ivan77");
        // The photo sits at a real path, so its deletion can be checked afterwards.
        c.setFullPhotoURI(png(new File(Environment.getExternalStorageDirectory(), "Contact/1p.png")).getPath());
        seed(c, contact(2, "Other", null));
        ContactActivity a = open(1);
        // A chat is stored for Ivan so the test can check that it goes with him.
        MessageManager.addChatIfNotExists(a, new Chat(c));
        menu(a, R.id.deleteContact);
        yes();
        assertEquals(asList("Other"), names(saved()));
        assertFalse(new File(c.getFullPhotoURI()).exists());
        assertTrue(MessageManager.getSavedChats(a).isEmpty());
    }

    @Test
    public void deletesSeveral() {
        Contact b = contact(2, "B", null);
        b.setMessageNickname("bee");
        seed(contact(1, "A", null), b, contact(3, "C", null));
        MainActivity main = page(null);
        MessageManager.addChatIfNotExists(main, new Chat(b));
        menu(main, R.id.deleteContacts);
        DeleteContactsActivity del = follow(main, DeleteContactsActivity.class);
        // Select-all followed by a tap on row 0 leaves B and C checked, so two are deleted and A
        // remains.
        click(del, R.id.allButton);
        row(del.findViewById(R.id.deleteContactsRecyclerView), 0).findViewById(R.id.checkBox).performClick();
        click(del, R.id.deleteButton);
        assertTrue(message().startsWith("2 "));
        yes();
        assertTrue(del.isFinishing());
        assertEquals(asList("A"), names(saved()));
        assertTrue(MessageManager.getSavedChats(del).isEmpty());
    }

    @Test
    public void mergesAndReports() {
        // Empty, with no phone, is the one counted as deleted. The two Annas join by name, and the
        // nameless contact joins Carl through their shared phone 5.
        seed(contact(1, "Empty", null), contact(2, "Anna", "1"), contact(3, "Anna", "2"),
                contact(4, "Carl", "5"), contact(5, "", "5"));
        MainActivity main = page(null);
        menu(main, R.id.mergeContacts);
        MergeContactsActivity merge = follow(main, MergeContactsActivity.class);
        // With nothing selected, merging only shows a toast.
        click(merge, R.id.mergeButton);
        assertEquals(merge.getString(R.string.nothing_selected), toast());
        click(merge, R.id.allButton);
        click(merge, R.id.mergeButton);
        assertEquals("1 " + merge.getString(R.string.contacts_deleted_message)
                + "\n2 " + merge.getString(R.string.contacts_merged_name_message) + " 1"
                + "\n2 " + merge.getString(R.string.contacts_merged_phone_message) + " 1\n", message());
        yes();
        assertTrue(merge.isFinishing());
        List<Contact> after = saved();
        assertEquals(asList("Anna", "Carl"), names(after));
        // The merged Anna holds both numbers, 1 and 2.
        assertEquals(2, after.get(0).getPhones().size());
        assertEquals(asList("NAME=Carl", "PHONE=5"), values(after.get(1)));

        // A fresh merge over the merged data finds nothing left to do.
        MergeContactsActivity again = Robolectric.buildActivity(MergeContactsActivity.class).setup().get();
        click(again, R.id.allButton);
        click(again, R.id.mergeButton);
        assertEquals(again.getString(R.string.everything_already_merged), toast());
    }

    /** The phone's contacts provider: Petro, then Olga with two forms of one phone, an email and a photo. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider itself; the test sets the file before
         * any query.
         */
        static File photo;

        private static MatrixCursor rows(String[] columns, Object... values) {
            MatrixCursor cursor = new MatrixCursor(columns);
            // Values are given flat and cut into rows of columns.length cells each.
            for (int i = 0; i < values.length; i += columns.length) {
                cursor.addRow(Arrays.copyOfRange(values, i, i + columns.length));
            }
            return cursor;
        }

        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            String[] data = {Phone.CONTACT_ID, Phone.NUMBER};
            // Contact 7 has the same number written in two forms, and contact 8 has number 2. The
            // phone and email URIs are answered here, and any other URI gets the contact list.
            if (uri.equals(Phone.CONTENT_URI)) return rows(data, "7", "(050) 111-22-33", "7", "0501112233", "8", "2");
            if (uri.equals(Email.CONTENT_URI)) return rows(data, "7", "olga@mail.com");
            // Petro has no photo; Olga's photo URI is opened through openFile.
            return rows(new String[]{Phone._ID, Phone.DISPLAY_NAME, Phone.PHOTO_THUMBNAIL_URI, Phone.PHOTO_URI},
                    "8", "Petro", null, null, "7", "Olga", null, "content://com.android.contacts/display_photo/7");
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every URI opens the same PNG, read-only.
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void importsFromThePhone() throws Exception {
        PhoneContacts.photo = png(file("o.png", null));
        // Registered under the contacts authority, so the app's queries to ContactsContract reach
        // this provider.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        seed(contact(1, "Zed", null));
        MainActivity main = page(null);
        menu(main, R.id.importContacts);
        // The import menu item first asks only for READ_CONTACTS.
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{"android.permission.READ_CONTACTS"}, ask.requestedPermissions);
        grant("READ_CONTACTS", "WRITE_EXTERNAL_STORAGE");
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{0});
        ImportContactsActivity imp = follow(main, ImportContactsActivity.class);
        // The list loads in the background; the import button shows once loading is done.
        waitFor(() -> imp.findViewById(R.id.importButton).isShown());
        RecyclerView rv = imp.findViewById(R.id.importContactsRecyclerView);
        assertEquals(asList("Olga", "Petro"), rows(rv, R.id.contactName));
        // Rows start checked, and the all button then unchecks every row.
        assertTrue(((CheckBox) rv.getChildAt(1).findViewById(R.id.checkBox)).isChecked());
        click(imp, R.id.allButton);
        assertFalse(((CheckBox) row(rv, 1).findViewById(R.id.checkBox)).isChecked());
        row(rv, 0).findViewById(R.id.checkBox).performClick();
        click(imp, R.id.importButton);
        assertTrue(message().startsWith("1 "));
        yes();
        assertTrue(imp.isFinishing());
        Contact olga = saved().get(0);
        assertEquals(asList("Olga", "Zed"), names(saved()));
        assertEquals(3, olga.getId());
        // The two forms of Olga's number end up as one PHONE, the digits-only form, and her email
        // is added.
        assertEquals(asList("NAME=Olga", "PHONE=0501112233", "EMAIL=olga@mail.com"), values(olga));
        // The photo is copied in the background.
        waitFor(() -> new File(olga.getFullPhotoURI()).exists());
    }

    /** A stray line and END before any BEGIN, an empty card and a card cut by the next BEGIN are dropped. */
    private static final String CARDS = "FN:Stray\r\nEND:VCARD\r\nBEGIN:VCARD\r\nVERSION:3.0\r\nFN:Bob\r\n"
            + "TEL;TYPE=CELL:555\r\nBDAY:1990-07-15T000000\r\nEND:VCARD\r\nBEGIN:VCARD\r\nEND:VCARD\r\n"
            + "BEGIN:VCARD\r\nFN:Lost\r\nBEGIN:VCARD\r\nN:Doe;Jane;;;\r\nEMAIL;TYPE=HOME:j@d.ua\r\nEND:VCARD\r\n";

    @Test
    public void exportsEveryContact() throws Exception {
        seed(contact(1, "Adam", "111"), contact(2, "Eve", null));
        MainActivity main = page(null);
        File out = file("out.vcf", null);
        Intent create = viaFile(main, R.id.exportToFile, out);
        // The suggested file name carries today's date.
        assertEquals("contacts_" + new SimpleDateFormat("dd_MM_yyyy", Locale.getDefault()).format(new Date())
                + ".vcf", create.getStringExtra(Intent.EXTRA_TITLE));
        // Each card has CRLF line ends and VERSION:3.0. A TEL line appears only for a contact with
        // a phone, so Eve's card has none.
        assertEquals("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Adam\r\nTEL;TYPE=CELL:111\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Eve\r\nEND:VCARD\r\n", new String(Files.readAllBytes(out.toPath())));
        assertEquals(main.getString(R.string.contacts_exported), toast());
    }

    @Test
    public void importsAFileFromTheMenuAndOnOpen() throws Exception {
        seed(contact(2, "Zed", null));
        File in = file("in.vcf", CARDS);
        MainActivity main = page(null);
        viaFile(main, R.id.importFromFile, in);
        String toast = "2 " + main.getString(R.string.contacts_imported);
        assertEquals(toast, toast());
        // N:Doe;Jane;;; joins its five parts with single spaces, which gives "Doe Jane" followed
        // by three spaces.
        assertEquals(asList("Bob", "Doe Jane   ", "Zed"), rows(main.findViewById(R.id.contactsBookRecyclerView), R.id.contactName));
        // BDAY 1990-07-15T000000 is stored as 15/07/1990.
        assertEquals(asList("NAME=Bob", "PHONE=555", "BIRTHDAY=15/07/1990"), values(saved().get(0)));
        // Zed keeps id 2, and the two imports take the free ids 1 and 3.
        assertEquals(asList(1, 3, 2), asList(saved().get(0).getId(), saved().get(1).getId(), saved().get(2).getId()));

        // Opening the file through ACTION_VIEW imports the same two cards again without matching
        // them to existing ones, so 3 + 2 = 5 rows.
        MainActivity opened = page(new Intent(Intent.ACTION_VIEW, Uri.fromFile(in)));
        assertEquals(toast, toast());
        assertEquals(5, rows(opened.findViewById(R.id.contactsBookRecyclerView), R.id.contactName).size());
    }

    @Test
    public void exportThenImportGivesEveryWrittenFieldBack() throws Exception {
        Contact c = contact(1, "Full", "+380501234567");
        Field[] fields = {Field.PHONE2, Field.EMAIL, Field.ABOUT, Field.BIRTHDAY, Field.ADDRESS, Field.URI};
        String[] values = {"222", "f@x.ua", "Some note", "15/07/1990", "Main St 1", "https://x.ua/f"};
        for (int i = 0; i < fields.length; i++) c.addField(fields[i].id, new ContactField(values[i]));
        c.addField(Field.SOCIAL_PROFILE.id, new ContactField("https://github.com/full", SocialProfile.GITHUB));
        c.setFullPhotoURI("/sdcard/Contact/1picture.png");
        seed(c);
        MainActivity main = page(null);
        File out = file("round.vcf", null);
        viaFile(main, R.id.exportToFile, out);
        // The stored list is emptied so that the import alone is compared with the original.
        seed();
        viaFile(main, R.id.importFromFile, out);
        Contact back = saved().get(0);
        // Every field comes back in its own slot, including PHONE2, ABOUT and URI.
        assertEquals(values(c), values(back));
        assertEquals(SocialProfile.GITHUB, back.getField(Field.SOCIAL_PROFILE.id).getSocialProfile());
        // The photo path comes back as written, even though no file exists there.
        assertEquals(c.getFullPhotoURI(), back.getFullPhotoURI());
    }

    @Test
    public void fileFailuresAreToasted() throws Exception {
        MainActivity main = page(null);
        // The file was never written, so the import fails and shows a toast.
        viaFile(main, R.id.importFromFile, file("missing.vcf", null));
        assertEquals(main.getString(R.string.import_vcf_problem), toast());
        // The parent folders do not exist, so writing the export fails.
        viaFile(main, R.id.exportToFile, new File(main.getCacheDir(), "no/such/dir.vcf"));
        assertEquals(main.getString(R.string.save_vcf_problem), toast());
    }
}
