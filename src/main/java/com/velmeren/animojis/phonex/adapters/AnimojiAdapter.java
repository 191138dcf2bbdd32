/*
 * Feeds a RecyclerView grid from a list of AnimojiEntity. onCreateViewHolder inflates
 * item_animoji, and onBindViewHolder has Picasso load the entity's image URL into the holder's
 * ImageView. Each ViewHolder forwards taps and long presses to the AnimojiItemListener along with
 * the adapter position. setItemListener must be called before any item is touched, since the
 * holder calls the listener with no null check.
 */
package com.velmeren.animojis.phonex.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velmeren.animojis.phonex.R;
import com.velmeren.animojis.phonex.configuration.AnimojiEntity;
import com.squareup.picasso.Picasso;

import java.util.List;

/** Grid items: each shows its animoji's image; clicks go to the item listener by position. */
public class AnimojiAdapter extends RecyclerView.Adapter<AnimojiAdapter.ViewHolder> {
    public interface AnimojiItemListener {
        void onItemClick(int position, View v);

        void onItemLongClick(int position, View v);
    }

    /**
     * Kept as the caller's own list reference; getItemCount and onBindViewHolder both read it
     * directly.
     */
    private final List<AnimojiEntity> animojis;
    private final Context context;
    private AnimojiItemListener itemListener;

    public AnimojiAdapter(List<AnimojiEntity> animojis, Context context) {
        this.animojis = animojis;
        this.context = context;
    }

    public void setItemListener(AnimojiItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view itself, while passing
        // parent still gives the item its layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_animoji, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Picasso.with(context)
            .load(animojis.get(position).getImageUrl())
            .into(holder.image);
    }

    @Override
    public int getItemCount() {
        return animojis.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.itemImageAnimoji);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout is pending or
            // the item is being removed, and the listener receives that value as is.
            itemListener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            itemListener.onItemLongClick(getAdapterPosition(), v);
            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        }
    }
}
