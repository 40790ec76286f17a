/*
 * Lets the user choose a field type for a contact with radio buttons, hiding types for which the
 * contact already has every field. typesMap links each radio button id to a FieldType id.
 * hideUsedTypes walks this map before the dialog is shown, and OK turns the checked button back
 * into a type id for the callback. Cancel dismisses without calling back.
 */
package ua.net.mivomex.contact.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ua.net.mivomex.contact.R;
import ua.net.mivomex.contact.field.Contact;
import ua.net.mivomex.contact.field.Field;
import ua.net.mivomex.contact.field.FieldType;

public class ChooseFieldTypeDialog {

    /**
     * The instance initializer of an anonymous SparseIntArray fills the map once for the class;
     * append also accepts keys that are not in ascending order.
     */
    private static final SparseIntArray typesMap = new SparseIntArray() {{
        append(R.id.phoneRadioButton, FieldType.PHONE.id);
        append(R.id.emailRadioButton, FieldType.EMAIL.id);
        append(R.id.aboutRadioButton, FieldType.ABOUT.id);
        append(R.id.birthdayRadioButton, FieldType.BIRTHDAY.id);
        append(R.id.addressRadioButton, FieldType.ADDRESS.id);
        append(R.id.uriRadioButton, FieldType.URI.id);
        append(R.id.socialProfileRadioButton, FieldType.SOCIAL_PROFILE.id);
    }};

    private View dialogView;

    public ChooseFieldTypeDialog(final Activity activity, final Contact contact, final ChooseFieldTypeCallback callback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme);
        String title = activity.getResources().getString(R.string.choose_field_type);
        builder.setTitle(title);

        LayoutInflater inflater = activity.getLayoutInflater();
        dialogView = inflater.inflate(R.layout.field_type_dialog, null);
        builder.setView(dialogView);

        // Make not visible types of fields that present contact card already.
        hideUsedTypes(contact);

        builder.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {

                RadioGroup radioButtonsContainer = dialogView.findViewById(R.id.typesContainer);

                int checkedRadioButtonId = radioButtonsContainer.getCheckedRadioButtonId();

                // With no button checked, getCheckedRadioButtonId gives -1 and SparseIntArray.get
                // returns its default 0, so the callback receives 0.
                callback.onChooseFieldTypeFinish(typesMap.get(checkedRadioButtonId));
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    // Make not visible types of field that present contact card already.
    private void hideUsedTypes(final Contact contact) {
        // Each entry pairs a type id with its button; this runs once, before the dialog is shown.
        for (int i = 0; i < typesMap.size(); i++) {
            handleType(typesMap.valueAt(i), typesMap.keyAt(i), contact);
        }
    }

    /**
     * A type counts as used only when the contact holds every Field of that type. If PHONE had
     * fields A and B and the contact held only A, containField would turn false and the phone
     * button would stay visible. A type with no Field at all keeps true, so its button is hidden.
     * hideUsedTypes ignores the return value.
     */
    private boolean handleType(int checkFieldTypeId, int radioButtonId, Contact contact) {

        boolean containField = true;

        Field[] fields = Field.values();
        for (Field field : fields) {

            if (field.type.id == checkFieldTypeId) {

                if (!contact.containsField(field.id)) {

                    containField = false;
                }
            }
        }

        RadioButton radioButtonChooseField = dialogView.findViewById(radioButtonId);

        if (containField) {
            radioButtonChooseField.setVisibility(View.GONE);
        } else {
            radioButtonChooseField.setVisibility(View.VISIBLE);
        }

        return containField;
    }

}
