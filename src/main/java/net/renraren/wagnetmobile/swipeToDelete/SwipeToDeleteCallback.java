package net.renraren.wagnetmobile.swipeToDelete;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter;

/**
 * Swipe-left-to-delete for list rows. While a row is dragged, a red band with the delete icon shows
 * in the space it uncovers. Rows are not moved by drag and section headers of a sectioned list
 * cannot be swiped. The subclass decides what a finished swipe does (onSwiped).
 */
public abstract class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {

    private final Drawable deleteIcon;
    private final ColorDrawable background;

    public SwipeToDeleteCallback(Context context) {
        super(0, ItemTouchHelper.LEFT);
        deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_delete);
        background = new ColorDrawable(ContextCompat.getColor(context, R.color.red));
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        int position = viewHolder.getAdapterPosition();
        if (adapter instanceof SectionedRecyclerViewAdapter && position != RecyclerView.NO_POSITION
                && ((SectionedRecyclerViewAdapter) adapter).isGroupHeader(position)) {
            return 0;
        }
        return super.getSwipeDirs(recyclerView, viewHolder);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        View itemView = viewHolder.itemView;
        if (dX < 0) {
            // The band covers the part of the row uncovered on the right.
            background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
            background.draw(c);

            if (deleteIcon != null) {
                int iconHeight = deleteIcon.getIntrinsicHeight();
                int iconWidth = deleteIcon.getIntrinsicWidth();
                int margin = (itemView.getHeight() - iconHeight) / 2;
                int iconTop = itemView.getTop() + margin;
                int iconRight = itemView.getRight() - margin;
                deleteIcon.setBounds(iconRight - iconWidth, iconTop, iconRight, iconTop + iconHeight);
                deleteIcon.draw(c);
            }
        }
    }
}
