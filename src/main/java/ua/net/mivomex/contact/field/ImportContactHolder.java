/*
 * RecyclerView row holder for a contact-import list. It caches the photo, name label and checkbox
 * found once in the constructor, and keeps the Contact bound to the row so code holding the holder
 * can reach both the checkbox and its contact.
 */
package ua.net.mivomex.contact.field;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ua.net.mivomex.contact.R;

public class ImportContactHolder extends RecyclerView.ViewHolder {

    /**
     * Null until setContact is called.
     */
    private Contact contact;

    private ImageView photo;
    private TextView contactName;
    private CheckBox checkBox;

    public ImportContactHolder(View itemView) {
        super(itemView);
        photo = itemView.findViewById(R.id.contactPhoto);
        contactName = itemView.findViewById(R.id.contactName);
        checkBox = itemView.findViewById(R.id.checkBox);
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public ImageView getPhoto() {
        return photo;
    }

    public TextView getContactName() {
        return contactName;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }
}
