/*
 * Lists contacts with their photo and name, narrows the list by a name search, and opens
 * ContactActivity for a tapped contact. The constructor keeps the given list as the full source
 * and copies it into filteredContacts, the only list used for binding and the item count; each
 * filter call rebuilds that copy from the source. Photos load through PhotoManager, and Glide
 * clears them when a row is recycled.
 */
package ua.net.mivomex.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ua.net.mivomex.contact.field.Contact;
import ua.net.mivomex.contact.field.ContactHolder;
import ua.net.mivomex.contact.photo.PhotoManager;

public class RecyclerContactsAdapter extends RecyclerView.Adapter<ContactHolder> {

    private Activity activity;
    private List<Contact> contacts;
    /**
     * A separate list, so filtering never changes the caller's list.
     */
    private List<Contact> filteredContacts;
    private PhotoManager photoManager;

    public RecyclerContactsAdapter(Activity mainActivity, List<Contact> contacts) {
        this.activity = mainActivity;
        photoManager = new PhotoManager(activity);
        this.contacts = contacts;
        filteredContacts = new ArrayList<>();
        filteredContacts.addAll(this.contacts);
    }

    @NonNull
    @Override
    public ContactHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.contact_view, parent, false);
        return new ContactHolder(contactView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ContactHolder contactHolder, int position) {
        final Contact contact = filteredContacts.get(position);
        contactHolder.setContact(contact);

        // Prefers the thumbnail and falls back to the full photo; when the contact has neither,
        // nothing is loaded into the row.
        if (contactHolder.getContact().getThumbnailPhotoURI() != null) {
            photoManager.loadImageToView(contactHolder.getContact().getThumbnailPhotoURI(), contactHolder.getPhoto());
        } else if (contactHolder.getContact().getFullPhotoURI() != null) {
            photoManager.loadImageToView(contactHolder.getContact().getFullPhotoURI(), contactHolder.getPhoto());
        }

        contactHolder.getContactName().setText(contactHolder.getContact().getName());

        contactHolder.getContactHolder().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent profileIntent = new Intent(activity, ContactActivity.class);
                // The contact is read from the holder at click time, and ContactActivity receives
                // its id under the "Contact id" extra.
                profileIntent.putExtra("Contact id", contactHolder.getContact().getId());
                activity.startActivity(profileIntent);
            }
        });
    }

    @Override
    public void onViewRecycled(@NonNull ContactHolder holder) {
        super.onViewRecycled(holder);
        // Cancels any pending load and clears the image, so a reused row does not show the
        // previous contact's photo.
        Glide.with(activity).clear(holder.getPhoto());
    }

    @Override
    public int getItemCount() {
        return filteredContacts.size();
    }

    /**
     * Lowercases both the query and each name with the default locale, so matching ignores case:
     * the query "Ma" matches any name containing "ma". An empty query restores every contact, a
     * contact with a null name never matches a non-empty query, and queryText must not be null.
     */
    public void filter(String queryText) {
        queryText = queryText.toLowerCase(Locale.getDefault());
        filteredContacts.clear();
        if (queryText.length() == 0) {
            filteredContacts.addAll(contacts);
        } else {
            for (Contact contact : contacts) {
                if (contact.getName() != null && contact.getName().toLowerCase(Locale.getDefault()).contains(queryText)) {
                    filteredContacts.add(contact);
                }
            }
        }
        notifyDataSetChanged();
    }
}
