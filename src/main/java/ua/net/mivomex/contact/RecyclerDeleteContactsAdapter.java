/*
 * Shows contacts with check boxes and collects the checked ones in selectedContacts, which
 * getSelectedContacts hands to the caller. The selection starts with every contact or with none,
 * and each checkbox click adds or removes its contact. Binding reads the check state back from
 * selectedContacts, so recycled rows show the right state.
 */
package ua.net.mivomex.contact;

import android.app.Activity;
import android.content.Context;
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

public class RecyclerDeleteContactsAdapter extends RecyclerView.Adapter<ImportContactHolder> {

    private Activity activity;
    private List<Contact> contacts;
    /**
     * The live selection; contains and remove match entries through Contact's equals.
     */
    private List<Contact> selectedContacts;
    private PhotoManager photoManager;

    public RecyclerDeleteContactsAdapter(Activity activity, List<Contact> contacts, boolean allChecked) {
        this.activity = activity;
        photoManager = new PhotoManager(activity);
        this.contacts = contacts;
        selectedContacts = new ArrayList<>();
        if (allChecked) {
            selectedContacts.addAll(this.contacts);
        }
    }

    @NonNull
    @Override
    public ImportContactHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.check_contact_view, parent, false);
        return new ImportContactHolder(contactView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ImportContactHolder holder, final int position) {
        final Contact contact = contacts.get(position);
        holder.setContact(contact);

        // Uses the thumbnail when present and otherwise passes the full photo URI.
        if (holder.getContact().getThumbnailPhotoURI() != null) {
            photoManager.loadImageToView(holder.getContact().getThumbnailPhotoURI(), holder.getPhoto());
        } else {
            photoManager.loadImageToView(holder.getContact().getFullPhotoURI(), holder.getPhoto());
        }

        holder.getContactName().setText(holder.getContact().getName());
        // The state has to be restored here because a recycled row's box may still be checked for
        // a different contact.
        boolean checked = selectedContacts.contains(contact);
        holder.getCheckBox().setChecked(checked);
        holder.getCheckBox().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isChecked already returns the new state when the click listener runs, and the
                // contains check keeps a contact from being added twice.
                if (holder.getCheckBox().isChecked()) {
                    if(!selectedContacts.contains(contact)) {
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
        Glide.with(activity).clear(holder.getPhoto());
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Returns the live list rather than a copy, so later clicks keep changing what the caller
     * holds.
     */
    public List<Contact> getSelectedContacts() {
        return selectedContacts;
    }
}
