/*
 * Shows the fields of one contact as RecyclerView rows, leaving out name fields. In edit mode each
 * row opens a dialog that changes its value; in view mode a row can be copied, messaged, mailed or
 * dialed. The constructor fixes the row list in savedFields, and onBindViewHolder reads each row's
 * current value from displayedContact by field id, so values changed through updateField appear
 * once rows are rebound. After an edit the adapter only informs changedCallback and makes no
 * notify call of its own. A call blocked by missing permission keeps its number in dialedPhone,
 * and callPhoneThatNeededPermission dials it later.
 */
package ua.net.mivomex.contact;

import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;

import ua.net.mivomex.contact.dialog.DateFieldDialog;
import ua.net.mivomex.contact.dialog.EditFieldCallback;
import ua.net.mivomex.contact.dialog.EditFieldDialog;
import ua.net.mivomex.contact.field.Contact;
import ua.net.mivomex.contact.field.ContactField;
import ua.net.mivomex.contact.field.ContactFieldHolder;
import ua.net.mivomex.contact.field.Field;
import ua.net.mivomex.contact.field.FieldType;
import ua.net.mivomex.contact.field.SocialProfile;
import ua.net.mivomex.contact.persistance.PersistenceManager;
import ua.net.mivomex.contact.security.PermissionManager;

public class RecyclerContactAdapter extends RecyclerView.Adapter<ContactFieldHolder> {

    /**
     * Set only in the constructor, so all rows of one adapter are bound in the same mode.
     */
    private boolean editMode;
    private AppCompatActivity mContext;
    private Contact displayedContact;
    // Non-name fields present in the displayed contact
    private ArrayList<Field> savedFields;
    /**
     * Number whose call was blocked by a missing call permission; the call button sets it and
     * callPhoneThatNeededPermission reads it.
     */
    private String dialedPhone;
    /**
     * Receives the updated contact after each date or text edit.
     */
    private ContactChangedCallback changedCallback;

    public RecyclerContactAdapter(Contact contact, AppCompatActivity context, boolean editMode,
                                  ContactChangedCallback changedCallback) {
        mContext = context;
        displayedContact = contact;
        this.editMode = editMode;
        this.changedCallback = changedCallback;
        ArrayList<Field> tmpFieldsToDisplay = new ArrayList<>();

        // Walks Field.values() in declaration order, so rows follow the enum order rather than the
        // order in which the contact stores its fields.
        for (Field field : Field.values()) {
            if (field.type != FieldType.NAME) {
                if (displayedContact.containsField(field.id)) {
                    tmpFieldsToDisplay.add(field);
                }
            }
        }
        savedFields = tmpFieldsToDisplay;
    }

    @NonNull
    @Override
    public ContactFieldHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View fieldView = inflater.inflate(R.layout.contact_field_view, parent, false);
        return new ContactFieldHolder(fieldView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ContactFieldHolder holder, int position) {
        // position indexes savedFields, so savedFields must stay in step with getItemCount and
        // with removals made through removeItem.
        final Field displayedField = savedFields.get(position);
        holder.setField(displayedField);
        int drawableId;
        // Social profile rows take their icon from the detected SocialProfile and fall back to the
        // generic social icon when getSocialProfile returns null; other rows use the icon of their
        // field type.
        if (displayedField.type.isSocialProfile()) {
            SocialProfile socialProfile = displayedContact.getField(displayedField.id).getSocialProfile();
            drawableId = socialProfile == null ? R.drawable.ic_social_profile : socialProfile.drawableId;
        } else {
            drawableId = displayedField.type.drawableId;
        }
        holder.getFieldValue().setCompoundDrawablesRelativeWithIntrinsicBounds(drawableId, 0, 0, 0);
        // setCompoundDrawablePadding takes pixels, so this gap does not scale with screen density.
        holder.getFieldValue().setCompoundDrawablePadding(20);
        String value = displayedContact.getField(displayedField.id).getValue();
        holder.getFieldValue().setText(value);
        // The field label becomes the hint, so a row with an empty value still shows what it is
        // for.
        if (editMode) {
            String hintName = mContext.getResources().getString(holder.getField().type.labelId);
            holder.getFieldValue().setHint(hintName);
            holder.getFieldValue().setHintTextColor(ContextCompat.getColor(mContext, R.color.colorLabel));
            holder.getFieldValue().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Date fields get a picker and are stored as text; every other type goes to
                    // the text edit dialog.
                    if (holder.getField().type.isDateType()) {
                        DateFieldDialog dateFieldDialog = new DateFieldDialog(mContext, holder.getField(), displayedContact,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                        // Pads the day and the month to two digits, with month + 1
                                        // because DatePicker months are zero-based; dayOfMonth 5
                                        // and month 8 give "05" and "09", which are joined with
                                        // the year as 05/09/year.
                                        String day = String.valueOf(dayOfMonth);
                                        if (dayOfMonth < 10) {
                                            day = '0' + day;
                                        }
                                        String monthStr = String.valueOf(month + 1);
                                        if (month + 1 < 10) {
                                            monthStr = '0' + monthStr;
                                        }
                                        String value = day + '/' + monthStr + '/' + year;
                                        // Replaces the whole field with a new ContactField that
                                        // holds only the formatted text, then reports the change.
                                        ContactField editedField = new ContactField(value);
                                        displayedContact.updateField(holder.getField().id, editedField);
                                        changedCallback.onContactChanged(displayedContact);
                                    }
                                });
                    } else {
                        EditFieldDialog editFieldDialog =
                                new EditFieldDialog(mContext, holder.getField(), displayedContact, new EditFieldCallback() {
                                    @Override
                                    public void onEditFieldFinish(int fieldId, ContactField editedField) {
                                        displayedContact.updateField(fieldId, editedField);
                                        changedCallback.onContactChanged(displayedContact);
                                    }
                                });
                    }
                }
            });
            // The underline marks the row as editable.
            holder.getFieldHolder().setBackground(ContextCompat.getDrawable(mContext, R.drawable.bottom_active_line));
        } else {
            // Reads the value when the click happens instead of capturing it at bind time, so the
            // copied text follows later changes to the contact.
            holder.getFieldValue().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Field value", displayedContact.getField(displayedField.id).getValue());
                    clipboard.setPrimaryClip(clip);

                    String message = mContext.getString(R.string.field_copied_to_clipboard);
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    return true;
                }
            });
            holder.getFieldHolder().setBackgroundResource(0);
            // A recycled row may still show the buttons of the field it was bound to before.
            holder.getActionButton1().setVisibility(View.GONE);
            holder.getActionButton2().setVisibility(View.GONE);
            // Phone rows get an SMS button and a call button, email rows get only a send-mail
            // button, and every other type keeps both buttons hidden.
            if (displayedField.type.isPhoneType()) {
                holder.getActionButton1().setImageResource(R.drawable.ic_message);
                holder.getActionButton1().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String phone = displayedContact.getField(displayedField.id).getValue();
                        // The chooser lets the user pick the messaging app on each send.
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phone, null));
                        mContext.startActivity(Intent.createChooser(smsIntent,
                                mContext.getResources().getString(R.string.send_sms_via)));
                    }
                });

                holder.getActionButton1().setVisibility(View.VISIBLE);

                holder.getActionButton2().setImageResource(R.drawable.ic_call_field);
                holder.getActionButton2().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phone = displayedContact.getField(displayedField.id).getValue();
                        // Without call permission the tap only requests it and remembers the
                        // number. With permission, a non-empty number is recorded on the contact
                        // with the current time, the contact is saved, and then ACTION_CALL
                        // starts; an empty number does nothing.
                        if (!PermissionManager.checkCallPermission(mContext)) {
                            PermissionManager.requestCallPermission(mContext);
                            dialedPhone = phone;
                        } else {
                            if (!TextUtils.isEmpty(phone)) {
                                displayedContact.addPhoneCall(phone, new Date());
                                PersistenceManager pManager = new PersistenceManager(mContext);
                                pManager.updateContactInfo(displayedContact);
                                mContext.startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phone, null)));
                            }
                        }
                    }
                });
                holder.getActionButton2().setVisibility(View.VISIBLE);
            } else if (displayedField.type.isEmailType()) {
                holder.getActionButton1().setImageResource(R.drawable.ic_send_mail);
                holder.getActionButton1().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String email = displayedContact.getField(displayedField.id).getValue();

                        // ACTION_SENDTO with a bare mailto: URI limits the chooser to apps that
                        // handle mailto, and the address travels in EXTRA_EMAIL rather than in the
                        // URI.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});

                        mContext.startActivity(Intent.createChooser(emailIntent,
                                mContext.getResources().getString(R.string.send_email_via)));
                    }
                });
                holder.getActionButton1().setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return savedFields.size();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public Contact getDisplayedContact() {
        return displayedContact;
    }

    /**
     * Removes the field from both the contact and savedFields, then reports the removal and
     * rebinds the rows from position onward, so the rows that moved up get new listeners for their
     * fields.
     */
    public void removeItem(int position) {
        Field deletedField = savedFields.get(position);
        displayedContact.removeField(deletedField.id);

        savedFields.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, savedFields.size());
    }

    /**
     * Dials dialedPhone only when a number was stored and call permission is now granted;
     * otherwise it does nothing.
     */
    public void callPhoneThatNeededPermission() {
        if (!TextUtils.isEmpty(dialedPhone) && PermissionManager.checkCallPermission(mContext)) {
            mContext.startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", dialedPhone, null)));
        }
    }
}
