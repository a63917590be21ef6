package app.push.handlers;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.push.PushHandler;

import java.util.Map;

/**
 * Hands each FCM data message to the handler its push_key belongs to. Unknown keys are dropped.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String pushKey = data.get("push_key");
        PushHandler handler = handlerOf(pushKey);
        if (handler != null) {
            handler.handle(this, pushKey, data);
        }
    }

    private static PushHandler handlerOf(String pushKey) {
        if (pushKey == null) return null;
        switch (pushKey) {
            case "update_wall_badge":
            case "update_message_badge":
                return new BadgeHandler();
            case "new_call_notification":
            case "answer_call_notification":
            case "call_sdp_ice_candidates_update_notification":
            case "end_call_notification":
            case "reject_call_notification":
                return new CallPushHandler();
            // missed_call_notification goes to MessageNotifier, which passes it on to
            // CallPushHandler and BadgeHandler itself.
            case "new_message":
            case "update_home_page_content":
            case "user_profile_page":
            case "fast_pair_system":
            case "new_guardian":
            case "expires_guardian":
            case "system_logout":
            case "missed_call_notification":
                return new MessageNotifier();
            // MainActivity.handlePushIntent opens the board for it, through SplashActivity.
            case "system_bonus_gain":
                return new SplashNotifier();
            default:
                return null;
        }
    }
}
