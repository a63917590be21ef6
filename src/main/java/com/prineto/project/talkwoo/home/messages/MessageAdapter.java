package com.prineto.project.talkwoo.home.messages;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.ChatRoom;
import com.prineto.project.talkwoo.bean.Message;
import com.prineto.project.talkwoo.pubnub.PubNubManager;

import app.common.DateFormatter;
import app.di.ImageLoader;

import java.util.List;

public class MessageAdapter extends BaseQuickAdapter<ChatRoom, BaseViewHolder> {

    public MessageAdapter() {
        super(R.layout.messages_list_item, null);
    }

    /**
     * Resets every room whose id matches, not only the first. id must be non-null because equals
     * is called on it.
     */
    public void clearUnreadById(String id) {
        List<ChatRoom> chatRooms = getData();
        for (int i = 0; i < chatRooms.size(); i++) {
            ChatRoom chatRoom = chatRooms.get(i);
            if (id.equals(chatRoom.getId())) {
                chatRoom.resetUnreadCount();
                notifyItemChanged(i);
            }
        }
    }

    public void remove(ChatRoom chatRoom) {
        List<ChatRoom> chatRooms = getData();
        int index = chatRooms.indexOf(chatRoom);

        remove(index);
    }

    /**
     * The room is looked up with indexOf, so update only needs to be equal to the listed item, not
     * the same instance. update.getMessage() must be non-null.
     */
    public void syncChatRoom(ChatRoom update) {
        List<ChatRoom> chatRooms = getData();
        int index = chatRooms.indexOf(update);

        Message message = update.getMessage();
        String messageSenderId = message.getFromId();

        if (index != -1) {
            ChatRoom current = chatRooms.get(index);
            // The first member is taken as the other party. Their message on a channel that is not
            // current adds one to the badge kept on the held item. Anything else reuses the held
            // item with the new message and leaves its badge unchanged.
            String updateSenderId = current.getMembers().get(0).getUserId();

            // update chatroom body and timestamp
            if (!PubNubManager.isCurrentChannel(messageSenderId) && updateSenderId.equals(messageSenderId)) {
                // increase chatRoom unread count
                update.setBadge(current.getBadge() + 1);
            } else {
                current.setMessage(message);
                update = current;
            }

            // A changed room moves to the top: it is removed, then inserted at 0. A room already
            // at 0 is replaced in place.
            if (index != 0) {
                remove(index);
                addData(0, update);
            } else { // already at top
                setData(0, update);
                notifyItemChanged(0);
            }

        } else {
            // A room not yet listed starts with one unread message and goes on top.
            update.setBadge(1);
            addData(0, update);

            loadMoreEnd();
        }
    }

    @Override
    public void convert(BaseViewHolder helper, ChatRoom item) {
        // The badge is hidden at 0 and capped in text, so 150 unread shows "99+".
        int unreadCount = item.getUnreadCount();
        Message message = item.getMessage();

        helper.setText(R.id.tv_nickname, item.getName())
                .setText(R.id.tv_message_body, item.getChatRoomBody())
                .setText(R.id.tv_badge, unreadCount > 99 ? "99+" : String.valueOf(unreadCount))
                .setVisible(R.id.tv_badge, unreadCount > 0);

        String messageDate = DateFormatter.format(message.getTimestamp(), "MM/dd");
        String todaysDateStr = DateFormatter.format(System.currentTimeMillis(), "MM/dd");
        // Only "MM/dd" strings are compared. A match with today shows the time, e.g. "14:05".
        // Otherwise the date shows, e.g. "03/21".
        if (todaysDateStr.equals(messageDate)) {
            helper.setText(R.id.tv_timestamp,
                    DateFormatter.format(message.getTimestamp(), "HH:mm"));
        } else {
            helper.setText(R.id.tv_timestamp, messageDate);
        }

        ImageLoader.with(mContext)
                .load(item.getMembers().get(0).getThumbnail())
                .placeholder(R.drawable.placeholder_avatar)
                .error(ImageLoader.with(mContext).load(R.drawable.bg_default).circleCrop())
                .circleCrop()
                .into((ImageView) helper.getView(R.id.iv_photo));
    }
}
