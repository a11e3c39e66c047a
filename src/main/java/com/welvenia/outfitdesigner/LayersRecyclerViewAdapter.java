/*
 * Shows EditActivity's static lists as rows and keeps the lists, the rows and the canvas in step.
 * Rows are counted and drawn by index from those lists, and each row reaches its ClipArt on the
 * canvas through the id stored at the same index. ItemMoveCallback reports drags through the
 * contract methods. A move swaps the three lists together and restacks the canvas, while select
 * and clear only restyle the row.
 */
package com.welvenia.outfitdesigner;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

/**
 * The layer list of the editor: a row per element of EditActivity's lists, in stacking order.
 * Dragging a row reorders the lists and the elements on the canvas; a row's lock freezes its
 * element.
 */
public class LayersRecyclerViewAdapter extends RecyclerView.Adapter<LayersRecyclerViewAdapter.ViewHolder>
        implements ItemMoveCallback.ItemTouchHelperContract {

    /**
     * The canvas whose children are the ClipArt elements, searched by id to reach a row's element.
     */
    RelativeLayout outputLayout;

    public LayersRecyclerViewAdapter(RelativeLayout outputLayout) {
        this.outputLayout = outputLayout;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layer, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Camera elements are stored as a Bitmap and gallery ones as a Uri, so the stored type
        // decides how the thumbnail is set.
        Object image = EditActivity.alImages.get(position);
        if (image instanceof Bitmap) {
            holder.layerImage.setImageBitmap((Bitmap) image);
        } else {
            holder.layerImage.setImageURI((Uri) image);
        }
        holder.layerLock.setImageResource(getClipArt(position).freeze ? R.drawable.ic_action_lock : R.drawable.ic_action_unlock);

        holder.layerLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, not captured at bind, because a drag may
                // have moved this row since it was bound.
                ClipArt clipArt = getClipArt(holder.getAdapterPosition());
                clipArt.setFreeze(!clipArt.freeze);
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return EditActivity.alId.size();
    }

    /**
     * The stored id marks a view inside a ClipArt, so its parent is the element; ids are kept as
     * strings, hence the parse.
     */
    private ClipArt getClipArt(int position) {
        int id = Integer.parseInt(EditActivity.alId.get(position).toString());
        return (ClipArt) outputLayout.findViewById(id).getParent();
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        // All three lists swap with the same indices, so one index keeps describing one element.
        Collections.swap(EditActivity.alId, fromPosition, toPosition);
        Collections.swap(EditActivity.alImages, fromPosition, toPosition);
        Collections.swap(EditActivity.alTexts, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

        // The last element of the lists is drawn on top.
        for (int i = 0; i < getItemCount(); i++) {
            // bringToFront moves a child to the end of the canvas's child list, so walking the
            // lists from first to last rebuilds the child order: for [A, B] dragged to [B, A], B
            // and then A go to the end, and A is drawn over B.
            getClipArt(i).bringToFront();
        }
    }

    @Override
    public void onRowSelected(ViewHolder myViewHolder) {
        myViewHolder.layerBg.setBackgroundResource(R.drawable.bg_layer_item_on);
    }

    @Override
    public void onRowClear(ViewHolder myViewHolder) {
        myViewHolder.layerBg.setBackgroundResource(R.drawable.bg_layer_item_off);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View layerBg;
        ImageView layerImage;
        ImageButton layerLock;

        public ViewHolder(View itemView) {
            super(itemView);

            layerBg = itemView.findViewById(R.id.layerBg);
            layerImage = itemView.findViewById(R.id.layerImage);
            layerLock = itemView.findViewById(R.id.layerLock);
        }
    }
}
