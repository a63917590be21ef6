/*
 * Shows each string of a list as one quick-message row. onCreateViewHolder inflates the row and
 * ItemHolder binds its TextView through ButterKnife, and then onBindViewHolder sets the text for
 * the position.
 */
package com.prineto.project.talkwoo.chatroom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prineto.project.talkwoo.R;

import java.util.List;

public class ChatRoomQuickMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private final Context context;
    private List<String> data;

    public ChatRoomQuickMessageAdapter(Context context, List<String> data)
    {
        this.context = context;
        // The list is kept as passed, so the row count follows that list.
        this.data = data;
    }

    @Override
    public int getItemCount()
    {
        return data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ((ItemHolder)holder).tv_quick_message.setText(data.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Inflating with no parent drops the root's layout params from XML, so wrap_content params
        // are set by hand before the holder is made.
        View itemView =
            LayoutInflater.from(context).inflate(R.layout.chat_quick_message_item, null);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ItemHolder(itemView);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.tv_quick_message)
        public TextView tv_quick_message;

        public ItemHolder(View itemView)
        {
            super(itemView);
            // Fills tv_quick_message from the item view, so it is set before any bind.
            ButterKnife.bind(this, itemView);
        }
    }
}
