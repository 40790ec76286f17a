/*
 * Tests the share flow under Robolectric by storing contacts as JSON in the default shared
 * preferences and then following each started intent from one screen to the next. The first test
 * goes from the contact list to the contact screen, then through its popup menu to the share
 * dialog. There, the display button leads to ShareActivity, whose code text is read, and the two
 * send buttons lead to a chooser whose wrapped ACTION_SEND text is read. The second test starts
 * ShareActivity directly by contact id to check how code length picks the text size or the too-big
 * message. shownText sets shownTextSize, so size checks must come after it.
 */
package ua.net.mivomex.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import ua.net.mivomex.contact.field.Contact;
import ua.net.mivomex.contact.field.ContactField;
import ua.net.mivomex.contact.field.Field;

/** Sharing a contact's code from the contact screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class ShareCodeTest {

    /**
     * Used for preferences, string resources and the popup window that the menu opens.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** "Bob" ("#u1ob", masked) and phone "+12" ("#3c"), each after id, length and checksum; then the length 20. */
    private static final String BOB_CODE = "050eb#u1Yb&13055#3c&zk0";

    @Test
    public void shareDialogShowsSendsCodeAndSendsText() {
        // Runs before MainActivity is built, and commit is synchronous, so the contact is already
        // stored when the screen loads.
        store(contact(Field.NAME, "Bob", Field.PHONE, "+12"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.contactsBookRecyclerView);
        // Clicking the first row starts ContactActivity, and that intent is taken from main's
        // shadow on the next line.
        list.getChildAt(0).findViewById(R.id.contactHolder).performClick();
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        contact.findViewById(R.id.menuButton).performClick();
        // The menu opens as a popup window, so its share item is found through the application's
        // shadow.
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.shareContact).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.displayCodeButton).performClick();
        // getNextStartedActivity takes each intent off the queue, so each click is paired with
        // exactly one read.
        assertEquals(BOB_CODE, shownText(shadowOf(contact).getNextStartedActivity()));
        assertEquals(16f, shownTextSize, 0f);

        dialog.findViewById(R.id.sendCodeButton).performClick();
        assertEquals(BOB_CODE, chosenText(shadowOf(contact).getNextStartedActivity()));
        dialog.findViewById(R.id.sendTextButton).performClick();
        // Each field appears as its label and value on its own line, and every line ends with a
        // newline.
        assertEquals("Name: Bob\nPhone: +12\n", chosenText(shadowOf(contact).getNextStartedActivity()));
    }

    @Test
    public void longCodeShrinksThenGivesWayToMessage() {
        // n chars of about give a code of n + 16 chars with the name and length fields.
        store(contact(Field.NAME, "b", Field.ABOUT, repeat('a', 384)),
                contact(Field.NAME, "b", Field.ABOUT, repeat('a', 385)),
                contact(Field.NAME, "b", Field.ABOUT, repeat('a', 884)),
                contact(Field.NAME, "b", Field.ABOUT, repeat('a', 885)));
        // With the n + 16 rule, 384 gives 400 characters at size 16, 385 gives 401 at size 12, 884
        // gives 900, and 885 gives the too-big message instead of a code.
        assertEquals(400, shownText(share(1)).length());
        assertEquals(16f, shownTextSize, 0f);
        assertEquals(401, shownText(share(2)).length());
        assertEquals(12f, shownTextSize, 0f);
        assertEquals(900, shownText(share(3)).length());
        assertEquals(app.getString(R.string.code_is_too_big), shownText(share(4)));
        // The message keeps the smaller size used for long codes.
        assertEquals(12f, shownTextSize, 0f);
    }

    // ---- helpers ----

    private float shownTextSize;

    /**
     * The id 0 is replaced by store. If both Field values are equal, the second put overwrites the
     * first in the map.
     */
    private static Contact contact(Field first, String firstValue, Field second, String secondValue) {
        Map<Integer, ContactField> fields = new HashMap<>();
        fields.put(first.id, new ContactField(firstValue));
        fields.put(second.id, new ContactField(secondValue));
        return new Contact(0, fields);
    }

    private void store(Contact... contacts) {
        for (int i = 0; i < contacts.length; i++) {
            // Ids start at 1, so share(1) addresses the first contact passed in.
            contacts[i].setId(i + 1);
        }
        // The list is saved under the key "Contacts" with the first-time flag set to false.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(ContactsFragment.CONTACTS_FIRST_TIME, false)
                .putString("Contacts", new Gson().toJson(Arrays.asList(contacts))).commit();
    }

    private Intent share(int contactId) {
        // The id goes in the "Contact id" extra that ShareActivity is started with.
        return new Intent(app, ShareActivity.class).putExtra("Contact id", contactId);
    }

    /** Opens ShareActivity with the intent and reads its code text and size (sp at density 1). */
    private String shownText(Intent intent) {
        // Fails fast if the clicked button started some other activity.
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        TextView code = share.findViewById(R.id.shared_info);
        // getTextSize returns pixels, and this value is kept for the caller's next assert.
        shownTextSize = code.getTextSize();
        return code.getText().toString();
    }

    private static String chosenText(Intent chooser) {
        // The send buttons wrap ACTION_SEND in a chooser, so the inner intent is taken from
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * A count of 0 gives an empty string.
     */
    private static String repeat(char c, int count) {
        char[] chars = new char[count];
        Arrays.fill(chars, c);
        return new String(chars);
    }
}
