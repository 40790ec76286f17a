/*
 * Holds a contact list row for a RecyclerView, looking up its layout, photo and name views once in
 * the constructor. The binder stores the Contact shown through setContact and reads the views
 * through the getters.
 */
package ua.net.mivomex.contact.field;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ua.net.mivomex.contact.R;

public class ContactHolder extends RecyclerView.ViewHolder {
    /**
     * Stays null until setContact is called, because the holder never sets it itself.
     */
    private Contact contact;
    private ConstraintLayout contactHolder;
    private ImageView photo;
    private TextView contactName;


    public ContactHolder(View itemView) {
        super(itemView);
        contactHolder = itemView.findViewById(R.id.contactHolder);
        photo = itemView.findViewById(R.id.contactPhoto);
        contactName = itemView.findViewById(R.id.contactName);
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public ConstraintLayout getContactHolder() {
        return contactHolder;
    }

    public ImageView getPhoto() {
        return photo;
    }

    public TextView getContactName() {
        return contactName;
    }
}
