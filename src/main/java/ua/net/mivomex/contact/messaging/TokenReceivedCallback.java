/*
 * Delivers a messaging token string to the caller once it is obtained.
 */
package ua.net.mivomex.contact.messaging;

public interface TokenReceivedCallback {
    void onTokenReceived(String token);
}
