/*
 * Represents one stored chat message: the partner's nickname, the text, its direction, mood and
 * type codes, a date and a flag telling whether it was shown. Mood and type are kept as string
 * codes and turned back into enums through getByCode on each read. Messages sort by date, oldest
 * first.
 */
package ua.net.mivomex.contact.messaging;

import androidx.annotation.NonNull;

import java.util.Date;

public class Message implements Comparable<Message> {

    /**
     * A new message starts with a neutral mood, the simple type, no date and not shown; the date
     * must be set separately.
     */
    public Message(String nickname, String messageText, boolean isIncoming) {
        this.nickname = nickname;
        this.message = messageText;
        this.isIncoming = isIncoming;

        this.moodCode = Mood.NEUTRAL.code;
        this.typeCode = MessageType.SIMPLE_MESSAGE.code;

        this.wasShown = false;
    }

    public String getNickname() {
        return nickname;
    }

    public boolean isIncoming() {
        return isIncoming;
    }

    public String getMessage() {
        return message;
    }

    public Mood getMood() {
        return Mood.getByCode(moodCode);
    }

    public void setMood(String moodCode) {
        this.moodCode = moodCode;
    }

    /**
     * Yields null when the stored code matches no MessageType.
     */
    public MessageType getMessageType() {
        return MessageType.getByCode(typeCode);
    }

    public void setMessageType(String typeCode) {
        this.typeCode = typeCode;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean wasShown() {
        return wasShown;
    }

    public void setWasShown(boolean wasShown) {
        this.wasShown = wasShown;
    }

    /**
     * Sorts by date ascending and places undated messages before dated ones; two undated messages
     * compare equal.
     */
    @Override
    public int compareTo(@NonNull Message message) {
        if (this == message) return 0;

        if (this.getDate() == null && message.getDate() == null) return 0;
        if (this.getDate() == null) return -1;
        if (message.getDate() == null) return 1;

        return this.getDate().compareTo(message.getDate());
    }


    private String nickname;
    private String message;
    private String moodCode;
    private String typeCode;
    private Date date;
    private boolean isIncoming;
    private boolean wasShown;
}
