/*
 * RecyclerView row holder for a phone entry. The constructor looks up the row container, contact
 * photo, owner and number labels and profile button once, and the getters hand these cached views
 * to the binding code, which stores the row's Phone through setPhone.
 */
package ua.net.mivomex.contact.field;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ua.net.mivomex.contact.R;

public class ContactPhoneCallHolder extends RecyclerView.ViewHolder {

    /**
     * Null until setPhone is called.
     */
    private Phone phone;
    private ConstraintLayout phoneHolder;

    private ImageView photo;
    private TextView phoneOwnerLabel;
    private TextView phoneLabel;

    private Button profileButton;

    /**
     * findViewById returns null for an id absent from the inflated layout, so any getter can
     * return null if the row layout lacks that view.
     */
    public ContactPhoneCallHolder(View itemView) {
        super(itemView);
        phoneHolder = itemView.findViewById(R.id.phoneHolder);

        photo = itemView.findViewById(R.id.contactPhoto);
        phoneOwnerLabel = itemView.findViewById(R.id.phoneOwnerTextView);
        phoneLabel = itemView.findViewById(R.id.phoneTextView);

        profileButton = itemView.findViewById(R.id.contactProfileButton);
    }

    public Phone getPhone() {
        return phone;
    }

    public void setPhone(Phone phone) {
        this.phone = phone;
    }

    public ConstraintLayout getPhoneHolder() {
        return phoneHolder;
    }

    public ImageView getPhoto() {
        return photo;
    }

    public TextView getPhoneOwnerLabel() {
        return phoneOwnerLabel;
    }

    public TextView getPhoneLabel() {
        return phoneLabel;
    }

    public Button getProfileButton() {
        return profileButton;
    }
}
