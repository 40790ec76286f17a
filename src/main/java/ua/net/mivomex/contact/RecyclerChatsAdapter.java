package ua.net.mivomex.contact;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ua.net.mivomex.contact.field.ChatHolder;
import ua.net.mivomex.contact.messaging.Chat;
import ua.net.mivomex.contact.photo.PhotoManager;

/**
 * The adapter of chats fragment. Every chat card shows the displayed name and, for known contacts,
 * the contact photo and a profile button.
 */
public class RecyclerChatsAdapter extends RecyclerView.Adapter<ChatHolder> {
    /**
     * All chats given to the adapter by the chat fragment.
     */
    private List<Chat> chats;

    /**
     * The list of filtered chats. Filtered means separated from all chats for search.
     */
    private List<Chat> filteredChats;

    /**
     * Manager that helps to load photos as a contact photo.
     */
    private PhotoManager photoManager;

    /**
     * Parent fragment launched the adapter and in the holder it is possible to set listener and know
     * its activity.
     */
    private Fragment fragment;

    /**
     * Constructor.
     * @param fragment - parent fragment launched the adapter.
     * @param chats - the chats that need to be displayed.
     */
    public RecyclerChatsAdapter(Fragment fragment, List<Chat> chats) {
        // The given list is kept as the source of all chats. filteredChats is a separate copy that
        // filter clears and refills.
        this.fragment = fragment;
        this.photoManager = new PhotoManager(fragment.getActivity());
        this.chats = chats;
        this.filteredChats = new ArrayList<>();
        this.filteredChats.addAll(this.chats);
    }

    @NonNull
    @Override
    public ChatHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_view, parent, false);
        return new ChatHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ChatHolder holder, int position) {
        Chat chat = filteredChats.get(position);
        holder.setChat(chat);

        // The photo and the profile button are used only for chats with a known contact. A reused
        // row hides the button again for an unknown one.
        if(!holder.getChat().isUnknown()) {
            photoManager.loadImageToView(holder.getChat().getPhotoUri(), holder.getPhoto());
            holder.getProfileButton().setVisibility(View.VISIBLE);
        } else {
            holder.getProfileButton().setVisibility(View.GONE);
        }
        holder.getDisplayedName().setText(chat.getDisplayedName());

        // The chat is opened by its message nickname, so unknown chats open too.
        holder.getChatHolder().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fragment.getActivity() == null) {
                    return;
                }
                Intent chatActivityIntent = new Intent(fragment.getActivity(), ChatActivity.class);
                chatActivityIntent.putExtra("Message nickname key",
                        holder.getChat().getMessageNickname());
                fragment.getActivity().startActivity(chatActivityIntent);
            }
        });

        // The listener is set for every chat, but the button is made visible only for known
        // contacts.
        holder.getProfileButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(fragment.getActivity() == null) {
                    return;
                }
                Intent contactActivityIntent = new Intent(fragment.getActivity(), ContactActivity.class);
                contactActivityIntent.putExtra("Contact id",
                        holder.getChat().getContactId());
                fragment.getActivity().startActivity(contactActivityIntent);
            }
        });
    }

    @Override
    public void onViewRecycled(@NonNull ChatHolder holder) {
        super.onViewRecycled(holder);
        // Clearing the Glide request stops a pending load from putting the old photo into a reused
        // view.
        if(fragment.getActivity() != null) {
            Glide.with(fragment.getActivity()).clear(holder.getPhoto());
        }
    }

    @Override
    public int getItemCount() {
        return filteredChats.size();
    }

    /**
     * Method for recycler view that is launched every time filter finds a symbol.
     * @param charText - searched text.
     */
    public void filter(String charText) {
        // Matches on the displayed name only, ignoring case with the default locale. An empty text
        // shows all chats.
        charText = charText.toLowerCase(Locale.getDefault());
        filteredChats.clear();
        if (charText.length() == 0) {
            filteredChats.addAll(chats);
        }
        else
        {
            for (Chat chat : chats) {
                // add toLowerCase in order to find any cap letters
                if (chat.getDisplayedName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    filteredChats.add(chat);
                }
            }
        }
        notifyDataSetChanged();
    }
}
