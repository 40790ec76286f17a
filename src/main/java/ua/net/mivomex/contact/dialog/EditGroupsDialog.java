/*
 * Shows a modal checklist of contact groups, pre-ticks those in the given list and returns the
 * ticked ones to the callback on OK. Each Group other than ALL has a checkbox, found through its
 * checkBoxId. setCurrentGroups and getSelectedGroups walk values() the same way, so the two stay
 * in step. Cancel closes the dialog without calling back.
 */
package ua.net.mivomex.contact.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import ua.net.mivomex.contact.R;
import ua.net.mivomex.contact.field.Group;

/**
 * A dialog window class for editing contact groups.
 */
public class EditGroupsDialog {

    private View dialogView;

    public EditGroupsDialog(Activity activity, List<Group> currentGroups, final EditGroupsCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme);
        builder.setCancelable(false);
        builder.setTitle(activity.getResources().getString(R.string.select_groups));

        LayoutInflater dialogInflater = activity.getLayoutInflater();
        dialogView = dialogInflater.inflate(R.layout.edit_groups_dialog, null);
        builder.setView(dialogView);

        setCurrentGroups(currentGroups);

        builder.setNegativeButton(activity.getResources().getString(R.string.cancel), new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(activity.getResources().getString(R.string.ok), new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // No checks are needed, so the plain builder listener is used. If nothing
                        // is ticked, the callback gets an empty list.
                        callback.onEditGroupsFinish(getSelectedGroups());
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // set check for current groups
    private void setCurrentGroups(List<Group> currentGroups) {
        for (Group group : Group.values()) {
            // ALL is skipped, so it is never ticked here and never returned to the callback.
            if (group != Group.ALL) {
                CheckBox checkBox = (CheckBox) dialogView.findViewById(group.checkBoxId);
                // Groups missing from currentGroups are unticked, and a group listed twice has no
                // extra effect.
                checkBox.setChecked(currentGroups.contains(group));
            }
        }
    }

    // get list of selected groups that will be set to contact
    private List<Group> getSelectedGroups() {
        // The result follows Group.values() order, not the order in which the boxes were ticked.
        List<Group> selectedGroups = new ArrayList<>();
        for (Group group : Group.values()) {
            if (group != Group.ALL) {
                CheckBox checkBox = (CheckBox) dialogView.findViewById(group.checkBoxId);
                if (checkBox.isChecked()) {
                    selectedGroups.add(group);
                }
            }
        }
        return selectedGroups;
    }
}
