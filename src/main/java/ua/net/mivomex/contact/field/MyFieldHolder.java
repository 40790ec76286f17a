/*
 * RecyclerView row holder for a Field entry. It caches the row container and label button looked
 * up in the constructor, together with the Field set by setField.
 */
package ua.net.mivomex.contact.field;

import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ua.net.mivomex.contact.R;

public class MyFieldHolder extends RecyclerView.ViewHolder {

    private Field field;

    private ConstraintLayout fieldHolder;

    private Button fieldLabel;

    public MyFieldHolder(View itemView) {
        super(itemView);
        fieldHolder = itemView.findViewById(R.id.fieldContainer);

        fieldLabel = itemView.findViewById(R.id.fieldLabelButton);
    }

    public void setField(Field field) {
        this.field = field;
    }

    public Field getField() {
        return field;
    }

    public ConstraintLayout getFieldHolder() {
        return fieldHolder;
    }

    /**
     * Returns the button found under fieldLabelButton, the same view stored as fieldLabel.
     */
    public Button getFieldValue() {
        return fieldLabel;
    }

}
