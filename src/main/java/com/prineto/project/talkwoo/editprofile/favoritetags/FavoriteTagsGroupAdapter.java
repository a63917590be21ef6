/*
 * Shows one row per tag group, and each row holds its own flexbox-laid-out list of tag check
 * boxes. Every row's item adapter shares this adapter's single selectedTags list. The check
 * listener built here keeps that list up to date and caps it at three entries, so the fragment
 * reads the whole selection from getSelectedTags.
 */
package com.prineto.project.talkwoo.editprofile.favoritetags;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.prineto.project.talkwoo.R;

import java.util.ArrayList;
import java.util.List;

public class FavoriteTagsGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private SparseArray<String[]> data;
    /**
     * Shared by reference with each FavoriteTagsItemAdapter, which reads it to pre-check tags.
     */
    private List<String> selectedTags;

    public FavoriteTagsGroupAdapter(Context context, SparseArray<String[]> data) {
        this.context = context;
        this.data = data;
        selectedTags = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public List<String> getSelectedTags() {
        // Returns the live list, not a copy, so callers that keep it see later changes.
        return selectedTags;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        // A new layout manager and item adapter are made on every bind, so a recycled row takes on
        // the tags of the group at its new position.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context);
        itemHolder.rv_group.setLayoutManager(layoutManager);
        itemHolder.rv_group.setHasFixedSize(true);

        FavoriteTagsItemAdapter adapter = new FavoriteTagsItemAdapter(context, data.get(position), selectedTags, new FavoriteTagsItemAdapter.OnItemCheckListener() {
            @Override
            public void onItemUnchecked(View view) {
                CheckBox checkBox = (CheckBox) view;
                // remove drops only the first matching entry; a text that is not in the list is
                // ignored.
                selectedTags.remove(checkBox.getText().toString());
            }

            @Override
            public void onItemChecked(View view) {
                CheckBox checkBox = (CheckBox) view;
                // at most three tags can be selected
                if (selectedTags.size() >= 3) {
                    checkBox.setChecked(false);
                } else {
                    selectedTags.add(checkBox.getText().toString());
                }
            }
        });
        itemHolder.rv_group.setAdapter(adapter);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.favorite_tags_group_item, null);
        return new ItemHolder(itemView);
    }

    public void setSelectedTags(List<String> selectedTags) {
        // Appends to the current selection rather than replacing it; a null list throws
        // NullPointerException.
        this.selectedTags.addAll(selectedTags);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @BindView(R.id.rv_group)
        public RecyclerView rv_group;
    }

}
