/*
 * ItemTouchHelper callback that allows right swipes only and no dragging, and passes each
 * completed swipe to onItemSwiped in a subclass.
 */
package app.avr.adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public abstract class SwipeCallback extends ItemTouchHelper.Callback {


    public SwipeCallback() {
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.RIGHT);
    }


    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // With drag flags of 0 no drag starts, so swipes never reach this.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
       onItemSwiped(viewHolder);
    }
    /**
     * The direction is always RIGHT under these flags, so only the holder is passed on.
     */
    public abstract void onItemSwiped(RecyclerView.ViewHolder viewHolder);


}
