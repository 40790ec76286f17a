/*
 * Opens a date picker for one of a contact's fields. It starts at the stored date, or at 1 January
 * 1980 when the field is missing or its value does not split into three slash-separated parts. The
 * picked date goes to the listener that the caller passes in.
 */
package ua.net.mivomex.contact.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.LayoutInflater;
import android.view.View;

import ua.net.mivomex.contact.R;
import ua.net.mivomex.contact.field.Contact;
import ua.net.mivomex.contact.field.ContactField;
import ua.net.mivomex.contact.field.Field;

public class DateFieldDialog {

    public DateFieldDialog(final Activity activity, final Field field, final Contact contact, DatePickerDialog.OnDateSetListener dateSetListener) {

        int day, month, year;

        ContactField contactField = contact.getField(field.id);

        if (contactField != null) {

            String value = contactField.getValue();
            // The value is read as day/month/year with a month counted from 1, while
            // DatePickerDialog counts months from 0. For example, "15/03/1990" opens at day 15,
            // month index 2 (March), year 1990. A part that is not a number makes parseInt throw
            // NumberFormatException.
            String[] parts = value.split("/");

            if (parts.length == 3) {
                day = Integer.parseInt(parts[0]);
                month = Integer.parseInt(parts[1]) - 1;
                year = Integer.parseInt(parts[2]);
            } else {
                year = 1980;
                month = 0;
                day = 1;
            }
        } else {
            year = 1980;
            month = 0;
            day = 1;
        }

        DatePickerDialog dialog = new DatePickerDialog(
                activity, R.style.CustomDatePickerDialog, dateSetListener, year, month, day);

        LayoutInflater inflater = activity.getLayoutInflater();
        View header = inflater.inflate(R.layout.date_picker_header, null);

        dialog.setCustomTitle(header);
        dialog.show();
    }
}
