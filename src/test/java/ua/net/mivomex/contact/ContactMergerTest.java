/*
 * Checks ContactMerger's two passes, by name and by phone, on small contact lists that each merge
 * changes in place. The contact() helper puts each phone into the next free phone slot, so a
 * contact can be given more phones than a merged contact can keep. Each test then checks which id
 * survives, how values are joined and which extra value is dropped when a field type has no free
 * slot left.
 */
package ua.net.mivomex.contact;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;

import ua.net.mivomex.contact.field.*;

/** ContactMerger's rules, where a merged contact runs out of slots for a type. */
@RunWith(RobolectricTestRunner.class)
public class ContactMergerTest {

    /**
     * Robolectric supplies the application resources the constructor takes, so the merger runs on
     * the JVM without a device.
     */
    private final ContactMerger merger = new ContactMerger(RuntimeEnvironment.getApplication().getResources());

    private static Contact contact(int id, String name, String... phones) {
        Contact c = new Contact(id, new HashMap<>());
        c.addField(Field.NAME.id, new ContactField(name));
        // getAvailableFieldOfType is asked again for each phone, so the phones fill PHONE and then
        // the following phone slots in turn.
        for (String phone : phones) c.addField(c.getAvailableFieldOfType(FieldType.PHONE.id).id, new ContactField(phone));
        return c;
    }

    /**
     * Phones are compared as a set, so the test does not depend on which slot a merged number
     * ended up in.
     */
    private static Set<String> phones(Contact c) {
        Set<String> numbers = new HashSet<>();
        for (Phone p : c.getPhones()) numbers.add(p.getPhone());
        return numbers;
    }

    @Test
    public void byNameJoinsValuesKeepsFirstIdAndLeavesOutASecondBirthday() {
        // Anna 4 has phone 1 and Anna 9 has phones 2 and 1. The merged Anna should keep id 4 and
        // hold {1, 2}, with the shared 1 kept only once, while Bob stays separate.
        Contact a = contact(4, "Anna", "1"), b = contact(9, "Anna", "2", "1"), c = contact(5, "Bob", "1");
        a.addField(Field.BIRTHDAY.id, new ContactField("01/01/1990"));
        b.addField(Field.BIRTHDAY.id, new ContactField("02/02/1992"));
        b.setFullPhotoURI("/photo.png");
        b.addPhoneCall("2", new Date(5));
        // The list is a mutable ArrayList because the merger removes merged contacts from it; a
        // fixed-size Arrays.asList list would throw on removal.
        List<Contact> contacts = new ArrayList<>(Arrays.asList(a, b, c));
        assertTrue(merger.mergeByNameContacts(contacts, new StringBuilder()));
        assertEquals(2, contacts.size());
        // The order of the two survivors is not fixed, so Anna is picked out by name.
        Contact anna = contacts.get(0).getName().equals("Anna") ? contacts.get(0) : contacts.get(1);
        assertEquals(4, anna.getId());
        assertEquals(new HashSet<>(Arrays.asList("1", "2")), phones(anna));
        // Only one birthday slot exists, so either of the two dates is accepted.
        assertTrue(Arrays.asList("01/01/1990", "02/02/1992").contains(anna.getField(Field.BIRTHDAY.id).getValue()));
        assertEquals("/photo.png", anna.getFullPhotoURI());
        assertEquals(new Date(5), anna.getPhonesCalls().get("2"));
    }

    @Test
    public void byPhoneJoinsSharersKeepsOneNameAndLeavesOutASixthPhone() {
        // Bob and Robert share phone 5, which joins them. Their union is six distinct numbers (5,
        // 50, 60, 61, 62, 63), but only five can be kept, so one is left out.
        Contact a = contact(3, "Bob", "5", "50"), b = contact(7, "Robert", "5", "60", "61", "62", "63");
        Contact c = contact(8, "Carl", "9");
        List<Contact> contacts = new ArrayList<>(Arrays.asList(a, b, c));
        assertTrue(merger.mergeByPhoneContacts(contacts, new StringBuilder()));
        assertEquals(2, contacts.size());
        Contact merged = contacts.get(0);
        assertEquals(3, merged.getId());
        assertTrue(Arrays.asList("Bob", "Robert").contains(merged.getName()));
        assertEquals(5, merged.getPhones().size());
        assertTrue(Arrays.asList("5", "50", "60", "61", "62", "63").containsAll(phones(merged)));
        // Carl shares no number with anyone and is kept as the very same object.
        assertSame(c, contacts.get(1));
    }

    @Test
    public void byPhoneJoinsAContactSharingPhonesWithTwoGroupsToOnlyOne() {
        // Cid shares 1 with Ann and 2 with Ben. Cid must join only one group, so Ann and Cid
        // become one contact holding {1, 2}, and Ben is left untouched.
        Contact a = contact(1, "Ann", "1"), b = contact(2, "Ben", "2"), c = contact(3, "Cid", "1", "2");
        List<Contact> contacts = new ArrayList<>(Arrays.asList(a, b, c));
        StringBuilder message = new StringBuilder();
        assertTrue(merger.mergeByPhoneContacts(contacts, message));
        assertEquals(2, contacts.size());
        assertEquals(new HashSet<>(Arrays.asList("1", "2")), phones(contacts.get(0)));
        assertSame(b, contacts.get(1));
        // The report opens with the count 2 wrapped in a font tag.
        assertTrue(message.toString().startsWith("<font color='#ff2d55'>2</font>"));
    }
}
