/*
 * Binds chat messages to one of eight row layouts, chosen by whether the sender matches the
 * current user id (right side) or not (left side) and by the message type string. A full bind goes
 * through convert. Partial updates arrive as payload 1 for upload progress (from setProgress and
 * uploadCompleted) or payload 2 for the audio countdown (from startAudioTimer), and they touch
 * only those views. Upload progress lives in progressData keyed by adapter position, where -1
 * means no upload. A single CountDownTimer drives audio playback, tracked by currentPlayPosition.
 */
package com.prineto.project.talkwoo.chatroom;

import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.SparseIntArray;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Content;
import com.prineto.project.talkwoo.bean.Gift;
import com.prineto.project.talkwoo.bean.Message;

import app.di.ImageLoader;
import app.common.DateFormatter;
import app.glide.blur.BlurTransformation;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChatRoomAdapter extends BaseQuickAdapter<Message, BaseViewHolder>
{
    /**
     * 左侧消息类型定义
     */
    private static final int LEFT_TEXT = 0;
    private static final int LEFT_GIFT = 1;
    private static final int LEFT_IMAGE = 2;
    private static final int LEFT_AUDIO = 3;
    /**
     * 右侧消息类型定义
     */
    private static final int RIGHT_TEXT = 4;
    private static final int RIGHT_GIFT = 5;
    private static final int RIGHT_IMAGE = 6;
    private static final int RIGHT_AUDIO = 7;

    /**
     * Map a message type string to its view type; "content" covers both images and videos, which
     * share the image layout and differ only in the video tag.
     */
    private static final Map<String, Integer> MESSAGE_LEFT_TYPES;
    private static final Map<String, Integer> MESSAGE_RIGHT_TYPES;

    static
    {
        Map<String, Integer> leftTypes = new HashMap<>();
        leftTypes.put("text", LEFT_TEXT);
        leftTypes.put("gift", LEFT_GIFT);
        leftTypes.put("content", LEFT_IMAGE);
        leftTypes.put("audio", LEFT_AUDIO);
        MESSAGE_LEFT_TYPES = Collections.unmodifiableMap(leftTypes);

        Map<String, Integer> rightTypes = new HashMap<>();
        rightTypes.put("text", RIGHT_TEXT);
        rightTypes.put("gift", RIGHT_GIFT);
        rightTypes.put("content", RIGHT_IMAGE);
        rightTypes.put("audio", RIGHT_AUDIO);
        MESSAGE_RIGHT_TYPES = Collections.unmodifiableMap(rightTypes);
    }

    /**
     * Only one timer exists at a time; startAudioTimer stops the previous one before replacing it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Upload progress per adapter position; a missing key reads as -1, which convertProgress and
     * the thumbnail listener treat as no upload running. Entries follow a position, not a message.
     */
    private SparseIntArray progressData = new SparseIntArray();
    /**
     * -1 while no audio is counting down; onFinish sets it back.
     */
    private int currentPlayPosition = -1;
    /**
     * Avatar URL shown on every left-side row.
     */
    private String imageUrl;

    public ChatRoomAdapter(final String myUserId, String imageUrl)
    {
        // Starts with no data; rows are added later through the base adapter.
        super(null);
        this.imageUrl = imageUrl;
        setMultiTypeDelegate(new MultiTypeDelegate<Message>()
        {
            @Override
            public int getItemType(Message message)
            {
                // Resolve item type by the message's sender
                if (myUserId.equals(message.getFromId()))
                {
                    // The type must be one of the four map keys; any other string gives null,
                    // which fails when unboxed to the int return value.
                    return MESSAGE_RIGHT_TYPES.get(message.getType());
                }
                else
                {
                    return MESSAGE_LEFT_TYPES.get(message.getType());
                }
            }
        });
        // convert sets the same view ids on both sides, so each paired left and right layout needs
        // those ids.
        getMultiTypeDelegate().registerItemType(LEFT_TEXT, R.layout.chat_message_left_text_item)
                              .registerItemType(LEFT_GIFT, R.layout.chat_message_left_gift_item)
                              .registerItemType(LEFT_IMAGE, R.layout.chat_message_left_image_item)
                              .registerItemType(LEFT_AUDIO, R.layout.chat_message_left_audio_item)
                              .registerItemType(RIGHT_TEXT, R.layout.chat_message_right_text_item)
                              .registerItemType(RIGHT_GIFT, R.layout.chat_message_right_gift_item)
                              .registerItemType(RIGHT_IMAGE, R.layout.chat_message_right_image_item)
                              .registerItemType(RIGHT_AUDIO, R.layout.chat_message_right_audio_item);
    }

    /**
     * Handles payload 1. With no progress entry it hides the upload bar and, for audio/aac
     * content, shows the duration and play checkbox; otherwise it shows the bar at the stored
     * progress. It runs after setProgress and after uploadCompleted deletes the entry, so it both
     * updates and ends an upload display.
     */
    private void convertProgress(BaseViewHolder holder, Message message)
    {
        int progress = progressData.get(holder.getAdapterPosition(), -1);
        if (progress == -1)
        {
            // setGone with false hides the bar, and resetting it to 0 keeps a reused row from
            // showing old progress.
            holder.setGone(R.id.pb_upload, false)
                  .setProgress(R.id.pb_upload, 0);
            if (message.getContent().getType().equals("audio/aac"))
            {
                // The end is printed as 0:SS, e.g. an end of 7 becomes "0:07".
                holder.setVisible(R.id.tv_duration, true)
                      .setVisible(R.id.cb_audio_player, true)
                      .setText(R.id.tv_duration, String.format(Locale.getDefault(),
                          "0:%02d", message.getContent().getEnd()))
                      .setChecked(R.id.cb_audio_player,
                          message.getContent().getEnd() != message.getContent().getDuration())
                      .addOnClickListener(R.id.layout_audio_message_block);
            }
        }
        else
        {
            holder.setGone(R.id.pb_upload, true)
                  .setProgress(R.id.pb_upload, progress);
        }
    }

    /**
     * Handles payload 2 on each timer tick, refreshing only the countdown text and the checked
     * state of the play checkbox.
     */
    private void convertTimer(BaseViewHolder holder, Message message)
    {
        holder.setText(R.id.tv_duration, String.format(Locale.getDefault(),
            "0:%02d", message.getContent().getEnd()))
              .setChecked(R.id.cb_audio_player,
                  message.getContent().getEnd() != message.getContent().getDuration());
    }

    /**
     * Drops every stored progress so all rows read as -1.
     */
    public void clearProgressData()
    {
        progressData.clear();
    }

    /**
     * Uses a Message holding only the id as a probe for indexOf, so the match depends on how
     * Message defines equals; returns -1 when no item matches.
     */
    public int findPositionById(String messageId)
    {
        Message message = new Message(messageId);
        return getData().indexOf(message);
    }

    public int getCurrentPlayPosition()
    {
        return currentPlayPosition;
    }

    public void setProgress(int position, int progress)
    {
        // The redraw uses payload 1, so only convertProgress runs instead of a full rebind.
        progressData.put(position, progress);
        notifyItemChanged(position, 1);
    }

    public void startAudioTimer(int position)
    {
        // Stopping first finishes any earlier timer, resetting its content and redrawing its row,
        // before this position becomes current.
        stopPlayAudio();
        currentPlayPosition = position;
        final Content content = getItem(position).getContent();
        // Counts down from the stored end in seconds with one tick per second. E.g. an end of 5
        // gives 4999 ms, so the first tick sets the end to 4 rather than 5.
        countDownTimer = new CountDownTimer(content.getEnd() * 1000 - 1, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // Integer division floors the milliseconds, e.g. 3999 ms becomes 3.
                content.setEnd(millisUntilFinished / 1000);
                notifyItemChanged(position, 2);
            }

            @Override
            public void onFinish()
            {
                // Restores the content's end through resetEnd and clears the play position before
                // the row is redrawn.
                content.resetEnd();
                currentPlayPosition = -1;
                notifyItemChanged(position, 2);
            }
        };
        countDownTimer.start();
    }

    public void stopPlayAudio()
    {
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
            // cancel alone never calls onFinish, so it is called directly to reset the content and
            // currentPlayPosition the same way a natural finish does.
            countDownTimer.onFinish();
        }
    }

    public void uploadCompleted(Message message, int position)
    {
        // The entry is cleared before the uploaded message is swapped in, so the payload 1 redraw
        // reads -1 and hides the bar.
        progressData.delete(position);
        getData().set(position, message);
        notifyItemChanged(position, 1);
    }

    @Override
    public void convert(final BaseViewHolder helper, Message message)
    {
        helper.setText(R.id.tv_timestamp, DateFormatter.format(message.getTimestamp(), "HH:mm"));
        if (!isRightSide(helper.getItemViewType()))
        {
            // Left rows only: the avatar click is reported as a child click, and the image always
            // comes from imageUrl, falling back to a circle-cropped default background if loading
            // fails.
            helper.addOnClickListener(R.id.iv_photo);
            ImageLoader.with(mContext)
                       .load(imageUrl)
                       .placeholder(R.drawable.placeholder_avatar)
                       .error(ImageLoader.with(mContext)
                                  .load(R.drawable.bg_default)
                                  .circleCrop())
                       .circleCrop()
                       .into((ImageView) helper.getView(R.id.iv_photo));
        }
        switch (message.getType())
        {
            case "text":
                helper.setText(R.id.tv_message, message.getMessageBody());
                break;

            case "gift":
                helper.setText(R.id.tv_message, message.getMessageBody());
                Gift gift = message.getGift();
                // The diamond icon goes left of the points text, and the gift icon is picked from
                // the gift id by DateFormatter.getGiftDrawable.
                Drawable diamond = ContextCompat.getDrawable(mContext,
                    R.drawable.ic_diamond_pink_12);
                helper.setImageDrawable(R.id.iv_gift,
                    DateFormatter.getGiftDrawable(mContext, gift.getGiftId()))
                      .setText(R.id.tv_gift_points, String.valueOf(gift.getGiftPoints()));
                TextView tv_gift_points = helper.getView(R.id.tv_gift_points);
                tv_gift_points.setCompoundDrawablesWithIntrinsicBounds(diamond, null, null, null);
                break;

            case "content":
                final Content content = message.getContent();
                ImageView iv_image = helper.getView(R.id.iv_image);
                iv_image.setClipToOutline(true);
                // The video tag is shown only when the content type starts with "video".
                helper.addOnClickListener(R.id.iv_image)
                      .setGone(R.id.iv_video_tag,
                          message.getContent().getType().startsWith("video"));
                // On right rows, once the thumbnail is ready, the upload bar stays visible only if
                // the row has a progress entry.
                if (isRightSide(helper.getItemViewType()))
                {
                    ImageLoader.with(mContext)
                               .load(content.getThumbnailUrl())
                               .listener(new RequestListener<Drawable>()
                               {
                                   @Override
                                   public boolean onLoadFailed(@Nullable GlideException e,
                                                               Object model,
                                                               Target<Drawable> target,
                                                               boolean isFirstResource)
                                   {
                                       return false;
                                   }

                                   @Override
                                   public boolean onResourceReady(Drawable resource,
                                                                  Object model,
                                                                  Target<Drawable> target,
                                                                  DataSource dataSource,
                                                                  boolean isFirstResource)
                                   {
                                       int progress = progressData.get(helper.getAdapterPosition(), -1);
                                       helper.setGone(R.id.pb_upload, progress != -1);
                                       // Returning false lets Glide still place the drawable into
                                       // iv_image.
                                       return false;
                                   }
                               })
                               .into(iv_image);
                }
                else
                {
                    // Locked content from others is blurred at its original size, and the unlock
                    // group with the point price appears only after the blurred image is ready.
                    if (content.isLocked())
                    {
                        ImageLoader.with(mContext)
                                   .load(content.getThumbnailUrl())
                                   .override(Target.SIZE_ORIGINAL)
                                   .transform(new BlurTransformation(9, 7))
                                   .listener(new RequestListener<Drawable>()
                                   {
                                       @Override
                                       public boolean onLoadFailed(@Nullable GlideException e,
                                                                   Object model,
                                                                   Target<Drawable> target,
                                                                   boolean isFirstResource)
                                       {
                                           return false;
                                       }

                                       @Override
                                       public boolean onResourceReady(Drawable resource,
                                                                      Object model,
                                                                      Target<Drawable> target,
                                                                      DataSource dataSource,
                                                                      boolean isFirstResource)
                                       {
                                           helper.setGone(R.id.gp_unlock, true)
                                                 .setText(R.id.tv_points,
                                                     String.valueOf(content.getPoints()));
                                           return false;
                                       }
                                   })
                                   .into(iv_image);
                    }
                    else
                    {
                        // Rows are reused, so the unlock group must be hidden explicitly in case
                        // it was shown for a locked message.
                        helper.setGone(R.id.gp_unlock, false);
                        ImageLoader.with(mContext)
                                   .load(content.getThumbnailUrl())
                                   .into(iv_image);
                    }
                }
                break;

            case "audio":
                // A null end means no audio length yet, so the duration and play checkbox are
                // hidden.
                if (message.getContent().getEnd() != null)
                {
                    if (isRightSide(helper.getItemViewType()))
                    {
                        // Right rows hide their upload bar once the audio has an end value.
                        helper.setGone(R.id.pb_upload, false);
                    }
                    helper.setVisible(R.id.tv_duration, true)
                          .setVisible(R.id.cb_audio_player, true)
                          .setText(R.id.tv_duration, String.format(Locale.getDefault(),
                              "0:%02d", message.getContent().getEnd()))
                          .setChecked(R.id.cb_audio_player,
                              message.getContent().getEnd() != message.getContent().getDuration())
                          .addOnClickListener(R.id.layout_audio_message_block);
                }
                else
                {
                    helper.setVisible(R.id.tv_duration, false)
                          .setVisible(R.id.cb_audio_player, false);
                }
                break;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads)
    {
        // With no payload the row is fully rebound through convert. Otherwise only the first
        // payload is read: 1 or 2 picks the partial update, and any other value changes nothing.
        if (payloads.isEmpty())
        {
            super.onBindViewHolder(holder, position);
        }
        else
        {
            Message message = getItem(position);
            // Payloads must be Integer, as passed by setProgress, uploadCompleted and the timer.
            switch ((int) payloads.get(0))
            {
                case 1:
                    convertProgress(holder, message);
                    break;

                case 2:
                    convertTimer(holder, message);
                    break;
            }
        }
    }

    private static boolean isRightSide(int layoutResIndex)
    {
        // View types 4 to 7 are the right-side layouts.
        return layoutResIndex > 3;
    }
}
