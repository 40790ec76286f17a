/*
 * Callback that receives an edited field's id together with its resulting ContactField.
 */
package ua.net.mivomex.contact.dialog;

import ua.net.mivomex.contact.field.ContactField;

public interface EditFieldCallback {

    void onEditFieldFinish(int fieldId, ContactField contactField);
}
