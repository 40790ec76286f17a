/*
 * Robolectric tests that follow a contact code from ShareActivity to ReceiveActivity, by camera or
 * by clipboard, then to SuccessfulScanActivity, which stores the contact and can open the contacts
 * list. shownCode stores a contact and reads the code ShareActivity displays. store then
 * overwrites the "Contacts" preference, so the receiving side starts from the list each test
 * wants. CameraSource.holdBeforeCamera puts a text in front of the camera, and idle lets frames be
 * read. surfaceCreated calls the preview's surface callbacks, after which ReceiveActivity asks for
 * the camera permission or starts reading.
 */
package ua.net.mivomex.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.text.TextRecognizer;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ua.net.mivomex.contact.field.Contact;
import ua.net.mivomex.contact.field.ContactField;
import ua.net.mivomex.contact.field.Field;
import ua.net.mivomex.contact.field.SocialProfile;
import ua.net.mivomex.contact.persistance.PersistenceManager;

/** Scanning a shown code with the camera, pasting it from the clipboard, and the full round trip. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * The application context used to build activities and to reach the preferences and the
     * clipboard.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Frees the stand-in camera and drops texts a former test left before it. */
    @Before
    public void freeCamera() throws Exception {
        // The recognizer-backed source is started on a fresh surface and stopped after an idle,
        // before each test runs.
        CameraSource source = new CameraSource.Builder(app, new TextRecognizer.Builder(app).build()).build();
        source.start(new SurfaceView(app).getHolder());
        idle();
        source.stop();
    }

    @Test
    public void scanAfterGrantingCameraStoresContactAndListsIt() {
        // shownCode stores Bob with id 1 to read his code. store then replaces the list with Ann
        // alone, so the receiving side holds one contact.
        String code = shownCode(contact("Bob", "+380441234567"));
        store(contact("Ann", "111"));
        ReceiveActivity receive = openReceive(startFromAddDialog(R.id.scanButton));
        surfaceCreated(receive);
        // Creating the surface without the permission asks for the camera. The grant is passed
        // back by calling onRequestPermissionsResult with the recorded request code.
        assertEquals(Manifest.permission.CAMERA, shadowOf(receive).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        receive.onRequestPermissionsResult(shadowOf(receive).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

        CameraSource.holdBeforeCamera(code);
        idle();
        SuccessfulScanActivity scan = openScan(shadowOf(receive).getNextStartedActivity());
        assertEquals(Arrays.asList("Bob", "+380441234567"), texts(scan.findViewById(R.id.newContactLinearLayout)));
        // The scanned Bob is second in the list and has id 2, not the id 1 he was shared with,
        // because Ann already holds id 1 on the receiving side.
        Contact stored = saved(scan).get(1);
        assertEquals(2, stored.getId());
        assertEquals("+380441234567", stored.getField(Field.PHONE.id).getValue());

        // The add-contact button starts a page intent; built from it, MainActivity lists Ann and
        // then Bob.
        scan.findViewById(R.id.addContactButton).performClick();
        Intent page = shadowOf(scan).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, page).setup().get();
        assertEquals(Arrays.asList("Ann", "Bob"), texts(main.findViewById(R.id.contactsBookRecyclerView)));
    }

    @Test
    public void codeReadInPartsOverSeveralFrames() {
        String code = shownCode(contact("Bob", "+12"));
        store();
        ReceiveActivity receive = grantedCamera();
        // Each frame misreads one field; together they hold every field right.
        CameraSource.holdBeforeCamera(code.replace("u1Yb", "u1Ya"));
        // A frame holding only part of a correct code must not open the result screen.
        idle();
        assertNull(shadowOf(receive).getNextStartedActivity());
        CameraSource.holdBeforeCamera(code.replace("#3c", "#3d"));
        idle();
        // The second frame fills in the part the first got wrong, so the scan result opens and the
        // right phone is stored.
        openScan(shadowOf(receive).getNextStartedActivity());
        assertEquals("+12", saved(receive).get(0).getField(Field.PHONE.id).getValue());
    }

    @Test
    public void screenClosesWhenCameraDeniedOrCancelled() {
        store();
        ReceiveActivity denied = openReceive(startFromAddDialog(R.id.scanButton));
        surfaceCreated(denied);
        // Denying the camera finishes the receive screen.
        denied.onRequestPermissionsResult(shadowOf(denied).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());

        ReceiveActivity cancelled = grantedCamera();
        // With the camera granted, the cancel button also finishes the screen.
        cancelled.findViewById(R.id.cancelReceiveButton).performClick();
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void pastedCodeOpensScanResultOtherTextShowsError() {
        String code = shownCode(contact("Bob", "+12"));
        store();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Plain text that is not a code gives the clipboard error toast, starts no activity and
        // stores nothing.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "hello there"));
        MainActivity main = contactsPage();
        clickInAddDialog(main, R.id.clipboardButton);
        assertEquals(app.getString(R.string.error_from_clipboard), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(saved(main).isEmpty());

        // Pasting a real code opens the scan result and stores the contact.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", code));
        clickInAddDialog(main, R.id.clipboardButton);
        SuccessfulScanActivity scan = openScan(shadowOf(main).getNextStartedActivity());
        assertEquals(Arrays.asList("Bob", "+12"), texts(scan.findViewById(R.id.newContactLinearLayout)));
        assertEquals("Bob", saved(main).get(0).getName());
    }

    @Test
    public void fullContactComesBackFromItsCode() {
        Contact full = contact("Bob Lee", "+380441234567");
        // The contact carries a field of each type added here, social profile included, so the
        // round trip is checked for all of them.
        full.addField(Field.PHONE2.id, new ContactField("0501234567"));
        full.addField(Field.EMAIL.id, new ContactField("bob.lee@example.com"));
        full.addField(Field.BIRTHDAY.id, new ContactField("05/03/1990"));
        full.addField(Field.ADDRESS.id, new ContactField("12 Main St, Kyiv"));
        full.addField(Field.URI.id, new ContactField("https://bob.example.org/about"));
        full.addField(Field.SOCIAL_PROFILE.id, new ContactField("boblee", SocialProfile.GITHUB));
        String code = shownCode(full);
        store();
        ReceiveActivity receive = grantedCamera();
        CameraSource.holdBeforeCamera(code);
        idle();
        openScan(shadowOf(receive).getNextStartedActivity());

        Contact back = saved(receive).get(0);
        // Counts must match, and each field is compared by id for both its value and its social
        // profile.
        assertEquals(full.getFieldsSize(), back.getFieldsSize());
        for (Map.Entry<Integer, ContactField> field : full.getFieldsEntrySet()) {
            assertEquals(field.getValue().getValue(), back.getField(field.getKey()).getValue());
            assertEquals(field.getValue().getSocialProfile(), back.getField(field.getKey()).getSocialProfile());
        }
    }

    @Test
    public void rebuiltScanResultSavesItsContactOnce() {
        String code = shownCode(contact("Bob", "+12"));
        store();
        ReceiveActivity receive = grantedCamera();
        CameraSource.holdBeforeCamera(code);
        idle();
        Intent intent = shadowOf(receive).getNextStartedActivity();
        // recreate rebuilds the scan result screen; the contact is still shown and stored exactly
        // once.
        SuccessfulScanActivity scan = Robolectric.buildActivity(SuccessfulScanActivity.class, intent)
                .setup().recreate().get();
        assertEquals(Arrays.asList("Bob", "+12"), texts(scan.findViewById(R.id.newContactLinearLayout)));
        assertEquals(1, saved(scan).size());
    }

    @Test
    public void cameraStopsWithThePreviewAfterPermissionDialogAndStartsAgain() {
        String code = shownCode(contact("Bob", "+12"));
        store();
        ActivityController<ReceiveActivity> controller =
                Robolectric.buildActivity(ReceiveActivity.class, startFromAddDialog(R.id.scanButton)).setup();
        ReceiveActivity receive = controller.get();
        surfaceCreated(receive);
        // The permission request starts the system request-permissions activity, and the screen is
        // paused while that activity is on top.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(receive).getNextStartedActivity().getAction());
        controller.pause();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        receive.onRequestPermissionsResult(shadowOf(receive).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        SurfaceView preview = receive.findViewById(R.id.surface_camera_preview);
        // Destroying the preview surface stops the camera, so the code held up next is not read
        // and nothing starts.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(preview.getHolder());
        }
        CameraSource.holdBeforeCamera(code);
        idle();
        assertNull(shadowOf(receive).getNextStartedActivity());
        // A new surface starts reading again, and the held code then opens the scan result.
        surfaceCreated(receive);
        idle();
        openScan(shadowOf(receive).getNextStartedActivity());
    }

    // ---- helpers ----

    private static Contact contact(String name, String phone) {
        // Both contacts built here carry id 1.
        Map<Integer, ContactField> fields = new HashMap<>();
        fields.put(Field.NAME.id, new ContactField(name));
        fields.put(Field.PHONE.id, new ContactField(phone));
        return new Contact(1, fields);
    }

    /** Puts the contacts in storage, the contacts page past its first visit. */
    private void store(Contact... contacts) {
        // Contacts are stored as Gson JSON under "Contacts"; with no arguments this stores an
        // empty list. The first-visit flag is cleared along with it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(ContactsFragment.CONTACTS_FIRST_TIME, false)
                .putString("Contacts", new Gson().toJson(Arrays.asList(contacts))).commit();
    }

    /** The code another phone's ShareActivity shows for the contact. */
    private String shownCode(Contact contact) {
        store(contact);
        // ShareActivity finds the contact through the "Contact id" extra, so the contact must be
        // stored first.
        Intent intent = new Intent(app, ShareActivity.class).putExtra("Contact id", contact.getId());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        return ((TextView) share.findViewById(R.id.shared_info)).getText().toString();
    }

    private MainActivity contactsPage() {
        // No FRAGMENT extra is given, and the page that opens is the one with the contacts list
        // and its add dialog.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The main nav button opens the add dialog, and the button is clicked in the latest dialog.
     */
    private void clickInAddDialog(MainActivity main, int buttonId) {
        main.findViewById(R.id.mainNavButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
    }

    /**
     * Returns the started intent rather than an activity, so callers can check its target and
     * build it themselves.
     */
    private Intent startFromAddDialog(int buttonId) {
        MainActivity main = contactsPage();
        clickInAddDialog(main, buttonId);
        return shadowOf(main).getNextStartedActivity();
    }

    private ReceiveActivity openReceive(Intent intent) {
        assertEquals(ReceiveActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ReceiveActivity.class, intent).setup().get();
    }

    /**
     * Granting the camera before the surface comes up lets ReceiveActivity start reading without
     * asking for the permission.
     */
    private ReceiveActivity grantedCamera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ReceiveActivity receive = openReceive(startFromAddDialog(R.id.scanButton));
        surfaceCreated(receive);
        return receive;
    }

    /** The preview surface comes up: the system calls the holder's callbacks. */
    private static void surfaceCreated(ReceiveActivity receive) {
        SurfaceView preview = receive.findViewById(R.id.surface_camera_preview);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
    }

    private static SuccessfulScanActivity openScan(Intent intent) {
        assertEquals(SuccessfulScanActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SuccessfulScanActivity.class, intent).setup().get();
    }

    /**
     * Reads the stored contacts in list order, through whichever activity is at hand as the
     * context.
     */
    private static List<Contact> saved(Activity activity) {
        return new PersistenceManager(activity).getSavedContacts();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Texts of a list's rows, or of a layout's text views, in order. */
    private static List<String> texts(View view) {
        // For a RecyclerView it reads each laid-out row's contactName. Otherwise every direct
        // child must be a TextView, or the cast fails.
        List<String> texts = new ArrayList<>();
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                texts.add(((TextView) list.getChildAt(i).findViewById(R.id.contactName)).getText().toString());
            }
            return texts;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }
}
