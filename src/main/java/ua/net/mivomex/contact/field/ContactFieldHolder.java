/*
 * Holds one contact field row for a RecyclerView. The constructor looks up its layout, label
 * button and two action image buttons once, so the binder can reuse them together with the Field
 * it stores through setField.
 */
package ua.net.mivomex.contact.field;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ua.net.mivomex.contact.R;

public class ContactFieldHolder extends RecyclerView.ViewHolder{
    private Field field;
    private ConstraintLayout fieldHolder;
    private Button fieldLabel;
    private ImageButton actionButton1;
    private ImageButton actionButton2;




    public ContactFieldHolder(View itemView) {
        super(itemView);

        fieldHolder = itemView.findViewById(R.id.fieldHolder);
        fieldLabel = itemView.findViewById(R.id.fieldLabelButton);
        actionButton1 = itemView.findViewById(R.id.actionButton1);
        actionButton2 = itemView.findViewById(R.id.actionButton2);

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
     * Returns the button found under fieldLabelButton, which is the same view held in fieldLabel.
     * This holder has no separate view for the value.
     */
    public Button getFieldValue() {
        return fieldLabel;
    }

    public ImageButton getActionButton1() {
        return actionButton1;
    }

    public ImageButton getActionButton2() {
        return actionButton2;
    }
}
