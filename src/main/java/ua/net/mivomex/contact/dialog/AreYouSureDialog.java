/*
 * Builds and shows a yes/no confirmation dialog straight from the constructor, so creating the
 * object is what displays it and nothing is kept afterwards. The message goes through
 * Html.fromHtml, and each button closes the dialog before passing its answer to the callback.
 */
package ua.net.mivomex.contact.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;

import ua.net.mivomex.contact.R;

/**
 * A confirmation dialog. The message is shown as HTML, so callers may colour parts of it and break
 * lines. The yes button calls callback's onAnswer(true), the no button onAnswer(false).
 */
public class AreYouSureDialog {

    public AreYouSureDialog(Activity activity, String message, final AnswerCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme);
        builder.setTitle(activity.getResources().getString(R.string.are_you_sure_title));

        // The two-argument fromHtml with a mode flag only exists from API 24 (N); older devices
        // fall back to the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        } else {
            builder.setMessage(Html.fromHtml(message));
        }

        builder.setNegativeButton(activity.getResources().getString(R.string.answer_no), new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing before the callback means the caller's code runs with the
                        // dialog already closed, so it may open another dialog or finish the
                        // activity.
                        dialog.dismiss();
                        callback.onAnswer(false);
                    }
                });

        builder.setPositiveButton(activity.getResources().getString(R.string.answer_yes), new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onAnswer(true);
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
