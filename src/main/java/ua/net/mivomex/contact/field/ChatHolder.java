/*
 * Holds a chat list row for a RecyclerView. The constructor looks up the row's layout, photo, name
 * and profile button once, and the getters hand them to the code that binds a Chat, which that
 * code stores through setChat.
 */
package ua.net.mivomex.contact.field;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ua.net.mivomex.contact.R;
import ua.net.mivomex.contact.messaging.Chat;

public class ChatHolder extends RecyclerView.ViewHolder {
    /**
     * Stays null until setChat is called, since the holder never sets it itself. Whoever binds the
     * row must keep it in step with the views shown.
     */
    private Chat chat;
    private ConstraintLayout chatHolder;
    private ImageView photo;
    private TextView displayedName;
    private Button profileButton;


    public ChatHolder(View itemView) {
        super(itemView);
        chatHolder = itemView.findViewById(R.id.chatHolder);
        photo = itemView.findViewById(R.id.contactPhoto);
        displayedName = itemView.findViewById(R.id.displayedName);
        profileButton = itemView.findViewById(R.id.contactProfileButton);
    }

    public Chat getChat() {
        return chat;
    }

    public void setChat(Chat chat) {
        this.chat = chat;
    }

    public ConstraintLayout getChatHolder() {
        return chatHolder;
    }

    public ImageView getPhoto() {
        return photo;
    }

    public TextView getDisplayedName() {
        return displayedName;
    }

    public Button getProfileButton() {
        return profileButton;
    }
}
