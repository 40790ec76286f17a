/*
 * Message types, each with the string code that stored messages and send payloads carry; getByCode
 * maps a code back and returns null for an unknown one.
 */
package ua.net.mivomex.contact.messaging;

public enum MessageType {
    SIMPLE_MESSAGE("1");

    MessageType(String code) {
        this.code = code;
    }

    public static MessageType getByCode(String code) {
        for (MessageType value : MessageType.values()) {
            if (value.code.equals(code)) return value;
        }

        return null;
    }

    public final String code;
}
