/*
 * Robolectric tests of the call page inside MainActivity: a test saves contacts with save(), opens
 * the page with openCallPage(), then reads or taps rows. The asserted order puts phones of called
 * contacts first, newest call first, then the rest by name, with nameless contacts last; each
 * phone gets its own row. rows() forces a layout so the RecyclerView has child views, and row()
 * relies on that. calls() and answerCallPermission() both take intents off the activity's queue of
 * started activities, so they must be used in the order the app starts them.
 */
package ua.net.mivomex.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ua.net.mivomex.contact.field.Contact;
import ua.net.mivomex.contact.field.ContactField;
import ua.net.mivomex.contact.field.Field;
import ua.net.mivomex.contact.field.Group;
import ua.net.mivomex.contact.persistance.PersistenceManager;

@RunWith(RobolectricTestRunner.class)
public class CallPageTest {

    @Test
    public void callPageListsPhonesSearchesAndFiltersByGroup() {
        save(contact("Bob", Group.WORK, null, "222", "223"),
                contact("Anna", null, null, "111"),
                contact("Carl", Group.WORK, new Date(1000), "333"));
        // Contact ids are all 0 here; each test only ever opens the page after its contacts are
        // saved, so the page reads them on creation.
        MainActivity activity = openCallPage();

        // Carl leads only because he has a call date; Anna and Bob follow by name, and Bob's two
        // phones give two rows in PHONE then PHONE2 order.
        assertEquals(Arrays.asList("Carl 333", "Anna 111", "Bob 222", "Bob 223"), rows(activity));

        // Lower-case "bo" still finds Bob, so the search ignores case.
        search(activity, "bo");
        assertEquals(Arrays.asList("Bob 222", "Bob 223"), rows(activity));

        // The search is emptied before the group button, so the check sees only the WORK filter:
        // Anna has no group and drops out.
        search(activity, "");
        activity.findViewById(R.id.workButton).performClick();
        assertEquals(Arrays.asList("Carl 333", "Bob 222", "Bob 223"), rows(activity));
    }

    @Test
    public void phonesOrderByLatestCallThenNameWithNamelessLast() {
        save(contact(null, null, null, "900"),
                contact("Zed", null, new Date(1000), "100"),
                contact("Yan", null, new Date(5000), "200"),
                contact("Abe", null, null, "300"));
        // Yan's call (5000 ms) is newer than Zed's (1000 ms), so Yan comes first; the nameless
        // contact has an empty owner text, which is why its row reads " 900".
        assertEquals(Arrays.asList("Yan 200", "Zed 100", "Abe 300", " 900"), rows(openCallPage()));
    }

    @Test
    public void searchMatchesNameOrNumberAndSurvivesNamelessContact() {
        save(contact(null, null, null, "5551"),
                contact("Anna", null, null, "111"),
                contact("Bob", null, null, "555"));
        MainActivity activity = openCallPage();

        search(activity, "ANN");
        assertEquals(Arrays.asList("Anna 111"), rows(activity));
        search(activity, "555");
        // "555" matches Bob's number exactly and is a prefix of "5551", so both rows stay; the
        // nameless contact must not break the name match.
        assertEquals(Arrays.asList("Bob 555", " 5551"), rows(activity));
        search(activity, "");
        assertEquals(3, rows(activity).size());
    }

    @Test
    public void searchAfterGroupStaysInGroupAndAllRestores() {
        save(contact("Anna", Group.FAMILY, null, "111"),
                contact("Ann", null, null, "112"),
                contact("Bob", Group.FAMILY, null, "222"));
        MainActivity activity = openCallPage();
        Button family = activity.findViewById(R.id.familyButton);
        Button all = activity.findViewById(R.id.allButton);

        family.performClick();
        search(activity, "ann");
        // Ann matches the query but has no FAMILY tag, so the group filter and the search apply
        // together.
        assertEquals(Arrays.asList("Anna 111"), rows(activity));
        assertEquals(color(activity, R.color.colorAccent), family.getCurrentTextColor());
        assertEquals(color(activity, R.color.colorLabel), all.getCurrentTextColor());

        all.performClick();
        // Pressing All brings back every row even though "ann" is still typed, so Bob reappears;
        // "Ann" sorts before "Anna" as its prefix.
        assertEquals(Arrays.asList("Ann 112", "Anna 111", "Bob 222"), rows(activity));
        assertEquals(color(activity, R.color.colorAccent), all.getCurrentTextColor());
    }

    @Test
    public void tapOnRowWithCallPermissionStoresCallDateAndCalls() {
        grantCall();
        save(contact("Anna", null, null, "111"), contact("Bob", null, null, "*222#"));
        MainActivity activity = openCallPage();

        // Row 1 is Bob, since neither contact has a call date yet and names decide.
        row(activity, 1).performClick();

        // The number goes into the tel: uri unchanged, including * and #.
        assertEquals(Arrays.asList("tel:*222#"), calls(activity));
        // Index 1 is Bob because getSavedContacts keeps the order in which save() added them.
        Contact saved = new PersistenceManager(activity).getSavedContacts().get(1);
        assertNotNull(saved.getPhonesCalls().get("*222#"));
        // After the call Bob has a call date, so a fresh page lists him first.
        assertEquals(Arrays.asList("Bob *222#", "Anna 111"), rows(openCallPage()));
    }

    @Test
    public void tapOnRowWithoutPermissionAsksAndCallsOnlyOnceGranted() {
        save(contact("Anna", null, null, "111"));
        MainActivity activity = openCallPage();
        // Opening the page already asks for CALL_PHONE once; that request is answered first so the
        // tap's own request is the next intent.
        answerCallPermission(activity, false);

        row(activity, 0).performClick();
        answerCallPermission(activity, false);
        // With both requests denied no ACTION_CALL intent was started.
        assertEquals(new ArrayList<>(), calls(activity));

        row(activity, 0).performClick();
        answerCallPermission(activity, true);
        // The call is started only after the granted result arrives, for the tap that asked.
        assertEquals(Arrays.asList("tel:111"), calls(activity));
    }

    @Test
    public void profileButtonOpensTheRowsContact() {
        save(contact("Anna", null, null, "111"), contact("Bob", null, null, "222"));
        MainActivity activity = openCallPage();

        row(activity, 1).findViewById(R.id.contactProfileButton).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), intent.getComponent().getClassName());
        // Building ContactActivity from the very intent proves the extra it carries picks Bob, not
        // only that the right class is started.
        ContactActivity contactActivity = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
        assertEquals("Bob", ((TextView) contactActivity.findViewById(R.id.nameTextView)).getText().toString());
    }

    // --- helpers ---

    static Contact contact(String name, Group group, Date called, String... phones) {
        // Fields are keyed by Field ids, as the app's Contact expects.
        Map<Integer, ContactField> fields = new HashMap<>();
        if (name != null) {
            fields.put(Field.NAME.id, new ContactField(name));
        }
        // Only two phone slots exist, so a third phone would index past this array and throw.
        Field[] phoneFields = {Field.PHONE, Field.PHONE2};
        for (int i = 0; i < phones.length; i++) {
            fields.put(phoneFields[i].id, new ContactField(phones[i]));
        }
        Contact contact = new Contact(0, fields);
        if (group != null) {
            contact.setTags(new ArrayList<>(Arrays.asList(group)));
        }
        if (called != null) {
            // The call date is recorded against the first phone only.
            contact.addPhoneCall(phones[0], called);
        }
        return contact;
    }

    static void save(Contact... contacts) {
        // A bare Activity is built only to give PersistenceManager a Context.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        new PersistenceManager(activity).addContacts(new ArrayList<>(Arrays.asList(contacts)));
    }

    static void grantCall() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    /** The tel: uris of the calls started since the last look (permission screens are skipped). */
    static List<String> calls(Activity activity) {
        List<String> calls = new ArrayList<>();
        // Drains the queue until getNextStartedActivity returns null; other intents, such as
        // permission requests, are thrown away, so a pending request is lost after this call.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CALL.equals(i.getAction())) {
                // getSchemeSpecificPart returns the decoded number, so "*222#" compares as typed.
                calls.add(i.getScheme() + ":" + i.getData().getSchemeSpecificPart());
            }
        }
        return calls;
    }

    /** Reads the visible rows as "owner number". */
    static List<String> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.contactsPhonesRecyclerView);
        // A 480 by 4000 px exact measure and layout make the RecyclerView bind child views for
        // every row these tests save; rows beyond that height would not be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.phoneOwnerTextView)).getText() + " "
                    + ((TextView) row.findViewById(R.id.phoneTextView)).getText());
        }
        return rows;
    }

    static View row(Activity activity, int index) {
        // Called only for its layout side effect, so getChildAt finds the row views.
        rows(activity);
        return ((RecyclerView) activity.findViewById(R.id.contactsPhonesRecyclerView)).getChildAt(index);
    }

    private static MainActivity openCallPage() {
        // The FRAGMENT extra with CALL_FRAGMENT_ID makes MainActivity show the call page; setup()
        // takes the activity through create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.FRAGMENT, MainActivity.CALL_FRAGMENT_ID);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static void search(Activity activity, String text) {
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery(text, false);
    }

    /** Plays the permission screen the app has just opened: checks it asks for CALL_PHONE and answers. */
    static void answerCallPermission(Activity activity, boolean grant) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        // The action and extras are the ones the platform uses for runtime permission requests, so
        // the test checks exactly one permission, CALL_PHONE, was asked.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        String[] asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE), Arrays.asList(asked));
        if (grant) {
            // The grant is recorded before the result arrives, so any permission check the app
            // makes while handling the result already sees it.
            grantCall();
        }
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Delivering the result through the shadow reaches the activity's
        // onRequestPermissionsResult with the names and the single grant or denial.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
    }

    private static int color(Activity activity, int id) {
        // The one-argument getColor ignores the theme, which is fine since the compared colours
        // are plain resources.
        return activity.getResources().getColor(id);
    }
}
