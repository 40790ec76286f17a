/*
 * Robolectric tests for the notes page and EditMyNotesActivity, plus static helpers that
 * MyProfileTest also uses. notesPage builds the page, stores any given notes, then pauses and
 * resumes the page so it shows them. The controller field keeps that page's controller, so
 * savedNotes and later pause/resume calls work on the same activity. idle, next, rows, swipeLeft
 * and menu drive the main looper, started activities, list rows, swipe gestures and the popup
 * menu, and each ends or begins with an idle so pending UI work has run.
 */
package ua.net.mivomex.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ua.net.mivomex.contact.field.Note;
import ua.net.mivomex.contact.persistance.PersistenceManager;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    private ActivityController<MainActivity> controller;

    /**
     * Notes are saved after setup because PersistenceManager needs the activity as its context.
     * The pause and resume then make the already built page show them, which the tests rely on.
     */
    private MainActivity notesPage(Note... saved) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.FRAGMENT, MainActivity.MY_NOTES_FRAGMENT_ID);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        if (saved.length > 0) {
            new PersistenceManager(controller.get()).saveNotes(new ArrayList<>(Arrays.asList(saved)));
            controller.pause().resume();
        }
        idle();
        return controller.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next intent the activity started, checks its target class and builds that activity
     * from the same intent so its extras carry over. It fails with a null dereference if nothing
     * was started.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.notesRecyclerView);
    }

    /**
     * A null title leaves the title field as the dialog filled it, which is how an existing note
     * keeps its title while only its text changes.
     */
    private static void fillNoteDialog(String title, String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        if (title != null) ((EditText) dialog.findViewById(R.id.titleEditText)).setText(title);
        ((EditText) dialog.findViewById(R.id.noteEditText)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Reads only the rows currently laid out, after idling so adapter changes have been applied.
     */
    static List<String> rows(RecyclerView list, int textId) {
        idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Drags a row to the left across the list, as a finger would. */
    static void swipeLeft(RecyclerView list, int position) {
        idle();
        View row = list.getChildAt(position);
        // The drag runs along the row's vertical middle, from 5 px inside its right edge, in 10 px
        // steps 10 ms apart, until x reaches 5 or less. For a row ending at 1080, x starts at 1075
        // and 107 moves bring it to 5.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getRight() - 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        while (x > 5) {
            x -= 10;
            t += 10;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Idling for two seconds of looper time lets the swipe animation and the row removal
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Each stored note becomes "title:text", in storage order.
     */
    private List<String> savedNotes() {
        List<String> titles = new ArrayList<>();
        for (Note note : new PersistenceManager(controller.get()).getSavedNotes()) {
            titles.add(note.getTitle() + ":" + note.getText());
        }
        return titles;
    }

    /**
     * The menu button opens a popup window; the item is looked up in the latest popup window and
     * clicked.
     */
    static void menu(MainActivity main, int item) {
        main.findViewById(R.id.menuButton).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(item).performClick();
        idle();
    }

    @Test
    public void mainButtonAddsNotesThatSaveStoresAndThePageListsInOrder() {
        MainActivity main = notesPage();
        // From the notes page the main nav button opens the editor with the note dialog already
        // open, so the first fillNoteDialog needs no extra click.
        main.findViewById(R.id.mainNavButton).performClick();
        EditMyNotesActivity editor = next(main, EditMyNotesActivity.class);
        fillNoteDialog("Milk", "2 litres");
        editor.findViewById(R.id.addNoteButton).performClick();
        fillNoteDialog("Bread", "rye");
        assertEquals(Arrays.asList("Milk", "Bread"), rows(list(editor), R.id.title));

        editor.findViewById(R.id.saveButton).performClick();
        assertTrue(editor.isFinishing());
        // The editor lists notes in the order they were added, but storage and the page list hold
        // the newest first: Bread before Milk.
        assertEquals(Arrays.asList("Bread:rye", "Milk:2 litres"), savedNotes());
        controller.pause().resume();
        assertEquals(Arrays.asList("Bread", "Milk"), rows(list(main), R.id.title));
        assertEquals(Arrays.asList("rye", "2 litres"), rows(list(main), R.id.message));
    }

    @Test
    public void editorEditsByTapDeletesBySwipeAndCancelOrBackDropChanges() {
        MainActivity main = notesPage(new Note("A", "one"), new Note("B", "two"), new Note("C", "three"));

        menu(main, R.id.editNotes);
        EditMyNotesActivity editor = next(main, EditMyNotesActivity.class);
        // Opening the editor on existing notes shows no note dialog, unlike opening it from the
        // main nav button.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Tapping row 0 opens the dialog prefilled with note A; only its text becomes "uno".
        list(editor).getChildAt(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A", ((EditText) dialog.findViewById(R.id.titleEditText)).getText().toString());
        fillNoteDialog(null, "uno");
        // Row 1 is note B, so after the swipe only uno and three remain.
        swipeLeft(list(editor), 1);
        assertEquals(Arrays.asList("uno", "three"), rows(list(editor), R.id.message));
        editor.findViewById(R.id.saveButton).performClick();
        assertEquals(Arrays.asList("A:uno", "C:three"), savedNotes());

        menu(main, R.id.editNotes);
        editor = next(main, EditMyNotesActivity.class);
        // Changes made before Cancel or Back are dropped: the swiped deletion and the added note D
        // never reach storage.
        swipeLeft(list(editor), 0);
        editor.findViewById(R.id.cancelButton).performClick();
        assertTrue(editor.isFinishing());

        menu(main, R.id.editNotes);
        editor = next(main, EditMyNotesActivity.class);
        editor.findViewById(R.id.addNoteButton).performClick();
        fillNoteDialog("D", "four");
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        assertEquals(Arrays.asList("A:uno", "C:three"), savedNotes());
    }

    @Test
    public void menuDeleteAsksThenClearsAllNotes() {
        MainActivity main = notesPage(new Note("A", "one"), new Note("B", "two"));
        menu(main, R.id.deleteNotes);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The negative answer keeps both notes on screen and in storage; the positive one clears
        // both.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(2, rows(list(main), R.id.title).size());
        assertEquals(2, savedNotes().size());

        menu(main, R.id.deleteNotes);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(0, rows(list(main), R.id.title).size());
        assertEquals(0, savedNotes().size());
    }

    @Test
    public void longPressCopiesTheNote() {
        MainActivity main = notesPage(new Note("A", "one"));
        // Called only for its idle, so row 0 is laid out before the long press.
        rows(list(main), R.id.title);
        list(main).getChildAt(0).performLongClick();
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        assertEquals("one", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.note_copied_to_clipboard), ShadowToast.getTextOfLatestToast());
    }
}
