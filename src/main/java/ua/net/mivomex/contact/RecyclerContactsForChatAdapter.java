/*
 * Lists contacts like the main contact list, but a tap asks the user to confirm that a chat
 * nickname belongs to the tapped contact. On confirmation the nickname and token given to the
 * constructor are stored on the contact and saved through PersistenceManager. MessageManager is
 * then updated, and ChatActivity opens for that nickname. filteredContacts is a copy of the given
 * list; it drives binding and filter rebuilds it.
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

import ua.net.mivomex.contact.dialog.AnswerCallback;
import ua.net.mivomex.contact.dialog.AreYouSureDialog;
import ua.net.mivomex.contact.field.Contact;
import ua.net.mivomex.contact.field.ContactHolder;
import ua.net.mivomex.contact.messaging.MessageManager;
import ua.net.mivomex.contact.persistance.PersistenceManager;
import ua.net.mivomex.contact.photo.PhotoManager;

public class RecyclerContactsForChatAdapter extends RecyclerView.Adapter<ContactHolder> {

    private Activity activity;
    private List<Contact> contacts;
    private List<Contact> filteredContacts;
    private PhotoManager photoManager;
    /**
     * The nickname and token to assign; they stay fixed for the adapter's lifetime and go to
     * whichever contact is confirmed.
     */
    private String chatNickname;
    private String chatToken;

    public RecyclerContactsForChatAdapter(Activity activity, List<Contact> contacts,
                                          String chatNickname, String chatToken) {
        this.activity = activity;
        photoManager = new PhotoManager(activity);
        this.contacts = contacts;
        filteredContacts = new ArrayList<>();
        filteredContacts.addAll(this.contacts);
        this.chatNickname = chatNickname;
        this.chatToken = chatToken;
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
        contactHolder.setContact(filteredContacts.get(position));

        // Thumbnail first, then the full photo; when neither exists no load starts.
        if (contactHolder.getContact().getThumbnailPhotoURI() != null) {
            photoManager.loadImageToView(contactHolder.getContact().getThumbnailPhotoURI(), contactHolder.getPhoto());
        } else if (contactHolder.getContact().getFullPhotoURI() != null) {
            photoManager.loadImageToView(contactHolder.getContact().getFullPhotoURI(), contactHolder.getPhoto());
        }

        contactHolder.getContactName().setText(contactHolder.getContact().getName());

        contactHolder.getContactHolder().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time, so the question and the answer both concern the contact
                // bound to the row when it was tapped.
                final Contact selectedContact = contactHolder.getContact();
                String areYouSure = activity.getResources().getString(R.string.are_you_sure_nickname);
                String belongsTo = activity.getResources().getString(R.string.belongs_to);
                // The question joins the two resource strings, the nickname, the contact name and
                // '?' with no separators, so any spacing must come from the string resources.
                new AreYouSureDialog(activity, areYouSure + chatNickname + belongsTo +
                        selectedContact.getName() + '?', new AnswerCallback() {
                    @Override
                    public void onAnswer(boolean sure) {
                        // A negative answer changes nothing. On yes the contact is updated and
                        // saved first, then MessageManager receives the nickname and contact, and
                        // only then does ChatActivity start with the nickname under "Message
                        // nickname key".
                        if (sure) {
                            selectedContact.setMessageNickname(chatNickname);
                            selectedContact.setMessageToken(chatToken);
                            PersistenceManager pm = new PersistenceManager(activity);
                            pm.updateContactInfo(selectedContact);
                            MessageManager.updateChatContact(activity, chatNickname, selectedContact);
                            Intent chatIntent = new Intent(activity, ChatActivity.class);
                            chatIntent.putExtra("Message nickname key", chatNickname);
                            activity.startActivity(chatIntent);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onViewRecycled(@NonNull ContactHolder holder) {
        super.onViewRecycled(holder);
        // Clears the reused row's image, so the previous contact's photo does not stay in it.
        Glide.with(activity).clear(holder.getPhoto());
    }

    @Override
    public int getItemCount() {
        return filteredContacts.size();
    }

    /**
     * Same search as the main contact list: default-locale lowercasing on both sides, an empty
     * query restores all contacts, null names never match, and the whole list is redrawn.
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
