/*
 * Connects an ItemTouchHelper to any adapter implementing ItemTouchHelperContract, letting rows be
 * reordered by a long-press drag up or down with swiping turned off. Each move reports the source
 * and target adapter positions to the contract, and selection and drag-end events are forwarded
 * only for LayersRecyclerViewAdapter view holders.
 */
package com.welvenia.outfitdesigner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemMoveCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperContract mAdapter;

    public ItemMoveCallback(ItemTouchHelperContract adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Only vertical drags are allowed; a swipe value of 0 enables no swipe direction.
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the move took effect, so it keeps reporting each
        // further step of the same drag.
        mAdapter.onRowMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {}

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // Since swiping is off, a non-idle state here means a drag has started on this row.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if(viewHolder instanceof LayersRecyclerViewAdapter.ViewHolder) {
                LayersRecyclerViewAdapter.ViewHolder myViewHolder = (LayersRecyclerViewAdapter.ViewHolder) viewHolder;
                mAdapter.onRowSelected(myViewHolder);
            }
        }

        // Called after the contract so the base class still applies its default handling.
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Runs when a drag ends or is cancelled, letting the contract react to the end of the
        // interaction.
        super.clearView(recyclerView, viewHolder);

        if(viewHolder instanceof LayersRecyclerViewAdapter.ViewHolder){
            LayersRecyclerViewAdapter.ViewHolder myViewHolder= (LayersRecyclerViewAdapter.ViewHolder) viewHolder;
            mAdapter.onRowClear(myViewHolder);
        }
    }

    public interface ItemTouchHelperContract {
        void onRowMoved(int fromPosition, int toPosition);
        void onRowSelected(LayersRecyclerViewAdapter.ViewHolder myViewHolder);
        void onRowClear(LayersRecyclerViewAdapter.ViewHolder myViewHolder);
    }
}
