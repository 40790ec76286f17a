/*
 * Callback that receives the field type id chosen in the dialog.
 */
package ua.net.mivomex.contact.dialog;

public interface ChooseFieldTypeCallback {

    void onChooseFieldTypeFinish(int fieldTypeId);
}
