/*
 * Reports a send outcome: a success flag plus a MessageProblem describing the failure.
 */
package ua.net.mivomex.contact.messaging;

public interface SendMessageCallback {
    void isSendSuccessful(boolean isMessageSent, MessageProblem problem);
}
