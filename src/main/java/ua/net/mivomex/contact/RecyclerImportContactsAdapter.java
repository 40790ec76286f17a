/*
 * Shows contacts as checkable rows for import and keeps the set of contacts the user has ticked.
 * When selectAll is true, the constructor puts every contact into the selection. onBindViewHolder
 * sets each checkbox from that selection, and its click listener adds or removes the bound
 * contact, so ticks survive row recycling. Photos load through PhotoManager, and Glide clears them
 * when a row is recycled. Callers read the result through getSelectedContacts, which returns the
 * same list the listeners keep changing.
 */
package ua.net.mivomex.contact;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import ua.net.mivomex.contact.field.Contact;
import ua.net.mivomex.contact.field.ImportContactHolder;
import ua.net.mivomex.contact.photo.PhotoManager;

public class RecyclerImportContactsAdapter
        extends RecyclerView.Adapter<ImportContactHolder> {

    private Activity activity;
    private PhotoManager photoManager;
    private List<Contact> contacts;
    /**
     * Membership is tested with contains and remove, so selection depends on Contact's equals. The
     * add path checks first so that a contact is never listed twice.
     */
    private List<Contact> selectedContacts;

    public RecyclerImportContactsAdapter(Activity activity, List<Contact> contacts, boolean selectAll) {
        this.activity = activity;
        this.photoManager = new PhotoManager(activity);
        this.contacts = contacts;
        this.selectedContacts = new ArrayList<>();
        if (selectAll) {
            selectedContacts.addAll(this.contacts);
        }
    }

    @NonNull
    @Override
    public ImportContactHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.check_contact_view, parent, false);
        return new ImportContactHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ImportContactHolder holder, int position) {
        final Contact contact = contacts.get(position);
        holder.setContact(contact);
        // The thumbnail is preferred over the full photo. With neither, nothing is loaded here,
        // and onViewRecycled has already cleared any earlier image from the reused view.
        if (holder.getContact().getThumbnailPhotoURI() != null) {
            photoManager.loadImageToView(holder.getContact().getThumbnailPhotoURI(), holder.getPhoto());
        } else if (holder.getContact().getFullPhotoURI() != null) {
            photoManager.loadImageToView(holder.getContact().getFullPhotoURI(), holder.getPhoto());
        }
        holder.getContactName().setText(holder.getContact().getName());
        // The box state is restored before the listener is attached. The listener reads isChecked
        // after the click has already toggled it.
        holder.getCheckBox().setChecked(selectedContacts.contains(contact));
        holder.getCheckBox().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(holder.getCheckBox().isChecked()) {
                    if (!selectedContacts.contains(contact)) {
                        selectedContacts.add(contact);
                    }
                } else {
                    selectedContacts.remove(contact);
                }
            }
        });
    }

    @Override
    public void onViewRecycled(@NonNull ImportContactHolder holder) {
        super.onViewRecycled(holder);
        // Cancels any pending Glide load and clears the image, so a reused row does not show
        // another contact's photo.
        Glide.with(activity).clear(holder.getPhoto());
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public List<Contact> getSelectedContacts() {
        return selectedContacts;
    }
}
