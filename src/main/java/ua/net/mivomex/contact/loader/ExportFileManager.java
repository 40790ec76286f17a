/*
 * Moves contacts between the app and vCard (.vcf) files through the system pickers. Export takes
 * two steps: choosePlaceToSaveDialog opens a create-document picker, and the Uri it returns is
 * what exportContactsToFile writes to. Import pairs showFileImportDialog with
 * importContactsFromFile in the same way. The import reads the file line by line and keeps one
 * current Contact between the BEGIN and END markers. Each recognised property goes through
 * getFieldType and addFieldToContact, and all parsed contacts are saved through PersistenceManager
 * in one call.
 */
package ua.net.mivomex.contact.loader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ua.net.mivomex.contact.R;
import ua.net.mivomex.contact.encoding.EncodeFunctions;
import ua.net.mivomex.contact.field.Contact;
import ua.net.mivomex.contact.field.ContactField;
import ua.net.mivomex.contact.field.Field;
import ua.net.mivomex.contact.field.FieldType;
import ua.net.mivomex.contact.field.SocialProfile;
import ua.net.mivomex.contact.persistance.PersistenceManager;

public class ExportFileManager {
    /**
     * Request codes passed to startActivityForResult, so the activity's result handler can tell
     * the export picker from the import picker.
     */
    public static final int CHOOSE_EXPORT_PLACE_REQUEST_CODE = 11;
    public static final int GET_IMPORT_FILE_REQUEST_CODE = 12;

    private static final String vCardBegin = "BEGIN:VCARD";
    private static final String vCardEnd = "END:VCARD";

    public static void choosePlaceToSaveDialog(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/x-vcard");
        // The suggested name is contacts_ followed by day_month_year and .vcf; the user can change
        // it in the picker.
        intent.putExtra(Intent.EXTRA_TITLE, "contacts_" + getCurrentDate() + ".vcf");
        activity.startActivityForResult(intent, CHOOSE_EXPORT_PLACE_REQUEST_CODE);
    }

    public static boolean exportContactsToFile(Activity activity, List<Contact> contacts, Uri uri) {
        // Both streams close automatically. Any exception, including a failure to open the Uri,
        // returns false with no toast, and anything written before the failure stays in the file.
        try (OutputStream outputStream = activity.getContentResolver().openOutputStream(uri);
             OutputStreamWriter writer = new OutputStreamWriter(outputStream)) {
            for (Contact contact : contacts) {
                // Contacts are written back to back with nothing between them, so the importer
                // only finds them again if each toVCard result carries its own BEGIN:VCARD and
                // END:VCARD lines.
                writer.write(contact.toVCard());
            }

            writer.flush();
        } catch (Exception e) {
            return false;
        }

        Toast.makeText(activity, activity.getResources().getString(R.string.contacts_exported),
                Toast.LENGTH_SHORT).show();

        return true;
    }

    public static void showFileImportDialog(Activity activity) {
        Intent getContentIntent = new Intent().setType("text/x-vcard").setAction(Intent.ACTION_GET_CONTENT);
        // Wrapping the request in a chooser lets the user pick among apps; the catch below covers
        // the case where no app can handle it.
        Intent intent = Intent.createChooser(getContentIntent, "Select a file");

        try {
            activity.startActivityForResult(intent, GET_IMPORT_FILE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Please install a File Manager.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean importContactsFromFile(Activity activity, Uri uri) {
        if (uri == null)
            return false;

        // Only IOException is caught here. A null stream returns false, and other runtime errors
        // propagate to the caller.
        try (InputStream stream = activity.getContentResolver().openInputStream(uri)) {
            if (stream == null) {
                return false;
            }

            BufferedReader streamReader = new BufferedReader(new InputStreamReader(stream));

            try {
                List<Contact> contacts = new ArrayList<>();
                // Card currently being filled. It stays null until the first BEGIN line, so
                // addFieldToContact ignores any property lines that come before it.
                Contact contact = null;

                String line;

                while ((line = streamReader.readLine()) != null) {
                    // contains rather than startsWith, so the marker is recognised anywhere in a
                    // line; each BEGIN starts a fresh Contact.
                    if (line.contains(vCardBegin)) {
                        contact = new Contact();
                        continue;
                    }

                    if (line.contains(vCardEnd)) {
                        // Cards whose fields are all empty are not kept.
                        if (contact != null && !contact.areFieldsEmpty()) {
                            contacts.add(contact);
                        }

                        continue;
                    }

                    // Photo lines are taken before typing because getFieldType knows no PHOTO
                    // prefix; everything after the prefix is stored as the full photo URI.
                    if (line.startsWith("PHOTO;VALUE=URI:")) {
                        String photoURI = line.substring("PHOTO;VALUE=URI:".length());

                        if (contact != null) {
                            contact.setFullPhotoURI(photoURI);
                        }

                        continue;
                    }

                    FieldType fieldType = getFieldType(line);

                    if (fieldType == null) {
                        continue;
                    }

                    addFieldToContact(line, fieldType, contact);
                }

                // Contacts are saved only after the whole file has been read, so an IOException
                // partway through saves none of them.
                PersistenceManager pm = new PersistenceManager(activity);
                pm.addContacts(contacts);

                Toast.makeText(activity, contacts.size() + " "
                                + activity.getResources().getString(R.string.contacts_imported),
                        Toast.LENGTH_SHORT).show();

                return true;

            } finally {
                streamReader.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Maps a vCard property line to a field type by its prefix. Lines matching none, such as
     * VERSION:, yield null and are skipped. The social profile prefix is tested last, so a line
     * matching an earlier prefix never counts as a social profile.
     */
    private static FieldType getFieldType(String line) {
        if (line.startsWith("N:") ||
                line.startsWith("FN:")) {

            return FieldType.NAME;

        } else if (line.startsWith("TEL;")) {
            return FieldType.PHONE;
        } else if (line.startsWith("EMAIL;")) {
            return FieldType.EMAIL;
        } else if (line.startsWith("NOTE:")) {
            return FieldType.ABOUT;
        } else if (line.startsWith("ADR;")) {
            return FieldType.ADDRESS;
        } else if (line.startsWith("URL:")) {
            return FieldType.URI;
        } else if (line.startsWith("BDAY:")) {
            return FieldType.BIRTHDAY;
        } else if (line.startsWith(FieldType.SOCIAL_PROFILE.vCardTitle)) {
            return FieldType.SOCIAL_PROFILE;
        }

        return null;
    }


    @SuppressWarnings("ConstantConditions")
    private static void addFieldToContact(String line, FieldType fieldType, Contact contact) {
        if (line == null || fieldType == null || contact == null)
            return;

        // Handled before the type branches: "N:Doe;John;;;" becomes "Doe John   ", with each
        // semicolon turned into a space.
        if (line.startsWith("N:")) {
            // Take raw name from VCard which also contains last name that is divided by ';'
            // (to differentiate it from first name)
            line = line.substring(2);

            String name = line.replaceAll(";", " ");

            contact.addField(Field.NAME.id, new ContactField(name));
            return;
        }

        if (fieldType == FieldType.NAME || fieldType == FieldType.ABOUT ||
                fieldType == FieldType.URI) {

            // replaceAll treats vCardTitle as a regular expression and removes every occurrence,
            // not only the leading one.
            line = line.replaceAll(fieldType.vCardTitle, "");
            // A null result drops the value; the branches below follow the same rule.
            Field field = contact.getAvailableFieldOfType(fieldType.id);

            if (field != null) {
                contact.addField(field.id, new ContactField(line));
            }

        } else if (fieldType == FieldType.PHONE || fieldType == FieldType.EMAIL) {
            // "TEL;TYPE=CELL:12345" yields "12345"; only the text between the first and second
            // colon is kept.
            String[] split = line.split(":");

            if (split.length < 2) {
                return;
            }

            line = split[1];

            Field field = contact.getAvailableFieldOfType(fieldType.id);

            if (field != null) {
                contact.addField(field.id, new ContactField(line));
            }

        } else if (fieldType == FieldType.ADDRESS) {
            String[] split = line.split(":");

            if (split.length < 2) {
                return;
            }

            // The first two characters after the colon are dropped, so ";;Main St 1;City" becomes
            // "Main St 1;City".
            String street = split[1];

            if (street.length() < 2)
                return;

            street = street.substring(2);
            Field field = contact.getAvailableFieldOfType(fieldType.id);

            if (field != null) {
                contact.addField(field.id, new ContactField(street));
            }

        } else if (fieldType == FieldType.BIRTHDAY) {
            line = line.replaceAll(fieldType.vCardTitle, "");
            // Once the title is stripped, "1990-04-12" becomes "12/04/1990". The day is cut to two
            // characters so any trailing time is lost, and a value that does not split into
            // exactly three parts is ignored.
            String[] split = line.split("-");

            if (split.length != 3) {
                return;
            }

            if (split[2].length() > 2) {
                split[2] = split[2].substring(0, 2);
            }

            String value = split[2] + "/" + split[1] + "/" +  split[0];

            contact.addField(Field.BIRTHDAY.id, new ContactField(value));
        }

        // This test sits after the chain above rather than inside it, so it runs for every field
        // type.
        if (fieldType.isSocialProfile()) {
            line = line.replaceAll(fieldType.vCardTitle, "");
            String[] split = line.split(":", 2);

            if (split.length < 2) {
                return;
            }

            // The part before the first colon is an encoded profile id, and the rest, colons
            // included, is the value. An id with no matching profile yields null, which is still
            // stored with the name.
            SocialProfile profile = SocialProfile.getById((int) EncodeFunctions
                    .getDecodedNumeric(split[0]));
            String name = split[1];

            Field field = contact.getAvailableFieldOfType(fieldType.id);

            if (field != null) {
                contact.addField(field.id, new ContactField(name, profile));
            }
        }
    }

    /**
     * Today's date as two-digit day, two-digit month and four-digit year joined by underscores,
     * used only in the suggested export file name.
     */
    private static String getCurrentDate() {
        SimpleDateFormat simpleDate = new SimpleDateFormat("dd_MM_yyyy", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();

        return simpleDate.format(calendar.getTime());
    }

}
