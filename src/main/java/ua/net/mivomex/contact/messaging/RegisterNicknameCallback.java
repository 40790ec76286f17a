/*
 * Reports whether a nickname registration succeeded, as a single boolean.
 */
package ua.net.mivomex.contact.messaging;

public interface RegisterNicknameCallback {
    void onNicknameRegistered(boolean isNicknameRegistered);
}
