/*
 * Holds one conversation partner for the chat list: the partner's message nickname and token plus,
 * when linked to an address-book contact, that contact's id, name and photo URI. A chat is built
 * from a Contact or from a bare nickname, stored as JSON by MessageManager and sorted for display.
 * compareTo puts the chat with the latest message first and falls back to the displayed name.
 */
package ua.net.mivomex.contact.messaging;

import androidx.annotation.NonNull;

import java.util.Date;

import ua.net.mivomex.contact.field.Contact;

public class Chat implements Comparable<Chat> {

    /**
     * Prefers the thumbnail photo URI and falls back to the full-size one when the contact has no
     * thumbnail.
     */
    public Chat(Contact contact) {
        messageNickname = contact.getMessageNickname();
        messageToken = contact.getMessageToken();

        contactId = contact.getId();
        contactName = contact.getName();

        if (contact.getThumbnailPhotoURI() != null) {
            photoUri = contact.getThumbnailPhotoURI();
        } else {
            photoUri = contact.getFullPhotoURI();
        }
    }

    /**
     * Creates a chat for a nickname with no linked contact: contactId 0 is what isUnknown reads as
     * unknown, and name, token and photo stay null.
     */
    public Chat(String messageNickname) {
        this.messageNickname = messageNickname;
        contactId = 0;
    }

    /**
     * Relinks the chat to a contact without touching the nickname or token; a null contact leaves
     * every field unchanged.
     */
    public void setContact(Contact contact) {
        if (contact == null) return;

        contactId = contact.getId();
        contactName = contact.getName();

        if (contact.getThumbnailPhotoURI() != null) {
            photoUri = contact.getThumbnailPhotoURI();
        } else {
            photoUri = contact.getFullPhotoURI();
        }
    }

    public String getMessageNickname() {
        return messageNickname;
    }

    public String getMessageToken() {
        return messageToken;
    }

    public void setMessageToken(String messageToken) {
        this.messageToken = messageToken;
    }

    public int getContactId() {
        return contactId;
    }

    /**
     * Shows the contact's name when one is linked, else the raw nickname, so an unknown chat still
     * has a label.
     */
    public String getDisplayedName() {
        if (contactName != null) {
            return contactName;
        } else {
            return messageNickname;
        }
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public Date getLastMessageDate() {
        return lastMessageDate;
    }

    public void setLastMessageDate(Date lastMessageDate) {
        this.lastMessageDate = lastMessageDate;
    }

    public boolean isUnknown() {
        return getContactId() == 0;
    }


    /**
     * Sorts by last message date, newest first, then by displayed name; e.g. chats dated yesterday
     * and today put today first, and two undated chats named B and A put A first.
     */
    @Override
    public int compareTo(@NonNull Chat chat) {
        if (this == chat) return 0;

        int result = compareLastMessageDates(chat);
        if (result != 0) {
            return result;
        } else {
            return compareNames(chat);
        }
    }

    private int compareLastMessageDates(Chat chat) {
        if (this == chat) return 0;

        if (
                this.getLastMessageDate() == null && chat.getLastMessageDate() == null
        ) return 0;

        // Undated chats sort after all dated ones.
        if (this.getLastMessageDate() == null) return 1;
        if (chat.getLastMessageDate() == null) return -1;

        // The arguments are reversed so that later dates come first.
        return chat.getLastMessageDate().compareTo(this.getLastMessageDate());
    }

    private int compareNames(Chat chat) {
        if (this == chat) return 0;

        if (
                this.getDisplayedName() == null && chat.getDisplayedName() == null
        ) return 0;

        // A null name sorts after any non-null name; other names compare case-sensitively with
        // String.compareTo.
        if (this.getDisplayedName() == null) return 1;
        if (chat.getDisplayedName() == null) return -1;

        return this.getDisplayedName().compareTo(chat.getDisplayedName());
    }


    private Date lastMessageDate;
    private String messageNickname;
    private String messageToken;
    private int contactId;
    private String contactName;
    private String photoUri;
}
