/*
 * Receives the groups the user ticked when the groups dialog is confirmed.
 */
package ua.net.mivomex.contact.dialog;

import java.util.List;

import ua.net.mivomex.contact.field.Group;

public interface EditGroupsCallback {
    void onEditGroupsFinish(List<Group> selectedGroups);
}
