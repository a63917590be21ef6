/*
 * Renders call log entries as rows of a RecyclerView. Each row shows an avatar, the nickname with
 * a repeat count, a description, a time or date, a type icon and a block marker. The list passed
 * to the constructor is held and changed in place by addAll and clearAll, which then notify the
 * view. Positions used by getUserId and by binding index into that same list.
 */
package com.prineto.project.talkwoo.home.callhistory;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.CallLog;

import app.di.ImageLoader;
import app.common.DateFormatter;

import java.util.List;
import java.util.Locale;

public class CallHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private Context context;
  private List<CallLog> data;

  public CallHistoryAdapter(Context context, List<CallLog> data) {
    this.context = context;
    this.data = data;
  }

  public void addAll(List<CallLog> moreData) {
    int startIndex = data.size();
    data.addAll(moreData);
    // The old size is the position of the first appended entry.
    notifyItemInserted(startIndex);
  }

  public void clearAll() {
    data.clear();
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return data.size();
  }

  /**
   * Position must be a current index into the list, otherwise List.get throws.
   */
  public String getUserId(int position) {
    return data.get(position).getUserId();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    CallLog callLog = data.get(position);
    // The cast holds because onCreateViewHolder only ever creates ItemHolder.
    ItemHolder itemHolder = (ItemHolder) holder;

    String nicknameText = callLog.getNickname();
    if (callLog.getCount() > 1) {
      // Repeated calls from one entry show the count; for example, a count of 3 gives "name (3)",
      // while a count of 1 leaves the bare nickname.
      nicknameText = String.format(Locale.getDefault(), "%s (%d)", nicknameText, callLog.getCount());
    }
    itemHolder.tv_nickname.setText(nicknameText);

    long timestamp = callLog.getTimestamp();
    // DateUtils.isToday takes epoch milliseconds. A call from today shows as hour and minute, and
    // an older one as month and day.
    String timestampText = DateFormatter.format(timestamp, DateUtils.isToday(timestamp) ? "HH:mm" : "MM/dd");
    itemHolder.tv_timestamp.setText(timestampText);

    // A placeholder shows while the thumbnail loads; if loading fails, a second request draws
    // bg_default with the same circle crop.
    ImageLoader.with(context)
            .load(callLog.getThumbnail())
            .circleCrop()
            .placeholder(R.drawable.placeholder_avatar)
            .error(ImageLoader.with(context)
            .load(R.drawable.bg_default)
            .circleCrop())
          .into(itemHolder.iv_photo);

    itemHolder.tv_type.setText(callLog.getLogDescription());

    // 0 = outgoing, 1 = incoming, 2 = missed, 3 = request
    switch(callLog.getLogType()) {
      case 0:
        itemHolder.iv_status.setImageResource(R.drawable.ic_dial_out);
        itemHolder.tv_nickname.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
        break;

      case 1:
        itemHolder.iv_status.setImageResource(R.drawable.ic_dial_in);
        itemHolder.tv_nickname.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
        break;

      // Only missed calls change the nickname colour; each other listed type sets it back to dark
      // gray, which recycled rows need.
      case 2:
        itemHolder.iv_status.setImageResource(R.drawable.ic_missed_call);
        itemHolder.tv_nickname.setTextColor(ContextCompat.getColor(context, R.color.tangerine));
        break;

      case 3:
        itemHolder.iv_status.setImageResource(R.drawable.ic_vs_phone);
        itemHolder.tv_nickname.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
        break;
    }

    // Visibility is set in both directions because holders are reused for other entries.
    itemHolder.iv_block.setVisibility(callLog.isBlock() ? View.VISIBLE : View.GONE);
  }

  @Override
  @NonNull
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.call_history_item, parent, false);
    return new ItemHolder(view);
  }

  /**
   * Holds a row's views; ButterKnife fills the fields in the constructor.
   */
  public static class ItemHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.tv_nickname)
    public TextView tv_nickname;
    @BindView(R.id.iv_photo)
    public ImageView iv_photo;
    @BindView(R.id.iv_block)
    public ImageView iv_block;
    @BindView(R.id.tv_type)
    public TextView tv_type;
    @BindView(R.id.iv_status)
    public ImageView iv_status;
    @BindView(R.id.tv_timestamp)
    public TextView tv_timestamp;

    public ItemHolder(View view) {
      super(view);
      ButterKnife.bind(this, view);
    }
  }
}
