/*
 * Shows a list of settings labels in a RecyclerView, giving each row either a plain text layout or
 * a text-plus-switch layout. getItemViewType picks the type from the label, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder dispatches on the holder class to fill the
 * row. setNotification stores three nullable flags that bindSwitchView reads to set each switch.
 * The adapter keeps the caller's label list by reference, so row count and text follow that list.
 */
package com.prineto.project.talkwoo.home.mypage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prineto.project.talkwoo.R;

import java.util.List;

public class MyPageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;

    /**
     * Each flag is null until setNotification runs, and while it is null the matching switch is
     * not touched at bind time.
     */
    private Boolean enablePushNotification = null;
    private Boolean enableCallingNotification = null;
    private Boolean isCallVideo = null;

    /**
     * Row i shows element i, and item count, view type and binding all read from this same list.
     */
    private List<String> labels;

    public static class ButtonHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.layout)
        public View layout_setting;

        @BindView(R.id.tv_label)
        public TextView tv_label;

        public ButtonHolder(View root) {
            super(root);
            ButterKnife.bind(this, root);
        }

    }

    public static class SwitchHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_label)
        public TextView tv_label;
        @BindView(R.id.switch_btn)
        public Switch switch_btn;

        public SwitchHolder(View root) {
            super(root);
            ButterKnife.bind(this, root);
        }
    }

    public enum ITEM_TYPE {
        ITEM_TYPE_SWITCH,
        ITEM_TYPE_BUTTON
    }

    public MyPageListAdapter(Context context, List<String> labels) {
        this.context = context;
        this.labels = labels;
    }


    /**
     * Inflating with a null parent drops the layout root's own params, so full-width, wrap-height
     * RecyclerView params are attached explicitly.
     */
    private View setupView(int resId) {
        View view = LayoutInflater.from(context).inflate(resId, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only an exact match with one of the three fixed strings yields the switch type. Any
        // other label, even one differing only in spacing, becomes a button row.
        final String title = labels.get(position);

        // Push, incoming call and video chat settings are shown with a switch
        if ("\u63a8\u64ad\u901a\u77e5".equals(title) ||
                "\u4f86\u96fb\u901a\u77e5".equals(title) ||
                "\u8996\u8a0a\u804a\u5929".equals(title)) {

            // The enum ordinal doubles as the int view type, and onCreateViewHolder compares
            // against the same ordinals, so both sides stay consistent if the enum is reordered.
            return ITEM_TYPE.ITEM_TYPE_SWITCH.ordinal();
        }

        return ITEM_TYPE.ITEM_TYPE_BUTTON.ordinal();
    }

    public String getLabel(int position) {
        return labels.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatch is by holder class rather than by position, so each holder is filled by the
        // method matching how it was created.
        if (viewHolder instanceof SwitchHolder) {
            bindSwitchView(position, (SwitchHolder) viewHolder);
        }else if (viewHolder instanceof ButtonHolder) {
            bindButtonView(position, (ButtonHolder) viewHolder);
        }
    }

    private void bindSwitchView(int position, SwitchHolder holder) {
        final String label = labels.get(position);
        holder.tv_label.setText(label);

        // Each label reads its own flag. For example, a push flag of Boolean.FALSE unchecks the
        // switch, while null leaves whatever checked state the recycled view already had.
        if ("\u63a8\u64ad\u901a\u77e5".equals(label)) {
            if(enablePushNotification != null) {
                if (enablePushNotification) {
                    holder.switch_btn.setChecked(true);
                } else {
                    holder.switch_btn.setChecked(false);
                }
            }
        } else if ("\u4f86\u96fb\u901a\u77e5".equals(label)) {
            if(enableCallingNotification != null) {
                if (enableCallingNotification) {
                    holder.switch_btn.setChecked(true);
                } else {
                    holder.switch_btn.setChecked(false);
                }
            }
        } else if ("\u8996\u8a0a\u804a\u5929".equals(label)) {
            if(isCallVideo != null) {
                if (isCallVideo) {
                    holder.switch_btn.setChecked(true);
                } else {
                    holder.switch_btn.setChecked(false);
                }
            }
        }
    }

    private void bindButtonView(int position, ButtonHolder holder) {
        holder.tv_label.setText(labels.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        // Any view type other than the switch ordinal falls through to the button layout.
        if (viewType == ITEM_TYPE.ITEM_TYPE_SWITCH.ordinal()) {
            return new SwitchHolder(setupView(R.layout.mypage_list_switch));
        }
        return new ButtonHolder(setupView(R.layout.mypage_list_button));
    }

    /**
     * Switches only reflect the new flags when rebound. The notify call marks positions 1 and 2 as
     * changed, so only those two rows rebind right away.
     */
    public void setNotification(Boolean enablePushNotification, Boolean enableCallingNotification, Boolean enableCallVideo) {
        this.enablePushNotification = enablePushNotification;
        this.enableCallingNotification = enableCallingNotification;
        this.isCallVideo = enableCallVideo;
        notifyItemRangeChanged(1,2);
    }
}
