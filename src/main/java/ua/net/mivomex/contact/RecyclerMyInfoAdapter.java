/*
 * Lists the fields held by the user's own contact card and lets them be edited or copied,
 * depending on the mode given at construction. The constructor takes a snapshot of the fields the
 * contact holds, and that list drives positions and the item count. In edit mode a click opens a
 * date or text dialog; its result is written into the contact and reported through
 * ContactChangedCallback. In view mode a long press copies the value to the clipboard. removeItem
 * deletes a field from both the contact and the position list and tells RecyclerView.
 */
package ua.net.mivomex.contact;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ua.net.mivomex.contact.dialog.DateFieldDialog;
import ua.net.mivomex.contact.dialog.EditFieldCallback;
import ua.net.mivomex.contact.dialog.EditFieldDialog;
import ua.net.mivomex.contact.field.Contact;
import ua.net.mivomex.contact.field.ContactField;
import ua.net.mivomex.contact.field.Field;
import ua.net.mivomex.contact.field.MyFieldHolder;
import ua.net.mivomex.contact.field.SocialProfile;

public class RecyclerMyInfoAdapter extends RecyclerView.Adapter<MyFieldHolder> {

    private Contact myInfo;
    private Activity mContext;
    private boolean editMode;
    /**
     * Positions index into this list, not into the contact. Only the constructor fills it and only
     * removeItem shrinks it, so a field added to the contact later gets no row from this adapter.
     */
    private ArrayList<Field> savedFields;
    private ContactChangedCallback changedCallback;

    public RecyclerMyInfoAdapter(Contact myInfo, Activity context, boolean editMode, ContactChangedCallback changedCallback) {
        this.mContext = context;
        this.myInfo = myInfo;
        this.editMode = editMode;
        this.changedCallback = changedCallback;

        ArrayList<Field> fields = new ArrayList<>();
        // Iterating Field.values() puts rows in the enum's declaration order, whatever order the
        // contact keeps them in.
        for (Field field : Field.values()) {
            if (this.myInfo.containsField(field.id)) {
                fields.add(field);
            }
        }
        savedFields = fields;
    }

    @NonNull
    @Override
    public MyFieldHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_field_view, parent, false);
        return new MyFieldHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyFieldHolder holder, int position) {
        final Field displayedField = savedFields.get(position);

        holder.setField(displayedField);
        if (displayedField.type.isSocialProfile()) {
            int drawableId = R.drawable.ic_social_profile;
            // A social profile row uses the profile's own icon when getSocialProfile returns one,
            // and the generic social icon otherwise.
            SocialProfile socialProfile = this.myInfo.getField(displayedField.id).getSocialProfile();
            if (socialProfile != null) {
                drawableId = socialProfile.drawableId;
            }
            holder.getFieldValue().setCompoundDrawablesRelativeWithIntrinsicBounds(drawableId, 0, 0, 0);
        } else {
            holder.getFieldValue().setCompoundDrawablesRelativeWithIntrinsicBounds(displayedField.type.drawableId, 0, 0, 0);
        }
        // The padding value is in pixels, not dp.
        holder.getFieldValue().setCompoundDrawablePadding(20);
        holder.getFieldValue().setText(myInfo.getField(displayedField.id).getValue());

        // editMode is never reassigned after construction, so every holder of this adapter gets
        // the same listener and background branch.
        if (editMode) {
            String fieldLabel = mContext.getResources().getString(holder.getField().type.labelId);
            holder.getFieldValue().setHint(fieldLabel);
            holder.getFieldValue().setHintTextColor(ContextCompat.getColor(mContext, R.color.colorLabel));
            holder.getFieldValue().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.getField().type.isDateType()) {
                        new DateFieldDialog(mContext, holder.getField(), myInfo, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // Builds a zero-padded day/month/year string. The picker's month
                                // is zero-based, so 1 is added: monthOfYear 8 and dayOfMonth 7
                                // give month 09 and day 07.
                                String day = String.valueOf(dayOfMonth);
                                if (dayOfMonth < 10) {
                                    day = "0" + day;
                                }
                                String month = String.valueOf(monthOfYear + 1);
                                if ((monthOfYear + 1) < 10) {
                                    month = "0" + month;
                                }
                                String date = day + "/" + month + "/" + year;
                                ContactField field = new ContactField(date);
                                // The field id is read from the holder when the date is set, so it
                                // follows whichever field the holder is bound to at that moment.
                                myInfo.updateField(holder.getField().id, field);
                                // Only the contact is changed and reported; the adapter makes no
                                // notify call itself after the update.
                                changedCallback.onContactChanged(myInfo);
                            }
                        });
                    } else {
                        new EditFieldDialog(mContext, holder.getField(), myInfo, new EditFieldCallback() {
                            @Override
                            public void onEditFieldFinish(int id, ContactField contactField) {
                                myInfo.updateField(id, contactField);
                                changedCallback.onContactChanged(myInfo);
                            }
                        });
                    }
                }
            });
            holder.getFieldHolder().setBackground(ContextCompat.getDrawable(mContext, R.drawable.bottom_active_line));
        } else {
            holder.getFieldValue().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    // With no clipboard service, the long press is still consumed but nothing is
                    // copied.
                    if (clipboard == null) return true;
                    // The value is read from the contact at press time, not taken from the bound
                    // text.
                    ClipData clip = ClipData.newPlainText("Field value", myInfo.getField(displayedField.id).getValue());
                    clipboard.setPrimaryClip(clip);

                    String message = mContext.getString(R.string.field_copied_to_clipboard);
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();

                    return true;
                }
            });
            // Resource 0 removes the background that edit mode would set.
            holder.getFieldHolder().setBackgroundResource(0);
        }
    }

    @Override
    public int getItemCount() {
        return savedFields.size();
    }

    public boolean isEditMode() {
        return this.editMode;
    }

    public Contact getMyContact() {
        return this.myInfo;
    }

    /**
     * Removes the field from the contact, then from the position list, then notifies RecyclerView.
     * The range change makes the following rows rebind with their shifted positions. An
     * out-of-range position throws from get.
     */
    public void removeItem(int position) {
        Field field = savedFields.get(position);
        myInfo.removeField(field.id);
        savedFields.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, savedFields.size());
    }
}
