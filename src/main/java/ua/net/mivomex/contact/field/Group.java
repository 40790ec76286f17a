/*
 * Fixed set of contact groups. Each carries a numeric id, an English name, the string resource for
 * its label, and the ids of the group button and checkbox views tied to it.
 */
package ua.net.mivomex.contact.field;

import ua.net.mivomex.contact.R;

/**
 * Possible groups of contacts
 */
public enum Group {
    ALL(0, "All", R.string.all, R.id.allButton, R.id.workCheckBox),
    WORK(1, "Work", R.string.work_group, R.id.workButton, R.id.workCheckBox),
    FAMILY(2, "Family", R.string.family_group, R.id.familyButton, R.id.familyCheckBox),
    FRIENDS(3, "Friends", R.string.friends_group, R.id.friendsButton, R.id.friendsCheckBox),
    SERVICES(4, "Services", R.string.services_group, R.id.servicesButton, R.id.servicesCheckBox);

    public final int id;
    public final String name;
    public final int stringId;
    public final int groupButtonId;
    public final int checkBoxId;

    Group(int id, String name, int stringId, int groupButtonId, int checkBoxId) {
        this.id = id;
        this.name = name;
        this.stringId = stringId;
        this.groupButtonId = groupButtonId;
        this.checkBoxId = checkBoxId;
    }
}
