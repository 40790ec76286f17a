/*
 * Reasons reported to send callbacks when a message can't be sent.
 */
package ua.net.mivomex.contact.messaging;

public enum MessageProblem {
    NO_INTERNET,
    GENERAL_ERROR,
    NO_APPROPRIATE_PHONE,
    TARGET_NOT_REGISTERED
}
