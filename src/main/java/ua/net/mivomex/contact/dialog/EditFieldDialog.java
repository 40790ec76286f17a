/*
 * Shows a modal dialog for entering or changing one contact field's value, and the constructor
 * builds and shows it. setFieldInfo fills the inflated view from the Field and the contact's
 * current ContactField before the dialog is created. It picks a label or a social-profile spinner,
 * sets the keyboard type and caps the length. On OK, phone and URI values are checked. Only a
 * value that passes is wrapped in a new ContactField and passed to the callback with the field's
 * id.
 */
package ua.net.mivomex.contact.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ua.net.mivomex.contact.R;
import ua.net.mivomex.contact.field.Contact;
import ua.net.mivomex.contact.field.ContactField;
import ua.net.mivomex.contact.field.Field;
import ua.net.mivomex.contact.field.FieldHelper;
import ua.net.mivomex.contact.field.SocialProfile;

/**
 * A dialog window class that prompts user to input a new value of the field or edit an old one.
 */
public class EditFieldDialog {

    /**
     * Inflated layout, kept so the positive-button handler can find the edit text and spinner
     * after the constructor returns.
     */
    private View dialogView;
    /**
     * Field being edited. Its type drives the input setup and the checks, and its id is passed
     * back to the callback.
     */
    private Field displayedField;

    public EditFieldDialog(final Activity activity, Field field, Contact contact, final EditFieldCallback callback) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme);
        // Not cancelable, so the dialog closes only through Cancel or a valid OK.
        builder.setCancelable(false);
        builder.setTitle(activity.getResources().getString(R.string.enter_value));

        LayoutInflater dialogInflater = activity.getLayoutInflater();
        dialogView = dialogInflater.inflate(R.layout.edit_field_dialog, null);

        builder.setView(dialogView);

        displayedField = field;
        setFieldInfo(activity, contact);

        builder.setNegativeButton(activity.getResources().getString(R.string.cancel), new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // The listener is null here and the real one is attached in onShow, because a builder
        // listener would close the dialog on every click, even after a failed check.
        builder.setPositiveButton(activity.getResources().getString(R.string.ok), null);

        final AlertDialog dialog = builder.create();
        // getButton returns the button only once the dialog is shown, so the click handler is
        // attached here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText fieldValueEditText = (EditText) dialogView.findViewById(R.id.fieldValueEditText);
                        String value = fieldValueEditText.getText().toString();

                        boolean mistake = false;
                        // The phone check runs first, and the URI check is reached only for types
                        // that are not phone types. Either failure shows a toast and leaves the
                        // dialog open with the text kept.
                        if (displayedField.type.isPhoneType() && !FieldHelper.appropriatePhoneFormat(value)) {
                            String toastText = activity.getResources().getString(R.string.phone_restriction_error);
                            Toast toast = Toast.makeText(activity, toastText, Toast.LENGTH_LONG);
                            toast.show();
                            mistake = true;
                        } else if (displayedField.type.isURIType() && !FieldHelper.containsOnlyAscii(value)) {
                            String toastText = activity.getResources().getString(R.string.value_error);
                            Toast toast = Toast.makeText(activity, toastText, Toast.LENGTH_LONG);
                            toast.show();
                            mistake = true;
                        }

                        if (!mistake) {
                            // The text is wrapped as is. An empty value is accepted unless the
                            // phone or URI check rejects it.
                            ContactField contactField = new ContactField(fieldValueEditText.getText().toString());
                            if (displayedField.type.isSocialProfile()) {
                                Spinner spinner = (Spinner) dialogView.findViewById(R.id.fieldSubTypeSpinner);
                                // The spinner lists SocialProfile names, so the selected label
                                // maps back to a profile through getByName.
                                String socialProfileStr = spinner.getSelectedItem().toString();
                                SocialProfile socialProfile = SocialProfile.getByName(socialProfileStr);
                                contactField.setSocialProfile(socialProfile);
                            }

                            // The callback runs before dismiss, while the dialog is still showing.
                            callback.onEditFieldFinish(displayedField.id, contactField);
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    private void setFieldInfo(final Activity activity, Contact contact) {
        // Null when the contact has no value for this field yet. In that case the spinner keeps
        // its first entry and the text starts empty.
        ContactField currentValue = contact.getField(displayedField.id);

        // display field name in dialog window
        TextView fieldNameTextView = (TextView) dialogView.findViewById(R.id.fieldNameTextView);
        if (displayedField.type.isSocialProfile()) {
            fieldNameTextView.setVisibility(View.GONE);
            // Spinner order follows SocialProfile.values(), which getSocialProfileIndex relies on
            // to turn a stored profile into a position.
            ArrayAdapter<String> socialProfileAdapter = new ArrayAdapter<String>(
                    activity, R.layout.spinner_item, getSocialProfiles());
            Spinner spinner = (Spinner) dialogView.findViewById(R.id.fieldSubTypeSpinner);
            spinner.setAdapter(socialProfileAdapter);
            if (currentValue != null) {
                spinner.setSelection(getSocialProfileIndex(currentValue.getSocialProfile()));
            }
            spinner.setVisibility(View.VISIBLE);
        } else {
            String fieldName = activity.getResources().getString(displayedField.type.labelId);
            // A later instance of a field gets its number appended: number 2 shows the label
            // followed by " 2", while number 1 shows the plain label.
            if (displayedField.number > 1) {
                fieldName += " " + displayedField.number;
            }
            fieldNameTextView.setText(fieldName);
        }

        if (displayedField.type.isPhoneType()) {
            TextView restrictionTextView = (TextView) dialogView.findViewById(R.id.restrictionTextView);
            restrictionTextView.setText(activity.getResources().getString(R.string.phone_restriction));
        }

        // insert the current field value into input dialog
        final EditText fieldValueEditText = (EditText) dialogView.findViewById(R.id.fieldValueEditText);
        // setInputType also updates the view's key listener, while setRawInputType only passes the
        // type to the keyboard. Phone and URI types also ask for an ASCII keyboard, matching the
        // checks done on OK.
        if (displayedField.type.isDateType()) {
            fieldValueEditText.setInputType(displayedField.type.inputType);
        } else if (displayedField.type.isPhoneType() || displayedField.type.isURIType()) {
            fieldValueEditText.setRawInputType(displayedField.type.inputType);
            fieldValueEditText.setImeOptions(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_ACTION_DONE);
        } else {
            fieldValueEditText.setRawInputType(displayedField.type.inputType);
            fieldValueEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        // Replaces any filters set in the layout. Typed, pasted or preset text longer than maxSize
        // is cut at the limit.
        fieldValueEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(displayedField.type.maxSize)});

        if (currentValue != null) {
            fieldValueEditText.setText(currentValue.getValue());
        } else {
            fieldValueEditText.setText("");
        }
        fieldValueEditText.requestFocus();

        // activate soft keyboard after 200 milliseconds delay
        fieldValueEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(fieldValueEditText, 0);
            }
        }, 200);
    }

    private List<String> getSocialProfiles() {
        List<String> socialProfiles = new ArrayList<>();
        for (SocialProfile socialProfile : SocialProfile.values()) {
            socialProfiles.add(socialProfile.name);
        }
        return socialProfiles;
    }

    /**
     * Returns the profile's position in values() order, which matches the spinner adapter. A null
     * profile maps to 0, the first entry. For example, a profile that is third in values() gives
     * 2.
     */
    private int getSocialProfileIndex(SocialProfile socialProfile) {
        int index = 0;
        if (socialProfile == null) {
            return index;
        }
        for (SocialProfile value : SocialProfile.values()) {
            if (socialProfile.equals(value)) {
                return index;
            }
            index++;
        }
        return index;
    }
}
