/*
 * Swipe-left-to-delete behaviour for a RecyclerView of contact fields. The constructor loads the
 * delete colour, the icon and its size once, and getMovementFlags blocks swiping of the name row.
 * While a row slides, onChildDraw paints a coloured strip with the icon in the area the row
 * uncovers. Concrete subclasses supply onSwiped, which ItemTouchHelper calls once a row is swiped
 * past the 0.7 threshold.
 */
package ua.net.mivomex.contact.field;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import ua.net.mivomex.contact.R;

public abstract class SwipeToDeleteCallback extends ItemTouchHelper.Callback {

    /**
     * Reused on every frame; its colour and bounds are set again on each onChildDraw call.
     */
    private ColorDrawable mBackground;
    private int backgroundColor;
    /**
     * The CLEAR transfer mode makes drawRect wipe pixels to transparent instead of painting over
     * them.
     */
    private Paint mClearPaint;
    private Drawable deleteDrawable;
    /**
     * Cached icon size, used to centre the icon vertically and to place it one margin in from the
     * right edge.
     */
    private int intrinsicWidth, intrinsicHeight;

    public SwipeToDeleteCallback(Context context) {
        mBackground = new ColorDrawable();
        backgroundColor = ContextCompat.getColor(context, R.color.colorDelete);
        mClearPaint = new Paint();
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        deleteDrawable = ContextCompat.getDrawable(context, R.drawable.ic_delete);

        if (deleteDrawable != null) {
            intrinsicWidth = deleteDrawable.getIntrinsicWidth();
            intrinsicHeight = deleteDrawable.getIntrinsicHeight();
        }
    }

    /**
     * Disables swiping for the name field; other fields can be swiped to the left.
     */
    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView,
                                @NonNull RecyclerView.ViewHolder viewHolder) {

        if (viewHolder instanceof MyFieldHolder &&
                ((MyFieldHolder) viewHolder).getField() == Field.NAME) {
            return 0;
        }

        // No drag directions and swipe only to the left, so onSwiped is only ever reached with
        // LEFT.
        return makeMovementFlags(0, ItemTouchHelper.LEFT);
    }

    /**
     * Moving items by drag is not supported.
     */
    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView,
                          @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    /**
     * Can be used to control swipe sensitivity.
     */
    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        // Fraction of the row width the user must swipe past before a release counts as a swipe;
        // 0.7 means 70%.
        return 0.7f;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                            @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {

        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        View view = viewHolder.itemView;
        int height = view.getHeight();
        // A row back at offset zero and no longer touched means the swipe was abandoned, so the
        // strip is wiped instead of repainted.
        boolean isCanceled = dX == 0f && !isCurrentlyActive;

        if (isCanceled) {
            clearCanvas(c, view.getRight() + dX, (float) view.getTop(), (float) view.getRight(),
                    (float) view.getBottom());
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            return;
        }

        // Draw the delete background
        mBackground.setColor(backgroundColor);
        // dX is negative for a left swipe, so the left edge is right + dX; with right 1080 and dX
        // -300 the strip covers x from 780 to 1080.
        mBackground.setBounds(view.getRight() + (int) dX, view.getTop(), view.getRight(),
                view.getBottom());
        mBackground.draw(c);

        // Calculate position of delete icon
        int deleteIconTop = view.getTop() + (height - intrinsicHeight) / 2;
        // The same gap is used above and to the right of the icon. For a row height of 120 and an
        // icon of 48 the margin is 36, so the icon spans right-84 to right-36 horizontally and
        // top+36 to top+84 vertically.
        int deleteIconMargin = (height - intrinsicHeight) / 2;
        int deleteIconLeft = view.getRight() - deleteIconMargin - intrinsicWidth;
        int deleteIconRight = view.getRight() - deleteIconMargin;
        int deleteIconBottom = deleteIconTop + intrinsicHeight;

        deleteDrawable.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);
        deleteDrawable.draw(c);

        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Sets the RGBA for the pixels specified by the rectangle.
     */
    private void clearCanvas(Canvas c, Float left, Float top, Float right, Float bottom) {
        c.drawRect(left, top, right, bottom, mClearPaint);
    }

}
