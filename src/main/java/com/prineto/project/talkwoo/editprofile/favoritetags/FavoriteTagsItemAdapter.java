/*
 * Lists one group's tags as check boxes, one per array entry. A box starts checked when its text
 * is in the shared selectedTags list. A click on the whole row flips the box and reports the new
 * state to the listener, which decides whether the selection changes.
 */
package com.prineto.project.talkwoo.editprofile.favoritetags;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prineto.project.talkwoo.R;

import java.util.List;

public class FavoriteTagsItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private String[] data;
    /**
     * Owned by the group adapter; this class only reads it.
     */
    private List<String> selectedTags;

    private OnItemCheckListener onItemCheckListener;

    /**
     * Receives the CheckBox itself as the view, after its checked state has already been flipped.
     */
    public interface OnItemCheckListener {
        void onItemUnchecked(View view);
        void onItemChecked(View view);
    }

    public FavoriteTagsItemAdapter(Context context, String[] data, List<String> selectedTags, OnItemCheckListener onItemCheckListener) {
        this.context = context;
        this.data = data;
        this.selectedTags = selectedTags;
        this.onItemCheckListener = onItemCheckListener;
    }

    @Override
    public int getItemCount() {
        return data.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        CheckBox checkBox = itemHolder.cb_tag;

        checkBox.setText(data[position]);

        // Matching is by exact text, so stored tags must equal the array entries.
        if (selectedTags.contains(data[position])) {
            checkBox.setChecked(true);
        }

        itemHolder.bindClickListener(v -> {
            // The box is toggled before the callback so the listener sees the new state. The
            // listener may undo it, as the group adapter does when three tags are already chosen.
            checkBox.setChecked(!checkBox.isChecked());
            if (checkBox.isChecked()) {
                onItemCheckListener.onItemChecked(checkBox);
            } else {
                onItemCheckListener.onItemUnchecked(checkBox);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.favorite_tags_item, null);
        return new ItemHolder(itemView);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the same row view that RecyclerView.ViewHolder keeps, and bindClickListener uses
         * it.
         */
        public View itemView;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
            // clicks are handled by the whole item view
            cb_tag.setClickable(false);
        }

        @BindView(R.id.cb_tag)
        public CheckBox cb_tag;

        public void bindClickListener(View.OnClickListener listener) {
            itemView.setOnClickListener(listener);
        }

    }
}
