/*
 * Lets rows of a FavoriteSearchAdapter list be swiped left, with dragging disabled, and calls the
 * adapter's deleteItem for the swiped row. While the row moves it paints the error colour over the
 * uncovered strip and a trash icon centred vertically on it. Both drawables are created once in
 * the constructor from the adapter's context and reused on every frame.
 */
package com.valvobex.candeiasandroid.adapters;

import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;

public class SwipeToDeleteDestinationCallback
        extends ItemTouchHelper.SimpleCallback {

    private FavoriteSearchAdapter favoriteSearchAdapter;
    private Drawable icon;
    private final ColorDrawable background;

    public SwipeToDeleteDestinationCallback(FavoriteSearchAdapter favoriteSearchAdapter) {
        // Drag directions 0 turns off moving, and LEFT is the only swipe direction.
        super(0, ItemTouchHelper.LEFT);
        this.favoriteSearchAdapter = favoriteSearchAdapter;
        icon = ContextCompat.getDrawable(favoriteSearchAdapter.getContext(),
                R.drawable.ic_trash);
        background = new ColorDrawable(favoriteSearchAdapter.getContext()
                .getResources()
                .getColor(R.color.error));
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView,
            @NonNull RecyclerView.ViewHolder viewHolder,
            @NonNull RecyclerView.ViewHolder target) {
        // Returning false means a drag never reorders rows.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder,
            int direction) {
        // The row's position when the swipe completes is handed to the adapter, which removes that
        // item.
        int position = viewHolder.getAdapterPosition();
        favoriteSearchAdapter.deleteItem(position);
    }

    @Override
    public void onChildDraw(Canvas c,
            @NonNull RecyclerView recyclerView,
            @NonNull RecyclerView.ViewHolder viewHolder,
            float dX,
            float dY,
            int actionState,
            boolean isCurrentlyActive) {
        // super translates the row first; the background and icon are then painted on the same
        // canvas.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        View itemView = viewHolder.itemView;
        // The coloured area extends 20 pixels under the moving row so no gap shows at its edge.
        int backgroundCornerOffset = 20;

        // Half the height left over beside the icon, reused as the horizontal gap: a 120-pixel row
        // with a 48-pixel icon gives 36, so the icon spans rowTop+36 to rowTop+84.
        int iconMarginVertical = (itemView.getHeight() - icon.getIntrinsicHeight()) / 2;
        int iconTop = itemView.getTop() + (itemView.getHeight() - icon.getIntrinsicHeight()) / 2;
        int iconBottom = iconTop + icon.getIntrinsicHeight();

        if (dX > 0) { // Swiping to the right
            int iconLeft = itemView.getLeft() + iconMarginVertical + icon.getIntrinsicWidth();
            int iconRight = itemView.getLeft() + iconMarginVertical;
            icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

            background.setBounds(itemView.getLeft(),
                    itemView.getTop(),
                    itemView.getLeft() + ((int) dX) + backgroundCornerOffset,
                    itemView.getBottom());
        } else if (dX < 0) { // Swiping to the left
            // The icon sits the same gap in from the right edge: right 1080, gap 36, width 48
            // gives 996 to 1044.
            int iconLeft = itemView.getRight() - iconMarginVertical - icon.getIntrinsicWidth();
            int iconRight = itemView.getRight() - iconMarginVertical;
            icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

            // dX is negative here, so with right 1080 and dX -200 the background runs from 860 to
            // 1080.
            background.setBounds(itemView.getRight() + ((int) dX) - backgroundCornerOffset,
                    itemView.getTop(),
                    itemView.getRight(),
                    itemView.getBottom());
        } else { // view is unSwiped
            // Empty bounds make the background paint nothing while the row is at rest.
            background.setBounds(0, 0, 0, 0);
        }

        // The background is drawn first so the icon appears on top of it.
        background.draw(c);
        icon.draw(c);
    }
}
