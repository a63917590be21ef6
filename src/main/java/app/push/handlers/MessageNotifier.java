/*
 * Turns push actions into system notifications and first runs each action's side effects: badge
 * flags, session logout, marking the user stale, or bumping the missed-call counter. handle stores
 * the context and a new NotificationHelper in fields, picks a builder by action and shows the
 * result under a tag and a per-category id. Unknown actions return without showing anything. The
 * builder methods read those fields, so they work only after handle has set them.
 */
package app.push.handlers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.prineto.project.talkwoo.App;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.SplashActivity;
import com.prineto.project.talkwoo.bean.ChatRoom;
import com.prineto.project.talkwoo.bean.Message;
import com.prineto.project.talkwoo.chatroom.ChatRoomActivity;
import com.prineto.project.talkwoo.main.MainActivity;
import com.prineto.project.talkwoo.match.MatchActivity;
import com.prineto.project.talkwoo.profile.MyProfileActivity;
import com.prineto.project.talkwoo.profile.ProfileActivity;
import com.prineto.project.talkwoo.pubnub.PubNubManager;

import app.di.Injection;
import app.common.JsonUtil;
import app.common.NotificationHelper;
import app.common.PendingIntents;
import app.common.PrefsHelper;
import app.common.SessionManager;
import app.push.PushHandler;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

public class MessageNotifier extends PushHandler {

    /**
     * Static, so the counter keeps advancing across instances. The chat-room, profile,
     * user-profile and guardian builders read it, then increment it.
     */
    public static int notificationId;
    /**
     * Both fields are replaced on each handle call; a builder called before any handle call throws
     * NullPointerException on them.
     */
    public NotificationHelper notificationHelper;
    public Context context;

    @Override
    public void handle(Context context, String pushAction, Map<String, String> extras) {
        this.context = context;
        notificationHelper = new NotificationHelper(context);
        // The tag stays null and the id stays 300 unless a case overrides them; only the profile
        // and user-profile cases keep 300.
        String tag = null;
        int notifyId = 300;
        NotificationCompat.Builder builder = null;
        switch (pushAction) {
            case "new_message":
                // Parses the message JSON before the sender check, so a missing or malformed
                // message_info fails here.
                Message message = JsonUtil.parseJson(extras.get("message_info"),
                        Message.class);
                //if current chat user is sender then trash this message
                if (PubNubManager.isCurrentChannel(message.getFromId()) &&
                        App.isInForeground())
                    return;
                // Runs only once the foreground same-chat check has passed, so a dropped message
                // leaves no unread flag.
                new BadgeHandler().handle(context, "update_message_badge", null);
                // members[0] is taken below, so member_infos must parse to at least one member.
                ChatRoom.Member[] members = JsonUtil.parseJson(extras.get("member_infos"),
                        ChatRoom.Member[].class);
                ChatRoom chatRoom = new ChatRoom(extras.get("room_id"),
                        extras.get("room_name"), message, Collections.singletonList(members[0]));
                builder = buildChatRoomNotification(chatRoom);
                tag = chatRoom.getId();
                // Chat notifications use id 200 with the room id as tag, so each room has its own
                // tag and id pair.
                notifyId = 200;
                break;
            case "update_home_page_content":
                builder =  buildProfileNotification(extras.get("message_title"),
                        extras.get("message_body"), extras.get("sender_user_id"));
                tag = extras.get("sender_user_id");
                break;
            case "user_profile_page":
                builder = buildUserProfileNotification(extras.get("message_title"),
                        extras.get("message_body"), extras.get("sender_user_id"), extras);
                tag = extras.get("sender_user_id");
                break;
            case "fast_pair_system":
                // Only broadcasts the fast_pair_system action, because BadgeHandler sets no
                // preference for it.
                new BadgeHandler().handle(context, pushAction, null);
                builder =  buildMatchNotification(extras.get("message_title"),
                        extras.get("message_body"));
                tag = "fast_pair";
                notifyId = 600;
                break;
            case "new_guardian":
                // There is no break here, so new_guardian marks the user stale and then falls into
                // expires_guardian; both show the same guardian notification.
                Injection.provideUserRepository().markUserStale();
            case "expires_guardian":
                builder = buildGuardianNotification(extras.get("message_title"),
                        extras.get("message_body"), extras.get("angel_user_id"));
                tag = extras.get("angel_user_id");
                notifyId = 500;
                break;
            case "system_logout":
                // Logs out before the notification is built. This is the one case that passes no
                // pending intent and keeps a null tag.
                SessionManager.logout(context);
                builder = buildLogoutNotification(extras.get("message_title"),
                        extras.get("message_body"));
                notifyId = 900;
                break;
            // CallPushHandler broadcasts the remote cancel with the call id, and BadgeHandler only
            // broadcasts. The stored missed-call count then rises by one (for example, 2 becomes
            // 3), with 0 used when none is stored.
            case "missed_call_notification":
                (new CallPushHandler()).handle(context, pushAction, extras);
                new BadgeHandler().handle(context, "missed_call_notification", null);
                tag = extras.get("caller_user_id");
                String nickname = extras.get("caller_nickname");
                int count = (int) PrefsHelper.get(context, "unread_missed_call", 0);
                PrefsHelper.put(context, "unread_missed_call", count + 1);
                builder = buildMissedCallNotification(nickname);
                notifyId = 400;
                break;
            default:
                return;
        }
        // Every case that reaches this line has assigned a builder, because only the default case
        // skips it.
        notificationHelper.showNotificationWithTag(tag, notifyId, builder);
    }

    public final NotificationCompat.Builder buildLogoutNotification(String title, String content) {
        return notificationHelper.buildDefaultNotification(title, content);
    }

    /**
     * Builds two intents, with MainActivity (click_action 1) first and ChatRoomActivity last. The
     * chat intent carries the room id, the first member and the room title.
     */
    public final NotificationCompat.Builder buildChatRoomNotification(ChatRoom chatRoom) {
        String title = context.getString(R.string.notify_channel_chatroom_title);
        String content = context.getString(R.string.notify_channel_chatroom_content, chatRoom.getName());
        Intent chatIntent = new Intent(context, ChatRoomActivity.class);
        chatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        chatIntent.putExtra("room_id", chatRoom.getId());
        // The cast needs the member object to be Serializable; if it is not, this throws
        // ClassCastException.
        chatIntent.putExtra("member", (Serializable) chatRoom.getMembers().get(0));
        chatIntent.putExtra("room_title", chatRoom.getName());
        chatIntent.putExtra("notify_click", true);

        Intent chatRoomIntent = new Intent(context, MainActivity.class);
        chatRoomIntent.putExtra("click_action", 1);
        Intent[] intents = new Intent[] {
                chatRoomIntent,
                chatIntent
        };
        PendingIntent intent = PendingIntents.getActivitiesIntent(context, notificationId, intents);
        // The counter moves on after use, so if this call used 5, the next counted builder gets 6.
        notificationId++;
        return notificationHelper.buildChatRoomNotification(title, content, intent);
    }

    public final NotificationCompat.Builder buildProfileNotification(String title, String content,
                                                                     String userId) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("user_id", userId);
        intent.putExtra("notify_click", true);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(ProfileActivity.class);
        stackBuilder.addNextIntent(intent);
        // Using the counter as request code gives each profile notification its own pending
        // intent, so each keeps its own user_id.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(notificationId,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationId++;
        return notificationHelper
                .buildDefaultNotificationWithIntent(title, content, pendingIntent);
    }

    /**
     * Opens SplashActivity rather than a profile screen and passes along the sender id and the
     * push_key from the extras.
     */
    public final NotificationCompat.Builder buildUserProfileNotification(String title, String content,
                                                                         String senderId,
                                                                         Map<String, String> extras) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("push_key", extras.get("push_key"));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("user_id", senderId);
        intent.putExtra("notify_click", true);
        PendingIntent pendingIntent = PendingIntents.getActivityIntent(context, notificationId, intent);
        notificationId++;
        return notificationHelper
                .buildDefaultNotificationWithIntent(title, content, pendingIntent);
    }

    public final NotificationCompat.Builder buildGuardianNotification(String title, String content,
                                                                      String angelId) {
        Intent intent = new Intent(context, MyProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("guardian_page");
        intent.putExtra("user_id", angelId);
        intent.putExtra("notify_click", true);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MyProfileActivity.class);
        stackBuilder.addNextIntent(intent);
        // The counter as request code keeps each angel's notification on its own user_id.
        PendingIntent pendingIntent = PendingIntents.getTaskStackIntent(stackBuilder, notificationId);
        notificationId++;
        return notificationHelper.buildDefaultNotificationWithIntent(title, content, pendingIntent);
    }

    /**
     * Uses a fixed request code of 0 and leaves the counter untouched, so every match notification
     * asks for its pending intent with the same code.
     */
    public final NotificationCompat.Builder buildMatchNotification(String title, String content) {
        Intent intent = new Intent(context, MatchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("notify_click", true);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MatchActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent pendingIntent = PendingIntents.getTaskStackIntent(stackBuilder, 0);
        return notificationHelper.buildDefaultNotificationWithIntent(title, content, pendingIntent);
    }

    public final NotificationCompat.Builder buildMissedCallNotification(String nickname) {
        String title = context.getString(R.string.notify_channel_call_title);
        String content = context.getString(R.string.notify_channel_call_missed, nickname);
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("click_action", 3);
        intent.putExtra("notify_click", true);
        // Request code is fixed at 0, unlike the counter used by the chat, profile and guardian
        // builders.
        PendingIntent pendingIntent = PendingIntents.getActivityIntent(context, 0, intent);
        return notificationHelper.buildDefaultNotificationWithIntent(title, content, pendingIntent);
    }

}
