/*
 * RecyclerView adapter that shows each Gift as a cell with its name, point count and an image
 * chosen by gift id. The data starts as the list passed to the constructor. replaceData swaps in a
 * whole new list, rejects null, and refreshes every row.
 */
package com.prineto.project.talkwoo.gift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.internal.$Gson$Preconditions;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Gift;

import app.common.DateFormatter;

import java.util.List;

public class GiftListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied. If the caller changes the list, a notify call is needed
     * before the grid shows the change.
     */
    private List<Gift> data;
    private final Context context;

    public GiftListAdapter(Context context, List<Gift> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null parent drops the root's layout params, so the next line sets them:
        // full cell width, with height taken from the content.
        View view = inflater.inflate(R.layout.gift_list_item, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ItemHolder.
        ItemHolder itemHolder = (ItemHolder) holder;
        Gift gift = data.get(position);

        itemHolder.tv_gift_name.setText(gift.getGiftName());
        // The points are shown as a plain decimal; for example, 120 becomes "120". Passing the int
        // straight to setText would be read as a string resource id.
        itemHolder.tv_gift_points.setText(Integer.toString(gift.getGiftPoints()));

        itemHolder.iv_gift.setImageDrawable(DateFormatter.getGiftDrawable(context, gift.getGiftId()));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_gift_name)
        public TextView tv_gift_name;
        @BindView(R.id.tv_gift_points)
        public TextView tv_gift_points;
        @BindView(R.id.iv_gift)
        public ImageView iv_gift;

        public ItemHolder(View view) {
            super(view);
            // Fills the three view fields from the row view; the returned Unbinder is not kept.
            ButterKnife.bind(this, view);
        }
    }

    public void replaceData(List<Gift> data) {
        setList(data);
        // Refreshes all rows without comparing the old and new lists, so no per-item animations
        // run.
        notifyDataSetChanged();
    }

    private void setList(List<Gift> data) {
        // Throws NullPointerException on null, which keeps data non-null so that getItemCount and
        // onBindViewHolder can use it directly.
        this.data = $Gson$Preconditions.checkNotNull(data);
    }
}
