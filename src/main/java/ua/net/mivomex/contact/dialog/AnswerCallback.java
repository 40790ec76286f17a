/*
 * Callback that receives a yes-or-no result as one boolean.
 */
package ua.net.mivomex.contact.dialog;

public interface AnswerCallback {

    void onAnswer(boolean answer);
}
