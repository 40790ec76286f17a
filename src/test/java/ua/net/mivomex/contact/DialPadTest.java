/*
 * Tests the dial pad screen under Robolectric. It is opened from the call page's main button, from
 * another app's dial intent, or directly, and the tests check its number field, the contact rows
 * it lists, its keys and the calls it places. Contacts, the call permission and the readers for
 * rows and calls come from the call page tests, so setup matches there. Each test builds its own
 * activity, and the field and type helpers read the number field and press keys in the order
 * given.
 */
package ua.net.mivomex.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.net.mivomex.contact.CallPageTest.answerCallPermission;
import static ua.net.mivomex.contact.CallPageTest.calls;
import static ua.net.mivomex.contact.CallPageTest.contact;
import static ua.net.mivomex.contact.CallPageTest.grantCall;
import static ua.net.mivomex.contact.CallPageTest.rows;
import static ua.net.mivomex.contact.CallPageTest.save;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DialPadTest {

    @Test
    public void callPageMainButtonOpensDialPad() {
        grantCall();
        save(contact("Anna", null, null, "111"));
        // The extra selects the call page, so the main nav button opens the dial pad there and not
        // another page's action.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.FRAGMENT, MainActivity.CALL_FRAGMENT_ID);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, page).setup().get();

        main.findViewById(R.id.mainNavButton).performClick();

        // Robolectric only records the started intent, so the test builds DialActivity from it to
        // see what the pad shows.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(DialActivity.class.getName(), dial.getComponent().getClassName());
        DialActivity activity = Robolectric.buildActivity(DialActivity.class, dial).setup().get();
        // Opened from the call page, the field starts empty and every saved number is listed, so
        // Anna's single number gives one row.
        assertEquals("", field(activity).getText().toString());
        assertEquals(Arrays.asList("Anna 111"), rows(activity));
    }

    @Test
    public void dialIntentFromAnotherAppPutsItsNumberInTheField() {
        grantCall();
        save(contact("Anna", null, null, "111"), contact("Bob", null, null, "+380441234567"));
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+380441234567", null));

        // Resolving through the package manager shows that DialActivity answers ACTION_DIAL with a
        // tel URI. setClassName then pins the intent to that handler so buildActivity gets an
        // explicit intent.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(dial, 0);
        assertEquals(DialActivity.class.getName(), handler.activityInfo.name);
        dial.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
        DialActivity activity = Robolectric.buildActivity(DialActivity.class, dial).setup().get();

        assertEquals("+380441234567", field(activity).getText().toString());
        // The number from the URI also filters the list, so Anna's 111 is left out.
        assertEquals(Arrays.asList("Bob +380441234567"), rows(activity));
    }

    @Test
    public void keysTypeAndBackspaceDeletesOrClears() {
        DialActivity activity = openDialPad();
        // Twelve keys clicked in this order give "1234567890*#", and the long press on 0 appends
        // "+", which makes the 13 chars checked below.
        int[] keys = {R.id.number1, R.id.number2, R.id.number3, R.id.number4, R.id.number5, R.id.number6,
                R.id.number7, R.id.number8, R.id.number9, R.id.number0, R.id.starButton, R.id.squareButton};
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
        activity.findViewById(R.id.number0).performLongClick();
        assertEquals("1234567890*#+", field(activity).getText().toString());

        // A click removes the last char, a long click clears the field, and a click on an empty
        // field leaves it empty.
        activity.findViewById(R.id.backSpaceButton).performClick();
        assertEquals("1234567890*#", field(activity).getText().toString());
        activity.findViewById(R.id.backSpaceButton).performLongClick();
        assertEquals("", field(activity).getText().toString());
        activity.findViewById(R.id.backSpaceButton).performClick();
        assertEquals("", field(activity).getText().toString());
    }

    @Test
    public void typedDigitsNarrowTheListToMatchingNumbers() {
        // Bob has two numbers, so three rows show before typing: one per number, not one per
        // contact.
        save(contact("Anna", null, null, "123"), contact("Bob", null, null, "456", "1299"));
        DialActivity activity = openDialPad();
        assertEquals(3, rows(activity).size());

        // After 1 and 2, both 123 and 1299 still match. Adding 9 leaves only 1299, and clearing
        // with a long press brings back all three rows.
        type(activity, R.id.number1, R.id.number2);
        assertEquals(Arrays.asList("Anna 123", "Bob 1299"), rows(activity));
        type(activity, R.id.number9);
        assertEquals(Arrays.asList("Bob 1299"), rows(activity));
        activity.findViewById(R.id.backSpaceButton).performLongClick();
        assertEquals(3, rows(activity).size());
    }

    @Test
    public void callButtonCallsTheTypedNumber() {
        grantCall();
        DialActivity activity = openDialPad();

        // With an empty field, the call button places no call.
        activity.findViewById(R.id.callButton).performClick();
        assertEquals(new ArrayList<>(), calls(activity));

        // The star and square keys pass through unchanged, so the call goes to tel:*100# as typed.
        type(activity, R.id.starButton, R.id.number1, R.id.number0, R.id.number0, R.id.squareButton);
        activity.findViewById(R.id.callButton).performClick();
        assertEquals(Arrays.asList("tel:*100#"), calls(activity));
    }

    @Test
    public void callButtonWithoutPermissionAsksThenCallsOnceGranted() {
        // No grant is given here, and the first permission answer is a denial. After typing 7, the
        // call button asks again, and once that request is granted the next click places exactly
        // one call, to tel:7.
        DialActivity activity = openDialPad();
        answerCallPermission(activity, false);

        type(activity, R.id.number7);
        activity.findViewById(R.id.callButton).performClick();
        answerCallPermission(activity, true);

        activity.findViewById(R.id.callButton).performClick();
        assertEquals(Arrays.asList("tel:7"), calls(activity));
    }

    @Test
    public void closeDialButtonClosesThePad() {
        DialActivity activity = openDialPad();
        // Only finishing is checked. Whether another screen starts is not asserted.
        activity.findViewById(R.id.closeDialButton).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds the pad without an intent, so the field starts empty. Contacts and permissions are
     * whatever the test set up beforehand.
     */
    private static DialActivity openDialPad() {
        return Robolectric.buildActivity(DialActivity.class).setup().get();
    }

    private static EditText field(DialActivity activity) {
        return activity.findViewById(R.id.phoneNumberEditText);
    }

    /**
     * Clicks each key id in argument order, and does nothing when no ids are given.
     */
    private static void type(DialActivity activity, int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
    }
}
